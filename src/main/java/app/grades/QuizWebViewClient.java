/*
 * A web view client that can serve several quiz pages, keeping per-view maps of progress bars,
 * current question index and page-ready state. Each page gets a setup script built from quizJson
 * and that view's index. If a page finishes while initialized and no assignment has been served,
 * two delayed WebViewPageRunnable steps show the question and then reveal the view. Otherwise the
 * view and its progress bar are shown at once. The maps and the handler are used without null
 * checks, so they must be set before pages load.
 */
package app.grades;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.util.HashMap;
import java.util.HashSet;

import app.net.TagList;

public final class QuizWebViewClient extends AssignmentWebClient {
    public Handler handler;
    public int progressVisibility;
    public HashMap<WebView, ProgressBar> progressBars;
    public HashMap<WebView, Integer> questionIndexes;
    public HashMap<WebView, Boolean> pageReady;
    public HashSet<WebView> loadedViews;
    public boolean isTemplate;

    @Override
    public final String buildInitScript(WebView view) {
        // A view with no stored index starts at question 0.
        int idx0 = 0;
        if (this.questionIndexes.containsKey(view)) {
            idx0 = this.questionIndexes.get(view);
        }
        return "<script>" + this.buildSetupScript(idx0) + "</script>";
    }

    @Override
    public final boolean isValid(TagList response) {
        return response != null;
    }

    public final String buildSetupScript(int idx0) {
        return "var quiz = window.quiz = setupAssignment(" + this.quizJson +
                   ", " + idx0 + ", {}" + ");";
    }

    public final void showQuestion(WebView view, int idx0) {
        // A view in loadedViews was marked by the delayed step and needs the full setup and
        // initAssignment before moving to the question. It is then removed, so later calls only
        // run viewqidx.
        if (this.loadedViews.contains(view)) {
            String script = this.buildSetupScript(idx0) +
                                "initAssignment();";
            view.evaluateJavascript(
                script + "viewqidx(" + idx0 + ");", null);
            this.loadedViews.remove(view);
        }
        else {
            view.evaluateJavascript(
                "viewqidx(" + idx0 + ");", null);
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // pageReady stays false from onPageStarted until this point. Delayed step 0 checks it
        // before showing a question.
        this.pageReady.put(view, true);
        if (this.initialized && !this.servedAssignment) {
            // The 500 ms step shows the question and the 1000 ms step reveals the view, so the
            // view appears after its question is set.
            this.handler.postDelayed(new WebViewPageRunnable(
                                         this, view, 0), 500L);
            this.handler.postDelayed(new WebViewPageRunnable(
                                         this, view, 1), 1000L);
        }
        else {
            view.setVisibility(View.VISIBLE);
            if (this.progressBars.containsKey(view)) {
                this.progressBars.get(view).setVisibility(this.progressVisibility);
            }
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        this.pageReady.put(view, false);
    }

    public QuizWebViewClient(TagList quiz) {
        super(quiz);
    }

    /**
     * Takes the edited exam, so pages loaded from now on set it up.
     */
    public final void setExam(TagList quiz) {
        loadAssignment(quiz);
    }
}
