/*
 * Robolectric tests of the student side: enrolling by scanned or typed code, stored accounts with
 * their exams and grades, and test-code lookups. Screens are chained through Robolectric's queue
 * of started intents, which next() checks and builds, and waitFor holds each test until background
 * replies arrive. storeAlice seeds QuizDatabase with an enrolment, an action row and the cached
 * tables of a student request, so the account tests start from a stored account. showCamera feeds
 * an NV21 frame drawn from the app's QR bitmap, and ShadowYuvImage supplies the JPEG step.
 * connectsTo records outgoing URLs, and some tests edit StubServer's store before a request to
 * shape its reply.
 */
package org.dorralia.tqmobclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.StandInTest;
import app.db.Filter;
import app.db.QuizDatabase;
import app.db.Tables;
import app.grades.ApiRequests;
import app.grades.CodeEntryFragment;
import app.grades.GradeListFragment;
import app.grades.MemberCenterFragment;
import app.grades.UpdateRecorder;
import app.net.ResultItem;
import app.net.TagList;
import app.util.AppUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The student side: enrol by QR code or typed code, the accounts, exams and grades, test codes. */
public class StudentTest extends StandInTest {
    /**
     * Every enrolment test uses this 60-character referrer. The typed-entry test splits it into
     * six fields of ten characters each, and derives an unknown code from it by swapping
     * characters.
     */
    static final String ALICE_AUT = "666601ada6417529d618c30c5d838af25528332926f81ca6ad5c14d18108";
    /**
     * scanRules shows what this prefix is for: a code on this page is forwarded, while the same
     * referrer on another host is refused.
     */
    static final String QR_PAGE = "https://quizsite.example/docs/mobile-app.html?referrer=";

    @Before
    public void cameraAllowed() {
        // This runs before every test, so the scanner opens its camera without a permission prompt
        // and passes the camera feature check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    /** The device's YuvImage JPEG encoder, which Robolectric lacks: the frame's luminance as a grey JPEG. */
    @Implements(YuvImage.class)
    public static class ShadowYuvImage {
        /**
         * This is the image being shadowed, read for its NV21 bytes and its row width.
         */
        @RealObject YuvImage real;

        @Implementation
        protected boolean compressToJpeg(Rect r, int quality, OutputStream out) {
            int[] pixels = new int[r.width() * r.height()];
            for (int k = 0; k < pixels.length; k++) {
                // Only the Y plane is read, because in NV21 the first width*height bytes are
                // luminance. With left 0, top 0 and a crop width of 240, k=241 maps to row 1,
                // column 1, which is index 241.
                int y = real.getYuvData()[(r.top + k / r.width()) * real.getWidth() + r.left + k % r.width()] & 255;
                // The same luma goes into red, green and blue with opaque alpha, so the JPEG comes
                // out grey.
                pixels[k] = 0xff000000 | y << 16 | y << 8 | y;
            }
            return Bitmap.createBitmap(pixels, r.width(), r.height(), Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
    }

    /** Shows the camera a 240x240 preview frame (NV21) holding the app's QR code of the text. */
    static void showCamera(QRDecoderActivity decoder, String text) {
        Bitmap qr = AppUtils.createQrBitmap(text);
        // scale is the integer ratio of frame to QR size. For a 60-pixel QR bitmap, scale is 4 and
        // each QR pixel becomes a 4x4 block. Columns or rows past width*scale fall outside the
        // code and stay light.
        int size = 240, scale = size / qr.getWidth();
        byte[] nv21 = new byte[size * size * 3 / 2];
        // 128 is the neutral value for the interleaved chroma bytes that follow the luma, so the
        // frame has no colour. The loop then overwrites only the first size*size bytes.
        Arrays.fill(nv21, (byte) 128);
        for (int k = 0; k < size * size; k++) {
            int x = k % size / scale, y = k / size / scale;
            // A QR pixel with any non-zero ARGB value becomes luma 16. Zero pixels and the margin
            // become 235.
            nv21[k] = (byte) (x < qr.getWidth() && y < qr.getHeight() && qr.getPixel(x, y) != 0 ? 16 : 235);
        }
        // The preview size and format are set before the callback, because the frame bytes are
        // read according to them.
        Camera camera = decoder.qrReaderView.cameraController.camera;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(size, size);
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);
        // The frame goes to the preview callback the reader view registered. The assertions that
        // follow showCamera expect it to have been handled by the time this returns.
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    /**
     * Registering this package lets the reader view build a barcode detector. scanRules leaves it
     * out to reach the reader view's own decoding.
     */
    static void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.versionCode = 10084000;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
    }

    static void offline() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network the app sees no connection, which sends scans and enrolment down
        // their offline paths.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        // This takes the oldest queued start, so earlier starts must already have been consumed.
        // If nothing was started, the intent is null and getComponent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Home, then Student. */
    static MemberPortalTabbedActivity portal() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.homePageStudentButton).performClick();
        return next(home, MemberPortalTabbedActivity.class);
    }

