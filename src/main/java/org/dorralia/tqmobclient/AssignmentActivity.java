/*
 * Full-screen activity that runs a student assignment page in a WebView. onCreate builds session
 * data, hands it to an AssignmentWebClient, registers a JavaScript bridge named TQAJI and loads
 * the assignment URL. When cached class and student data are all stale, it also requests fresh
 * data with itself as callback. onResult reloads the page when the returned ids include this
 * assignment. Entering or leaving immersive mode notifies the page through quiz.bz1r.
 */
package org.dorralia.tqmobclient;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.grades.ApiRequests;
import app.grades.Result;
import app.grades.AssignmentWebClient;
import app.grades.UpdateRecorder;
import app.grades.WebViewChromeClient;

import app.db.QuizDatabase;

import app.util.AppUtil;

import app.net.JsonBase;
import app.net.ListQuery;
import app.net.TagList;

import app.util.StringUtils;

import java.util.HashMap;

public class AssignmentActivity extends app.grades.ImmersiveActivity implements app.net.RequestCallback {

    public AssignmentWebClient webViewClient = null;

    public FrameLayout fullscreenLayout;
    public WebView webView;
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void enterImmersive() {
        // After the superclass switch, a script is posted on the main-looper handler that passes 0
        // to bz1r on window.quiz, or else on document.body.q.
        super.enterImmersive();
        // let the quiz page know about the display mode
        handler.post(() -> webView.evaluateJavascript(
                "if(window.quiz && window.quiz.bz1r)window.quiz.bz1r(0);" +
                        "else if(window.quiz && window.quiz.bz1r)window.quiz.bz1r(0);" +
                        "else if(document.body.q && document.body.q.bz1r)document.body.q.bz1r(0);" +
                        "else if(document.body.q && document.body.q.bz1r)document.body.q.bz1r(0);", null
        ));
    }

    @Override
    public final void exitImmersive() {
        super.exitImmersive();
        // Same lookup as enterImmersive, but passing 1.
        handler.post(() -> webView.evaluateJavascript(
                "if(window.quiz && window.quiz.bz1r)window.quiz.bz1r(1);" +
                        "else if(window.quiz && window.quiz.bz1r)window.quiz.bz1r(1);" +
                        "else if(document.body.q && document.body.q.bz1r)document.body.q.bz1r(1);" +
                        "else if(document.body.q && document.body.q.bz1r)document.body.q.bz1r(1);", null
        ));
    }

    /**
     * Progress is ignored; only onResult reacts to completed requests.
     */
    @Override
    public final void onProgress(Float score) {

    }

    @Override
    public final void onResult(Result result) {
        // The eid argument is boxed so it can be matched against result.ids; without a match
        // nothing is reloaded.
        Integer id = getIntArgument("eid", -1);
        if (result.ids.contains(id)) {
            // The client receives rebuilt session data before the WebView reloads.
            if (null != webViewClient)
                webViewClient.loadAssignment(buildSessionData());

            webView.reload();
        }
    }

    /**
     * Bridge exposed to page scripts as TQAJI. bkhome and fullScreen hop to the UI thread because
     * bridge calls arrive on a WebView background thread.
     */
    public final class DorraLiaAndroidJavaScriptInterface {

        @JavascriptInterface
        public void bkhome() {
            runOnUiThread(this::runBkhome);
        }

        @JavascriptInterface
        public void fullScreen() {
            runOnUiThread(this::runFullScreen);
        }

        @JavascriptInterface
        public void onGradeSaved() {
            // Runs on the bridge thread. It sends a request only when new grades are not ignored,
            // dbn and sid are 0 or more and aut is valid. The request filters the grade and
            // student tables by sid and has no callback.
            boolean ignoreLoad = getBooleanArgument("INTENT_IGNORE_NEW_GRADES");
            int dbn = getIntArgument("dbn", -1);
            int sid = getIntArgument("sid", -1);
            String aut = getStringArgument("aut");

            if (!ignoreLoad && (dbn > -1) && (sid > -1) && (StringUtils.isValid(aut))) {
                ApiRequests requests = ApiRequests.create(null);
                ListQuery query = new ListQuery();
                query.addFilter(requests.gradeTable, dbn, sid, "sid");
                query.addFilter(requests.studentTable, dbn, sid, "sid");
                query.auth = aut;
                requests.send(ApiRequests.buildUrl(query), null);
            }
        }

