/*
 * A base class for list screens backed by a selectable adapter inside a swipe-refresh layout.
 * onCreate merges the arguments and restores the presenter, and onCreateView keeps the refresh
 * layout. onActivityCreated creates the adapter, asks the subclass for data through postAction,
 * and restores the saved selection. Data arrives through setItems, which replaces the adapter's
 * contents and drops selected keys that are no longer present. The loading and progress fields
 * drive both the empty text and the refresh spinner.
 */
package app.grades;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.dorralia.tqmobclient.R;

import app.util.StringUtils;

public abstract class ListFragmentBase extends ListFragment {

    public static final int DEFAULT_MODE = 0;

    /**
     * The presenter's state is saved and restored with the fragment's state, and its query is
     * taken from getSearchQuery when the restored query is empty.
     */
    public final ServerSession presenter = new ServerSession("", false);
    public SelectableListAdapter adapter = null;
    public TextView emptyView = null;

    public Bundle arguments;
    public SwipeRefreshLayout.OnRefreshListener refreshListener;
    public SwipeRefreshLayout refreshLayout;

    /**
     * loading chooses between the loading label and the subclass's empty text. progress adds a
     * percentage only while loading and only when above 0.
     */
    public boolean loading = false;
    public int progress = 0;

    /**
     * Returns false for SharedListFragment subclasses. isEnabled returns the same value unless it
     * is overridden.
     */
    public boolean allowsRefresh() {
        return !(this instanceof SharedListFragment);
    }

    public boolean isSpecialList() {
        return this instanceof TeacherFragment;
    }

    /**
     * Saves the arguments, the selected item keys under "TQSRLFCIK" and the presenter state.
     * onActivityCreated and onCreate read the same key and bundle, so their keys must match.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putAll(this.arguments);
        // Without an adapter an empty list is saved, so the selection key is always written.
        List selected = adapter != null ? adapter.selectedItems : new ArrayList();
        outState.putIntegerArrayList("TQSRLFCIK", new ArrayList(selected));
        presenter.saveState(outState);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            syncRefreshState();
        }
    }

    public abstract SelectableListAdapter createAdapter(Context context);

    public abstract String getEmptyText();

    public abstract int getEmptyTextResId();

    public String getSearchQuery() {
        return "";
    }

    public abstract List getItems();

    /**
     * Returns -1 when there are no arguments or the key is absent, so a stored -1 reads the same
     * as a missing key.
     */
    public final int getIntArgument(String key) {
        if (this.arguments != null) {
            this.arguments.containsKey(key);
        }
        if (this.arguments != null && this.arguments.containsKey(key)) {
            return this.arguments.getInt(key);
        }
        return -1;
    }

    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    public void onContentReady() { }

    public final void updateEmptyText() {
        TextView emptyView = this.emptyView;
        if (emptyView != null) {
            // For example, while loading with progress 40, the text is the loading label followed
            // by " 40%". Once loading ends, the subclass's empty text is shown.
            String emptyText = !this.loading ? this.getEmptyText() :
                                StringUtils.getString("", R.string.label_loading);
            if (this.loading && this.progress > 0) {
                emptyText = emptyText + " " + Integer.toString(this.progress) + "%";
            }
            emptyView.setText(emptyText);
        }
    }

    public final void setItems(Collection data) {
        SelectableListAdapter adapter = this.adapter;
        if (adapter != null) {
            // The adapter is cleared even when data is null, which leaves an empty list.
            adapter.clear();
            if (data != null) {
                adapter.addAll(data);
                ArrayList selectedItems = adapter.selectedItems;
                if (!selectedItems.isEmpty()) {
                    // Selection is kept as item hash codes. Starting from all selected keys, each
                    // new item's hash is removed from the set, and the keys left over are dropped
                    // from the selection. For example, with selected keys {1, 2, 3} and new items
                    // hashing to 2 and 3, key 1 is dropped and 2 and 3 are kept.
                    HashSet checkeds = new HashSet(selectedItems);
                    for (Object item : data) {
                        checkeds.remove(item.hashCode());
                    }
                    selectedItems.removeAll(checkeds);
                    // This runs whenever a selection existed, even if nothing was removed from it.
                    adapter.notifySelectionChanged();
                }
            }
        }
    }

    public abstract void postAction(Callback<Object> callback);

