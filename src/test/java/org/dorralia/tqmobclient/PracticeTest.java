/*
 * Drives the practice flow under Robolectric: the home button starts the chooser, a chooser row
 * starts PracticeActivity, and the page's WebView exposes a bridge object under the name "TQAJI".
 * The helpers chain in that order. openList and openTopic read the intent Robolectric records
 * instead of starting it, start builds the activity and drains the main looper, and web and bridge
 * reach into its WebView. The default user agent override is static, so the tablet case it selects
 * is reset after each test.
 */
package org.dorralia.tqmobclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.grades.QuizChooserItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowWebView;

/** Home → Practice → a topic → the practice page and its TQAJI bridge. */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {
    /**
     * Without this reset, a tablet user agent set in one test would carry over to activities built
     * in later tests.
     */
    @After
    public void phoneAgain() {
        RoboWebSettings.setDefaultUserAgentOverride(null);
    }

    static PracticeChooserListActivity openList() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.homePagePracticeButton).performClick();
        // Robolectric records the started intent instead of launching it, so the test checks the
        // target and then builds that activity itself.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PracticeChooserListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PracticeChooserListActivity.class, intent).setup().get();
    }

    static Intent openTopic(int position) {
        PracticeChooserListActivity chooser = openList();
        // The position doubles as the row id. A click on a header row starts nothing, so this
        // returns null.
        chooser.listView.performItemClick(null, position, position);
        return shadowOf(chooser).getNextStartedActivity();
    }

    static ActivityController<PracticeActivity> start(Intent intent) {
        ActivityController<PracticeActivity> controller = Robolectric.buildActivity(PracticeActivity.class, intent).setup();
        // Work the activity posts to the main thread, such as loading the page, only runs once the
        // looper is drained.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static ShadowWebView web(PracticeActivity activity) {
        return shadowOf(activity.webView);
    }

    static PracticeActivity.DorraLiaAndroidJavaScriptInterface bridge(PracticeActivity activity) {
        // Returns the object registered on the WebView under "TQAJI", cast to the activity's
        // nested bridge class so its methods can be called directly.
        return (PracticeActivity.DorraLiaAndroidJavaScriptInterface) web(activity).getJavascriptInterface("TQAJI");
    }

    @Test
    public void listShowsTheCatalogWithSectionHeadersAndIcons() {
        ListView list = openList().listView;
        int headers = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            QuizChooserItem item = (QuizChooserItem) list.getAdapter().getItem(i);
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(item.text, ((TextView) row.findViewById(R.id.iconTextRowText)).getText().toString());
            Drawable icon = ((ImageView) row.findViewById(R.id.iconTextRowIcon)).getDrawable();
            assertNotNull(item.text, icon);
            if (item.isHeader) headers++;
            else assertTrue(item.configName, icon.getIntrinsicWidth() > 0);
        }
        // Six header rows are expected. Header rows must still have a drawable, but only topic
        // rows must have a positive intrinsic width.
        assertEquals(6, headers);
        // Row 0 is the "Integers" header and row 1 the first topic, which is why openTopic(1) is
        // used for "arithmetic".
        assertEquals("Integers", ((QuizChooserItem) list.getAdapter().getItem(0)).text);
        assertEquals("Arithmetic", ((QuizChooserItem) list.getAdapter().getItem(1)).text);
    }

    @Test
    public void topicOpensPracticeWithThePageAndTheStateScripts() {
        assertNull("a section header opens nothing", openTopic(0));
        Intent intent = openTopic(1);
        assertEquals(PracticeActivity.class.getName(), intent.getComponent().getClassName());
        // The config extra becomes the query part of the page's base URL.
        assertEquals("arithmetic", intent.getStringExtra("QuizChooserConfig"));
        PracticeActivity phone = start(intent).get();
        ShadowWebView.LoadDataWithBaseURL page = web(phone).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/tq/practice.html?arithmetic", page.baseUrl);
        // The page's own text is read through AssetPageCache.getCachedPage, which cuts two
        // characters off the asset path (blank prefix), so only the injected scripts are checked.
        assertTrue(page.data.contains("Quizlib.prototype.g6f0") && page.data.contains("Quizlib.prototype.restoreAnswers"));
        assertFalse(phone.isTablet);
        assertTrue(phone.immersive);

        // Only the user agent changes between the two starts, so isTablet and the immersive
        // default follow from it.
        RoboWebSettings.setDefaultUserAgentOverride("Mozilla/5.0 (Linux; Android 14; Tab) AppleWebKit/537.36 Safari/537.36");
        PracticeActivity tablet = start(intent).get();
        assertTrue(tablet.isTablet);
        assertEquals(View.INVISIBLE, tablet.findViewById(R.id.icon_fullscreen_exit).getVisibility());
        assertFalse(tablet.immersive);
    }

    @Test
    public void bridgeSwitchesFullScreenAndLeaves() {
        PracticeActivity activity = start(openTopic(1)).get();
        // Tapping the icon leaves immersive mode and tells the page through window.quiz.bz1r(1).
        activity.findViewById(R.id.icon_fullscreen_exit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.immersive);
        assertTrue(web(activity).getLastEvaluatedJavascript().contains("window.quiz.bz1r(1)"));
        // The icon toggles: a second tap turns immersive mode on again.
        activity.findViewById(R.id.icon_fullscreen_exit).performClick();
        assertTrue(activity.immersive);
        // The third tap turns immersive mode off again, so the bridge call below has a change to
        // make.
        activity.findViewById(R.id.icon_fullscreen_exit).performClick();

        // The bridge turns immersive mode on and passes 0 to the same page function. The looper is
        // drained before the checks.
        bridge(activity).fullScreen();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.immersive);
        assertTrue(web(activity).getLastEvaluatedJavascript().contains("window.quiz.bz1r(0)"));

        // bkhome finishes the activity rather than starting the home screen.
        bridge(activity).bkhome();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sessionStateSurvivesRecreationAndLeaving() {
        Intent intent = openTopic(1);
        ActivityController<PracticeActivity> controller = start(intent);
        // A session with nothing recorded restores as "{}".
        assertEquals("{}", bridge(controller.get()).restoreActivityState());
        String state = "{\"urlOpts\":\"arithmetic-l3-p1\",\"idx\":1,\"answeredHistory\":[{\"answered\":true,\"ah\":{\"r7v\":\"42\"}}]}";
        bridge(controller.get()).recordActivityState(state);

        // The recorded state survives a recreation, as on a configuration change.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(state, bridge(controller.get()).restoreActivityState());

        // Leaving keeps the quiz options (without the page mode) for the next session of this topic.
        controller.pause().stop().destroy();
        PracticeActivity next = start(intent).get();
        // urlOpts "arithmetic-l3-p1" loses its "-p1", leaving "arithmetic-l3" in the URL, while
        // the session state starts empty again.
        assertEquals("file:///android_asset/tq/practice.html?arithmetic-l3", web(next).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("{}", bridge(next).restoreActivityState());
    }
}
