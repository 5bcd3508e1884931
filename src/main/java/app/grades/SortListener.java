/*
 * Callback for a chosen sort option: it stores the option's sort key on the current fragment's
 * ServerSession, builds a comparator from that session and resorts the fragment's adapter in
 * place. Mode 0 uses ScoreItem ordering on a GradeAdapter, and any other mode uses ExamRow
 * ordering on a TripleTextRowAdapter. The fragment is fetched again after the key is set, and the
 * sort applies only if it is still present.
 */
package app.grades;

import java.util.Comparator;
import org.dorralia.tqmobclient.ClassTabbedActivity;

public final class SortListener implements Callback {
    public final int sortMode;
    public final ClassTabbedActivity tabActivity;

    public SortListener(ClassTabbedActivity tabActivity, int sortMode) {
        this.sortMode = sortMode;
        this.tabActivity = tabActivity;
    }

    @Override
    public final void onResult(Object o) {
        int mode = sortMode;
        ClassTabbedActivity tabActivity = this.tabActivity;
        String optionName = (String) o;
        switch (mode) {
            case 0: {
                ListFragmentBase current = tabActivity.getCurrentFragment();
                // With no current fragment, the key goes to a throwaway session and nothing is
                // sorted.
                ServerSession session = current == null ? new ServerSession("", false) : current.presenter;
                String sortKey = tabActivity.sortKeyFor(optionName);
                session.setSortKey(sortKey);
                Comparator comparator = ScoreItem.createComparator(session);
                current = tabActivity.getCurrentFragment();
                if (current != null) {
                    SelectableListAdapter listAdapter = current.adapter;
                    // An adapter of any other type is left unsorted.
                    if (listAdapter instanceof GradeAdapter) {
                        GradeAdapter adapter = (GradeAdapter) listAdapter;
                        adapter.sort(comparator);
                        adapter.notifyDataSetChanged();
                        return;
                    } else {
                        return;
                    }
                }
                return;
            }
            default: {
                ListFragmentBase current2 = tabActivity.getCurrentFragment();
                ServerSession session = current2 == null ? new ServerSession("", false) : current2.presenter;
                String sortKey = tabActivity.sortKeyFor(optionName);
                session.setSortKey(sortKey);
                Comparator comp = ExamRow.createComparator(session);

                current2 = tabActivity.getCurrentFragment();
                if (null != current2) {
                    SelectableListAdapter listAdapter = current2.adapter;
                    // Likewise, only a TripleTextRowAdapter is resorted and redrawn in this mode.
                    if (listAdapter instanceof TripleTextRowAdapter) {
                        TripleTextRowAdapter adapter = (TripleTextRowAdapter) listAdapter;
                        adapter.sort(comp);
                        adapter.notifyDataSetChanged();
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }
        }
    }
}