    /** The texts a view shows, joined by '|'. */
    static String text(View view) {
        // A TextView adds its text plus '|', a ViewGroup recurses through its children in order,
        // and any other view adds nothing. An empty first TextView followed by two names gives
        // "|A|B|", which is why account rows begin with '|'.
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder b = new StringBuilder();
        for (int k = 0; view instanceof ViewGroup && k < ((ViewGroup) view).getChildCount(); k++) b.append(text(((ViewGroup) view).getChildAt(k)));
        return b.toString();
    }

    static String row(ListView list, int position) {
        // Passing a null convertView makes the adapter bind a fresh row from its data, independent
        // of what is on screen.
        return text(list.getAdapter().getView(position, null, list));
    }

    static EnrollStudentActivity enrol(String aut) {
        EnrollStudentActivity enrol = Robolectric.buildActivity(EnrollStudentActivity.class, new Intent().putExtra("referrer", aut)).setup().get();
        // enrollmentItem is filled in when the background fetch returns; until then there is
        // nothing to store.
        waitFor(() -> enrol.enrollmentItem != null);
        return enrol;
    }

    /**
     * Alice's account as the enrolment's yes would store it (EnrollStudentActivity:126 stops the
     * screen before), and the rows of her account's refresh as storeInCache would have written them.
     */
    static void storeAlice(int act) {
        QuizDatabase db = QuizDatabase.getInstance();
        // The enrolment row comes first. The action row's last argument is act: 2 in most tests
        // and 4 in whatAStudentOrParentMaySee, where the account then shows only the Grades tab.
        db.insertJsonRows(Tables.enrollmentTable(), enrol(ALICE_AUT).enrollmentItem);
        db.insertAction(1, 1, act);
        Reply reply = new Reply();
        ApiRequests requests = ApiRequests.create(reply);
        // The student request is sent directly and Reply waits for the answer. Each returned item
        // goes into the table whose Filter.table equals the item's ktn, and items matching no
        // table are dropped.
        requests.send(requests.buildStudentUrl(1, 1, 1, "0", ALICE_AUT), null);
        for (ResultItem item : reply.await().response.items) {
            for (Object table : db.tables) {
                if (((Filter) table).table.equals(item.json.optString("ktn"))) db.insertJsonRows((Filter) table, item);
            }
        }
    }

    static MemberTabbedActivity openAccount(MemberPortalTabbedActivity portal) {
        // Pager item 0 is the accounts list. Clicking row 0 needs storeAlice to have run first,
        // because an empty list has no row 0.
        ListView accounts = ((MemberCenterFragment) portal.pagerAdapter.getItem(0)).listView;
        shadowOf(accounts).performItemClick(0);
        return next(portal, MemberTabbedActivity.class);
    }

