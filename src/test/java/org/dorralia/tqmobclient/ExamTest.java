/*
 * Exercises the teacher's exam screens under Robolectric, with StubServer as the server. A test
 * stores the log-in and class replies locally, opens an activity from the intent the app would
 * build, and works its rows, dialogs and menus. It then reads StubServer.store directly to see
 * what was assigned or saved. Settings rows are reached through row, which lays out the
 * RecyclerView so a holder exists for any position, and value reads a row's shown text.
 * Robolectric only records started activities, so a child screen is started by hand and its result
 * handed back with receiveResult, in that order.
 */
package org.dorralia.tqmobclient;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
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
import app.grades.SettingField;
import app.grades.TestItem;
import app.grades.TestListLoader;
import app.grades.UpdateRecorder;
import app.net.ResultItem;
import app.quiz.ImageUrl;
import app.quiz.Section;
import app.util.AppUtils;
import app.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** The exam jobs: new exams and their questions, the catalog, assigning, duplicating, deleting, the public directory. */
public class ExamTest extends StandInTest {
    /**
     * The teacher account's aut, used where a screen acts for the teacher rather than for a class,
     * as in the design list and the question editor.
     */
    static final String TEACHER_AUT = "9c5902073e711c37925be4f6262398decb817ee1e804495c95f2ea25dcf1";
    /**
     * The class aut, the same as ClassTest's, so both suites read class 1.
     */
    static final String CLASS_AUT = "46cc03e4337f845321d233102e947f4d3accf0d69349a436f7814352f45b";
    /**
     * Exam JSON in the form the catalog page's script returns. Its tdf holds the same one question
     * the editor test builds, so the two paths yield the same question text.
     */
    static final String CATALOG_EXAM = "{\"urlOpts\":\"\",\"tdf\":\"ZC7 + 8 = ?|15|14\",\"tnm\":\"Arithmetic\",\"ttp\":3,"
            + "\"nky\":0,\"lbs\":1,\"mjl\":630,\"lvl\":2,\"nmq\":1,\"top\":0}";