        public void runBkhome() {
            finish();
        }

        public void runFullScreen() {
            enterImmersive();
        }
    }

    public TagList buildSessionData() {
        int dbn = getIntArgument("dbn", -1);
        int eid = getIntArgument("eid", -1);
        int sid = getIntArgument("sid", -1);
        boolean rew = getBooleanArgument("INTENT_RETRY_ASSIGNMENT");
        QuizDatabase db = QuizDatabase.getInstance();
        TagList instructions;

        // Holds the database instance's lock while both queries run and the maps are merged.
        synchronized (db) {
            HashMap eqry = QuizDatabase.queryEntry(db.database, eid);
            HashMap sqry = QuizDatabase.querySessionInfo(db.database, dbn, sid);
            // Session fields overwrite entry fields with the same key in the merged map.
            eqry.putAll(sqry);

            int snum = AppUtil.getInt(sqry, "sid", 0);
            String sfn = AppUtil.getString(sqry, "fnm");
            String sln = AppUtil.getString(sqry, "lnm");
            String passwordHash = AppUtil.getString(sqry, "pmd");
            String spsw = AppUtil.getString(sqry, "psw");
            String smel = AppUtil.getString(sqry, "eml");
            String auth = AppUtil.getString(sqry, "aut");

            instructions = new TagList(eqry);
            // The student object goes under kre when retrying and under kst otherwise; the other
            // key is passed to putObjects with nothing to add.
            String kst = rew ? "kre" : "kst";
            JsonBase kstlist = new JsonBase();
            kstlist.putInt("sid", snum);
            kstlist.putString("fnm", sfn);
            kstlist.putString("lnm", sln);
            kstlist.putString("pmd", passwordHash);
            kstlist.putString("aut", auth);
            instructions.putObjects(kst, kstlist);

            String klst = rew ? "kst" : "kre";
            instructions.putObjects(klst);

            // sid is also set at top level, defaulting to 0 when the session row lacks it.
            instructions.putInt("sid", snum);

        }

        return instructions;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (null != actionBar) {
            actionBar.hide();
        }

        int eid = getIntArgument("eid", -1);
        String aut = getStringArgument("aut");

        String url = StringUtils.assignmentUrl(aut, eid);

        setContentView(R.layout.frame_layout_fullscreen);

        fullscreenLayout = (FrameLayout) findViewById(R.id.frame_layout_fullscreen_with_exit_icon);
        webView = (WebView)findViewById(R.id.fullscreen_web_view);

        if ((null != fullscreenLayout) &&
                (null != webView)) {

            // buildSessionData is overridable, so a subclass such as AssignmentTestCodeActivity
            // decides what the web client receives.
            TagList params = buildSessionData();

            webViewClient = new AssignmentWebClient(params);
            setupImmersiveView(fullscreenLayout);

            // Calls the superclass version directly, so no bz1r script is posted to a page that
            // has not been loaded yet.
            super.enterImmersive();

            webView.setWebChromeClient(new WebViewChromeClient());
            webView.setWebViewClient(webViewClient);
            // The bridge is registered before loadUrl, so page scripts can reach TQAJI from the
            // first load.
            webView.addJavascriptInterface(new DorraLiaAndroidJavaScriptInterface(), "TQAJI");
            webView.loadUrl(url);

            WebSettings settings = webView.getSettings();
            settings.setSaveFormData(false);
            settings.setJavaScriptEnabled(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(false);
        }

        int dbn = getIntArgument("dbn", -1);
        int cid = getIntArgument("cid", -1);
        int sid = getIntArgument("sid", -1);
        UpdateRecorder clsupdater = UpdateRecorder.getClassUpdater(dbn, cid);
        UpdateRecorder ticupdater = UpdateRecorder.getCidClassUpdater(dbn, cid);
        UpdateRecorder sidupdater = UpdateRecorder.getSidUpdater(dbn, sid);
        // The request is sent only when all three ids are positive and all three updaters report
        // stale; the reply arrives in onResult.
        if ((dbn > 0) && (cid > 0) && (sid > 0) &&
                clsupdater.isStale() && ticupdater.isStale() && sidupdater.isStale()) {
            String authKey = getStringArgument("aut");
            ApiRequests.create(this).requestItem(authKey, dbn, cid);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.assignment_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.fullscreen_menu_item) {
            enterImmersive();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
