/*
 * Runs a practice quiz in a WebView loaded with cached asset HTML, followed by two scripts. Those
 * scripts save and restore quiz state through a JavaScript bridge registered as TQAJI. Saved state
 * is a JSON string kept in the activity's arguments under PRACTICE_QUIZ_STATE. onPause takes its
 * urlOpts and stores a path per quiz config in preferences, and onCreate reads that path back to
 * build the next page query. On phones the screen goes immersive and the page is told each time
 * immersion starts or ends. On tablets the exit icon is hidden and no call is made into the page.
 */
package org.dorralia.tqmobclient;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.grades.ImmersiveActivity;
import app.grades.PracticeJsRunnable;
import app.grades.QuizChooserItem;
import app.grades.WebViewChromeClient;

import app.net.JsonBase;

import app.util.AssetPageCache;
import app.util.StringUtils;

import org.json.JSONException;

/**
 * Runs a practice quiz in a full screen web view.
 */
public class PracticeActivity extends ImmersiveActivity {

    /**
     * Main-looper handler used to post evaluateJavascript calls onto the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public QuizChooserItem quizSession;
    /**
     * Set in onCreate; it selects the page file, immersive handling and whether the page is
     * notified.
     */
    public boolean isTablet = false;
    public WebView webView;
    public FrameLayout fullscreenContainer;

    @Override
    public final void onCreate(final Bundle icicle) {
        super.onCreate(icicle);

        // Hide the action bar
        if (actionBar != null) {
            actionBar.hide();
        }

        quizSession = getQuizChooserItem();
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // Empty on first run for a config. onPause writes the same key.
        final String quizMemo = prefs.getString("tq-p-q-c-" + quizSession.configName, "");
        final String urlTail = quizSession.buildPath(quizMemo);

        // configName followed directly by the buildPath result; no separator is added here.
        final String pageQuery = quizSession.configName.concat(urlTail);
        setContentView(R.layout.frame_layout_fullscreen);

        fullscreenContainer = findViewById(R.id.frame_layout_fullscreen_with_exit_icon);
        webView = findViewById(R.id.fullscreen_web_view);

        // If the layout lacks either view, the method stops before any page is loaded.
        if (fullscreenContainer == null || webView == null) return;

        webView.setWebChromeClient(new WebViewChromeClient());
        // The name must match window.TQAJI as used in the injected scripts.
        webView.addJavascriptInterface(new DorraLiaAndroidJavaScriptInterface(), "TQAJI");

        final WebSettings settings = webView.getSettings();
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setDomStorageEnabled(true);

        // Detect if tablet
        isTablet = !(settings.getUserAgentString().toLowerCase().contains("mobile"));

        if (isTablet) {
            final View fullscreenBtn = findViewById(R.id.icon_fullscreen_exit);
            if (fullscreenBtn != null) {
                fullscreenBtn.setVisibility(View.INVISIBLE);
            }
        } else {
            setupImmersiveView(fullscreenContainer);
            super.enterImmersive();
            // Attach the layout listener only once
            if (!layoutListenerAdded) {
                layoutRoot = findViewById(R.id.frame_layout_fullscreen_with_exit_icon);
                layoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                layoutListenerAdded = true;
            }
        }

        final AssetPageCache pageCache = AssetPageCache.getInstance();
        String fileName = "practice.html";
        // fileName chooses which cached page supplies the HTML. The base URL below always carries
        // pageQuery as its query string.
        if (isTablet) {
            fileName = "practice-tablet.html";
        }
        String urlString = AssetPageCache.assetUrl("practice.html" + "?" + pageQuery);
        String content = pageCache.getCachedPage(AssetPageCache.getAssetDirectory() + fileName);

        /*
         * Scripts that let the page save its quiz state into this activity and
         * restore it later.
         */
        final String saveQuizStateCustomJs = "<script>Quizlib.prototype.g6f0 = function() {  var savedState = {    urlOpts:Quizlib.g6i9(),    q91r:this.q91r,    tdf:this.tdf,    idx:this.idx,    q91i:this.q91i,    timeLim:this.timeLim,    answeredHistory:filter(this.g90c, function(h) { return h.answered; })  };  window.TQAJI.recordActivityState(JSON.stringify(savedState));};Quizlib.prototype.q91l=1;</script>\n";
        final String restoreQuizStateCustomJs = "<script>Quizlib.prototype.restoreAnswers = function() {  var savedState = JSON.parse(window.TQAJI.restoreActivityState());  if (!savedState || !savedState.answeredHistory || !savedState.answeredHistory.length) return false;  this.urlOpts = savedState.urlOpts;  this.tdf = savedState.tdf;  this.q91r = savedState.q91r;  this.idx = savedState.idx;  this.q91i = savedState.q91i;  this.timeLim = savedState.timeLim;  this.zZ9();  for (var i = 0; i < savedState.answeredHistory.length; i++) {    var answeredHistory = savedState.answeredHistory[i];    var history = this.g90c[i];    history.qdef = answeredHistory.qdef;    history.incorrects = answeredHistory.incorrects;    history.answered = true;    history.ah = blf.r7t(answeredHistory.ah.r7v);  }  this.Yd();  this.v9();  this.q95();  return true;};</script>\n";

        arguments.getString("PRACTICE_QUIZ_STATE", "");

        // The scripts come after the cached page content in the document.
        String webpage = content + saveQuizStateCustomJs + restoreQuizStateCustomJs;

        arguments.getString("PRACTICE_QUIZ_STATE", "");
        if (webView != null) {
            webView.toString();
        }
        // Deferred with post until onCreate returns. The base URL becomes the page's location,
        // including its query string.
        webView.post(() -> webView.loadDataWithBaseURL(urlString, webpage, "text/html", "UTF-8", null));

    }

