/*
 * Activity that assembles an assignment-authoring page in memory and shows it in a WebView.
 * onCreate concatenates the mobassigncommon.html asset, a create script for the item's library, an
 * optional image-map script, quiz scripts chosen by a bit mask and inline init scripts. It then
 * loads the result against an asset base URL. The preview menu item reads the page's form through
 * JavaScript and passes the object to ExamBundleCallback. A RESULT_OK reply from a launched
 * activity is copied back, and the activity finishes.
 */
package org.dorralia.tqmobclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.grades.BaseQuizActivity;
import app.grades.ExamBundleCallback;
import app.grades.QuizChooserItem;
import app.grades.WebViewChromeClient;

import app.net.JsonBase;

import app.util.AssetPageCache;
import app.util.StringUtils;

import org.json.JSONException;

public class AssignCommonActivity extends BaseQuizActivity {
    public static final int NO_FLAGS = 0;

    public WebView webView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QuizChooserItem item = getQuizChooserItem();

        setContentView(R.layout.single_webview);
        webView = findViewById(R.id.standalone_webview);

        AssetPageCache cache = AssetPageCache.getInstance();

        StringBuilder sb = new StringBuilder();

        String cu = AssetPageCache.getAssetDirectory() + "mobassigncommon.html";

        StringBuilder page = new StringBuilder();

        String ln = item.libraryName;
        // The mask starts from the library's own bit; the switch adds pages some libraries also
        // use, e.g. angles adds geometry and measurement.
        int flgs = cache.bitFor(ln);

        switch (ln) {
            case "algebra":
                flgs |= cache.bitFor("multiplechoice");
                break;

            case "fracineq":
                flgs |= cache.bitFor("inequality");
                break;

            case "angles" :
                flgs |= cache.bitFor("geometry");
                flgs |= cache.bitFor("measurement");
                break;

            case "fraction" :
                flgs |= cache.bitFor("arithmetic");
                flgs |= cache.bitFor("scinot");
                break;

            case "triangle" :
                flgs |= cache.bitFor("geometry");
                flgs |= cache.bitFor("shapes");
                break;

            case "periodictable" :
                flgs |= cache.bitFor("multiplechoice");
                break;

            case "science" :
            case "geography" :
                // Assignment, not OR: for science and geography the mask is replaced, so only the
                // imgmap bit remains.
                flgs = cache.bitFor("imgmap");
                break;

            case "calculus":
                flgs |= cache.bitFor("algebra");
                flgs |= cache.bitFor("trigonometry");
                break;

        }

        page.append(cache.readAsset(cu));

        String qname = AssetPageCache.appendVersion("create");

        // The path is appendVersion("create") + "/create" + library + ".js", so the algebra
        // library loads createalgebra.js from that folder.
        String lb0 = AssetPageCache.scriptTag(qname + "/create" + ln + ".js");
        page.append(lb0);

        // An empty imageMapName skips the map script; the name itself must not be null here.
        if (!item.imageMapName.isEmpty())
            page.append(AssetPageCache.scriptTag(qname + "/maps/" + item.imageMapName + ".js"));

        qname = AssetPageCache.appendVersion("quiz");
        String lbs = "";

        // True when any selected bit is also set in cache.loadedMask; this later decides whether
        // cnv_jsg.js is appended.
        boolean hasListed = (cache.loadedMask & flgs) > 0;
        int npg = 29;

        // Only bits 0 to 28 are scanned, each mapping to PAGE_NAMES[i]. For example, a mask of
        // 0b101 adds one script line each for PAGE_NAMES[0] and PAGE_NAMES[2].
        for (int i = 0;i < npg; ++i) {
            int imask = 1 << i;
            if ((imask & flgs) > 0) {
                String nn = AssetPageCache.PAGE_NAMES[i];
                lbs += AssetPageCache.scriptTag(qname + "/" + nn + ".js") + "\n";
            }
        }

