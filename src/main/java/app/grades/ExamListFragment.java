/*
 * Lists exams in a design area and opens one when tapped. postAction builds a SQL query over the
 * exam and teacher tables and runs it on the BackgroundTask executor with the given callback. When
 * the fragment becomes visible while resumed and empty, it asks the host ExamBaseActivity to
 * refresh if the instructor updater shows no update yet. Tapping a row checks the class, teacher
 * and account values and starts ExamIndividualActivity for a result. The design flag decides where
 * those values come from, which row layout the adapter uses and which empty-list label appears.
 */
package app.grades;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.Arrays;
import java.util.List;

import org.dorralia.tqmobclient.ExamIndividualActivity;
import org.dorralia.tqmobclient.R;

import app.db.Filter;
import app.db.Tables;
import app.util.AppUtils;
import app.util.StringUtils;

public class ExamListFragment extends ListFragmentBase implements AdapterView.OnItemClickListener {
    public boolean design = false;

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // All three conditions must hold; a paused fragment, or one already showing rows, does
            // not trigger a refresh.
            if (this.isResumed() && this.adapter != null && this.adapter.isEmpty()) {
                androidx.fragment.app.FragmentActivity activity = this.getActivity();
                if (activity != null && activity instanceof ExamBaseActivity) {
                    ExamBaseActivity eba = (ExamBaseActivity) activity;
                    UpdateRecorder updater = UpdateRecorder.getInstructorUpdater(eba.getQuizzes());
                    boolean needsRefresh = false;
                    // lastUpdate is read under the updater's lock, and refresh is called only
                    // after the lock is released.
                    synchronized (updater) {
                        // Only a last update of 0L leads to a refresh.
                        if (updater.getLastUpdate() == 0L) {
                            needsRefresh = true;
                        }
                    }
                    if (needsRefresh) {
                        eba.refresh(false);
                    }
                }
            }
        }
    }

    @Override
    public final void postAction(Callback<Object> action) {
        Filter examFilter = Tables.examFilter();
        Filter classFilter = Tables.classes();
        Filter teacherFilter = Tables.teachers();
        // Lists exams with no cid whose teacher account has a class, joined to the account's row,
        // with the newest led first.
        String query = "SELECT " + examFilter.qualify(examFilter.column("dbn"))
                + ", " + examFilter.qualify(examFilter.column("eid"))
                + ", " + examFilter.qualify(examFilter.column("tnm"))
                + ", ttp, led, "
                + teacherFilter.qualify(teacherFilter.column("tid"))
                + ", " + teacherFilter.qualify(teacherFilter.column("aut"))
                + " FROM " + examFilter.tableName
                + ", " + teacherFilter
                .tableName + " WHERE " + examFilter.qualify(examFilter.column("tid"))
                + " IN (SELECT DISTINCT " + classFilter.column("tid")
                + " FROM " + classFilter.tableName + ")"
                + " AND " + examFilter.qualify(examFilter.column("cid")) + " IS NULL "
                + " AND " + examFilter.qualify(examFilter.column("tid")) + " = "
                + teacherFilter.qualify(teacherFilter.column("tid"))
                + " ORDER BY " + examFilter.qualify("led") + " DESC"
                + "";
        // Only the query string is built here; the action is handed to BackgroundQueryTask
        // together with the query and is run from that task.
        BackgroundTask.executor.execute(new BackgroundQueryTask(query, action, 1));
    }

    @Override
    public final String getEmptyText() {
        return StringUtils.getResString("", R.string.message_not_found);
    }

    @Override
    public final SelectableListAdapter createAdapter(Context context) {
        return new TripleTextRowAdapter(context, this.design);
    }

    @Override
    public final int getEmptyTextResId() {
        // The label depends on the list kind: label_design for design lists, label_yours
        // otherwise.
        return this.design ? R.string.label_design : R.string.label_yours;
    }

    @Override
    public final List getItems() {
        return Arrays.asList("tas");
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ExamRow eav = (ExamRow) getListView().getItemAtPosition(position);
        Context context = getContext();
        if (context != null) {
            // Design lists open the exam screen in mode 4 with cid 0 and take tid and the account
            // from the row. Other lists use mode 3 and take cid, tid and the account from the
            // fragment arguments, with -1 or "" when an argument is missing.
            int mode = this.design ? 4 : 3;
            int cid = this.design ? 0 : arguments.getInt("cid", -1);
            int tid = this.design ? eav.getIntValue("tid") : arguments.getInt("tid", -1);
            String aut = eav.getStringValue("aut");
            String dbn = this.design ? aut : arguments.getString("aut", "");
            // This evaluates as (not design and cid <= 0) or tid <= 0 or an invalid dbn, so cid is
            // checked only outside design mode. For example, a non-design list with no "cid"
            // argument gets cid -1 and shows the error toast.
            if (!this.design && cid <= 0 || tid <= 0 || !StringUtils.isValid(dbn)) {
                AppUtils.showErrorToast(context);
                return;
            }

            // The row's dbn field and rowId identify the exam, while the local dbn is the account
            // value passed separately; the row's aut is also added under "tis_aut_key".
            Intent intent = ExamIndividualActivity.createIntent(context, mode, eav.dbn, eav.rowId, tid, cid, dbn);
            intent.putExtra("tis_aut_key", aut);
            // Request code 1 identifies this launch when the result comes back.
            this.startActivityForResult(intent, 1);
        }

    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // The click listener is attached here because getListView needs the fragment's view, which
        // exists by this point.
        super.onActivityCreated(savedInstanceState);
        getListView().setOnItemClickListener(this);
        getListView().setContentDescription("Design area exam list");
    }
}