    @Override
    public final void onPause() {
        super.onPause();

        /*
         * Save the quiz options of the stored state, if any, to the
         * preferences.
         */
        final String passedSavedState = arguments.getString("PRACTICE_QUIZ_STATE", "");
        // Preferences are written only when the page has recorded state.
        if (StringUtils.hasValue(passedSavedState)) {
            JsonBase json = null;
            if (passedSavedState != null) {
                try {
                    // Malformed JSON falls through to an empty JsonBase below instead of throwing.
                    json = new JsonBase(passedSavedState);
                } catch (final JSONException e) {
                    e.getLocalizedMessage();
                }
            }
            if (json == null) {
                json = new JsonBase();
            }
            String urlTail = json.getStringSafe("urlOpts");
            // Drop the page mode param
            urlTail = QuizChooserItem.stripParam(urlTail, "p");

            final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            final String memo = quizSession.buildPath(urlTail);
            final SharedPreferences.Editor ed = prefs.edit();
            // Same key that onCreate reads, so the next launch rebuilds its query from these saved
            // options.
            ed.putString("tq-p-q-c-" + quizSession.configName, memo);
            // apply commits to memory now and writes to disk in the background.
            ed.apply();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        /*
         * We can use the same menu as the assignment page.
         */
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.assignment_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {

        final int itemId = item.getItemId();
        if (itemId == R.id.fullscreen_menu_item) {
            enterImmersive();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void enterImmersive() {
        super.enterImmersive();

        if (!isTablet) {
            // Calls bz1r(0) on window.quiz, or else on document.body.q, whichever has it; if
            // neither does, nothing is called.
            handler.post(() -> webView.evaluateJavascript("if(window.quiz && window.quiz.bz1r)window.quiz.bz1r(0);else if(window.quiz && window.quiz.bz1r)window.quiz.bz1r(0);else if(document.body.q && document.body.q.bz1r)document.body.q.bz1r(0);else if(document.body.q && document.body.q.bz1r)document.body.q.bz1r(0);", null));
        }
    }

    @Override
    public final void exitImmersive() {
        super.exitImmersive();

        if (!isTablet) {
            // Tell the quiz page that immersive mode has ended
            handler.post(() -> webView.evaluateJavascript("if(window.quiz && window.quiz.bz1r)window.quiz.bz1r(1);else if(window.quiz && window.quiz.bz1r)window.quiz.bz1r(1);else if(document.body.q && document.body.q.bz1r)document.body.q.bz1r(1);else if(document.body.q && document.body.q.bz1r)document.body.q.bz1r(1);", null));
        }
    }

    /*
     * Interface exposed to the practice page's JavaScript.
     */
    public final class DorraLiaAndroidJavaScriptInterface {

        @android.webkit.JavascriptInterface
        public void bkhome() {
            // Bridge methods run off the UI thread, so work is handed to runOnUiThread through a
            // PracticeJsRunnable with code 1 here and 0 in fullScreen.
            final PracticeJsRunnable runnable = new PracticeJsRunnable(this, 1);
            runOnUiThread(runnable);
        }

        /**
         * Not annotated, so page scripts cannot call it directly on API 17 and later.
         */
        public void runBackHome() {
            finish();
        }

        @JavascriptInterface
        public void fullScreen() {
            final PracticeJsRunnable runnable = new PracticeJsRunnable(this, 0);
            runOnUiThread(runnable);
        }

        public void runFullScreen() {
            enterImmersive();
        }

        @JavascriptInterface
        public void recordActivityState(String savedState) {
            // Kept in the activity's arguments, where onPause and restoreActivityState read it;
            // written on the UI thread, which reads and saves that bundle.
            runOnUiThread(() -> arguments.putCharSequence("PRACTICE_QUIZ_STATE", savedState));
        }

        @JavascriptInterface
        public String restoreActivityState() {
            // An empty value becomes "{}", so JSON.parse yields an object without answeredHistory
            // and restoreAnswers returns false.
            String savedState = arguments.getString("PRACTICE_QUIZ_STATE", "");
            if (!StringUtils.hasValue(savedState)) {
                savedState = "{}";
            }
            return savedState;
        }

    }

}
