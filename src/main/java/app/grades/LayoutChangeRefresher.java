package app.grades;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * One-shot listener that applies a stored refreshing state after the next layout pass.
 */
public final class LayoutChangeRefresher implements View.OnLayoutChangeListener {
    public final SwipeRefreshLayout layout;
    public final boolean refreshing;

    public LayoutChangeRefresher(SwipeRefreshLayout layout, boolean refreshing) {
        this.layout = layout;
        this.refreshing = refreshing;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom,
                                int oldLeft, int oldTop, int oldRight, int oldBottom) {
        SwipeRefreshLayout layout = this.layout;
        // Removing itself first means it runs only once, even though the layout keeps changing.
        layout.removeOnLayoutChangeListener(this);
        layout.setRefreshing(this.refreshing);
    }
}
