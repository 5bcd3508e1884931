/*
 * Pager adapter for a TabbedFragmentsActivity's list tabs, with fragments and titles kept in
 * parallel lists. When a page is instantiated, a ListFragmentBase is wired to the host for
 * pull-to-refresh and given the host's current loading state. When a page becomes primary, the
 * header text colour, the floating button and the options menu are updated to match the host's
 * current fragment.
 */
package app.grades;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.dorralia.tqmobclient.R;

public final class TabsPagerAdapter extends FragmentPagerAdapter {

    public final TabbedFragmentsActivity host;
    public final ArrayList fragments = new ArrayList();
    public final ArrayList titles = new ArrayList();

    public TabsPagerAdapter(TabbedFragmentsActivity host, FragmentManager fm) {
        super(fm);
        this.host = host;
    }

    @Override
    public final int getCount() {
        return fragments.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return (CharSequence)this.titles.get(position);
    }

    @Override
    public final Fragment instantiateItem(ViewGroup container, int position) {
        Fragment f = (Fragment) super.instantiateItem(container, position);
        // Fragments of other types are returned unchanged and are neither stored in the list nor
        // wired to the host.
        if (f instanceof ListFragmentBase) {
            ListFragmentBase fragment = (ListFragmentBase) f;
            ArrayList fragments = this.fragments;
            // The stored entry is replaced with the instance super returned, which may be a
            // restored fragment rather than the one first added.
            fragments.set(position, fragment);
            fragment.refreshListener = host;
            SwipeRefreshLayout view = fragment.refreshLayout;
            if (view != null) {
                if (host != null) {
                    view.setOnRefreshListener(host);
                }
            }

            // Copies host.refreshing, so a page created during a refresh shows the loading state
            // at once.
            fragment.loading = host.refreshing;
            fragment.syncRefreshState();
            fragment.updateEmptyText();
        }

        return f;
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object f) {
        super.setPrimaryItem(container, position, f);

        TextView hdrView = host.headerText;
        Context context = host;

        ListFragmentBase currentFragment = host.getCurrentFragment();
        // With no current fragment, or a disabled one, the header text turns transparent instead
        // of being hidden, so it still takes up its space.
        boolean enabled = currentFragment != null && currentFragment.isEnabled();
        int colorId;
        if (enabled){
            colorId = R.color.textDarkTinted;
        } else {
            colorId = R.color.transparent;
        }
        int color = ContextCompat.getColor(context, colorId);
        hdrView.setTextColor(color);

        currentFragment = host.getCurrentFragment();
        // The floating button appears only for a special list; with no current fragment it is
        // hidden.
        boolean showFab = currentFragment == null ? false : currentFragment.isSpecialList();
        host.fab.setVisibility(!showFab ? View.GONE : View.VISIBLE);
        host.invalidateOptionsMenu();
    }

    @Override
    public final Fragment getItem(int position) {
        return (Fragment) this.fragments.get(position);
    }
}
