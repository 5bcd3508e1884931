/*
 * Drives the app's screens under Robolectric against the seeded stub server: the home screen's
 * buttons, Info with its feedback, rating and reset actions, the update-required and error
 * screens, and a sweep that opens every activity in the manifest. Tests needing a signed-in
 * teacher first store the log-in reply through storeTeacherAccount, and started() runs the main
 * looper before reading the next activity launched. The extras helper builds bundles from
 * key/value pairs and whole bundles, so the sweep can hand each activity the extras its caller
 * would.
 */
package org.dorralia.tqmobclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.MailTo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.StandInTest;
import app.db.QuizDatabase;
import app.db.Tables;
import app.grades.ApiRequests;
import app.grades.CatalogList;
import app.grades.CodeLookupTask;
import app.grades.QuizChooserItem;
import app.grades.Result;
import app.grades.UpdateRecorder;
import app.net.ApiResponse;
import app.quiz.QuizQuestion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue 3: the home screen, its menu and Info, the error screens, and every activity opening. */
public class AppStartTest extends StandInTest {
    /**
     * Auth values sent as teacher, class and student; the class value is the same one
     * ApiRequestsTest uses.
     */
    static final String TEACHER_AUT = "9c5902073e711c37925be4f6262398decb817ee1e804495c95f2ea25dcf1";
    static final String CLASS_AUT = "46cc03e4337f845321d233102e947f4d3accf0d69349a436f7814352f45b";
    static final String STUDENT_AUT = "666601ada6417529d618c30c5d838af25528332926f81ca6ad5c14d18108";

    /** Stores the teacher's log-in reply (classes, account) through the app's write path. */
    static void storeTeacherAccount() {
        Reply reply = new Reply();
        ApiRequests.create(reply).requestLogin("teacher@school.example", "secret", null, null, null, null);
        Result result = reply.await();
        QuizDatabase db = QuizDatabase.getInstance();
        // Exactly one class is expected from the seeded log-in; the teacher row count is not
        // checked.
        assertEquals(1, db.insertJsonRows(Tables.classes(), item(result, "tps")));
        db.insertJsonRows(Tables.teachers(), item(result, "tis"));
    }

