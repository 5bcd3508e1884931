/*
 * Shows one member's open tests and grades as tabs, and refreshes that member's data from the
 * server. loadFragments, tryRefresh and getUpdateTracker all read dbn, sid, cid and related keys
 * from the activity's arguments. tryRefresh sends either a class-wide list query or a
 * single-student request, and both report to the same per-student UpdateRecorder. A returning
 * activity can ask for an assignment retry, which opens AssignmentActivity with the returned
 * extras. The delete menu item opens a RemovableListItem dialog holding this activity as its
 * Removable; remove() deletes the member row and closes the screen.
 */
package org.dorralia.tqmobclient;

import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.db.Filter;
import app.db.QuizDatabase;
import app.db.TableSyncState;
import app.db.Tables;
import app.grades.ApiRequests;
import app.grades.OpenTestListFragment;
import app.grades.GradeListFragment;
import app.grades.ProgressCallback;
import app.grades.Removable;
import app.grades.RemovableListItem;
import app.grades.TabbedFragmentsActivity;
import app.grades.UpdateRecorder;
import app.net.ListQuery;

import java.util.Optional;

import app.util.StringUtils;

import java.util.ArrayList;

/**
 * This activity holds the member's tabbed fragments, as it inherits from the
 * base {@link TabbedFragmentsActivity} class. The class also implements
 * {@link Removable}, which allows {@link RemovableListItem} to
 * remove an account from the list of member accounts.
 */

public class MemberTabbedActivity extends TabbedFragmentsActivity implements Removable {

    /**
     * act 4 drops the open test tab. For example, act=4 gives [grades], while a missing act (-1)
     * or any other value gives [open tests, grades]. List order is tab order.
     */
    @Override
    public final ArrayList<Fragment> loadFragments() {

        /*
         * Depending on the requesting activity, inflate the appropriate
         * fragments.
         */
        final int act = getIntArgument("act", -1);
        final boolean hideExamList = act == 4;

        final ArrayList<Fragment> frags = new ArrayList<>();
        if (!hideExamList) {
            final OpenTestListFragment exams = new OpenTestListFragment();
            frags.add(exams);
        }

        final GradeListFragment grades = new GradeListFragment();
        frags.add(grades);

        return frags;
    }

    /**
     * Returns false without sending when required arguments are missing. dbn must be above 0, sid
     * and cid at least 0, and stp and aut must have text. For example, dbn=3, sid=0, cid=0 sends,
     * but an absent sid (-1) does not. True means a request was sent, not that it finished.
     */
    @Override
    public final boolean tryRefresh(final ProgressCallback progress) {
        final ApiRequests r = ApiRequests.create(progress);

        final int dbn = getIntArgument("dbn", -1);
        final int sid = getIntArgument("sid", -1);
        final int cid = getIntArgument("cid", -1);

        final String stp = getStringArgument("stp");
        final String aut = getStringArgument("aut");
        final String classAuth = getStringArgument("CLASS_AUTH");
        // The class-wide query is used only when the flag is set and CLASS_AUTH is non-empty.
        final boolean useClassUpdater = getBooleanArgument("MEMBER_USE_CLASS_UPDATER") && !classAuth.isEmpty();

        if (dbn <= 0 || sid <= -1 || cid <= -1 || !StringUtils.hasText(stp) || !StringUtils.hasText(aut)) {
            return false;
        }

        if (useClassUpdater) {
            final ListQuery query = new ListQuery();
            final Filter accountFilter = r.memberTable;
            // Starts from the member table's sync state carrying stp; its map is merged into the
            // query's extra parameters and its table is listed.
            final TableSyncState authParams = new TableSyncState(accountFilter, 0, 0, stp);
            query.extraParams.putAll(authParams.toMap());
            query.tables.add(authParams.filter.table);
            // The exam, student, exemption and grade tables are each filtered by this dbn and cid.
            query.addFilter(r.examTable, dbn, cid, "cid");
            query.addFilter(r.studentTable, dbn, cid, "cid");
            query.addFilter(r.exemptionTable, dbn, cid, "cid");
            query.addFilter(r.gradeTable, dbn, cid, "cid");
            query.classAuth = classAuth;
            // aut authorises the member table, while classAuth covers the class-filtered tables.
            query.tableAuth.put(accountFilter.table, aut);
            // Both branches record through the same sid updater, so getUpdateTracker sees results
            // from either path.
            r.send(ApiRequests.buildUrl(query), UpdateRecorder.getSidUpdater(dbn, sid));
        } else {
            r.send(r.buildStudentUrl(dbn, sid, cid, stp, aut), UpdateRecorder.getSidUpdater(dbn, sid));
        }

        return true;
    }

