/*
 * A Runnable that passes a stored collection to a list fragment's setItems when it runs.
 */
package app.grades;

import java.util.Collection;

public final class FragmentListUpdater implements Runnable {
    public final int mode;
    public final ListFragmentBase fragment;
    public final Collection items;
    
    public FragmentListUpdater(ListFragmentBase fragment, Collection entries,
                               int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.items = entries;
    }
    
    @Override
    public final void run() {
        int mode = this.mode;
        Collection items = this.items;
        ListFragmentBase fragment = this.fragment;
        // Mode 0 and the default branch both replace the fragment's items, so the mode value does
        // not change the outcome.
        switch (mode) {
        case 0: {
            fragment.setItems(items);
            return;
        }
        default: {
            fragment.setItems(items);
            return;
        }
        }
    }
}
