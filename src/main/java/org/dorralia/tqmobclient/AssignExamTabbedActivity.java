/*
 * Tabbed activity for assigning exams. It supplies two list fragments, a title, a menu and a
 * refresh routine, with refresh and update tracking keyed by the "tid" argument. A RESULT_OK child
 * result is passed straight back before the activity finishes.
 */
package org.dorralia.tqmobclient;

import android.content.Intent;

import app.grades.ExamBaseActivity;
import app.grades.ExamListFragment;
import app.grades.ApiRequests;
import app.grades.ProgressCallback;
import app.grades.SharedListFragment;
import app.grades.UpdateRecorder;

import app.util.StringUtils;

import java.util.ArrayList;

public class AssignExamTabbedActivity extends ExamBaseActivity {

    @Override
    public final ArrayList loadFragments() {

        ArrayList fragmentArray = new ArrayList();
        // SharedListFragment is added before ExamListFragment, and the list is returned in that
        // order.
        fragmentArray.add(new SharedListFragment());
        fragmentArray.add(new ExamListFragment());
        return fragmentArray;
    }

    @Override
    public final String getTitleText() {
        return StringUtils.withResource("", R.string.label_assign);
    }

    @Override
    public final int getMenuResId() {
        return R.menu.assign_exam_tabs_menu;
    }

    @Override
    public final boolean tryRefresh(ProgressCallback cb) {
        // A missing tid argument is looked up as -1, and the resulting list is passed to
        // requestGroups together with ApiRequests.examKind.
        ArrayList sections = findQuizById(getIntArgument("tid", -1));

        // Refresh fetches the exams of the class's teacher account and returns whatever
        // requestGroups reports.
        return ApiRequests.create(cb).requestGroups(sections, ApiRequests.examKind);
    }

    @Override
    public final UpdateRecorder getUpdateTracker() {
        // Staleness comes from the instructor updater for the same tid lookup that tryRefresh
        // uses.
        return UpdateRecorder.getInstructorUpdater(findQuizById(getIntArgument("tid", -1)));
    }

    @Override
    public final void onActivityResult(int requestcode, int responsecode, Intent intent) {
        super.onActivityResult(requestcode, responsecode, intent);
        // Non-OK results keep this activity open.
        if (responsecode == RESULT_OK) {
            setResult(responsecode, intent);
            finish();
        }
    }

}