    public boolean isEnabled() {
        return this.allowsRefresh();
    }

    public final String getEmptyTextLabel() {
        return StringUtils.getString("", this.getEmptyTextResId());
    }

    /**
     * Creates the adapter once and binds it to the list. Every call that finds an adapter asks the
     * subclass for items again. Returns false only when there is no adapter and no context was
     * given.
     */
    public final boolean initAdapter(Context context) {
        if (this.adapter == null && context != null) {
            this.adapter = this.createAdapter(context);
            this.setListAdapter(this.adapter);
        }
        if (this.adapter != null) {
            // The delivered object is cast to Collection, so postAction implementations must pass
            // a Collection or null.
            this.postAction(items -> setItems((Collection) items));
            return true;
        }
        return false;
    }

    public final void syncRefreshState() {
        getEmptyTextLabel();
        // Acts only with a refresh layout, added and not hidden, and the view attached and visible.
        // The listener applies the state again after the next layout.
        if (this.refreshLayout != null && this.isAdded() && !isHidden()) {
            View view = getView();
            if (view != null && view.getWindowToken() != null &&
                getView().getVisibility() == View.VISIBLE) {
                getEmptyTextLabel();
                boolean running = this.loading;
                SwipeRefreshLayout refreshLayout = this.refreshLayout;
                getEmptyTextLabel();
                // Nothing changes when the spinner already matches loading.
                if (refreshLayout.isRefreshing() != running) {
                    refreshLayout.addOnLayoutChangeListener(new LayoutChangeRefresher(refreshLayout, running));
                    getEmptyTextLabel();
                    this.refreshLayout.setRefreshing(running);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Context context = this.getContext();
        if (context != null) {
            this.initAdapter(context);
            // Saved selection keys are added after initAdapter, so an adapter exists here unless
            // it could not be created.
            if (savedInstanceState != null &&
                    savedInstanceState.containsKey("TQSRLFCIK")) {
                ArrayList savedKeys = savedInstanceState.
                                          getIntegerArrayList("TQSRLFCIK");
                SelectableListAdapter adapter;
                if ((adapter = this.adapter) != null) {
                    adapter.addSelectedItems(savedKeys);
                }
            }
            // The empty view comes from the layout inflated in onCreateView. When it is found, it
            // is given the current text and registered as the list's empty view.
            this.emptyView = (TextView)getView().findViewById(android.R.id.empty);
            this.updateEmptyText();
            if (this.emptyView != null) {
                getListView().setEmptyView(this.emptyView);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Merge order is existing arguments, then getArguments(), then saved state, with later keys
        // replacing earlier ones.
        if (this.arguments == null) {
            this.arguments = new Bundle();
        }
        if (this.getArguments() != null) {
            this.arguments.putAll(this.getArguments());
        }
        if (savedInstanceState != null) {
            this.arguments.putAll(savedInstanceState);
        }
        Integer.toString(this.arguments.keySet().size());
        this.presenter.restoreState(savedInstanceState);
        // A restored query takes precedence; the subclass query is used only when the restored one
        // normalizes to empty.
        if (this.presenter.mQuestion.normalized().isEmpty() &&
                !this.getSearchQuery().isEmpty()) {
            this.presenter.setQuery(this.getSearchQuery());
        }

        // Keep this fragment instance across configuration changes
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                           Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_view, container, false);
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout)view
                                               .findViewById(R.id.swiperefresh);
        this.refreshLayout = refreshLayout;
        // Only a refresh listener assigned before this point is attached; this method does not
        // wire one set later.
        if (refreshLayout != null) {
            SwipeRefreshLayout.OnRefreshListener refreshListener;
            if ((refreshListener = this.refreshListener) != null) {
                SwipeRefreshLayout refreshLayout2 = this.refreshLayout;
                refreshLayout2.setOnRefreshListener(refreshListener);
            }
            refreshLayout = this.refreshLayout;
            refreshLayout.setSize(SwipeRefreshLayout.LARGE);
            refreshLayout = this.refreshLayout;
            refreshLayout.setProgressBackgroundColorSchemeResource(R.color.backgroundMediumDark);
            refreshLayout = this.refreshLayout;
            refreshLayout.setColorSchemeResources(R.color.textNearWhite);
        }
        return view;
    }
}
