/*
 * Holds one callback object that plays several roles, each reading `target` as a different type.
 * commitImeContent hands content committed by an input method to a View. accept copies the first
 * cursor row into a Bundle. onResult puts a chosen Section on a public exam activity. remove()
 * branches on `kind`: 1 deletes a class and its exams, 3 starts an exam's grade or group request,
 * 4 saves selected grades, and any other value wipes all tables, update-recorder preferences and
 * static updater maps. The `target` type has to match the method called, or its cast throws
 * ClassCastException.
 */
package app.content;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import app.grades.CatalogList;
import app.grades.ApiRequests;
import app.grades.Removable;
import app.grades.ResultListener;
import app.grades.UpdateRecorder;
import app.db.CursorConsumer;
import app.db.Filter;
import app.db.QuizDatabase;
import app.db.Tables;
import app.quiz.Section;
import app.net.RequestPayload;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Set;

import org.dorralia.tqmobclient.ClassTabbedActivity;
import org.dorralia.tqmobclient.ExamIndividualActivity;
import org.dorralia.tqmobclient.GradeListActivity;
import org.dorralia.tqmobclient.InfoActivity;
import org.dorralia.tqmobclient.PublicExamIndividualActivity;
import org.dorralia.tqmobclient.TQApplication;

/**
 * Callback whose behaviour is selected by {@code kind} and which acts on {@code target}.
 */
public final class CallbackHandler implements Removable, CursorConsumer, ResultListener {
    /**
     * Picks the branch in remove(): 1, 3 and 4 have their own cases, and every other value, 2
     * included, takes the default wipe branch.
     */
    public final int kind;
    /**
     * Cast on each use: to View in commitImeContent, Bundle in accept,
     * PublicExamIndividualActivity in onResult, and a per-kind activity in remove().
     */
    public final Object target;

    public CallbackHandler(int iv, Object o) {
        kind = iv;
        target = o;
    }

    /**
     * Passes content committed by the input method on to the target view.
     *
     * @return {@code true} if the view accepted the whole content.
     */
    public boolean commitImeContent(InputContentInfoCompat inputContentInfo, int flags, Bundle bundle) {
        final View view = (View) target;
        // flag 1 asks for read permission on the content URI
        if (Build.VERSION.SDK_INT >= 25
                && (flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                inputContentInfo.requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat",
                        "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            // The Bundle copy leaves the caller's extras untouched while the unwrapped platform
            // info is added. Below API 25, or without the grant flag, the original bundle is
            // passed on as is and may be null.
            bundle =
                    (bundle == null) ? new Bundle() : new Bundle(bundle);
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO",
                    (Parcelable) inputContentInfo.unwrap());
        }
        // Wraps the single content URI in a ClipData labelled with the IME's description, marked
        // as coming from the input method.
        final ClipData data = new ClipData(inputContentInfo.getDescription(),
                new ClipData.Item(inputContentInfo.getContentUri()));
        ContentInfoCompat.Builder payload = new ContentInfoCompat.Builder(data, ContentInfoCompat.SOURCE_INPUT_METHOD);
        payload.setLinkUri(inputContentInfo.getLinkUri());
        payload.setExtras(bundle);
        // performReceiveContent returns whatever the view did not consume, so null means the whole
        // payload was taken and true is returned.
        return ViewCompat.performReceiveContent(view, payload.build()) == null;
    }

    @Override
    public void accept(Cursor cursor) {
        // Only the first row is read, with columns in the order cln, pwr, gac, pky. A column of
        // another type, such as NULL, is skipped and leaves any earlier value in the Bundle. An
        // empty cursor changes nothing.
        Bundle b = (Bundle) target;

        if (cursor.moveToFirst()) {
            if (cursor.getType(0) == Cursor.FIELD_TYPE_STRING)
                b.putString("cln", cursor.getString(0));

            if (cursor.getType(1) == Cursor.FIELD_TYPE_INTEGER)
                b.putInt("pwr", cursor.getInt(1));

            if (cursor.getType(2) == Cursor.FIELD_TYPE_INTEGER)
                b.putInt("gac", cursor.getInt(2));

            if (cursor.getType(3) == Cursor.FIELD_TYPE_STRING)
                b.putString("pky", cursor.getString(3));
        }
    }

    /**
     * A null section leaves the activity unchanged. The tid and aut are set before
     * saveToChosenSection() so it saves there.
     */
    @Override
    public void onResult(final Section s) {
        // The target must be a PublicExamIndividualActivity; only ExamIndividualActivity members
        // are used afterwards.
        ExamIndividualActivity activity = (PublicExamIndividualActivity) target;
        if (s != null) {
            activity.tid = s.order;
            activity.aut = s.subtitle;

            activity.saveToChosenSection();
        }
    }

