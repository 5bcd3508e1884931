/*
 * Reacts to two callbacks on the grade list screen. Mode 0 receives a column header, maps it to a
 * sort key, saves the key in the sort session and in the activity arguments, and re-sorts the
 * adapter. Any other mode receives the list of selected ids, copies it into the activity's
 * selection and arguments, and rebuilds the options menu.
 */
package app.grades;

import java.util.ArrayList;
import java.util.Comparator;

import org.dorralia.tqmobclient.GradeListActivity;

public final class GradeSortListener implements Callback {
    public final int mode;
    public final GradeListActivity activity;

    public GradeSortListener(GradeListActivity act, int mode) {
        this.mode = mode;
        this.activity = act;
    }

    @Override
    public void onResult(Object object) {
        switch (mode) {
            case 0:
                String header = (String) object;
                GradeListActivity activity1 = activity;
                // With no adapter yet, the header click is ignored and the sort key stays as it
                // was.
                if (activity1.adapter != null) {
                    // Headers must equal the label constants exactly; a header that matches none
                    // of the four falls back to "gdt".
                    String key = header.equals(GradeListActivity.gradeLabel) ? "grd" :
                            header.equals(GradeListActivity.lastNameLabel) ? "lnm" :
                                    header.equals(GradeListActivity.firstNameLabel) ? "fnm" :
                                            header.equals(GradeListActivity.testNameLabel) ? "tnm" : "gdt";
                    ServerSession session = activity1.sortSession;
                    session.setSortKey(key);
                    // The session state is written into the activity's arguments bundle, so the
                    // chosen key travels with those arguments.
                    session.saveState(activity1.arguments);
                    GradeAdapter adapter = activity1.adapter;
                    Comparator comp = ScoreItem.createComparator(session);
                    adapter.sort(comp);
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                ArrayList list = (ArrayList) object;
                String label = GradeListActivity.testNameLabel;
                GradeListActivity act = activity;
                ArrayList selected = act.selectedIds;
                // Clearing and then adding replaces the selection in place, so the same list
                // object stays in use.
                selected.clear();
                selected.addAll(list);
                // The list is stored in the arguments bundle under this key. The menu is then
                // invalidated so its items are rebuilt for the new selection.
                act.arguments.putIntegerArrayList("TQGLCGIK", list);
                act.invalidateOptionsMenu();
                break;
        }
    }
}