        if (hasListed)
            lbs += AssetPageCache.scriptTag(AssetPageCache.appendVersion("lib") + "/cnv_jsg.js");
        page.append(lbs);

        // lbt (init)
        String lbt = "<script>"
                + "var lnow = " + StringUtils.quoteJs(item.configName) + ";"
                + "var initialize = gb(initialize, {}, " + StringUtils.quoteJs(ln) + ");"
                + "</script>";

        // A non-present ExamBundledIndividualJson argument skips urlOpts entirely. Unparsable JSON
        // falls back to an empty JsonBase before urlOpts is looked up.
        String jsopts = getStringArgument("ExamBundledIndividualJson");
        if (StringUtils.isPresent(jsopts)) {
            JsonBase base = null;
            if (jsopts != null) {
                try {
                    base = new JsonBase(jsopts);
                } catch (JSONException ex) {
                    ex.getLocalizedMessage();
                }
            }
            if (base == null) {base = new JsonBase();}

            String urlopts = base.getStringSafe("urlOpts");
            // The urlOpts assignment is placed after the init script, so it runs after lnow and
            // initialize are set.
            if (StringUtils.hasContent(urlopts))
                lbt += "<script>quiz.urlOpts = " + StringUtils.quoteJs(urlopts) + ";</script>\n";
        }


        // Final page order: asset HTML, create script, map script, quiz scripts, optional
        // cnv_jsg.js, then the inline scripts.
        sb.append(page.append(lbt).toString());

        String html = sb.toString();
        String baseUrl = AssetPageCache.assetUrl("mobassigncommon.html");

        // A missing view, blank page or blank base URL shows the error screen and returns before
        // the WebView is configured.
        if ((null == webView) ||
                StringUtils.isBlank(html) ||
                StringUtils.isBlank(baseUrl)
        ) {
            // Oops, did not load
            ErrorMessageActivity.show(this, "");
            return;
        }


        webView.setWebChromeClient(new WebViewChromeClient());
        webView.setWebViewClient(null);
        WebSettings settings = webView.getSettings();
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);

        // Relative references in the generated HTML resolve against baseUrl; about:blank is given
        // as the history URL.
        webView.loadDataWithBaseURL(baseUrl, html, "text/html; charset=UTF-8",
                "UTF-8", "about:blank");

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.preview_menu, menu);

        String exname = getStringArgument("ActionBarTitleKey");
        setActionBarTitle(exname, false);

        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {

        int menuItemId = menuItem.getItemId();

        if (menuItemId == R.id.menu_item_preview) {

            // Builds an object from the page's tqt form fields. Each parseInt failure falls back
            // to 0, except LEVEL, which falls back to 1; top is always 0.
            String inputTest =
                    "(function(){return {" +
                            "urlOpts:Quizlib.g6i9()," +
                            "tdf:document.tqt.TESTDEF.value," +
                            "tnm:document.tqt.TESTNAME.value," +
                            "ttp:parseInt(document.tqt.TESTTYPE.value)||0," +

                            "nky:parseInt(document.tqt.NKEY.value)||0," +
                            "lbs:parseInt(document.tqt.LIBS.value)||0," +
                            "mjl:parseInt(document.tqt.MINJSLIB.value)||0," +
                            "lvl:parseInt(document.tqt.LEVEL.value)||1," +
                            "nmq:parseInt(document.tqt.NUMQ.value)||0," +
                            "top:0," +
                            "};})();";

            // The evaluated object arrives asynchronously in ExamBundleCallback, which is given
            // this activity twice.
            webView.evaluateJavascript(inputTest, new ExamBundleCallback(this, this) );
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override public final void onActivityResult(int requestcode, int responsecode, Intent intent) {
        super.onActivityResult(requestcode, responsecode, intent);
        // Only RESULT_OK is forwarded to this activity's caller; other results leave the activity
        // open.
        if (responsecode == RESULT_OK) {
            setResult(responsecode, intent);
            finish();
        }
    }

}