    @Override
    public void remove() {
        switch (kind) {
            case 1: {
                ClassTabbedActivity activity = (ClassTabbedActivity) target;

                // When either key is missing nothing is deleted, but the activity still finishes
                // with RESULT_OK below.
                if ((activity.arguments.containsKey("dbn") && activity.arguments.containsKey("cid"))) {
                    int dbn = activity.arguments.getInt("dbn");
                    int cid = activity.arguments.getInt("cid");

                    QuizDatabase db = QuizDatabase.getInstance();
                    // Locking the database singleton keeps these deletes from interleaving with
                    // other code that locks the same instance, such as the default branch's wipe.
                    synchronized (db) {
                        Filter classes = Tables.classTable();

                        Filter exams = Tables.exams();

                        // Both deletes use the class table's column names, so the exam table
                        // must name its dbn and cid columns the same way.
                        String where = classes.column("dbn") + " = ? AND "
                                + classes.column("cid") + " = ?";
                        // Argument order follows the placeholders. For example, dbn 2 and cid 15
                        // give {"2", "15"}.
                        String[] whereArgs = new String[] { Integer.toString(dbn),
                                Integer.toString(cid) };

                        SQLiteDatabase writable = db.getWritableDatabase();

                        // The class row goes first, then its exams. The two deletes are not
                        // wrapped in a transaction.
                        writable.delete(classes.table, where, whereArgs);

                        writable.delete(exams.table, where, whereArgs);
                    }
                }

                ArrayList<String> listOfStrings = new ArrayList<>();
                listOfStrings.add("tps");

                Intent result = new Intent();
                result.putStringArrayListExtra("ktn", listOfStrings);

                // The caller gets "tps" in the ktn list.
                activity.setResult(Activity.RESULT_OK, result);
                activity.finish();
                return;
            }

            case 3: {
                ExamIndividualActivity activity = (ExamIndividualActivity) target;
                // Ignored while a request is running or there is no network.
                if ((!activity.busy) && (!activity.isOffline())) {
                    // optInt returns 0 for a missing key, so an exam without tid or eid fails the
                    // check below and cancels.
                    int cid = activity.exam.optInt("cid", 0);
                    int tid = activity.exam.optInt("tid", 0);
                    int eid = activity.exam.optInt("eid", 0);

                    // A cid of 0 is allowed, but tid and eid must be positive and an aut must
                    // be set. Otherwise the activity closes with result 0, which is
                    // RESULT_CANCELED.
                    if (cid >= 0 && tid > 0 && eid > 0
                            && StringUtils.isNonEmpty(activity.aut)) {
                        ApiRequests requests = ApiRequests.create(activity);
                        // A single exam id. For example, eid 42 yields a CatalogList of {42}.
                        Integer[] ids = { eid };
                        requests.addListener(RequestPayload.createFromIds(
                                new CatalogList(ids), cid, tid));
                        // A positive cid requests grades for that class. A cid of 0 requests
                        // groups for the teacher account's section instead.
                        if (cid > 0) {
                            requests.requestGrades(activity.aut, activity.dbn, cid);
                        } else {
                            requests.requestGroups(activity.findSections(tid), ApiRequests.examKind);
                        }
                        // Marks the activity busy so further remove() calls are ignored until it
                        // is cleared elsewhere.
                        activity.setBusy(true);
                    } else {
                        activity.setResult(Activity.RESULT_CANCELED, new Intent());
                        activity.finish();
                    }
                }
                return;
            }

            case 4: {
                GradeListActivity activity = (GradeListActivity) target;

                // Missing cid or tid arguments become -1 and are passed on to the payload
                // unchanged.
                int cid = activity.getIntArgument("cid", -1);

                int tid = activity.getIntArgument("tid", -1);
                RequestPayload grades = RequestPayload.createFromList(activity.selectedIds, cid, tid);

                ArrayList<RequestPayload> list = new ArrayList<>();
                list.add(grades);
                // The selected ids travel as a one-element list of payloads.
                activity.saveGrades(list, false, false);
                return;
            }

            default: {
                InfoActivity activity = (InfoActivity) target;

                QuizDatabase db = QuizDatabase.getInstance();

                synchronized (db) {
                    // Lists every user table and skips SQLite's internal sqlite_ tables.
                    String query = "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%'";
                    ArrayList<String> tableList = db.queryStrings(query, QuizDatabase.EMPTY_ARGS);
                    for (String table : tableList) {
                        // Table names cannot be bound as ? arguments, so each name is concatenated
                        // into the statement, and only names that pass isIdentifier are used.
                        if ((StringUtils.isIdentifier(table))) {
                            // DELETE without WHERE empties the table but keeps its schema.
                            db.database.execSQL("DELETE FROM " + table);
                        }
                    }
                }

                SharedPreferences prefs = TQApplication.appContext.getSharedPreferences("UpdateRecorderPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                // Removes each stored key, which empties the whole preferences file. apply() then
                // writes asynchronously.
                Set<String> keys = prefs.getAll().keySet();
                for (String key : keys) {
                    editor.remove(key);
                }

                editor.apply();

                // Clears the in-memory updater registries as well, so they no longer refer to the
                // deleted data.
                UpdateRecorder.sidUpdaters.clear();
                UpdateRecorder.cidUpdaters.clear();
                UpdateRecorder.cidUpdatersByClass.clear();
                UpdateRecorder.instructorUpdaters.clear();
                UpdateRecorder.instructorKeyUpdaters.clear();

                activity.finish();
                return;
            }
        }
    }
}
