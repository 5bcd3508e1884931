/*
 * Runs one of two background jobs, chosen by the constructor used, and keeps their inputs in
 * shared Object fields. The first constructor sets mode 0: run deletes every local row tied to a
 * database number and teacher id while holding the database's lock, then dismisses the activity's
 * progress and finishes it on the UI thread. The second constructor sets mode 1: run loads the
 * class's students from tpt, sorts them for the fragment's presenter and posts the sorted list to
 * the listener through the main handler.
 */
package app.grades;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import app.db.QuizDatabase;
import org.dorralia.tqmobclient.DeleteTeacherAccountActivity;

public final class DataLoadTask implements Runnable {
    /**
     * Holds the activity in mode 0 and the fragment in mode 1; run casts it back according to
     * mode.
     */
    public final Object target;
    /**
     * Holds the QuizDatabase in mode 0 but the result listener in mode 1, so its real type depends
     * on mode.
     */
    public final Object database;
    public final int databaseNumber;
    /**
     * Serves as the teacher id (tid) in mode 0 and as the class id (cid) in mode 1.
     */
    public final int classId;
    /**
     * 0 takes the deletion path; any other value takes the student query path.
     */
    public final int mode;

    // For DeleteTeacherAccountActivity
    public DataLoadTask(DeleteTeacherAccountActivity act, QuizDatabase db, int databaseNumber, int classId) {
        mode = 0;
        this.target = act;
        this.database = db;
        this.databaseNumber = databaseNumber;
        this.classId = classId;
    }

    public DataLoadTask(QrCodeFragment fragment, int databaseNumber, int classId, Callback<Object> listener) {
        mode = 1;
        this.target = fragment;
        this.databaseNumber = databaseNumber;
        this.classId = classId;
        this.database = listener;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                DeleteTeacherAccountActivity activity1 = (DeleteTeacherAccountActivity) target;
                QuizDatabase db1 = (QuizDatabase) database;
                int dbNum = databaseNumber;
                int taskId = classId;

                // Remove every locally stored row that belongs to the teacher
                synchronized (db1) {
                    String databaseToken = "dbn = " + dbNum;
                    String classToken = "tid = " + taskId;
                    // These subqueries read tps and tpt, so deleting tps must stay after tex, tat, tmb
                    // and tpt, and tpt after tat, or those deletes match nothing. With dbNum 2 and taskId 7 this gives
                    // "cid IN (SELECT cid FROM tps WHERE tid = 7)".
                    String classSubquery = "cid IN (SELECT cid FROM tps WHERE " + classToken + ")";
                    String studentSubquery = databaseToken + " AND sid IN (SELECT sid FROM tpt WHERE " + classSubquery + ")";

                    ArrayList queries = new ArrayList();
                    queries.add("DELETE FROM tex WHERE " + databaseToken + " AND " + classSubquery);
                    queries.add("DELETE FROM tat WHERE " + databaseToken + " AND " + studentSubquery);
                    queries.add("DELETE FROM tre WHERE " + databaseToken + " AND " + classToken);
                    queries.add("DELETE FROM tmb WHERE " + databaseToken + " AND " + classSubquery);
                    queries.add("DELETE FROM tpt WHERE " + databaseToken + " AND " + classSubquery);
                    queries.add("DELETE FROM tps WHERE " + databaseToken + " AND " + classToken);
                    queries.add("DELETE FROM tas WHERE " + databaseToken + " AND " + classToken);
                    queries.add("DELETE FROM tis WHERE " + databaseToken + " AND " + classToken);

                    // Statements run in list order. If one throws, the later ones are skipped, the
                    // earlier deletes stay applied, and the UI callback below is never posted.
                    Iterator iterator = queries.iterator();
                    while (iterator.hasNext()) {
                        String query = (String) iterator.next();
                        db1.database.execSQL(query);
                    }
                }
                // This is posted only after the lock is released. Dismissing and finishing go
                // through runOnUiThread because run may execute off the UI thread.
                activity1.runOnUiThread(() -> {
                    activity1.dismissProgress();
                    activity1.finish();
                });
                break;
            default:
                QrCodeFragment act = (QrCodeFragment) target;
                Callback listener = (Callback) database;
                // The numbers are concatenated into the SQL text. The third column joins first and
                // last name and trims the result, so fnm "Ana" with an empty lnm yields "Ana"
                // rather than "Ana ".
                String sql = "SELECT dbn, sid, trim(fnm || ' ' || lnm), aut, fnm,lnm FROM tpt WHERE dbn = " + databaseNumber
                        + " AND cid = " + classId;

                // consumeQuery fills this list with the rows, and the list is then sorted in place
                // with the comparator built from the fragment's presenter.
                CursorRowList sp = new CursorRowList();
                QuizDatabase.getInstance().consumeQuery(sp, sql);
                Collections.sort(sp, ExamRow.createComparator(act.presenter));
                // The listener receives the sorted rows through a ListCallbackRunner posted to the
                // main handler, not on this worker thread.
                BackgroundTask.mainHandler.post(new ListCallbackRunner(listener, sp, 0));
                break;
        }
    }
}