    static ListView grades(MemberTabbedActivity account) {
        // The grades fragment is always the last tab, whether or not the exams tab is present.
        // Waiting for a first row covers its asynchronous load.
        ListView list = ((GradeListFragment) account.adapter.fragments.get(account.adapter.fragments.size() - 1)).getListView();
        waitFor(() -> list.getCount() > 0);
        return list;
    }

    static GradeIndividualActivity.Student openGrade(MemberTabbedActivity account) {
        shadowOf(grades(account)).performItemClick(0);
        return next(account, GradeIndividualActivity.Student.class);
    }

    static void confirm() {
        // Idling before lets the dialog be shown and found. Idling after lets work posted by the
        // positive button's handler run.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the action and returns the first URL it connects to whose text holds the part. */
    static String connectsTo(Runnable action, String part) {
        // The list is synchronised because select can run on request threads while the test thread
        // reads it.
        List<String> urls = Collections.synchronizedList(new ArrayList<>());
        ProxySelector direct = ProxySelector.getDefault();
        // URL connections consult the default ProxySelector, so wrapping it records every URI
        // while the routing stays the same.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                urls.add(uri.toString());
                return direct.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            action.run();
            // The wait also catches requests sent from background threads after run() has
            // returned.
            waitFor(() -> urls.stream().anyMatch(u -> u.contains(part)));
            return urls.stream().filter(u -> u.contains(part)).findFirst().get();
        } finally {
            // The selector is restored in finally, so a failed wait still leaves later tests with
            // the normal one.
            ProxySelector.setDefault(direct);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = ShadowYuvImage.class)
    public void scanningAStudentsQrCodeOpensTheirEnrolment() {
        installPlayServices();
        MemberPortalTabbedActivity portal = portal();
        // The add-account menu item opens the scanner.
        shadowOf(portal).clickMenuItem(R.id.member_list_add_account);
        QRDecoderActivity decoder = next(portal, QRDecoderActivity.class);
        // The detector exists only because installPlayServices ran first.
        assertTrue(decoder.qrReaderView.barcodeDetector != null);
        showCamera(decoder, QR_PAGE + ALICE_AUT);
        // The Play services detector read it and stays on.
        assertTrue(decoder.qrReaderView.scanEnabled);
        // Only the referrer value is forwarded, not the whole URL, and the scanner then closes.
        assertEquals(ALICE_AUT, shadowOf(decoder).getNextStartedActivity().getStringExtra("referrer"));
        assertTrue(decoder.isFinishing());
    }

    @Test
    public void scanRules() {
        // Without Play services there is no detector; the reader view decodes the frames itself.
        QRDecoderActivity decoder = Robolectric.setupActivity(QRDecoderActivity.class);
        // This activity was built without installPlayServices, so barcodeDetector stays null.
        assertNull(decoder.qrReaderView.barcodeDetector);
        showCamera(decoder, "https://elsewhere.example/x?referrer=" + ALICE_AUT);
        // After the refused code, nothing has been queued.
        assertNull("a code from another site is refused", shadowOf(decoder).getNextStartedActivity());
        showCamera(decoder, QR_PAGE + ALICE_AUT);
        assertEquals(EnrollStudentActivity.class.getName(), shadowOf(decoder).getNextStartedActivity().getComponent().getClassName());
        offline();
        // A fresh scanner is built after going offline, so the offline path is taken from the
        // start.
        decoder = Robolectric.setupActivity(QRDecoderActivity.class);
        showCamera(decoder, QR_PAGE + ALICE_AUT);
        Intent lost = shadowOf(decoder).getNextStartedActivity();
        assertEquals(NetworkLostActivity.class.getName(), lost.getComponent().getClassName());
        // The referrer is carried over to NetworkLostActivity.
        assertEquals(ALICE_AUT, lost.getStringExtra("referrer"));
    }

    @Test
    public void typingAnUnknownCodeSaysSoAndIsRemembered() {
        MemberPortalTabbedActivity portal = portal();
        shadowOf(portal).clickMenuItem(R.id.member_list_enter_text_qr);
        QRTextEntryActivity entry = next(portal, QRTextEntryActivity.class);
        // Swapping every 6 for 7 keeps the length at 60 but gives a code the server does not know.
        String unknown = ALICE_AUT.replace('6', '7');
        // A pasted code spreads over the fields; the space in its first group is dropped, and no digit repeats.
        ((ClipboardManager) entry.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(
                ClipData.newPlainText("code", unknown.substring(0, 4) + " " + unknown.substring(4, 50)));
        EditText first = entry.findViewById(QRTextEntryActivity.hexDigitFieldIds[0]);
        first.requestFocus();
        first.onTextContextMenuItem(android.R.id.paste);
        // Field k must hold characters 10k to 10k+9 of the code.
        for (int k = 0; k < 5; k++) assertEquals(unknown.substring(10 * k, 10 * k + 10), ((EditText) entry.findViewById(QRTextEntryActivity.hexDigitFieldIds[k])).getText().toString());
        View ok = entry.findViewById(R.id.button_enter_text_qr_ok);
        ok.performClick();
        // Because the sixth field is empty, OK moves the focus there instead of sending.
        assertTrue("a field not full takes the focus", entry.findViewById(R.id.input_qr_hex_5).hasFocus());
        ((EditText) entry.findViewById(R.id.input_qr_hex_5)).setText(unknown.substring(50).toUpperCase());
        ok.performClick();
        // Enrolment is started for a result. The test builds that activity itself and hands its
        // result code and intent back through receiveResult.
        Intent enrolIntent = shadowOf(entry).getNextStartedActivityForResult().intent;
        assertEquals(unknown, enrolIntent.getStringExtra("referrer"));
        EnrollStudentActivity enrol = Robolectric.buildActivity(EnrollStudentActivity.class, enrolIntent).setup().get();
        waitFor(enrol::isFinishing);
        shadowOf(entry).receiveResult(enrolIntent, shadowOf(enrol).getResultCode(), shadowOf(enrol).getResultIntent());
        assertEquals("Invalid code - Not found", ((TextView) entry.findViewById(R.id.enter_text_qr_warning)).getText().toString());
        assertTrue(ShadowToast.showedCustomToast("Invalid code - Not found", R.id.toast_text));
        while (shadowOf(entry).getNextStartedActivityForResult() != null) ;
        ok.performClick();
        assertNull("a remembered code is not sent again", shadowOf(entry).getNextStartedActivityForResult());
        assertFalse(entry.isFinishing());
    }

    @Test
    public void enrolmentFetchesTheAccountUpToTheOneRowCheck() {
        EnrollStudentActivity enrol = Robolectric.buildActivity(EnrollStudentActivity.class, new Intent().putExtra("referrer", ALICE_AUT)).setup().get();
        // The progress layout shows while the fetch runs.
        assertEquals(View.VISIBLE, enrol.progressLayout.getVisibility());
        waitFor(() -> enrol.enrollmentItem != null);
        ResultItem account = enrol.enrollmentItem;
        assertEquals("Alice Brown Math 7A Ada Moreau",
                account.getValue("fnm") + " " + account.getValue("lnm") + " " + account.getValue("cln") + " " + account.getValue("tln"));
        // The screen stops here: the reply's one row and its column names share one blank key, and
        // EnrollStudentActivity:126 wants array.length() == 1, so it never shows them.
        // Offline the notice offers retry and cancel; cancel leaves.
        offline();
        EnrollStudentActivity offline = Robolectric.buildActivity(EnrollStudentActivity.class, new Intent().putExtra("referrer", ALICE_AUT)).setup().get();
        // Offline, the error notice replaces the progress layout.
        assertEquals(View.VISIBLE, offline.errorNoticeLayout.getVisibility());
        offline.findViewById(R.id.enrollStudentErrorCancelButton).performClick();
        assertTrue(offline.isFinishing());
    }

    @Test
    public void accountsTabOpensTheAccountsExamsAndGradesRefreshesAndDeletes() {
        // A second exam of the class that Alice has not taken yet.
        java.util.Map<String, Object> decimals = new java.util.HashMap<>(stub.server.StubServer.store.find("tas", "eid", 2L));
        // Exam 2's row is copied as exam 3 under a new name, giving the class an exam the stored
        // account has no grade for.
        decimals.put("eid", 3L);
        decimals.put("tnm", "Decimals quiz");
        stub.server.StubServer.store.rows("tas").add(decimals);
        storeAlice(2);
        MemberPortalTabbedActivity portal = portal();
        ListView accounts = ((MemberCenterFragment) portal.pagerAdapter.getItem(0)).listView;
        // The first TextView of the row is empty, so the row starts with '|'.
        assertEquals("|Alice Brown|Math 7A|Ada Moreau|", row(accounts, 0));
        MemberTabbedActivity account = openAccount(portal);
        assertEquals("Alice Brown", account.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Exams", "Grades"), account.adapter.titles);
        // The exams tab lists the exam not taken yet under the general type name (the type names are blank).
        ListView exams = ((app.grades.OpenTestListFragment) account.adapter.fragments.get(0)).getListView();
        waitFor(() -> exams.getCount() > 0);
        assertEquals(1, exams.getCount());
        // Only exam 3 is listed; exam 2, which already has a grade, is not.
        assertTrue(row(exams, 0), row(exams, 0).startsWith("|Decimals quiz|Test - "));
        // The grade row shows the exam name, the name as surname then first name, a middle part
        // left open by the pattern, and the percentage.
        assertTrue(row(grades(account), 0).matches("\\|Fractions quiz\\|Brown Alice\\|.*\\|67%\\|"));
        shadowOf(account).clickMenuItem(R.id.common_tabs_refresh);
        // refreshing is set at once by the menu click and cleared when the reply arrives; the
        // header text is checked only after that.
        assertTrue(account.refreshing);
        waitFor(() -> !account.refreshing);
        assertEquals("Updated less than a minute ago", account.headerText.getText().toString());
        shadowOf(account).clickMenuItem(R.id.common_tabs_delete);
        confirm();
        assertTrue(account.isFinishing());
        // Deleting removes the account's rows from tmb; the count shows none remain.
        assertEquals(0, QuizDatabase.getInstance().queryInt("SELECT COUNT(*) FROM tmb", QuizDatabase.EMPTY_ARGS));
    }

    @Test
    public void aGradeShowsItsDetailsAndRetryReopensTheExam() {
        storeAlice(2);
        MemberTabbedActivity account = openAccount(portal());
        GradeIndividualActivity.Student grade = openGrade(account);
        assertTrue(text(grade.findViewById(R.id.gradeIndividualLayout)).startsWith("Alice Brown|Fractions quiz|"));
        assertTrue(text(grade.findViewById(R.id.gradeIndividualLayout)).contains("|Grade|67%|"));
        shadowOf(grade).clickMenuItem(R.id.menu_item_retry);
        confirm();
        assertTrue(grade.isFinishing());
        // The grade screen was started for a result, and passing that result back is what makes
        // the account screen open the exam.
        shadowOf(account).receiveResult(shadowOf(account).getNextStartedActivityForResult().intent, shadowOf(grade).getResultCode(), shadowOf(grade).getResultIntent());
        AssignmentActivity exam = next(account, AssignmentActivity.class);
        // The exam opens in retry mode for the graded exam, eid 2.
        assertTrue(exam.getBooleanArgument("INTENT_RETRY_ASSIGNMENT"));
        assertEquals(2, exam.getIntArgument("eid", 0));
    }

    @Test
    public void theExamPageLoadsWithTheStudentsSessionAndTheBridgeDoesItsJobs() {
        storeAlice(2);
        MemberTabbedActivity account = openAccount(portal());
        // As the exams tab starts it: the tab's arguments and the exam.
        Intent intent = new Intent(account, AssignmentActivity.class).putExtras(account.arguments).putExtra("eid", 2);
        AssignmentActivity exam = Robolectric.buildActivity(AssignmentActivity.class, intent).setup().get();
        // The loaded URL carries the account's aut and the exam id.
        assertEquals("https://www.examsite.example/tq/assignment?aut=" + ALICE_AUT + "&eid=2", shadowOf(exam.webView).getLastLoadedUrl());
        // The session the Java side builds for the page (the page itself comes from the server:
        // AssignmentWebClient keeps it only when TagList.isValid, whose required keys are blank).
        TagList session = exam.buildSessionData();
        assertEquals("Fractions quiz", session.optString("tnm"));
        assertEquals(ALICE_AUT, session.optJSONArray("kst").optJSONObject(0).optString("aut"));
        AssignmentActivity.DorraLiaAndroidJavaScriptInterface bridge =
                (AssignmentActivity.DorraLiaAndroidJavaScriptInterface) shadowOf(exam.webView).getJavascriptInterface("TQAJI");
        // Leaving full screen first makes the bridge call's effect visible.
        exam.findViewById(R.id.icon_fullscreen_exit).performClick();
        assertFalse(exam.immersive);
        bridge.fullScreen();
        // The looper is idled so that work fullScreen posted to the main thread runs before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(exam.immersive);
        assertTrue(shadowOf(exam.webView).getLastEvaluatedJavascript().contains("bz1r(0)"));
        // A saved grade sends the student's grades request (its reply is stored only through
        // SearchFetchTask.storeInCache, which ResultItem.findFilter's blank key stops).
        String refresh = connectsTo(bridge::onGradeSaved, "/tq/mob/updater");
        // The URL is percent-encoded: %2C is a comma and %3A a colon, so the query reads
        // ktn=tre,tpt and tre=sid:1.
        assertTrue(refresh, refresh.contains("ktn=tre%2Ctpt") && refresh.contains("tre=sid%3A1") && refresh.contains("aut=" + ALICE_AUT));
        bridge.bkhome();
        assertTrue(exam.isFinishing());
    }

    @Test
    public void aTestCodeIsLookedUpAndAnUnknownOneSaysSo() {
        MemberPortalTabbedActivity portal = portal();
        // Tab 1 is code entry. The looper is idled so the pager creates the fragment before it is
        // used.
        portal.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        CodeEntryFragment codes = (CodeEntryFragment) portal.pagerAdapter.getItem(1);
        // "nope 42" is remembered as NOPE42, so codes are upper-cased and their spaces dropped
        // before they are checked.
        codes.codeInput.setText("nope 42");
        View lookUp = codes.rootView.findViewById(R.id.enter_test_code_button);
        lookUp.performClick();
        waitFor(() -> codes.invalidCodes.contains("NOPE42"));
        assertTrue(ShadowToast.showedCustomToast("Invalid test code", R.id.toast_text));
        // Leading and inner spaces are dropped here too, giving FRAC7A.
        codes.codeInput.setText(" frac 7a");
        lookUp.performClick();
        waitFor(() -> shadowOf(portal).peekNextStartedActivity() != null);
        Intent list = shadowOf(portal).getNextStartedActivity();
        assertEquals(EnterTestCodeStudentListActivity.class.getName(), list.getComponent().getClassName());
        // The extra holds the raw reply; ApiResponse.parse reads it, and the exam sits under kei.
        JSONObject exam = app.net.ApiResponse.parse(list.getStringExtra("CODE_LOOKUP_JSON")).optJSONObject("kei");
        assertEquals("Fractions quiz", exam.optString("tnm"));
        assertEquals("Alice", exam.optJSONArray("kst").optJSONObject(0).optString("fnm"));
        // After ten unknown codes the server locks this device out for a time; the field counts it down.
        for (int k = 0; k < 10; k++) {
            String code = "NOPE" + k;
            codes.codeInput.setText(code);
            lookUp.performClick();
            // Each wait ends once the code is either recorded as invalid or given a lockout
            // expiry.
            waitFor(() -> codes.invalidCodes.contains(code) || codes.lockoutExpiry.containsKey(code));
        }
        assertTrue(codes.lockoutExpiry.containsKey("NOPE9"));
        // The countdown starts at 10:00, so a second passing before the check still matches 9:xx.
        assertTrue(codes.hintView.getText().toString().matches("Too many attempts with this code\\. (10:00|9:\\d\\d)"));
    }

    @Test
    public void codeRulesPasswordAndAutDecoding() {
        // The lookup reply lists the class's students (their icons are blank resource ids).
        EnterTestCodeStudentListActivity names = Robolectric.buildActivity(EnterTestCodeStudentListActivity.class,
                new Intent().putExtra("CODE_LOOKUP_JSON", lookUp("FRAC7A"))).setup().get();
        // The reply for FRAC7A yields two entries, and the first student is read as a ProblemItem.
        assertEquals(2, names.items.size());
        app.quiz.ProblemItem alice = (app.quiz.ProblemItem) names.students.get(0);
        // A wrong password shows a toast and starts nothing.
        names.verifyPassword(alice, "pear");
        assertTrue(ShadowToast.showedCustomToast("Invalid password", R.id.toast_text));
        assertNull(shadowOf(names).getNextStartedActivity());
        names.verifyPassword(alice, "apple");
        Intent intent = shadowOf(names).getNextStartedActivity();
        assertEquals("the aut decodes with the password", ALICE_AUT, intent.getStringExtra("aut"));
        AssignmentTestCodeActivity exam = Robolectric.buildActivity(AssignmentTestCodeActivity.class, intent).setup().get();
        assertEquals("Alice Brown : Fractions quiz", exam.getSupportActionBar().getTitle());
        // The exam page is loaded with the decoded aut and eid 2.
        assertTrue(shadowOf(exam.webView).getLastLoadedUrl().endsWith(ALICE_AUT + "&eid=2"));
        // New grades are not ignored: the exam's grade request goes out when a grade is saved.
        assertFalse(exam.getBooleanArgument("INTENT_IGNORE_NEW_GRADES"));
    }

    static String lookUp(String code) {
        // A one-element array lets the lambda hand the reply back to this thread.
        String[] reply = new String[1];
        // The task is never started explicitly, so it begins on construction; its callback stores
        // the response text that the wait polls for.
        new app.grades.CodeLookupTask(code, (c, response) -> reply[0] = response.toString(), false);
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    @Test
    public void whatAStudentOrParentMaySee() {
        // The teacher hides the exam's grade (0x8000000) and answers (0x80).
        stub.server.StubServer.store.find("tas", "eid", 2L).put("top", (long) (0x8000000 | 0x80));
        storeAlice(4);
        MemberTabbedActivity account = openAccount(portal());
        // With act 4 only the Grades tab is built.
        assertEquals("a parent sees only grades", Arrays.asList("Grades"), account.adapter.titles);
        GradeIndividualActivity.Student grade = openGrade(account);
        String shown = text(grade.findViewById(R.id.gradeIndividualLayout));
        // The grade reads "Hidden", and neither the percentage nor the answer text appears.
        assertTrue(shown, shown.contains("|Grade|Hidden|") && !shown.contains("67%") && !shown.contains("2/3 is larger"));
        // canRetry is false for this account, so the retry path is not offered.
        assertFalse("a parent can't retry", grade.canRetry);
    }
}
