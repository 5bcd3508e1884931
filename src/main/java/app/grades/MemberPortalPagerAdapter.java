package app.grades;

import android.view.ViewGroup;

import java.util.ArrayList;

import org.dorralia.tqmobclient.MemberPortalTabbedActivity;

/**
 * Pager adapter whose fragments and titles lists must stay the same length and order, since the
 * count comes from fragments alone.
 */
public final class MemberPortalPagerAdapter extends androidx.fragment.app.q0_2 {
    public final MemberPortalTabbedActivity activity;
    public final ArrayList fragments = new ArrayList();
    public final ArrayList titles = new ArrayList();

    public int currentPosition = 0;

    public MemberPortalPagerAdapter(MemberPortalTabbedActivity activity, androidx.fragment.app.m0_2 fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public final int c() {
        return fragments.size();
    }

    @Override
    public final CharSequence d(int position) {
        return (CharSequence) titles.get(position);
    }

    @Override
    public final androidx.fragment.app.u_2 e(ViewGroup container, int position) {
        androidx.fragment.app.u_2 f = super.e(container, position);
        // Replaces the stored entry with the instance returned by super.e, so i(position) hands
        // back that same object.
        this.fragments.set(position, f);
        return f;
    }

    @Override
    public final void f(ViewGroup container, int position, Object fragment) {
        super.f(container, position, fragment);
        // Records the page and rebuilds the options menu, so menu items follow the visible tab.
        currentPosition = position;
        activity.invalidateOptionsMenu();
    }

    @Override
    public final androidx.fragment.app.u_2 i(int position) {
        return (androidx.fragment.app.u_2) this.fragments.get(position);
    }
}