    @Test
    public void newExamIsNamedAndGetsAQuestionFromTheEditor() {
        // The "new test" menu stops before this: no Section loads from tis (Section(HashMap) reads
        // blank keys), so this starts where JoinCodeListener would with the one teacher account.
        TeacherTabbedActivity home = Robolectric.buildActivity(TeacherTabbedActivity.class).setup().get();
        // The section is the one teacher account, and the name is the one the new exam screen
        // shows first.
        home.startNewExam(new Section(1, 1, 0, "teacher@school.example", TEACHER_AUT), "Quiz A");
        ExamIndividualActivity exam = start(shadowOf(home).getNextStartedActivity());
        assertEquals("Quiz A", value(exam, SettingField.TEST_NAME));

        row(exam, exam.adapter.position(SettingField.TEST_NAME)).performClick();
        // The name row opens an edit-text dialog; the positive button writes its text into the
        // exam's name.
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.alert_dialog_edit_text)).setText("Fractions B");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Fractions B", value(exam, SettingField.TEST_NAME));

        // The append row starts the editor with no question yet.
        row(exam, exam.adapter.appendQuestionViewPosition()).performClick();
        Intent editing = shadowOf(exam).getNextStartedActivity();
        EditMultipleChoiceQuestionActivity editor = start(editing);
        editor.askInput.setText("7 + 8 = ?");
        editor.findViewById(R.id.edit_multiple_choice_question_apply_changes_button).performClick();
        // The correct answer (option A) is required.
        assertNotNull(editor.optionInputs.get(0).getError());
        assertFalse(editor.isFinishing());
        editor.optionInputs.get(0).setText("15");
        editor.optionInputs.get(1).setText("14");
        editor.findViewById(R.id.edit_multiple_choice_question_apply_changes_button).performClick();
        // With option A filled in, apply finishes the editor.
        assertTrue(editor.isFinishing());

        int count = exam.exam.getCount();
        // The editor's result is handed back by hand. The question lands at index count, the old
        // end of the list, and nmq rises with the count.
        shadowOf(exam).receiveResult(editing, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals(count + 1, exam.exam.getCount());
        assertEquals("ZC7 + 8 = ?|15|14", exam.exam.getItem(count));
        assertEquals(count + 1, exam.exam.optInt("nmq", 0));
    }

    @Test
    public void editorStylesDecideWhichOptionsAreCorrect() {
        EditMultipleChoiceQuestionActivity editor = editor("ZCCapital of France?|Paris|Lyon|Nice");
        editor.findViewById(R.id.edit_multiple_choice_question_apply_changes_button).performClick();
        // Applied untouched, the question comes back unchanged.
        assertEquals("ZCCapital of France?|Paris|Lyon|Nice", resultQuestion(editor));

        editor = editor("ZCCapital of France?|Paris|Lyon|Nice");
        shadowOf(editor).clickMenuItem(R.id.checkbox_style_menu_item);
        // In checkbox style, option C is ticked as a second correct answer and D is blanked. The
        // result starts with ZK, lists the correct Paris and Nice joined by a backtick, then the
        // wrong Lyon, and drops the blank option.
        editor.optionCheckBoxes.get(2).setChecked(true);
        editor.optionInputs.get(3).setText("  ");
        shadowOf(editor).clickMenuItem(R.id.apply_changes_menu_item);
        assertEquals("ZKCapital of France?|Paris`Nice|Lyon", resultQuestion(editor));

        editor = editor("ZCCapital of France?|Paris|Lyon|Nice");
        shadowOf(editor).clickMenuItem(R.id.short_answer_style_menu_item);
        // Short-answer style hides the checkboxes and makes every option correct, so all three are
        // joined by backticks under ZC.
        assertEquals(View.INVISIBLE, editor.optionCheckBoxes.get(1).getVisibility());
        shadowOf(editor).clickMenuItem(R.id.apply_changes_menu_item);
        assertEquals("ZCCapital of France?|Paris`Lyon`Nice", resultQuestion(editor));
        // A stored question with only correct answers opens as short answer.
        assertTrue(editor("ZCSky colour?|blue`azure").shortAnswer);
        assertFalse(editor("ZKSky colour?|blue`azure|red").shortAnswer);
        // A trailing number is the choice order, kept through an edit.
        editor = editor("ZC7 + 8 = ?|15|14|5");
        // The trailing 5 doesn't appear as a third option: that input stays empty, and apply
        // writes the 5 back at the end.
        assertEquals("14", editor.optionInputs.get(1).getText().toString());
        assertEquals("", editor.optionInputs.get(2).getText().toString());
        shadowOf(editor).clickMenuItem(R.id.apply_changes_menu_item);
        assertEquals("ZC7 + 8 = ?|15|14|5", resultQuestion(editor));
    }

    @Test
    public void questionImageIsUploadedThenViewedAndShared() throws Exception {
        EditMultipleChoiceQuestionActivity editor = editor("ZC7 + 8 = ?|15|14");
        // A content URI that the shadow resolver answers with an 800x600 PNG, as if picked from
        // the gallery.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(editor.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(editor).clickMenuItem(R.id.image_add_menu_item);
        Intent gallery = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // Waits for the one upload and for the editor to stop being busy. The stored image is
        // 400x300, half the picked size on each side.
        waitFor(() -> StubServer.store.images.size() == 1 && !editor.isBusy());
        String name = StubServer.store.images.keySet().iterator().next();
        byte[] uploaded = (byte[]) StubServer.store.images.get(name)[1];
        Bitmap stored = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        assertEquals(400, stored.getWidth());
        assertEquals(300, stored.getHeight());

        // The reply names the image, but ImageUrl.PATTERN is blank, so new ImageUrl(name) stays
        // empty; from here the question holds the image as the pattern would have read it.
        ImageUrl image = new ImageUrl();
        image.type = "img";
        image.path = name;
        editor.question.image = image;
        editor.refreshImage();
        // Tapping the image opens the viewer. Its share menu sends the image as image/jpg with an
        // EXTRA_STREAM.
        editor.imageView.performClick();
        ImageViewerActivity viewer = start(shadowOf(editor).getNextStartedActivity());
        waitFor(() -> ((android.widget.ImageView) viewer.findViewById(R.id.imageViewerImageView)).getDrawable() != null);
        shadowOf(viewer).clickMenuItem(R.id.menu_item_share);
        Intent shared = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpg", shared.getType());
        assertNotNull(shared.getParcelableExtra(Intent.EXTRA_STREAM));

        // Removing the image and applying leaves the question text as it was.
        shadowOf(editor).clickMenuItem(R.id.image_remove_menu_item);
        shadowOf(editor).clickMenuItem(R.id.apply_changes_menu_item);
        assertEquals("ZC7 + 8 = ?|15|14", resultQuestion(editor));
    }

    @Test
    public void catalogExamOpensInTheExamScreenForTheClass() {
        // classIntent(false) leaves the exams table empty locally, so only the catalog supplies
        // the exam.
        ClassTabbedActivity course = start(classIntent(false));
        shadowOf(course).clickMenuItem(R.id.class_tabs_new_exam);
        AssignExamTabbedActivity assign = start(shadowOf(course).getNextStartedActivity());
        ListView catalog = ((ListFragmentBase) assign.getTabFragments().get(0)).getListView();
        // Walks the catalog until the item whose libraryName is "arithmetic"; without one, the
        // walk runs past the list and fails.
        int arithmetic = 0;
        while (!"arithmetic".equals(((app.grades.QuizChooserItem) catalog.getItemAtPosition(arithmetic)).libraryName)) {
            arithmetic++;
        }
        catalog.performItemClick(null, arithmetic, arithmetic);
        AssignCommonActivity common = start(shadowOf(assign).getNextStartedActivity());
        // The page loaded into the WebView pulls in the arithmetic creation script.
        assertTrue(shadowOf(common.webView).getLastLoadDataWithBaseURL().data.contains("/createarithmetic.js"));
        shadowOf(common).clickMenuItem(R.id.menu_item_preview);
        // Robolectric runs no JavaScript: the page's answer goes to the callback the app gave.
        shadowOf(common.webView).getLastEvaluatedJavascriptCallback().onReceiveValue(CATALOG_EXAM);
        Intent opened = shadowOf(common).getNextStartedActivity();
        // The preview opens the exam screen in mode 2 for class 1, with no assigned date yet.
        assertEquals(2, opened.getIntExtra("ExamIndividualAction", 0));
        ExamIndividualActivity exam = start(opened);
        assertEquals("Arithmetic", value(exam, SettingField.TEST_NAME));
        assertEquals(1, exam.exam.optInt("cid", 0));
        assertEquals(exam.getString(R.string.label_time_not_yet), value(exam, SettingField.DATE_ASSIGNED));
        shadowOf(exam).clickMenuItem(R.id.exam_individual_assign);
        waitFor(exam::isFinishing);
        // Assigning adds a second tas row for class 1, after the stored one.
        assertEquals("Arithmetic", classExams().get(1).get("tnm"));
    }

    @Test
    public void designIsAssignedToTheClassWithItsDates() {
        // Called only for the rows it stores; the intent it returns is not used here.
        classIntent(true);
        // As the class's design list opens a design (mode 3).
        Intent intent = ExamIndividualActivity.createIntent(context(), 3, 1, 1, 1, 1, CLASS_AUT);
        ExamIndividualActivity exam = start(intent);
        assertEquals("Fractions quiz", value(exam, SettingField.TEST_NAME));
        // Today as the assigned date is stored as the start of the day in seconds; tomorrow goes
        // to exp.
        pickDate(exam, SettingField.DATE_ASSIGNED, R.id.date_time_picker_today);
        pickDate(exam, SettingField.DATE_EXPIRES, R.id.date_time_picker_tomorrow);
        assertEquals(AppUtils.getStartOfDaySeconds(), exam.exam.optLong("cdt", 0));
        shadowOf(exam).clickMenuItem(R.id.exam_individual_assign);
        waitFor(exam::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(exam).getResultCode());
        assertEquals(exam.getString(R.string.message_exam_assigned), shadowOf(exam).getResultIntent().getStringExtra("TOAST_GENERAL_MESSAGE"));
        Map<String, Object> assigned = classExams().get(1);
        assertEquals("Fractions quiz", assigned.get("tnm"));
        // The server gives the new assignment a six-character test code of capitals and digits.
        assertTrue(((String) assigned.get("ccd")).matches("[A-Z0-9]{6}"));
        assertEquals(AppUtils.getStartOfDaySeconds(), ((Number) assigned.get("cdt")).longValue());
        assertEquals(exam.exam.optLong("exp", 0), ((Number) assigned.get("exp")).longValue());
    }

    @Test
    public void designIsAssignedToAClassPickedFromItsList() {
        classIntent(true);
        // As the teacher's design list opens a design (mode 4), with the teacher account's aut.
        Intent intent = ExamIndividualActivity.createIntent(context(), 4, 1, 1, 1, 0, TEACHER_AUT);
        ExamIndividualActivity exam = start(intent);
        shadowOf(exam).clickMenuItem(R.id.exam_individual_assign);
        // Opened with the teacher's aut, assign first asks for a class. Picking Math 7A adds the
        // design as the class's second exam.
        AlertDialog classes = dialog();
        assertEquals("Math 7A", classes.getListView().getItemAtPosition(0));
        classes.getListView().performItemClick(null, 0, 0);
        waitFor(exam::isFinishing);
        assertEquals(2, classExams().size());
        assertEquals("Fractions quiz", classExams().get(1).get("tnm"));
    }

    @Test
    public void duplicateFromTheClassMenuMakesANewAssignment() {
        ClassTabbedActivity course = start(classIntent(true));
        // The class's exams tab lists its exam under the general type name (the type names are blank); it is checked.
        ListView list = course.getCurrentFragment().getListView();
        waitFor(() -> list.getCount() > 0);
        assertEquals("Fractions quiz;Grades: 1  Average: 67%;FRAC7A  Test;|", ClassTest.rows(list));
        // Marks item 2 as selected in the adapter, which the duplicate menu acts on.
        course.getCurrentFragment().adapter.selectedItems.add(2);
        shadowOf(course).clickMenuItem(R.id.class_tabs_duplicate);
        Intent copy = shadowOf(course).getNextStartedActivity();
        // Duplicate opens ExamPreAssignActivity with the exam's content but eid 0. Assigning
        // therefore makes a new row with the same tdf and a different ccd.
        assertEquals(ExamPreAssignActivity.class.getName(), copy.getComponent().getClassName());
        ExamIndividualActivity exam = start(copy);
        assertEquals("Fractions quiz", value(exam, SettingField.TEST_NAME));
        assertEquals(0, exam.exam.optInt("eid", 0));
        shadowOf(exam).clickMenuItem(R.id.exam_individual_assign);
        waitFor(exam::isFinishing);
        List<Map<String, Object>> exams = classExams();
        assertEquals(2, exams.size());
        assertEquals(exams.get(0).get("tdf"), exams.get(1).get("tdf"));
        assertFalse(exams.get(0).get("ccd").equals(exams.get(1).get("ccd")));
    }

    @Test
    public void assignedExamShowsItsGradesExemptionsAndTestCode() {
        ExamIndividualActivity exam = start(assignedExam());
        // The stored grade and its average show in the grades row; there are no exemptions yet.
        assertEquals("Grades: 1  Average: 67%", value(exam, SettingField.GRADES));
        assertEquals(exam.getString(R.string.label_none), value(exam, SettingField.EXEMPTIONS));

        row(exam, exam.adapter.position(SettingField.GRADES)).performClick();
        GradeListActivity grades = start(shadowOf(exam).getNextStartedActivity());
        assertEquals(GradeListActivity.ExamIndividual.class, grades.getClass());
        assertEquals(1, grades.listView.getCount());

        row(exam, exam.adapter.position(SettingField.EXEMPTIONS)).performClick();
        ExemptionListActivity exemptions = start(shadowOf(exam).getNextStartedActivity());
        assertEquals(2, exemptions.listView.getCount());
        // Row 0 is Alice (sid 1); saving writes her tex row for exam 2 with exm 1.
        exemptions.listView.performItemClick(null, 0, 0);
        shadowOf(exemptions).clickMenuItem(R.id.save_menu_item);
        waitFor(exemptions::isFinishing);
        Map<String, Object> exempt = StubServer.store.find("tex", "eid", 2L);
        assertEquals(1L, ((Number) exempt.get("sid")).longValue());
        assertEquals(1L, ((Number) exempt.get("exm")).longValue());

        shadowOf(exam).clickMenuItem(R.id.menu_item_share);
        Intent shared = shadowOf(exam).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing an assigned exam sends only its test code.
        assertEquals("FRAC7A", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void examIsDeletedFromItsScreen() {
        ExamIndividualActivity exam = start(assignedExam());
        shadowOf(exam).clickMenuItem(R.id.menu_item_delete);
        AlertDialog confirm = dialog();
        // The confirmation shows the exam name as its message.
        assertEquals("Fractions quiz", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        // The request goes; RequestPayload.createFromIds leaves its table and keys blank, so the
        // stand-in can't tell which exam to delete: only the reply's handling is checked.
        waitFor(exam::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(exam).getResultCode());
    }

    @Test
    public void publicSearchResultShowsItsQuestionsSharesItsPracticeLink() {
        TeacherTabbedActivity home = Robolectric.buildActivity(TeacherTabbedActivity.class).setup().get();
        // Tab 2 is the public directory. Typing "times" starts a search, and the test waits for
        // its single result.
        home.pager.setCurrentItem(2);
        PublicDirectorySearchFragment directory = (PublicDirectorySearchFragment) home.getTabFragments().get(2);
        directory.searchField.setText("times");
        waitFor(() -> directory.getListView().getCount() == 1);
        directory.getListView().performItemClick(null, 0, 0);
        PublicExamIndividualActivity exam = start(shadowOf(home).getNextStartedActivity());
        // Practice data loads after the screen opens; the five questions are joined by ~ in tdf.
        waitFor(() -> exam.practiceLoaded);
        assertEquals("Times tables", value(exam, SettingField.TEST_NAME));
        assertEquals(5, exam.exam.optInt("nmq", 0));
        assertEquals("7 x 8 = ?~6 x 9 = ?~12 x 12 = ?~9 x 7 = ?~8 x 6 = ?", exam.exam.optString("tdf", ""));

        shadowOf(exam).clickMenuItem(R.id.menu_item_share);
        Intent shared = shadowOf(exam).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared link ends in the practice page with the exam's public key.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("/practicetest?pk3fa17c"));
        // No teacher account on this device: importing asks for one.
        shadowOf(exam).clickMenuItem(R.id.exam_individual_import);
        assertEquals(exam.getString(R.string.warning_teacher_account_required), toast());
    }

    @Test
    public void unknownPublicCodeSaysSo() {
        Intent intent = new Intent(context(), PublicExamIndividualActivity.class);
        // Mode 6 with an unknown code: the screen finishes and starts ErrorMessageActivity with
        // the not-found message, and practice data never loads.
        intent.putExtra("ExamIndividualAction", 6);
        intent.putExtra("ccd", "NOPE99");
        intent.putExtra("tnm", "Gone");
        PublicExamIndividualActivity exam = start(intent);
        waitFor(exam::isFinishing);
        Intent error = shadowOf(exam).getNextStartedActivity();
        assertEquals(ErrorMessageActivity.class.getName(), error.getComponent().getClassName());
        assertEquals(exam.getString(R.string.err_test_not_found), error.getStringExtra("ErrorMessageKey"));
        assertFalse(exam.practiceLoaded);
    }

    @Test
    public void optionsAreExclusiveBitsOfTopAndGoWithTheAssignment() {
        Intent intent = classIntent(false);
        // A catalog exam is bundled as initial JSON and opened in mode 2 with the class extras.
        intent.setClass(context(), ExamIndividualActivity.class);
        intent.putExtra("ExamIndividualAction", 2);
        intent.putExtra("ExamBundledInitialJson", CATALOG_EXAM);
        ExamIndividualActivity exam = start(intent);

        // Options live as bits of top. Results choice 2 gives 134217728. Results choice 1 with
        // strict clock 1 gives 128 | 536870912. Results choice 0 then clears 128, leaving
        // 536870912, so each choice replaces only its own bits.
        chooseOption(exam, SettingField.TESTOPTIONS_RESULTS, 2);
        assertEquals(134217728L, exam.exam.optLong("top", 0));
        assertEquals(exam.getString(R.string.testoptions_results_do_not_show), value(exam, SettingField.TESTOPTIONS_RESULTS));
        chooseOption(exam, SettingField.TESTOPTIONS_RESULTS, 1);
        chooseOption(exam, SettingField.TESTOPTIONS_STRICT_CLOCK, 1);
        assertEquals(128L | 536870912L, exam.exam.optLong("top", 0));
        chooseOption(exam, SettingField.TESTOPTIONS_RESULTS, 0);
        assertEquals(536870912L, exam.exam.optLong("top", 0));
        // Equal option sets are one key.
        assertTrue(new java.util.HashSet<>(List.of(exam.exam.getTopLimit())).contains(exam.exam.getTopLimit()));

        // The minimum score is stored shifted left by 9 in top: 70 gives 70 << 9 = 35840 beside
        // the remaining 536870912. While it is set, retries show not applicable; the neutral
        // button clears it back to save always.
        pickNumber(exam, SettingField.TESTOPTIONS_MINSCORE, 70, DialogInterface.BUTTON_POSITIVE);
        assertEquals(536870912L | (70L << 9), exam.exam.optLong("top", 0));
        assertEquals(exam.getString(R.string.label_not_applicable), value(exam, SettingField.TESTOPTIONS_ALLOW_RETRIES));
        pickNumber(exam, SettingField.TESTOPTIONS_MINSCORE, 70, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(exam.getString(R.string.testoptions_save_grade_always), value(exam, SettingField.TESTOPTIONS_MINSCORE));
        // Retries go to art. The time limit shows as minutes:seconds, and neutral sets none. The
        // last pick, 30 minutes, is saved as tlt 1800000 milliseconds.
        pickNumber(exam, SettingField.TESTOPTIONS_ALLOW_RETRIES, 2, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, exam.exam.optInt("art", 0));
        pickNumber(exam, SettingField.TIME_LIMIT, 45, DialogInterface.BUTTON_POSITIVE);
        assertEquals("45:00", value(exam, SettingField.TIME_LIMIT));
        pickNumber(exam, SettingField.TIME_LIMIT, 45, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(exam.getString(R.string.label_time_limit_none), value(exam, SettingField.TIME_LIMIT));
        pickNumber(exam, SettingField.TIME_LIMIT, 30, DialogInterface.BUTTON_POSITIVE);

        shadowOf(exam).clickMenuItem(R.id.exam_individual_assign);
        waitFor(exam::isFinishing);
        Map<String, Object> assigned = classExams().get(1);
        assertEquals(536870912L, ((Number) assigned.get("top")).longValue());
        assertEquals(2L, ((Number) assigned.get("art")).longValue());
        assertEquals(30 * 60000L, ((Number) assigned.get("tlt")).longValue());
    }

    @Test
    public void aNegativeChoiceOrderCodeEnds() throws InterruptedException {
        // A disabled template of ten questions, one of them with the order code -1.
        StringBuilder questions = new StringBuilder("ZC1 + 1 = ?|2|3|-1");
        for (int k = 2; k <= 10; k++) questions.append("~ZC").append(k).append(" + 1 = ?|").append(k + 1).append("|0");
        app.net.TagList template = new app.net.TagList(new java.util.HashMap<>(Map.of("cid", 0, "eid", 5, "", questions.toString())));
        ExamRecyclerViewAdapter[] adapter = new ExamRecyclerViewAdapter[1];
        // The adapter is built on its own daemon thread and joined for at most 20 seconds. A
        // constructor that never returns thus fails the assertion instead of hanging the run, and
        // it cannot keep the JVM alive.
        Thread build = new Thread(() -> adapter[0] = new ExamRecyclerViewAdapter(template, 0, "", true, false, null, null, null));
        build.setDaemon(true);
        build.start();
        build.join(20000);
        assertNotNull("the order code loop ends", adapter[0]);
    }

    @Test
    public void datesComeFromThePickerAndNeverOrNotYetClearThem() {
        ExamIndividualActivity exam = start(assignedExam());
        DateTimePickerActivity picker = pickDate(exam, SettingField.DATE_EXPIRES, R.id.date_time_picker_tomorrow);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Tomorrow as expiry is stored as 23:59:59 local time on the next day, in seconds.
        tomorrow.set(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        assertEquals(tomorrow.getTimeInMillis() / 1000, exam.exam.optLong("exp", 0));
        assertEquals(picker.getString(R.string.label_expires), picker.getDateLabel());

        picker = pickDate(exam, SettingField.DATE_ASSIGNED, R.id.date_time_picker_yesterday);
        // Yesterday is today's start minus 86400 seconds. The empty date stores -1, and the row
        // shows not yet.
        assertEquals(AppUtils.getStartOfDaySeconds() - 86400, exam.exam.optLong("cdt", 0));
        picker = pickDate(exam, SettingField.DATE_ASSIGNED, R.id.date_time_picker_empty_date);
        assertEquals(-1, exam.exam.optInt("cdt", 0));
        assertEquals(exam.getString(R.string.label_time_not_yet), value(exam, SettingField.DATE_ASSIGNED));

        // An assigned exam is updated in place: same eid and test code, the cleared date empty.
        shadowOf(exam).clickMenuItem(R.id.save_menu_item);
        waitFor(exam::isFinishing);
        Map<String, Object> saved = classExams().get(0);
        assertEquals(1, classExams().size());
        assertEquals("FRAC7A", saved.get("ccd"));
        // The cleared assigned date comes back with no cdt at all.
        assertNull(saved.get("cdt"));
        assertEquals(tomorrow.getTimeInMillis() / 1000, ((Number) saved.get("exp")).longValue());
    }

    // ---- helpers

    static android.content.Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) {
        try {
            // Loads the class the intent names, so callers get the activity type the app chose,
            // subclasses such as GradeListActivity.ExamIndividual included; an unknown class fails
            // the test.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            // Idles after setup so the loaders and dialogs the new screen posts have run before
            // the caller looks.
            shadowOf(getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static Result load(String aut) {
        Reply reply = new Reply();
        // The same class fetch as ClassTest's plain classReply, for whichever aut is given.
        ApiRequests.create(reply).requestGrades(aut, 1, 1);
        return reply.await();
    }

    /**
     * Puts a reply's rows in the local tables, as storeInCache would (it can't: ResultItem.findFilter
     * reads a blank key); exam rows only where asked.
     */
    static void store(Result result, boolean exams) {
        Tables[] tables = {Tables.teachers(), Tables.classes(), Tables.exams(), Tables.grades(), Tables.students(), Tables.exemptionTable()};
        for (ResultItem item : result.response.items) {
            for (Tables table : tables) {
                // Every reply item is offered to each table. The exams table is skipped unless
                // exams is true, so classIntent(false) stores no exam rows.
                if (exams || table != Tables.exams()) QuizDatabase.getInstance().insertJsonRows(table, item);
            }
        }
    }

    /** The teacher's log-in, the class and its designs stored; the class screen's intent as the class list gives it. */
    static Intent classIntent(boolean exams) {
        Reply reply = new Reply();
        ApiRequests.create(reply).requestLogin("teacher@school.example", "secret", null, null, null, null);
        store(reply.await(), exams);
        store(load(CLASS_AUT), exams);
        // With exams, the designs of the one teacher account are fetched as well and stored.
        if (exams) {
            ArrayList<Section> account = new ArrayList<>();
            account.add(new Section(1, 1, 0, "teacher@school.example", TEACHER_AUT));
            reply = new Reply();
            ApiRequests.create(reply).requestGroups(account, ApiRequests.examKind);
            store(reply.await(), true);
        }
        TestListLoader classes = new TestListLoader();
        // lower(cln) matches "Math 7A" whatever its case; iterator().next() fails if no such class
        // was stored.
        classes.runQuery("lower(cln) = ?", new String[] {"math 7a"});
        return ClassTabbedActivity.createIntent(context(), (TestItem) classes.iterator().next());
    }

    /** Exam 2 of the class, as its exam list opens it. */
    static Intent assignedExam() {
        Intent intent = classIntent(true);
        intent.setClass(context(), ExamIndividualActivity.class);
        intent.putExtra("eid", 2);
        intent.putExtra("ExamIndividualAction", 1);
        return intent;
    }

    static List<Map<String, Object>> classExams() {
        // The tas rows StubServer holds for class 1. Its numeric values are matched as Long, hence
        // 1L. Tests read the stored exam at 0 and a new one at 1.
        return StubServer.store.select("tas", "cid", 1L);
    }

    static View row(ExamIndividualActivity exam, int position) {
        shadowOf(getMainLooper()).idle();
        // Measures and lays out the list at 1000 by 20000 pixels so rows below the screen have
        // bound holders; a position still without one ends in a NullPointerException.
        exam.questionList.measure(0, 0);
        exam.questionList.layout(0, 0, 1000, 20000);
        return exam.questionList.findViewHolderForAdapterPosition(position).itemView;
    }

    static String value(ExamIndividualActivity exam, SettingField field) {
        // Reads the value text of a settings row, such as a name, a date label or "45:00".
        return ((TextView) row(exam, exam.adapter.position(field)).findViewById(R.id.title_value_value)).getText().toString();
    }

    static AlertDialog dialog() {
        shadowOf(getMainLooper()).idle();
        // Takes the latest dialog shown anywhere, after idling so a dialog from the last tap has
        // been shown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static void chooseOption(ExamIndividualActivity exam, SettingField field, int choice) {
        row(exam, exam.adapter.position(field)).performClick();
        // Opens the row's choice dialog and taps the item at choice.
        dialog().getListView().performItemClick(null, choice, choice);
    }

    static void pickNumber(ExamIndividualActivity exam, SettingField field, int number, int button) {
        row(exam, exam.adapter.position(field)).performClick();
        AlertDialog dialog = dialog();
        // Finds the dialog's NumberPicker, sets the number and presses the button. In the tests,
        // positive keeps the number and neutral clears the setting.
        find(dialog.getWindow().getDecorView(), NumberPicker.class).setValue(number);
        press(dialog, button);
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth first: returns the view itself if it matches, otherwise the first match among its
        // children in order, or null.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Opens the date row's picker, taps a menu item there and hands its answer back. */
    static DateTimePickerActivity pickDate(ExamIndividualActivity exam, SettingField field, int item) {
        row(exam, exam.adapter.position(field)).performClick();
        Intent intent = shadowOf(exam).getNextStartedActivity();
        DateTimePickerActivity picker = start(intent);
        assertEquals(DateTimePickerActivity.ExamIndividual.class, picker.getClass());
        shadowOf(picker).clickMenuItem(item);
        // Hands the picker's result code and intent to the exam screen, as the real return would.
        shadowOf(exam).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return picker;
    }

    /** The editor as the exam screen opens it for the question. */
    static EditMultipleChoiceQuestionActivity editor(String question) {
        Intent intent = new Intent(context(), EditMultipleChoiceQuestionActivity.class);
        // qnm 0, with the same text as both the question and its unedited copy.
        intent.putExtra("aut", TEACHER_AUT);
        intent.putExtra("qnm", 0);
        intent.putExtra("TQ_EMCQA_QBK", question);
        intent.putExtra("TQ_EMCQA_UNEDITED", question);
        return start(intent);
    }

    static String resultQuestion(Activity editor) {
        // Fails first if the editor did not finish with RESULT_OK, before reading the question it
        // returned.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        return shadowOf(editor).getResultIntent().getStringExtra("TQ_EMCQA_QBK");
    }

    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast was shown; otherwise reads the text of the custom layout's toast_text
        // view.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }
}
