/*
 * Pager adapter whose pages and titles come from two parallel lists filled elsewhere. getCount
 * counts fragments, so titles needs at least as many entries. It records the page that last became
 * primary and asks the activity to rebuild its options menu each time.
 */
package app.grades;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import org.dorralia.tqmobclient.MemberPortalTabbedActivity;

public final class MemberPortalPagerAdapter extends FragmentPagerAdapter {
    public final MemberPortalTabbedActivity activity;
    public final ArrayList fragments = new ArrayList();
    public final ArrayList titles = new ArrayList();

    /**
     * Index of the page last made primary; it is 0 before any page is shown.
     */
    public int currentPosition = 0;

    public MemberPortalPagerAdapter(MemberPortalTabbedActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        return fragments.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return (CharSequence) titles.get(position);
    }

    @Override
    public final Fragment instantiateItem(ViewGroup container, int position) {
        Fragment f = (Fragment) super.instantiateItem(container, position);
        // Replaces the stored entry with the instance returned by super, so getItem(position) hands
        // back that same object.
        this.fragments.set(position, f);
        return f;
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object fragment) {
        super.setPrimaryItem(container, position, fragment);
        currentPosition = position;
        // The activity can then build its menu for currentPosition.
        activity.invalidateOptionsMenu();
    }

    @Override
    public final Fragment getItem(int position) {
        return (Fragment) this.fragments.get(position);
    }
}
