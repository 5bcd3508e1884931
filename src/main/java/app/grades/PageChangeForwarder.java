package app.grades;

import app.pager.PageChangeListener;

/**
 * Only page selection matters here: each selected page calls onTabsReady, and scroll events are
 * ignored.
 */
public final class PageChangeForwarder implements PageChangeListener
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
    public void onPageScrolled(float positionOffset, int position)
    {
        // do nothing
    }

    @Override
    public void onPageSelected(int position)
    {
        owner.onTabsReady();
    }

}
