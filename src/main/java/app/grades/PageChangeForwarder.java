/*
 * ViewPager listener that ignores scroll events and calls the owner's onTabsReady each time any
 * page is selected.
 */
package app.grades;

import androidx.viewpager.widget.ViewPager;

public final class PageChangeForwarder implements ViewPager.OnPageChangeListener
{
    public final TabbedFragmentsActivity owner;

    public PageChangeForwarder(TabbedFragmentsActivity owner)
    {
        this.owner = owner;
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        // do nothing
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // do nothing
    }

    @Override
    public void onPageSelected(int position)
    {
        // The selected position is not passed on, so onTabsReady must work out the current tab
        // itself.
        owner.onTabsReady();
    }

}