    @Override
    public final UpdateRecorder getUpdateTracker() {
        final int dbn = getIntArgument("dbn", -1);
        final int sid = getIntArgument("sid", -1);
        // Unlike tryRefresh, this requires sid above 0, so sid 0 yields a null tracker.
        if (dbn > 0 && sid > 0) {
            return UpdateRecorder.getSidUpdater(dbn, sid);
        }
        return null;
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no intent carries no retry request.
        if (data == null) return;

        if (!data.getBooleanExtra("INTENT_RETRY_ASSIGNMENT", false)) return;

        /*
         * If the incoming intent wants us to retry an assignment,
         * reload it in an AssignmentActivity.
         */
        final int dbn = data.getIntExtra("dbn", 0);
        // All four values must be present: dbn, eid and sid above 0 (0 is the default when
        // missing) and aut set. Otherwise retryIntent is empty and nothing starts. For example,
        // dbn=2 with no eid gives eid=0, so nothing happens.
        final int eid = data.getIntExtra("eid", 0);
        final int sid = data.getIntExtra("sid", 0);
        final String aut = data.getStringExtra("aut");
        final Optional<Intent> retryIntent = (dbn > 0) && (eid > 0) && (sid > 0) && StringUtils.isSet(aut)
                ? Optional.of(new Intent(this, AssignmentActivity.class)) : Optional.empty();

        final Optional<Intent> assignment = retryIntent.map(item -> {
            // Every extra from the result is copied, so AssignmentActivity receives the same dbn,
            // eid, sid and aut.
            item.putExtras(data.getExtras());
            return item;
        });

        assignment.ifPresent(intent -> {
            // The inherited flag is set only when a retry actually starts.
            uiDirty = true;
            startActivity(intent);
        });
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.common_tabs_delete) {
            // The dialog displays the action bar title argument and is given this activity as its
            // Removable.
            final RemovableListItem dialog = new RemovableListItem();

            final String memberName = getStringArgument("ActionBarTitleKey");
            dialog.value = memberName;
            dialog.removable = this;

            dialog.show(getSupportFragmentManager(), "RemoveStudentDialogFragmentTag");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void remove() {
        int dbn;
        int sid;

        // The row is deleted only when both keys exist, but finish() runs either way.
        if (arguments.containsKey("dbn") && arguments.containsKey("sid")) {
            dbn = arguments.getInt("dbn");
            sid = arguments.getInt("sid");

            final SQLiteOpenHelper sdb = QuizDatabase.getInstance();
            // Locks the shared helper instance so this delete is serialised with any other code
            // that locks the same object.
            synchronized (sdb) {
                final Filter filter = Tables.membersTable();
                // Values are bound as arguments. For example, dbn=5 and sid=12 give whereArgs
                // {"5","12"}.
                final String whereClause = filter.columnName("dbn") + " = ? AND " + filter.columnName("sid") + " = ?";
                final String[] whereArgs = new String[]
                        {Integer.toString(dbn), Integer.toString(sid)};
                sdb.getWritableDatabase().delete(filter.table, whereClause, whereArgs);
            }

        }

        finish();
    }

}
