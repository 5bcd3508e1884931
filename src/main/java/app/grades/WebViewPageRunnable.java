/*
 * Runs one delayed step for a QuizWebViewClient page. Step 0 marks the view as loaded and shows
 * its stored question if the page is ready. Any other step makes the view visible and sets its
 * progress bar's visibility.
 */
package app.grades;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.util.HashMap;

public final class WebViewPageRunnable implements Runnable {
    public final int step;

    public final QuizWebViewClient owner;
    public final WebView view;

    public WebViewPageRunnable(QuizWebViewClient panel, WebView view, int mode) {
        this.step = mode;
        this.owner = panel;
        this.view = view;
    }

    @Override
    public final void run() {
        QuizWebViewClient panel = this.owner;
        WebView view = this.view;
        switch (this.step) {
            case 0: {
                // The view is marked even when the page is not ready or has no index, so the next
                // showQuestion on it runs the full setup.
                panel.loadedViews.add(view);
                Integer idx0 = panel.questionIndexes.get(view);
                HashMap ready = panel.pageReady;
                // A view with no ready entry counts as not ready, and one with no stored index
                // shows nothing.
                if (ready.containsKey(view) && ((Boolean)ready.get(view)).booleanValue()) {
                    if (idx0 != null) {
                        panel.showQuestion(view, idx0.intValue());
                    }
                }
                return;
            }
            default: {
                panel.getClass();
                view.setVisibility(View.VISIBLE);
                HashMap progressBars = panel.progressBars;
                if (progressBars.containsKey(view)) {
                    ((ProgressBar)progressBars.get(view)).setVisibility(
                                                              panel.progressVisibility);
                }
                return;
            }
        }
    }
}
