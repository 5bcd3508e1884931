/*
 * Handles the result of a server request in one of two ways, picked by mode. Mode 0, used after an
 * exam change, stops the refresh indicator. Unless the result carries an error, it also clears the
 * current tab's selection and marks the tabs backed by tas and tre as changed. Any other mode
 * requires the activity to be a TeacherTabbedActivity and completes a full refresh.
 */
package app.grades;

import java.util.Iterator;

import app.net.RequestCallback;
import org.dorralia.tqmobclient.TeacherTabbedActivity;

public final class ExamLoadCallback implements RequestCallback {
    public final int mode;
    public final ExamListActivityBase activity;
    public ExamLoadCallback(ExamListActivityBase activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onResult(Result result) {
        switch (mode) {
            case 0:
                activity.setRefreshState(false, true);
                // When handleResultError returns true, the selection and the tabs are left as they
                // are.
                if (!activity.handleResultError(result)) {
                    ListFragmentBase fragment = activity.getCurrentFragment();
                    if (fragment != null) {
                        SelectableListAdapter adapt = fragment.adapter;
                        if (adapt != null) {
                            adapt.selectedItems.clear();
                            adapt.notifySelectionChanged();
                        }
                    }
                    String[] tables = new String[] {
                            "tas",
                            "tre"
                    };
                    activity.markChangedTabs(new CatalogList(tables));
                }
                break;
            default:
                TeacherTabbedActivity act = (TeacherTabbedActivity) activity;
                // The return value is ignored, so the refresh bookkeeping below runs even after an
                // error.
                act.handleResultError(result);
                act.dismissProgress();
                // Tab adapters are rebuilt only when the result has at least one subject. The last
                // update time and its label are set either way.
                boolean refresh = !result.subjects.isEmpty();
                act.setRefreshState(false, false);
                act.lastRefreshTime = UpdateRecorder.now();
                if (refresh) {
                    Iterator iterator = act.getTabFragments().iterator();
                    while (iterator.hasNext()) {
                        ListFragmentBase fragment = (ListFragmentBase) iterator.next();
                        fragment.initAdapter(act);
                    }
                }
                act.updateLastUpdatedText();
                break;
        }
    }

    @Override
    public void onProgress(Float value) {
    }
}
