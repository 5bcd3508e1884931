/*
 * Drives the teacher account screens with Robolectric against StubServer: each test builds an
 * activity, fills its fields and clicks, then calls waitFor until the background reply has landed
 * before it checks views, toasts, started intents and StubServer.store. When one screen starts
 * another, the test takes the next started intent from the first screen's shadow and builds the
 * target activity from it; results go back through receiveResult. logIn sends a request straight
 * through ApiRequests so a test can check the server's state, and storeLogIn copies the log-in
 * reply's rows into QuizDatabase so the teacher screens have an account to show. toast() forgets
 * each toast it reads, so every check sees only toasts raised since the previous read.
 */
package org.dorralia.tqmobclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.StandInTest;
import app.db.QuizDatabase;
import app.db.Tables;
import app.grades.ApiRequests;
import app.grades.ListFragmentBase;
import app.grades.PublicDirectorySearchFragment;
import app.grades.Result;
import app.grades.TestItem;
import app.quiz.Section;
import app.quiz.TextBundle;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** Teacher account jobs: log in, create an account, forgotten password, teacher home, add and delete. */
public class TeacherAccountTest extends StandInTest {
    /**
     * The account the tests treat as already registered: "secret" logs it in, "wrong" is refused,
     * and creating an account with it reports that the login exists.
     */
    static final String TEACHER = "teacher@school.example";

