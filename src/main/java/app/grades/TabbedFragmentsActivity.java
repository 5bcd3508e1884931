/*
 * Base activity that shows ListFragmentBase tabs in a ViewPager with a TabLayout. Subclasses
 * supply the fragments, the update tracker and tryRefresh. A refresh starts only if none is
 * running, the current tab allows it, the device is online and tryRefresh accepts. Forced
 * refreshes are also throttled to one per 10 s. setRefreshState then pushes the loading state to
 * every tab. Codes returned by child activities mark tabs as changed, and a dirty flag carried
 * through pause and resume in the "TQRequireUIUpdate" argument makes every tab rebuild its
 * adapter. A refresh is also scheduled when the last update is older than three hours.
 */
package app.grades;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import app.net.ApiResponse;
import app.util.AppUtil;
import app.util.AppUtils;
import app.util.StringUtils;
import org.dorralia.tqmobclient.R;

public abstract class TabbedFragmentsActivity extends BaseQuizActivity
        implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Null until onCreate runs. Until then getTabFragments returns a new empty list.
     */
    public TabsPagerAdapter adapter = null;
    public ViewPager pager;
    public ScheduledTask refreshTask;
    /**
     * Set through setRefreshState. While it is true, refresh does nothing.
     */
    public boolean refreshing;
    public boolean showRefresh;
    /**
     * Set by markChangedTabs and turned into the "TQRequireUIUpdate" argument in onPause.
     */
    public boolean uiDirty;
    public TextView headerText;
    /**
     * Compared against UpdateRecorder.now() only for forced refreshes in refresh.
     */
    public long lastRefreshTime = 0;
    public FloatingActionButton fab;

    public static final int DEFAULT_FLAG = 0;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public abstract boolean tryRefresh(ProgressCallback progressListener);
    public abstract UpdateRecorder getUpdateTracker();
    public abstract ArrayList loadFragments();

    @Override
    public final boolean shouldShowError(int errorCode) { return showRefresh && errorCode != 8004; }
        
    public final ListFragmentBase getCurrentFragment() {
        // Returns null when the pager index is past the fragment list, for example before any
        // fragments are added.
        int tabIndex = pager.getCurrentItem();
        return getTabFragments().size() > tabIndex ?
                (ListFragmentBase) getTabFragments().get(tabIndex) : null;
    }
    
    public final ArrayList getCurrentItems() {
        ArrayList ret = new ArrayList();

        ListFragmentBase selected = getCurrentFragment();
        if (selected != null) {
            SelectableListAdapter adapter = selected.adapter;
            // A copy of the selection, so callers can change it without touching the adapter.
            ret = adapter == null ? new ArrayList() : new ArrayList(adapter.selectedItems);
        }
        
        return ret;
    }

    public final void updateLastUpdatedText() {
        UpdateRecorder updateTracker = getUpdateTracker();
        TextView header = headerText;
        if (header != null && updateTracker != null) {
            String text;
            // The last update time and the text are computed under the tracker's lock.
            synchronized (updateTracker) {
                long lastUpdated = updateTracker.getLastUpdate();
                long now = UpdateRecorder.now();
                long elapsed = now - lastUpdated;
                // Up to 60,000 ms shows the "less than a minute" label. At 1,827,387,392 ms or
                // more the infinity sign is shown. Otherwise a minute-resolution relative span is
                // used, for example "5 minutes ago" for 300,000 ms. The result replaces "_" in the
                // last-updated label.
                String ago = elapsed <= 60000L ? StringUtils.resString("", R.string.label_time_less_than_one_minute)
                        : elapsed >= 1827387392L ? String.valueOf('\u221e')
                        : DateUtils.getRelativeTimeSpanString(lastUpdated, now, 60000L, 0).toString();
                text = StringUtils.resString("", R.string.label_time_last_updated).replace("_", ago);
            }
            header.setText(text);
        }
    }
    
    public String getTitleText() { return getStringArgument("ActionBarTitleKey"); }
    public int getMenuResId() { return R.menu.common_tabs_menu; }
    public void onTabsReady() { }

    public final void markChangedTabs(ArrayList ccds) {
        if (ccds != null && !ccds.isEmpty()) {
            for (ListFragmentBase tabFragment : (ArrayList<ListFragmentBase>) getTabFragments()) {
                // dirty ends true exactly when some initAdapter call for this tab returned false.
                // For example, results true then false give true, while true then true give false.
                boolean dirty = false;
                for (Object ccd : tabFragment.getItems()) {
                    if (ccds.contains((String) ccd)) {
                        // the adapter is rebuilt for every changed item of the tab
                        boolean updated = tabFragment.initAdapter(tabFragment.getContext());
                        if (!updated || dirty)
                            dirty = true;
                    }
                }
                if (dirty) uiDirty = true;
            }
        }
    }

    public final ArrayList getTabFragments() {
        // When the adapter exists this is its live list, not a copy.
        return adapter == null ? new ArrayList() : adapter.fragments;
    }

    public final void refresh(boolean force) {
        if (!refreshing) {
            // An unforced refresh skips the 10 s check. The conditions short-circuit, so
            // tryRefresh runs only after the others pass. For example, force with 4,000 ms since
            // lastRefreshTime gives started false, which leads to setRefreshState(false, true).
            boolean haveTime = !force || UpdateRecorder.now() - lastRefreshTime > 10000L,
              started = haveTime && 
                    currentFragmentAllowsRefresh() && 
                    AppUtil.isOnline() &&
                    tryRefresh(new ProgressCallback(this));
            if (started) {
                // Both branches pass force as show, so shouldShowError reports errors only after
                // forced refreshes.
                setRefreshState(true, force);
            } else {
                setRefreshState(false, force);
            }                
        }
    }
    
    @Override
    public void onRefresh() {
        refresh(true);
    }

    private boolean currentFragmentAllowsRefresh() {
        ListFragmentBase selected = getCurrentFragment();
        return selected != null && selected.allowsRefresh();
    }

    public final void setRefreshState(boolean loading, boolean show) {
        showRefresh = show;
        refreshing = loading;
        for (ListFragmentBase fragment : (ArrayList<ListFragmentBase>) getTabFragments()) {
            // loading is set before syncRefreshState so each fragment syncs to the new value.
            fragment.loading = loading;
            fragment.syncRefreshState();
            fragment.updateEmptyText();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null && data.hasExtra("ktn")) {
            // Tabs listing any returned code are marked whatever the result code is.
            ArrayList ccds = data.getStringArrayListExtra("ktn");
            markChangedTabs(ccds);
        }
        
        if (data != null && resultCode == Activity.RESULT_OK) {
            // A nonzero "kwc" takes precedence: the general message is replaced by
            // ApiResponse.errorMessage(kwc). If the resulting text is blank, no toast is shown.
            int kwc = data.hasExtra("kwc") ? data.getIntExtra("kwc", 0) : 0;
            String message = 
                    data.hasExtra("TOAST_GENERAL_MESSAGE") ? 
                            data.getStringExtra("TOAST_GENERAL_MESSAGE") : 
                                "";
            if (kwc != 0 ) {
                message = ApiResponse.errorMessage(kwc);
                if (!StringUtils.hasText(message)) return;
            } else {
                if (!StringUtils.hasText(message)) return;
            }
            AppUtils.showToast(Toast.LENGTH_LONG, this, message);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabbed_fragments);
        
        setActionBarTitle(getTitleText(), false);
        
        fab = (FloatingActionButton) findViewById(R.id.tabbedActivityFab);
        fab.setOnClickListener(v -> {
            ListFragmentBase currentFragment = getCurrentFragment();
            if (currentFragment != null) {
                currentFragment.onContentReady();
            }
        });
        
        pager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new TabsPagerAdapter(this, getSupportFragmentManager());
        ArrayList fragments = loadFragments();
        // Each fragment gets this activity as its refresh listener, the swipe listener if its
        // refreshLayout exists, the shared arguments, and its empty-text label as the tab title.
        // setAdapter runs only after the lists are complete.
        for (ListFragmentBase fragment : (ArrayList<ListFragmentBase>) fragments) {
            fragment.refreshListener = this;
            
            SwipeRefreshLayout layout = fragment.refreshLayout;
            if (layout != null) {
                layout.setOnRefreshListener(this);
            }

            fragment.setArguments(arguments);
            TabsPagerAdapter adapter = this.adapter;
            String emptyTextLabel = fragment.getEmptyTextLabel();
            adapter.fragments.add(fragment);
            adapter.titles.add(emptyTextLabel);
        }

        pager.setAdapter(adapter);
        PageChangeForwarder pageChangeListener = new PageChangeForwarder(this);
        pager.addOnPageChangeListener(pageChangeListener);

        final TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.setupWithViewPager(pager);
        
        // On screens up to 360 dp with four or more tabs, the needed width is estimated as tabs ×
        // (longest label + 4) × 8 dp. For example, 4 tabs with a 10-character label need 4 × 14 ×
        // 8 = 448 > 360, so the tabs become scrollable.
        float minimumWidth = AppUtil.getScreenWidth();
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Convert the screen width from pixels to dp
        float widthInDp = minimumWidth / displayMetrics.density;

        int mode = TabLayout.MODE_FIXED;
        if (Math.round(widthInDp) <= 360 && fragments.size() >= 4) {
            int longestTabTitleLength = 0;
            for(ListFragmentBase fragment : (ArrayList<ListFragmentBase>) fragments) {
                String emptyText = fragment.getEmptyTextLabel();
                longestTabTitleLength = Math.max(longestTabTitleLength, emptyText.length() + 4);
            }
            
            float horizontalSpaceRequirement = fragments.size() * longestTabTitleLength * 8.0F;
            if (horizontalSpaceRequirement > widthInDp) 
                mode = TabLayout.MODE_SCROLLABLE;
        }
        
        tabs.setTabMode(mode);
        headerText = (TextView) findViewById(R.id.tabBarSmallHeader);
        refreshing = false;
        showRefresh = false;
        uiDirty = false;

        if (actionBar != null) {
            // Clears only the DISPLAY_USE_LOGO option and leaves the other display options as they
            // are.
            actionBar.setDisplayOptions(0, ActionBar.DISPLAY_USE_LOGO);
        }
        
        // Created last. It is run on every onResume and removed from the handler in onPause.
        refreshTask = new ScheduledTask(this, 1);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(getMenuResId(), menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh item always forces a refresh. Other items go to the current tab first, then
        // to super.
        if (item.getItemId() == R.id.common_tabs_refresh) {
            refresh(true);
            return true;
        }

        ListFragmentBase currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            if (currentFragment.onOptionsItemSelected(item)) {
                return true;
            }
        }
        
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Any pending post of refreshTask is dropped while the activity is paused.
        handler.removeCallbacks(refreshTask);
        if (uiDirty) {
            // Moving the flag into the arguments keeps it until onResume, which consumes it.
            arguments.putBoolean("TQRequireUIUpdate", true);
            uiDirty = false;
        }
    }

    @Override
    public final void onPostResume() {
        super.onPostResume();
        
        UpdateRecorder updateTracker = getUpdateTracker();
        if (updateTracker != null) {
            long elapsedMillisSinceLastUpdate = updateTracker.elapsedSinceUpdate();
            // 10,800,000 ms is three hours. Past that, a refresh task is posted 100 ms later.
            if (elapsedMillisSinceLastUpdate > 10800000L) {
                ScheduledTask refreshOnStart = new ScheduledTask(this, 0);
                long initialDelay = 100L;
                handler.postDelayed(refreshOnStart, initialDelay);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        int menuSize = menu.size();

        for(int i = 0; i < menuSize; i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.common_tabs_refresh) {
                boolean enableRefresh = currentFragmentAllowsRefresh();
                item.setEnabled(enableRefresh);
                
                Drawable icon = item.getIcon();
                if (icon != null) {
                    // A disabled refresh icon is drawn at alpha 50 out of 255.
                    icon.setAlpha(enableRefresh ? 255 : 50);
                }
            }
        }
        
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is removed before rebuilding, so each dirty period causes only one rebuild of
        // every tab's adapter.
        if (getBooleanArgument("TQRequireUIUpdate")) {
            arguments.remove("TQRequireUIUpdate");
            for (ListFragmentBase fragment : (ArrayList<ListFragmentBase>) getTabFragments()) {
                fragment.initAdapter(this);
            }
        }

        // refreshTask is run directly on every resume, not posted.
        refreshTask.run();
    }
}