    static Intent started(Activity activity) {
        // Idling first lets work posted by a click start its activity; getNextStartedActivity
        // takes that intent off the queue, so each call returns a later launch.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    static Bundle extras(Object... keysAndValues) {
        Bundle b = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i] instanceof Bundle) {
                // A Bundle argument is merged whole and takes one slot: i-- before the loop's i +=
                // 2 moves ahead by one. For extras(klass, "eid", 2), i goes 0, then -1, then 1,
                // where eid is read.
                b.putAll((Bundle) keysAndValues[i--]);
                continue;
            }
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            // Integers and booleans keep their type; any other value must be a String or null, or
            // the cast throws.
            if (value instanceof Integer) b.putInt(key, (Integer) value);
            else if (value instanceof Boolean) b.putBoolean(key, (Boolean) value);
            else b.putString(key, (String) value);
        }
        return b;
    }

    @Test
    public void homeButtonsOpenPracticeStudentAndTeacher() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.homePagePracticeButton).performClick();
        // Each click is read through started(), so the three checks see the three launches in
        // turn.
        assertEquals(PracticeChooserListActivity.class.getName(), started(home).getComponent().getClassName());
        home.findViewById(R.id.homePageStudentButton).performClick();
        assertEquals(MemberPortalTabbedActivity.class.getName(), started(home).getComponent().getClassName());
        home.findViewById(R.id.homePageTeacherButton).performClick();
        Intent logIn = started(home);
        // With no teacher stored, the teacher button leads to log-in that allows making a new
        // account.
        assertEquals(EnrollTeacherActivity.class.getName(), logIn.getComponent().getClassName());
        assertTrue(logIn.getBooleanExtra("EnrollTeacherActivityAllowCreateAccount", false));

        storeTeacherAccount();
        // Once a teacher account is stored, the same button opens the teacher screens instead.
        home.findViewById(R.id.homePageTeacherButton).performClick();
        assertEquals(TeacherTabbedActivity.class.getName(), started(home).getComponent().getClassName());
    }

    @Test
    public void infoShowsTheVersionSendsFeedbackRatesAndResets() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        shadowOf(home).clickMenuItem(R.id.home_info);
        Intent intent = started(home);
        assertEquals(InfoActivity.class.getName(), intent.getComponent().getClassName());
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
        assertEquals("DorraLia v1.0 \u00a9 2025", ((TextView) info.findViewById(R.id.infoTitleTextView)).getText().toString());

        info.findViewById(R.id.infoEmailFeedbackButton).performClick();
        // The started intent wraps the mail intent under EXTRA_INTENT, as a chooser does, and the
        // mailto data is read from that.
        Intent mail = started(info).getParcelableExtra(Intent.EXTRA_INTENT);
        MailTo to = MailTo.parse(mail.getData().toString());
        assertEquals("admin@mobile-app.example", to.getTo());
        assertTrue(to.getSubject().startsWith("Android "));
        info.findViewById(R.id.infoRateAppButton).performClick();
        assertEquals("market://details?id=org.dorralia.tqmobclient", started(info).getData().toString());

        storeTeacherAccount();
        Context context = RuntimeEnvironment.getApplication();
        // A stored sync time gives reset something to clear in UpdateRecorderPrefs, so the
        // emptiness check below means something.
        context.getSharedPreferences("UpdateRecorderPrefs", Context.MODE_PRIVATE).edit().putLong("sync", 1).commit();
        shadowOf(info).clickMenuItem(R.id.reset_menu_item);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Before confirming, nothing is deleted: the stored class is still counted.
        assertEquals(1, QuizDatabase.getInstance().countCategories());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming clears the classes, the tis table and the recorder preferences, then closes
        // Info.
        assertEquals(0, QuizDatabase.getInstance().countCategories());
        assertEquals(0, QuizDatabase.getInstance().queryInt("SELECT count(*) FROM tis", QuizDatabase.EMPTY_ARGS));
        assertTrue(context.getSharedPreferences("UpdateRecorderPrefs", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(info.isFinishing());
    }

    @Test
    public void updateRequiredOnError9004AndErrorScreensShowTheirMessageAndClose() {
        Result result = new Result();
        result.readResponse(ApiResponse.parse("{\"error\":1,\"error_code\":9004}"));
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // True means the home screen handled the 9004 error, which it does by opening
        // UpdateRequiredActivity.
        assertTrue(home.handleResultError(result));
        assertEquals(UpdateRequiredActivity.class.getName(), started(home).getComponent().getClassName());

        ErrorMessageActivity.show(home, "Something went wrong");
        // The intent show started is built into a live screen so its view can be checked.
        ErrorMessageActivity error = Robolectric.buildActivity(ErrorMessageActivity.class, started(home)).setup().get();
        NetworkLostActivity lost = Robolectric.setupActivity(NetworkLostActivity.class);
        // NetworkLostActivity shares the error screen's layout: the message view shows
        // getErrorMessage and OK finishes the screen.
        for (ErrorMessageActivity screen : new ErrorMessageActivity[] {error, lost}) {
            assertEquals(screen.getErrorMessage(), ((TextView) screen.findViewById(R.id.errorActivityMessage)).getText().toString());
            screen.findViewById(R.id.errorActivityOkButton).performClick();
            assertTrue(screen.isFinishing());
        }
        assertEquals("Something went wrong", error.getErrorMessage());
        assertEquals("No network connection", lost.getErrorMessage());
    }

    @Test
    public void everyActivityInTheManifestOpensWithItsCallersExtras() throws Exception {
        // Stored classes and a code-lookup reply supply the data that screens reading the database
        // or the lookup JSON need.
        storeTeacherAccount();
        ApiResponse[] lookup = new ApiResponse[1];
        new CodeLookupTask("FRAC7A", (code, response) -> lookup[0] = response, false);
        // The lookup answers through its callback; waitFor runs the looper until it has.
        waitFor(() -> lookup[0] != null);
        CatalogList catalog = new CatalogList(1);
        catalog.populateCatalog();
        // The catalog's entry 1 is turned into the extras a practice topic is opened with.
        Bundle topic = ((QuizChooserItem) catalog.get(1)).toBundle();
        Bundle member = extras("cid", 1, "sid", 1, "dbn", 1, "aut", STUDENT_AUT, "stp", "", "CLASS_AUTH", "",
                "MEMBER_USE_CLASS_UPDATER", false, "ActionBarTitleKey", "Alice Brown");
        Bundle klass = extras("cln", "Math 7A", "cid", 1, "tid", 1, "dbn", 1, "aut", CLASS_AUT, "stp", "",
                "tis_aut_key", TEACHER_AUT, "ActionBarTitleKey", "Math 7A");
        // Class extras plus an exam id and action 1, reused by the exam screens below.
        Bundle exam = extras(klass, "eid", 2, "ExamIndividualAction", 1);
        Bundle grade = extras("dbn", 1, "gid", 1, "eid", 2, "sid", 1);
        String question = new QuizQuestion("What is 1/2 + 1/4?").serialize();
        // Keys are activity names with the package and its dot removed, nested ones included,
        // matching how the loop below trims info.name.
        Map<String, Bundle> given = new HashMap<>();
        given.put("ErrorMessageActivity", extras("ErrorMessageKey", "Something went wrong"));
        given.put("NetworkLostActivity", extras("referrer", STUDENT_AUT));
        given.put("PracticeActivity", topic);
        given.put("EnrollStudentActivity", extras("referrer", STUDENT_AUT, "DISMISS_ON_BAD_AUTH", true, "kta", true));
        given.put("MemberTabbedActivity", member);
        given.put("AssignmentActivity", extras(member, "eid", 2));
        given.put("EnterTestCodeStudentListActivity", extras("CODE_LOOKUP_JSON", lookup[0].toString()));
        given.put("AssignmentTestCodeActivity", extras("fnm", "Alice", "lnm", "Brown", "tnm", "Fractions quiz", "sid", 1, "eid", 2,
                "aut", STUDENT_AUT, "dbn", 1, "kei", lookup[0].toString(), "INTENT_IGNORE_NEW_GRADES", false));
        given.put("EnrollTeacherActivity", extras("EnrollTeacherActivityAllowCreateAccount", true, "EnrollTeacherLaunchClassListOnSuccess", true));
        given.put("CreateTeacherAccountActivity", extras("eml", "new@school.example"));
        given.put("ForgotTeacherPasswordActivity", extras("lgn", "teacher@school.example"));
        given.put("DeleteTeacherAccountActivity", extras("tid", 1, "aut", TEACHER_AUT, "lgn", "teacher@school.example", "dbn", 1));
        given.put("ClassTabbedActivity", klass);
        given.put("EditClassActivity", extras(EditClassActivity.queryClassSettings(1, 1), "tid", 1, "aut", CLASS_AUT));
        given.put("EditStudentActivity", extras(klass, "sid", 0));
        given.put("GradeListActivity", extras(klass, "ActionBarTitleKey", "Alice Brown", "sid", 1));
        given.put("GradeListActivity$ExamIndividual", extras(exam, "ActionBarTitleKey", "Fractions quiz", "IsDiscards", false));
        given.put("GradeListActivity$GradeScaler", extras(exam, "ActionBarTitleKey", "Scale", "IsDiscards", false, "IsGradeScaler", true));
        given.put("GradeIndividualActivity", extras(klass, grade));
        given.put("GradeIndividualActivity$Student", extras(member, grade));
        given.put("GradeIndividualActivity$Teacher", extras(klass, grade));
        given.put("AssignExamTabbedActivity", klass);
        given.put("AssignCommonActivity", extras(klass, topic));
        given.put("ExamIndividualActivity", exam);
        // Matches what ExamPreAssignActivity.createIntent builds when opened from a class: eid 0,
        // action 2 because cid is positive, and the exam as JSON.
        given.put("ExamPreAssignActivity", extras(klass, "eid", 0, "ExamIndividualAction", 2, "ExamBundledInitialJson",
                "{\"tid\":1,\"tnm\":\"Fractions quiz\",\"ttp\":24,\"nmq\":2,\"tdf\":\"What is 1/2 + 1/4?~Reduce 6/8.\",\"mjl\":557,\"lvl\":1}"));
        given.put("PublicExamIndividualActivity", extras("ExamIndividualAction", 6, "IsInitialOpen", true, "ccd", "TIMES5", "tnm", "Times tables"));
        given.put("DateTimePickerActivity", extras("stp", 1735689600, "DateTimePickerDateType", 2));
        given.put("DateTimePickerActivity$ExamIndividual", extras("stp", 1735689600, "DateTimePickerDateType", 2));
        given.put("EditMultipleChoiceQuestionActivity", extras("aut", CLASS_AUT, "qnm", 0, "TQ_EMCQA_QBK", question, "TQ_EMCQA_UNEDITED", question));
        given.put("ExemptionListActivity", extras(exam, "ActionBarTitleKey", "Fractions quiz"));
        given.put("ImageViewerActivity", extras("img", "https://acdn.content.example/images/user/a/b/c/d/pic.png", "MIME_TYPE", "image/png", "wid", 64, "hgt", 64));

        Context context = RuntimeEnvironment.getApplication();
        // The QR scanner is opened once the camera is allowed, on a device that has one.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // Activities are read from the manifest, so one added later is swept without changing this
        // map.
        ActivityInfo[] activities = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        ArrayList<String> failed = new ArrayList<>();
        for (ActivityInfo info : activities) {
            String name = info.name.substring(context.getPackageName().length() + 1);
            // An activity with no entry in given is opened with empty extras.
            Intent intent = new Intent().putExtras(given.getOrDefault(name, new Bundle()));
            try {
                // setup runs the activity through its start-up lifecycle; any Throwable is
                // recorded instead of stopping the sweep, so one run lists every failure.
                Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
                shadowOf(Looper.getMainLooper()).idle();
            } catch (Throwable e) {
                failed.add(name + ": " + e);
            }
        }
        // The count guard keeps the sweep from passing when few activities are found; joining the
        // failures into one string shows them all in the assertion message.
        assertTrue(activities.length > 30);
        assertEquals("", String.join("\n", failed));
    }
}