    static String str(int id) {
        // Expected messages are read from the app's own resources, so the assertions follow any
        // change to the wording.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The latest toast's text (the app's toasts carry their own view), then forgets it. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Resetting before the view is read means the next call returns null unless a new toast
        // appears; the local reference still holds this toast's view.
        ShadowToast.reset();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    static void idle() {
        // Runs only the main-thread tasks already due, such as dialog click handlers or the page
        // switch after setCurrentItem; delayed tasks need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Result logIn(String email, String password) {
        Reply reply = new Reply();
        // Bypasses every screen and leaves the other request arguments null; only the Result's
        // errorCode and items are read from it.
        ApiRequests.create(reply).requestLogin(email, password, null, null, null, null);
        return reply.await();
    }

    /** The teacher's classes and account as the log-in reply holds them (storeInCache can't: blank key). */
    static String storeLogIn() {
        Result result = logIn(TEACHER, "secret");
        // The "tps" item goes into the classes table and the "tis" item into the teachers table,
        // mirroring one log-in.
        QuizDatabase.getInstance().insertJsonRows(Tables.classes(), item(result, "tps"));
        QuizDatabase.getInstance().insertJsonRows(Tables.teachers(), item(result, "tis"));
        // The returned "aut" value is what the tests pass as the last argument when they build a
        // Section for this account.
        return item(result, "tis").getValue("aut");
    }

    static String started(Activity activity) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call reads a
        // different start; with none left, getComponent is called on null and throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void logInFromHomeOpensTheTeacherHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The teacher button starts the log-in screen, and the intent it sends decides that
        // screen's mode: here the log-in label and a visible sign-up link.
        home.findViewById(R.id.homePageTeacherButton).performClick();
        Intent start = shadowOf(home).getNextStartedActivity();
        EnrollTeacherActivity login = Robolectric.buildActivity(EnrollTeacherActivity.class, start).setup().get();
        assertEquals("Log in", login.loginButton.getText().toString());
        assertEquals(View.VISIBLE, login.signupLink.getVisibility());
        // Spaces and capitals around the known login must not stop the log-in.
        login.emailInput.setText(" Teacher@School.example ");
        login.passwordInput.setText("secret");
        // The keyboard's action key on the password field sends the form.
        login.passwordInput.onEditorAction(login.passwordInput.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        // The log-in reply arrives off the main thread, so the test waits until the screen
        // finishes before it reads which activity it started.
        waitFor(login::isFinishing);
        assertEquals(TeacherTabbedActivity.class.getName(), started(login));
    }

    @Test
    public void logInRefusesBlankFieldsAndShowsTheServersAnswers() {
        EnrollTeacherActivity login = Robolectric.buildActivity(EnrollTeacherActivity.class).setup().get();
        // An empty form puts an error on both fields at once rather than stopping at the first.
        login.loginButton.performClick();
        assertEquals(str(R.string.message_login_invalid), login.emailInput.getError().toString());
        assertEquals(str(R.string.message_password_invalid), login.passwordInput.getError().toString());
        login.emailInput.setText(TEACHER);
        // A two-letter password after trimming stays refused: the email error clears, the button
        // stays enabled, and failedLogins shows that no request reached the server.
        login.passwordInput.setText(" ab ");
        login.loginButton.performClick();
        assertNull(login.emailInput.getError());
        assertNotNull(login.passwordInput.getError());
        assertTrue(login.loginButton.isEnabled());
        assertTrue(StubServer.store.failedLogins.isEmpty());
        // A wrong password for a known account and an unknown account must give the same message.
        for (String email : new String[] {TEACHER, "nobody@school.example"}) {
            login.emailInput.setText(email);
            login.passwordInput.setText("wrong");
            login.loginButton.performClick();
            // The button is disabled while the request runs and enabled again when the reply
            // arrives, so its state serves as the completion signal for waitFor.
            assertFalse(login.loginButton.isEnabled());
            waitFor(login.loginButton::isEnabled);
            assertEquals(str(R.string.err_invalid_login), toast());
        }
        // An account without a class logs in on the server but not here.
        login.emailInput.setText("library@school.example");
        login.passwordInput.setText("secret");
        login.loginButton.performClick();
        waitFor(login.loginButton::isEnabled);
        assertEquals(str(R.string.message_class_not_found), toast());
        // The screen stays open after a refused log-in so the teacher can try again.
        assertFalse(login.isFinishing());
    }

    /**
     * Fills every field except the security code; the email is a parameter so a test can pass an
     * invalid one.
     */
    static void fill(CreateTeacherAccountActivity create, String email) {
        create.passwordInput.setText("pw123");
        create.firstNameInput.setText("Ann");
        create.lastNameInput.setText("Lee");
        create.classNameInput.setText("Art 1");
        create.emailInput.setText(email);
    }

    @Test
    public void createAccountFromLogInStoresTheAccountAndItsClass() {
        // These extras allow account creation from the log-in screen and have it open the class
        // list after success.
        Intent start = new Intent().putExtra("EnrollTeacherActivityAllowCreateAccount", true)
                .putExtra("EnrollTeacherLaunchClassListOnSuccess", true);
        EnrollTeacherActivity login = Robolectric.buildActivity(EnrollTeacherActivity.class, start).setup().get();
        login.emailInput.setText("New@School.example");
        login.signupLink.performClick();
        // The request is kept so its intent can be used both to build the create screen and to
        // return the result later.
        IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        CreateTeacherAccountActivity create =
                Robolectric.buildActivity(CreateTeacherAccountActivity.class, request.intent).setup().get();
        // The email typed on the log-in screen arrives lowercased.
        assertEquals("new@school.example", create.emailInput.getText().toString());
        fill(create, "new@school.example");
        assertEquals(View.VISIBLE, create.securityImage.getVisibility());
        // The security image loads in the background once a valid email is present, so the test
        // waits for its drawable.
        waitFor(() -> create.securityImage.getDrawable() != null);
        // StubServer.store.secCodes keeps the code issued for each email, which is the only way
        // the test can know what the image shows.
        create.securityCodeInput.setText(StubServer.store.secCodes.get("new@school.example"));
        create.createButton.performClick();
        waitFor(create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        // Logging in with the new password proves the account exists on the server and that its
        // class carries the typed name.
        assertEquals("Art 1", item(logIn("new@school.example", "pw123"), "tps").getValue("cln"));
        // Handing RESULT_OK back to the log-in screen is what makes it start the class list, as
        // the launch extra asked.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(create).getResultIntent());
        assertEquals(TeacherTabbedActivity.class.getName(), started(login));
    }

    @Test
    public void createAccountRefusesABadEmailReloadsTheImageOnAWrongCodeAndNamesAnExistingLogin() {
        CreateTeacherAccountActivity create = Robolectric.buildActivity(CreateTeacherAccountActivity.class).setup().get();
        fill(create, "new@school");
        // An email without a dotted domain is treated as invalid, so no security image is
        // requested and it stays INVISIBLE.
        assertEquals(View.INVISIBLE, create.securityImage.getVisibility());
        // With the code field empty, one click yields both the email error and the code mismatch
        // error.
        create.createButton.performClick();
        assertEquals(str(R.string.label_enrollment_invalid_email), create.emailInput.getError().toString());
        assertEquals(str(R.string.label_security_code_mismatch), create.securityCodeInput.getError().toString());
        assertTrue(create.createButton.isEnabled());
        create.emailInput.setText("new@school.example");
        waitFor(() -> create.securityImage.getDrawable() != null);
        String shown = StubServer.store.secCodes.get("new@school.example");
        // This picks a code that is sure to differ from the issued one: if the issued code is
        // "ZZZZZZZZ" it types "YYYYYYYY", otherwise "ZZZZZZZZ".
        create.securityCodeInput.setText(shown.equals("ZZZZZZZZ") ? "YYYYYYYY" : "ZZZZZZZZ");
        create.createButton.performClick();
        waitFor(create.createButton::isEnabled);
        assertEquals(str(R.string.label_security_code_mismatch), create.securityCodeInput.getError().toString());
        // A wrong code makes the server issue a new code for that email, so the test waits until
        // the stored code changes.
        waitFor(() -> !shown.equals(StubServer.store.secCodes.get("new@school.example")));
        create.emailInput.setText(TEACHER);
        create.createButton.performClick();
        waitFor(create.createButton::isEnabled);
        // The error names the login: the email, one space, then the "exists" message.
        assertEquals(TEACHER + " " + str(R.string.err_login_exists), create.emailInput.getError().toString());
        assertFalse(create.isFinishing());
    }

    @Test
    public void forgottenPasswordAsksTheSecurityQuestionAndMailsIt() {
        EnrollTeacherActivity login = Robolectric.buildActivity(EnrollTeacherActivity.class).setup().get();
        // The email typed here is carried over into the forgotten-password screen.
        login.emailInput.setText("nobody@school.example");
        login.forgotPasswordLink.performClick();
        ForgotTeacherPasswordActivity forgot = Robolectric
                .buildActivity(ForgotTeacherPasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        forgot.findViewById(R.id.send_password_button).performClick();
        // isBusy is cleared when the reply arrives, so waiting on it replaces a fixed delay.
        waitFor(() -> !forgot.isBusy());
        assertEquals(str(R.string.message_invalid_user_password_not_sent), toast());
        forgot.emailInput.setText(TEACHER);
        forgot.findViewById(R.id.send_password_button).performClick();
        // A known login switches the screen from the email form to the security question.
        waitFor(() -> forgot.findViewById(R.id.security_question_layout).getVisibility() == View.VISIBLE);
        assertEquals("Name of your first pet?", ((TextView) forgot.findViewById(R.id.security_question)).getText().toString());
        assertEquals(View.GONE, forgot.findViewById(R.id.forgot_password_layout).getVisibility());
        forgot.lastToastTime = 0; // as 3.5 s later: messages closer together are dropped
        // "cat" is a wrong answer, so the screen shows a message and keeps asking.
        forgot.securityAnswerInput.setText("cat");
        forgot.findViewById(R.id.send_security_answer_button).performClick();
        waitFor(() -> !forgot.isBusy());
        assertEquals(str(R.string.message_incorrect_security_question_response), toast());
        // The right answer is accepted with spaces around it.
        forgot.securityAnswerInput.setText(" Rex ");
        forgot.findViewById(R.id.send_security_answer_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog mailed = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog title joins the mailed message and the login with one space.
        assertEquals(str(R.string.message_password_mailed) + " " + TEACHER,
                ((TextView) mailed.findViewById(R.id.alertTitle)).getText().toString());
        mailed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's click handler runs on the main looper, so the screen finishes only after
        // idle.
        idle();
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void teacherHomeListsTheClassesAndOpensOne() {
        // The stored rows must be in place before the tab activity is built so its class list has
        // one class to show.
        storeLogIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.homePageTeacherButton).performClick();
        Intent start = shadowOf(home).getNextStartedActivity();
        TeacherTabbedActivity tabs = Robolectric.buildActivity(TeacherTabbedActivity.class, start).setup().get();
        ListFragmentBase classes = tabs.getCurrentFragment();
        // The adapter is created and filled asynchronously, so the wait covers both the null
        // adapter and a partial count.
        waitFor(() -> classes.adapter != null && classes.adapter.getCount() == 1);
        TestItem row = (TestItem) classes.adapter.getItem(0);
        // The row's title is the class name and its detail is the teacher's name, both taken from
        // the stored rows.
        assertEquals("Math 7A", row.title);
        assertEquals("Ada Moreau", row.detail);
        classes.getListView().performItemClick(null, 0, 0);
        Intent open = shadowOf(tabs).getNextStartedActivityForResult().intent;
        assertEquals(ClassTabbedActivity.class.getName(), open.getComponent().getClassName());
        // getIntExtra defaults to 0 here, so a missing "cid" extra fails the check instead of
        // passing.
        assertEquals(1, open.getIntExtra("cid", 0));
    }

    @Test
    public void pullToRefreshAsksTheStandInAndStampsTheHeader() {
        // This log-in only fetches the account's "aut" value; the local database is left empty.
        String aut = item(logIn("library@school.example", "secret"), "tis").getValue("aut");
        TeacherTabbedActivity tabs = Robolectric.buildActivity(TeacherTabbedActivity.class).setup().get();
        // Page 1 holds the quizzes list; idle lets the pager switch to that fragment before it is
        // read.
        tabs.pager.setCurrentItem(1);
        idle();
        // Accounts never load from tis (Section(HashMap) reads blank keys): this one (dbn 1, tid 2) goes in
        // as the screen holds it.
        tabs.quizzes.add(new Section(1, 2, 0, "library@school.example", aut));
        tabs.onRefresh();
        // The fragment's loading flag is set on the spot, before any reply arrives.
        assertTrue(tabs.getCurrentFragment().loading);
        waitFor(() -> !tabs.refreshing);
        // No toast means the refresh ended without an error message.
        assertNull(toast());
        assertEquals("Updated " + str(R.string.label_time_less_than_one_minute), tabs.headerText.getText().toString());
        // The refresh item right after is held back: one forced refresh per 10 s.
        shadowOf(tabs).clickMenuItem(R.id.common_tabs_refresh);
        // The click is checked right away, without idle, so refreshing staying false shows the
        // request was refused, not merely delayed.
        assertFalse(tabs.refreshing);
    }

    @Test
    public void publicDirectorySearchesAndOpensAnExam() {
        TeacherTabbedActivity tabs = Robolectric.buildActivity(TeacherTabbedActivity.class).setup().get();
        // Page 2 is the public directory.
        tabs.pager.setCurrentItem(2);
        idle();
        PublicDirectorySearchFragment directory = (PublicDirectorySearchFragment) tabs.getCurrentFragment();
        // Typing alone starts the search; no button is pressed.
        directory.searchField.setText("times");
        waitFor(() -> directory.adapter.getCount() == 1);
        assertEquals("Times tables", ((TextBundle) directory.adapter.getItem(0)).body);
        directory.getListView().performItemClick(null, 0, 0);
        Intent open = shadowOf(tabs).getNextStartedActivityForResult().intent;
        assertEquals(PublicExamIndividualActivity.class.getName(), open.getComponent().getClassName());
        // The opened screen receives the exam's "ccd" code from the directory row.
        assertEquals("TIMES5", open.getStringExtra("ccd"));
    }

    @Test
    public void publicDirectoryLoadsMoreOnScrollingChangesLanguageAndWarnsOffline() throws Exception {
        // Twelve exams whose "tnm" values all contain "quiz", e.g. "Times quiz a" with ccd "TQ0"
        // up to "Times quiz l" with "TQ11", so one search matches more than the first page holds.
        for (int k = 0; k < 12; k++) {
            Map<String, Object> exam = new LinkedHashMap<>();
            exam.put("dbn", 1L);
            exam.put("eid", 10L + k);
            exam.put("tid", 2L);
            exam.put("tnm", "Times quiz " + (char) ('a' + k));
            exam.put("ccd", "TQ" + k);
            exam.put("pek", "pk" + k);
            StubServer.store.rows("tas").add(exam);
        }
        TeacherTabbedActivity tabs = Robolectric.buildActivity(TeacherTabbedActivity.class).setup().get();
        tabs.pager.setCurrentItem(2);
        idle();
        PublicDirectorySearchFragment directory = (PublicDirectorySearchFragment) tabs.getCurrentFragment();
        directory.searchField.setText("quiz");
        // The first page shows ten of the twelve matches.
        waitFor(() -> directory.adapter.getCount() == 10);
        Thread.sleep(600); // the list loads more at most once per 500 ms
        // Selecting row 9, the last loaded row, is what asks the list for more.
        directory.getListView().setSelection(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the next frame lays the list out
        // The two remaining matches are appended, giving 12.
        waitFor(() -> directory.adapter.getCount() == 12);
        assertEquals("EN", directory.languageButton.getText().toString());
        directory.languageButton.performClick();
        AlertDialog languages = (AlertDialog) ShadowDialog.getLatestDialog();
        // The fourth entry in the language dialog switches the button to Spanish and closes the
        // dialog.
        shadowOf(languages.getListView()).performItemClick(3);
        idle();
        assertEquals("Espa\u00f1ol", directory.languageButton.getText().toString());
        assertFalse(languages.isShowing());
        ConnectivityManager network = (ConnectivityManager) tabs.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the search does not reach the server.
        shadowOf(network).setActiveNetworkInfo(null);
        directory.searchField.setText("fractions");
        // The toast is read with no wait, so the offline check happens as soon as the text
        // changes.
        assertEquals(str(R.string.message_no_network_connectivity), toast());
    }

    @Test
    public void addClassOpensAnExistingNameAndCreatesANewOne() {
        String aut = storeLogIn();
        TeacherTabbedActivity tabs = Robolectric.buildActivity(TeacherTabbedActivity.class).setup().get();
        shadowOf(tabs).clickMenuItem(R.id.class_list_add_class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.alert_dialog_edit_text)).setText("math 7a");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Math 7A", shadowOf(tabs).getNextStartedActivity().getStringExtra("cln"));
        // A new name reaches duplicateClass only through a loaded account (JoinCodeListener:61, blank keys).
        tabs.duplicateClass(new Section(1, 1, 0, TEACHER, aut), "Math 7B");
        // isBusy is already true right after the call, so the request runs in the background.
        assertTrue(tabs.isBusy());
        waitFor(() -> !tabs.isBusy());
        assertNull(toast());
        // The new class is saved under tid 1, the same value the Section above was given.
        assertEquals(1L, StubServer.store.find("tps", "cln", "Math 7B").get("tid"));
    }

    @Test
    public void addAnotherAccountFromTheMenuReturnsTheChangedTables() {
        storeLogIn();
        TeacherTabbedActivity tabs = Robolectric.buildActivity(TeacherTabbedActivity.class).setup().get();
        shadowOf(tabs).clickMenuItem(R.id.class_list_add_account);
        IntentForResult request = shadowOf(tabs).getNextStartedActivityForResult();
        // The add-account menu starts the log-in screen for result with request code 8.
        assertEquals(8, request.requestCode);
        EnrollTeacherActivity login = Robolectric.buildActivity(EnrollTeacherActivity.class, request.intent).setup().get();
        // In this mode the log-in screen hides the sign-up link.
        assertEquals(View.GONE, login.signupLink.getVisibility());
        login.emailInput.setText(TEACHER);
        login.passwordInput.setText("secret");
        login.loginButton.performClick();
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        Intent back = shadowOf(login).getResultIntent();
        // The result lists the tables the log-in changed, in this order, for the caller to reload.
        assertEquals(Arrays.asList("tps", "tis", "tas"), back.getStringArrayListExtra("ktn"));
        shadowOf(tabs).receiveResult(request.intent, Activity.RESULT_OK, back);
        // Feeding the result back and idling only checks that the tab screen takes it without
        // failing.
        idle();
    }

    @Test
    public void deleteAccountNeedsTheBoxThenGoesOnTheServerAndHere() {
        String aut = storeLogIn();
        TeacherTabbedActivity tabs = Robolectric.buildActivity(TeacherTabbedActivity.class).setup().get();
        tabs.deleteTeacherAccount(new Section(1, 1, 0, TEACHER, aut));
        Intent start = shadowOf(tabs).getNextStartedActivity();
        DeleteTeacherAccountActivity delete = Robolectric.buildActivity(DeleteTeacherAccountActivity.class, start).setup().get();
        assertEquals(TEACHER, ((TextView) delete.findViewById(R.id.delete_teacher_account_login_text)).getText().toString());
        // The delete button starts disabled and follows the check box: enabled when checked,
        // disabled when unchecked.
        assertFalse(delete.deleteButton.isEnabled());
        delete.confirmCheckBox.performClick();
        assertTrue(delete.deleteButton.isEnabled());
        delete.confirmCheckBox.performClick();
        assertFalse(delete.deleteButton.isEnabled());
        // The third click leaves the box checked, so the delete button can be used.
        delete.confirmCheckBox.performClick();
        delete.deleteButton.performClick();
        waitFor(delete::isFinishing);
        // After deletion the server refuses the old login with this error code.
        assertEquals(9002, logIn(TEACHER, "secret").errorCode);
        QuizDatabase db = QuizDatabase.getInstance();
        // The account's categories and teacher rows are removed from the local database too.
        assertEquals(0, db.countCategories());
        assertEquals(0, db.queryInt("SELECT count(*) FROM tis", null));
    }
}
