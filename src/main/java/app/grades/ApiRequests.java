/*
 * Builds "updater" query URLs for the grades server and starts them as background fetches. Each
 * request method fills a ListQuery with table filters keyed by a database number and a class,
 * student or teacher id. It then sets the auth key, turns the query into a URL and hands it to a
 * SearchFetchTask, paired with an UpdateCallback and, for some requests, an UpdateRecorder. Plain
 * requests share the one resultCallback and listeners list. requestChain instead walks a list of
 * sections, one request per section.
 */
package app.grades;

import app.db.Filter;
import app.db.TableSyncState;
import app.db.Tables;
import app.net.ListQuery;
import app.net.RequestPayload;
import app.net.RequestCallback;
import app.quiz.Section;
import app.util.StringUtils;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ApiRequests {
    public final RequestCallback resultCallback;
    /**
     * Raw list of RequestPayload objects passed to every fetch started through send; the
     * constructor seeds it with the optional payload and addListener appends more.
     */
    public final ArrayList listeners;

    /**
     * Table descriptors built once per instance and reused by the request builders; requestChain
     * calls the Tables factories afresh instead of using these.
     */
    public final Tables examTable = Tables.exams();
    public final Tables discardTable = Tables.discardTable();
    public final Tables exemptionTable = Tables.exemptionTable();
    public final Tables teacherTable = Tables.teachers();
    public final Tables memberTable = Tables.membersTable();
    public final Tables attemptTable = Tables.answerTable();
    public final Tables classTable = Tables.classes();
    public final Tables studentTable = Tables.students();
    public final Tables gradeTable = Tables.grades();

    /**
     * Selectors for requestChain: kind 8 fetches the exam table per section, and any other kind
     * (such as 9) fetches teachers and classes.
     */
    public static final RequestKind examKind = new RequestKind(8);
    public static final RequestKind taskKind = new RequestKind(9);

    public ApiRequests(RequestCallback callback, RequestPayload payload) {
        resultCallback = callback;
        listeners = new ArrayList();
        if (payload != null) {
            listeners.add(payload);
        }
    }

    public static ApiRequests create(RequestCallback callback) {
        return new ApiRequests(callback, null);
    }

    /**
     * Every request URL is the relative "updater?" path followed by the query's own string form.
     */
    public static String buildUrl(ListQuery request) {
        return "updater?" + request.toString();
    }

    public final void addListener(RequestPayload payload) {
        listeners.add(payload);
    }

    public final void requestLogin(String email, String rawPassword, String lastName, String firstName, String className, String securityCode) {
        ListQuery request = new ListQuery();
        Filter teachers = Tables.teachers();
        request.tables.add(teachers.table);
        Filter classes = Tables.classes();
        request.tables.add(classes.table);
        // The login is lowercased but the hash is built from the email as given: "Ann@x" with "pw"
        // sends login "ann@x" and the hash of "Ann@xpw".
        request.login = email.toLowerCase();
        String hashedPassword = calc_hash(email.concat(rawPassword));
        request.passwordHash = hashedPassword;

        // The four registration fields are sent only when all are non-empty; if any one is
        // missing, none are added and a plain login goes out.
        if (StringUtils.isNotEmpty(lastName)) {
            if (StringUtils.isNotEmpty(firstName)) {
                if (StringUtils.isNotEmpty(className)) {
                    if (StringUtils.isNotEmpty(securityCode)) {
                        request.extraParams.put("lnm", lastName);
                        request.extraParams.put("fnm", firstName);
                        request.extraParams.put("cln", className);
                        request.extraParams.put("ccd", securityCode);
                    }
                }
            }
        }

        // No UpdateRecorder is passed, so the login result goes only to resultCallback.
        send(buildUrl(request), null);
    }

    /**
     * Every plain request goes through here: the UpdateCallback wraps this instance, the shared
     * resultCallback and the optional recorder (null means none), and the fetch runs with the
     * shared listeners list.
     */
    public final void send(String url, UpdateRecorder stateHolder) {
        UpdateCallback apiTask = new UpdateCallback(this, this.resultCallback, stateHolder);
        new SearchFetchTask(apiTask, this.listeners, true).execute(url);
    }

    /**
     * Exams and exemptions are filtered by class, grades and the student row by student; the
     * recorder from getSidUpdater is keyed on the same database number and student.
     */
    public final void requestExam(int databaseNumber, int studentId, int classId, String authKey) {
        ListQuery request = new ListQuery();
        request.addFilter(this.examTable, databaseNumber, classId, "cid");
        request.addFilter(this.exemptionTable, databaseNumber, classId, "cid");
        request.addFilter(this.gradeTable, databaseNumber, studentId, "sid");
        request.addFilter(this.studentTable, databaseNumber, studentId, "sid");
        request.auth = authKey;
        send(buildUrl(request), UpdateRecorder.getSidUpdater(databaseNumber, studentId));
    }

    public final void requestGrades(String authKey, int databaseNumber, int classId) {
        ListQuery request = new ListQuery();
        request.addFilter(this.gradeTable, databaseNumber, classId, "cid");
        request.addFilter(this.studentTable, databaseNumber, classId, "cid");
        request.addFilter(this.examTable, databaseNumber, classId, "cid");
        request.addFilter(this.discardTable, databaseNumber, classId, "cid");
        request.addFilter(this.exemptionTable, databaseNumber, classId, "cid");
        request.addFilter(this.attemptTable, databaseNumber, classId, "cid");
        // Besides the cid filter, the class id is added to the class table's rowIds list, creating
        // the list on first use, so the class row itself is also asked for by id.
        Filter classes = this.classTable;
        request.addFilter(classes, databaseNumber, classId, "cid");
        String classKey = classes.table;
        if (!request.rowIds.containsKey(classKey)) {
            request.rowIds.put(classKey, new ArrayList());
        }
        ((ArrayList) request.rowIds.get(classKey)).add(classId);
        request.auth = authKey;
        send(buildUrl(request), UpdateRecorder.getClassUpdater(databaseNumber, classId));
    }

    public final void requestTasks(int databaseNumber, int classId, String authKey, boolean includeTimestamp) {
        ListQuery request = new ListQuery();
        request.addFilter(this.gradeTable, databaseNumber, classId, "cid");
        request.addFilter(this.studentTable, databaseNumber, classId, "cid");
        // Only with includeTimestamp does the discard table join, and its column name is qualified
        // by that table rather than the bare "cid" used above.
        if (includeTimestamp) {
            Filter discards = this.discardTable;
            request.addFilter(discards, databaseNumber, classId, discards.qualify("cid"));
        }
        request.auth = authKey;
        // No recorder is passed, unlike the other class requests.
        send(buildUrl(request), null);
    }

    public final void requestItem(String authKey, int databaseNumber, int classId) {
        ListQuery request = new ListQuery();
        request.addFilter(this.examTable, databaseNumber, classId, "cid");
        request.auth = authKey;
        send(buildUrl(request), UpdateRecorder.getCidClassUpdater(databaseNumber, classId));
    }

    /**
     * Copies tids so requestChain's removals leave the caller's list untouched. A payload is tied
     * to the section only when there is exactly one section and exactly one listener; otherwise
     * the map stays empty and each section is fetched without payloads.
     */
    public final boolean requestGroups(ArrayList tids, RequestKind accessor) {
        HashMap sectionListeners = new HashMap();
        if (tids.size() == 1 && this.listeners.size() == 1) {
            sectionListeners.put((Section) tids.get(0), (RequestPayload) this.listeners.get(0));
        }
        return requestChain(new ArrayList(tids), new CatalogList(new Section[0]), sectionListeners, accessor);
    }

    /**
     * Sends the request for the first of ids and passes the rest on. ids is consumed, since its
     * first element is removed, and results gains that section, so results.size() counts the
     * sections already started.
     */
    public final boolean requestChain(List ids, List results, Map sectionListeners, RequestKind accessor) {
        // Returns false without sending when the map is null or no ids are left.
        boolean mapValid = sectionListeners != null;
        if (ids == null || ids.isEmpty() || !mapValid) {
            return false;
        }
        // Progress is the fraction started before this one: with 3 ids left and 1 result done,
        // total is 4 and progress is 0.25.
        int remaining = ids.size();
        int done = results.size();
        int total = remaining + done;
        float progress = (float) done / total;
        Section nextSection = (Section) ids.remove(0);
        results.add(nextSection);
        // Only the last section in the chain gets an instructor recorder, built from the full
        // results list.
        UpdateRecorder nextStateRecorder = ids.isEmpty() ? UpdateRecorder.getInstructorUpdater(results) : null;
        // A chain of one section reports straight to resultCallback; longer chains get a
        // RequestChainCallback carrying the remaining ids, results, map, accessor, progress and
        // total.
        RequestCallback callback = total == 1 ? this.resultCallback :
                new RequestChainCallback(this, ids, results, sectionListeners, accessor, progress, total);

        ListQuery request;

        // Both branches filter on column tid using the section's sectionId and order, and send its
        // subtitle as the auth key.
        switch (accessor.kind) {
            case 8:
                request = new ListQuery();
                request.addFilter(Tables.exams(), nextSection.sectionId, nextSection.order, "tid");
                request.auth = nextSection.subtitle;
                break;
            default:
                request = new ListQuery();
                request.addFilter(Tables.teachers(), nextSection.sectionId, nextSection.order, "tid");
                request.addFilter(Tables.classes(), nextSection.sectionId, nextSection.order, "tid");
                request.auth = nextSection.subtitle;
                break;
        }

        String requestUrl = buildUrl(request);
        UpdateCallback apiTask = new UpdateCallback(this, callback, nextStateRecorder);
        BackgroundTask bgTask;
        // Payloads come only from the per-section map, not from the shared listeners list; a
        // section with no entry runs with a null payload list.
        RequestPayload payload = (RequestPayload) sectionListeners.get(nextSection);

        if (payload == null) {
            bgTask = new SearchFetchTask(apiTask, null, true);
        } else {
            RequestPayload[] payloads = new RequestPayload[1];
            payloads[0] = payload;
            CatalogList payloadList = new CatalogList(payloads);
            bgTask = new SearchFetchTask(apiTask, payloadList, true);
        }
        bgTask.execute(requestUrl);
        return true;
    }

    /**
     * Builds but does not send a URL with the same filters as requestExam plus a member-table
     * TableSyncState. The sync state's parameters go into extraParams and its table into tables,
     * with maxStamp as its stamp.
     */
    public final String buildStudentUrl(int databaseNumber, int studentId, int classId, String maxStamp, String authKey) {
        ListQuery request = new ListQuery();
        request.addFilter(this.examTable, databaseNumber, classId, "cid");
        request.addFilter(this.exemptionTable, databaseNumber, classId, "cid");
        request.addFilter(this.gradeTable, databaseNumber, studentId, "sid");
        request.addFilter(this.studentTable, databaseNumber, studentId, "sid");
        TableSyncState filter = new TableSyncState(this.memberTable, 0, 0, maxStamp);
        Map filterData = filter.toMap();
        request.extraParams.putAll(filterData);
        request.tables.add(filter.filter.table);
        request.auth = authKey;
        return buildUrl(request);
    }

    /**
     * Returns the lowercase-hex MD5 of target, two digits per byte. The first path encodes with
     * the platform default charset. Each byte is ORed with 0x100 so toHexString always yields
     * three digits, and substring(1, 3) keeps the last two, e.g. byte 0x0a gives "10a", then "0a".
     */
    private static String calc_hash(String target) {
      String hash;
      try {
        byte[] resultBytes = MessageDigest.getInstance("MD5").digest(target.getBytes());
        StringBuffer resultStringBuffer = new StringBuffer();
        for (int i = 0; i < resultBytes.length; i++) {
          resultStringBuffer.append(Integer.toHexString(0x100 | (resultBytes[i] & 255)).substring(1, 3));
        }
        hash = resultStringBuffer.toString();
      } catch (NoSuchAlgorithmException nsae) {
          nsae.getMessage();
          Charset charset = StandardCharsets.UTF_8;
          byte[] targetBytes = target == null ? null : target.getBytes(charset);
          MessageDigest messageDigest;
          try {
              messageDigest = MessageDigest.getInstance("MD5");
          } catch (NoSuchAlgorithmException e) {
              throw new IllegalArgumentException(e);
          }
          byte[] resultBytes = messageDigest.digest(targetBytes);
          int length = resultBytes.length;
          char[] hexChars = new char[length << 1];
          int out = 0;
          for (int i = 0; i < length; i++) {
              byte b = resultBytes[i];
              hexChars[out] = StringUtils.HEX_DIGITS[(b & 0xf0) >>> 4];
              hexChars[out + 1] = StringUtils.HEX_DIGITS[b & 0xf];
              out += 2;
          }
          hash = new String(hexChars);
      }
      return hash;
    }
}
