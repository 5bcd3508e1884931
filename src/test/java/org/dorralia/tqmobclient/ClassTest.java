/*
 * Drives the teacher's class screens end to end under Robolectric against the test server. Each
 * test logs in and copies the server's rows into the local QuizDatabase with store. It then builds
 * an activity from the intent the app itself would give, taps menus and dialogs, and reads the
 * server's rows again with classReply to check what was sent. A reply must be stored before the
 * activity that queries it is built. After each tap, idle must run so that posted dialogs and list
 * updates exist before they are inspected. Screens are compared as flat strings built by rows and
 * texts.
 */
package org.dorralia.tqmobclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.StandInTest;
import app.db.Filter;
import app.db.QuizDatabase;
import app.db.Tables;
import app.grades.ApiRequests;
import app.grades.ListFragmentBase;
import app.grades.Result;
import app.grades.TestItem;
import app.grades.TestListLoader;
import app.grades.UpdateRecorder;
import app.net.JsonBase;
import app.net.RequestPayload;
import app.net.ResultItem;

import com.google.android.material.slider.Slider;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ClassTest extends StandInTest {
    /**
     * The aut every class request in this file is sent with; ExamTest sends the same value, so
     * both suites read the same class.
     */
    static final String CLASS_AUT = "46cc03e4337f845321d233102e947f4d3accf0d69349a436f7814352f45b";

    /** Puts a reply's rows of the named tables into the local tables (the app's own write path). */
    static void store(Result result, String tables) {
        // Every item of the reply is offered to each of these filters. A filter inserts it only
        // when the filter's tableName occurs in the tables argument, so "tis tps" keeps just those
        // two tables' rows and leaves the rest for a later call.
        Filter[] filters = {Tables.teachers(), Tables.classes(), Tables.students(), Tables.exams(), Tables.grades(),
                Tables.exemptionTable(), Tables.discard(), Tables.answerTable()};
        // The match is by substring of the space-separated list, so order in the list does not
        // matter. An item listed in several calls is passed to insertJsonRows again on each of
        // them, as openClass does with tre.
        for (ResultItem item : result.response.items)
            for (Filter f : filters)
                if (tables.contains(f.tableName)) QuizDatabase.getInstance().insertJsonRows(f, item);
    }

    /** The class's rows as the stand-in holds them now, fetched as the class screen's refresh does. */
    static Result classReply(RequestPayload payload) {
        // Reply is handed to ApiRequests as its callback, and await hands back the Result once the
        // request has answered, so the fetch is synchronous for the test.
        Reply reply = new Reply();
        // The two 1s are the same pair the first test passes to UpdateRecorder.getClassUpdater. A
        // payload, when given, travels with this same request; submitGrade and the sort test use
        // that to write rows on the server.
        new ApiRequests(reply, payload).requestGrades(CLASS_AUT, 1, 1);
        return reply.await();
    }

    static Result classReply() {
        // The plain read the tests use to check what the screens sent.
        return classReply(null);
    }

    /** Logs in, stores the teacher and class rows, and returns the intent the class list gives. */
    static Intent classIntent() {
        Reply reply = new Reply();
        // The nulls fill the log-in's remaining arguments. Only the tis and tps rows of the reply
        // are kept, which is what the class list below loads from.
        ApiRequests.create(reply).requestLogin("teacher@school.example", "secret", null, null, null, null);
        store(reply.await(), "tis tps");
        // With no selection and no arguments the loader reads every stored class. The first one
        // becomes the intent's TestItem, the way the class list opens a class.
        TestListLoader classes = new TestListLoader();
        classes.runQuery(null, null);
        return ClassTabbedActivity.createIntent(TQApplication.appContext, (TestItem) classes.get(0));
    }

    static void idle() {
        // Runs everything posted to the main looper. Without it, a dialog fragment shown by a tap
        // or a list refresh posted after it would not exist yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible texts of each row of a list, rows joined by "|". */
    static String rows(ListView list) {
        // Each row is built afresh by the adapter (null convert view) and flattened by texts. For
        // example, two students give "Alice Brown;Grades: 0;|Ben Clark;Grades: 0;|".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts(list.getAdapter().getView(i, null, list), sb);
            sb.append('|');
        }
        return sb.toString();
    }

    /**
     * Walks the view tree depth first, taking every visible TextView that has text, each followed
     * by ';'. Gone, invisible or empty labels add nothing, which is how an emptied recycled row
     * yields "". Buttons and inputs are TextViews too and count.
     */
    static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).length() > 0)
            sb.append(((TextView) v).getText()).append(';');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }

    static ListFragmentBase tab(ClassTabbedActivity activity, int index) {
        // Switching the pager and idling lets the tab's fragment be created. The wait then polls
        // until its adapter has rows, so a tab whose list stays empty keeps waitFor polling. A tab
        // that isn't a ListFragmentBase fails the cast.
        activity.pager.setCurrentItem(index);
        idle();
        ListFragmentBase fragment = (ListFragmentBase) activity.getTabFragments().get(index);
        waitFor(() -> fragment.adapter != null && fragment.adapter.getCount() > 0);
        return fragment;
    }

    static AlertDialog dialog(FragmentActivity activity, String tag) {
        // Idles first so a dialog fragment shown by the last tap has committed and can be found by
        // its tag; a missing tag fails with a null fragment.
        idle();
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    static void confirm(FragmentActivity activity, String tag) {
        // Taps the positive button of the tagged dialog, then idles so whatever it posts, such as
        // a request or a finish, has run.
        dialog(activity, tag).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void choose(FragmentActivity activity, String tag, int position) {
        ListView list = dialog(activity, tag).getListView();
        // Clicks with the row view the adapter builds for that position, so the dialog's listener
        // gets the same arguments a real tap passes.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    static String clip() {
        // Returns the text of the primary clip's first item; a test that copied nothing fails
        // here, as there is no clip to read.
        ClipboardManager cm = (ClipboardManager) TQApplication.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    static Intent chosen(Activity activity) {
        // Share and export start a chooser. The intent the app built travels as its EXTRA_INTENT,
        // which is where the tests read text, type or subject.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** A grade on the assigned exam, sent as a submission is (tre insert). */
    static Result submitGrade(int sid, int grd) {
        // Builds the kti columns: exam 2, the given student, the grade, pgr as the grade times 100
        // (50 gives 5000), and com 3. They are sent under the tre table name with a class fetch,
        // whose reply is returned.
        JsonBase kcl = new JsonBase();
        kcl.putInt("eid", 2);
        kcl.putInt("sid", sid);
        kcl.putInt("grd", grd);
        kcl.putInt("pgr", grd * 100);
        kcl.putInt("com", 3);
        return classReply(new RequestPayload("tre", "kti", kcl, new JsonBase()));
    }

    /**
     * Opens the class screen with stale data so it refreshes itself, then checks each tab in turn:
     * student rows, grade rows, the CSV export, and the QR code list with its long-click copy and
     * its recycled rows.
     */
    @Test
    public void classTabsShowStudentsGradesAndQrCodesAndRefreshFromTheStandIn() {
        Intent intent = classIntent();
        // The exams come in once the students tab has loaded (see storeExamsOnceStudentsShow).
        store(classReply(), "tpt tre");
        ClassTabbedActivity activity = Robolectric.buildActivity(ClassTabbedActivity.class, intent).setup().get();
        // The title comes from the class row that classIntent stored.
        assertEquals("Math 7A", activity.getSupportActionBar().getTitle());
        // Stale data starts a refresh that asks the stand-in for the class.
        waitFor(() -> !UpdateRecorder.getClassUpdater(1, 1).isStale());
        storeExamsOnceStudentsShow(activity);
        assertEquals("Alice Brown;Grades: 0;|Ben Clark;Grades: 0;|", rows(tab(activity, 1).getListView()));
        // Grade rows begin with the exam and the student, last name first, and end with the
        // percent. The text between is left open by the assertion.
        String grades = rows(tab(activity, 2).getListView());
        assertTrue(grades, grades.startsWith("Fractions quiz;Brown Alice;") && grades.endsWith(";67%;|"));
        shadowOf(activity).clickMenuItem(R.id.class_tabs_export);
        String csv = chosen(activity).getStringExtra(Intent.EXTRA_TEXT);
        // One CSV line per grade: email, first name, last name, exam, a quoted field of any text,
        // the percent and a letter, so the 67% grade is exported with D.
        assertTrue(csv, csv.matches("alice@school.example,Alice,Brown,Fractions quiz,\".*\",67%,D\n"));
        ListView qr = tab(activity, 3).getListView();
        // A hint header, then one code a student with the text of their token in six groups.
        assertEquals(3, qr.getAdapter().getCount());
        // Position 0 is the hint header, so position 1 is the first student, Alice.
        View alice = qr.getAdapter().getView(1, null, qr);
        assertTrue(rows(qr).contains("|Alice Brown;666601ada6 417529d618 c30c5d838a;f255283329 26f81ca6ad 5c14d18108;|"));
        assertNotNull(((android.widget.ImageView) alice.findViewById(R.id.qrCodeImageView)).getDrawable());
        alice.findViewById(R.id.qrCodeTextLayout).performLongClick();
        // The copied token holds the same six groups shown over two text views, joined by single
        // spaces.
        assertEquals("666601ada6 417529d618 c30c5d838a f255283329 26f81ca6ad 5c14d18108", clip());
        // A recycled row keeps nothing of the row before it, an empty (null) row included.
        app.grades.QrCodeListAdapter codes = (app.grades.QrCodeListAdapter) ((android.widget.HeaderViewListAdapter) qr.getAdapter()).getWrappedAdapter();
        // A null item is added to the wrapped adapter so that its row can be built from alice's
        // view, exactly as a recycled row would be.
        codes.add(null);
        StringBuilder empty = new StringBuilder();
        texts(codes.getView(codes.getCount() - 1, alice, qr), empty);
        assertEquals("", empty.toString());
    }

    /** The class screen opened on its students tab with every row of the class stored. */
    static ClassTabbedActivity openClass() {
        Intent intent = classIntent();
        // tpt and tre come first, as in the first test; tas waits until the students tab has rows.
        store(classReply(), "tpt tre");
        ClassTabbedActivity activity = Robolectric.buildActivity(ClassTabbedActivity.class, intent).setup().get();
        storeExamsOnceStudentsShow(activity);
        // Each store uses a fresh fetch, so rows a test wrote on the server before calling
        // openClass, such as a submitted grade or a new student, are among them.
        store(classReply(), "tre trd tra");
        // Leaves the screen on the students tab, with its rows loaded, for the caller.
        tab(activity, 1);
        return activity;
    }

    /** The students tab loads in the background; exams stored before it would show in its counts. */
    static void storeExamsOnceStudentsShow(ClassTabbedActivity activity) {
        // Index 1 is the students tab, the same index that tab(activity, 1) reads.
        ListFragmentBase students = (ListFragmentBase) activity.getTabFragments().get(1);
        waitFor(() -> students.adapter != null && students.adapter.getCount() > 0);
        store(classReply(), "tas");
    }

    static String value(Result result, String table, String column, int row) {
        // Finds the reply item of the table, then takes the row's JSON array and the column's
        // index in its keys. optString turns numbers into text, so a gac of 0 reads "0", and it
        // turns a missing cell into "".
        ResultItem item = item(result, table);
        return item.array.optJSONArray(row).optString(item.keys.indexOf(column));
    }

    /**
     * A third student is added and Ben gets a 50% grade on the server before the screen opens, so
     * both lists have an order to change.
     */
    @Test
    public void sortDialogSortsStudentsAndGrades() {
        JsonBase kcl = new JsonBase();
        kcl.putInt("cid", 1);
        kcl.putString("fnm", "Zoe");
        kcl.putString("lnm", "Adams");
        classReply(new RequestPayload("tpt", "kti", kcl, new JsonBase()));
        submitGrade(2, 50);
        ClassTabbedActivity activity = openClass();
        ListView students = tab(activity, 1).getListView();
        shadowOf(activity).clickMenuItem(R.id.class_tabs_sort);
        // On the students tab, choice 0 puts Zoe Adams first and choice 1 puts Alice Brown first.
        // On the grades tab, choice 1 lists Ben's 50% before Alice's 67%, and choice 2 puts Alice
        // first.
        choose(activity, "SortDialogFragmentTag", 0);
        assertTrue(rows(students), rows(students).startsWith("Zoe Adams;"));
        shadowOf(activity).clickMenuItem(R.id.class_tabs_sort);
        choose(activity, "SortDialogFragmentTag", 1);
        assertTrue(rows(students), rows(students).startsWith("Alice Brown;"));
        ListView grades = tab(activity, 2).getListView();
        shadowOf(activity).clickMenuItem(R.id.class_tabs_sort);
        choose(activity, "SortDialogFragmentTag", 1);
        assertTrue(rows(grades), rows(grades).matches("Fractions quiz;Clark Ben;.*;50%;\\|Fractions quiz;Brown Alice;.*;67%;\\|"));
        shadowOf(activity).clickMenuItem(R.id.class_tabs_sort);
        choose(activity, "SortDialogFragmentTag", 2);
        assertTrue(rows(grades), rows(grades).startsWith("Fractions quiz;Brown Alice;"));
    }

    @Test
    public void editClassRenamesSetsOptionsAndSharesTheHomePage() {
        ClassTabbedActivity classes = openClass();
        shadowOf(classes).clickMenuItem(R.id.class_tabs_edit_class);
        Intent intent = shadowOf(classes).getNextStartedActivity();
        EditClassActivity activity = Robolectric.buildActivity(EditClassActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.edit_class_name_input);
        assertEquals("Math 7A", name.getText().toString());
        // Both boxes start ticked from the stored class row.
        assertTrue(activity.passwordsCheckBox.isChecked() && activity.reviewGradesCheckBox.isChecked());
        String url = "https://www.examsite.example/tq/classpage?0017a9c411";
        assertEquals(url, ((TextView) activity.findViewById(R.id.edit_class_home_page_url)).getText().toString());
        activity.findViewById(R.id.edit_class_copy_button).performClick();
        assertEquals(url, "https://" + clip());
        activity.findViewById(R.id.edit_class_share_button).performClick();
        assertEquals(url, chosen(activity).getStringExtra(Intent.EXTRA_TEXT));
        // A blank name is refused: the field shows an error and the screen stays open.
        name.setText(" ");
        activity.findViewById(R.id.edit_student_save_button).performClick();
        assertNotNull(name.getError());
        assertFalse(activity.isFinishing());
        name.setText("Math 7B");
        activity.reviewGradesCheckBox.setChecked(false);
        // Saving through the menu sends the new name and the unticked box. The activity finishes
        // with RESULT_OK only after the server has answered.
        shadowOf(activity).clickMenuItem(R.id.save_menu_item);
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Result now = classReply();
        assertEquals("Math 7B", value(now, "tps", "cln", 0));
        // The unticked review box is stored in the class row as gac "0".
        assertEquals("0", value(now, "tps", "gac", 0));
    }

    @Test
    public void addAndEditStudents() {
        ClassTabbedActivity classes = openClass();
        // The add button opens the student editor with sid 0 rather than an existing student's id.
        classes.fab.performClick();
        Intent intent = shadowOf(classes).getNextStartedActivity();
        assertEquals(0, intent.getIntExtra("sid", -1));
        EditStudentActivity add = Robolectric.buildActivity(EditStudentActivity.class, intent).setup().get();
        // The class uses passwords.
        assertEquals(View.VISIBLE, add.findViewById(R.id.edit_student_password_layout).getVisibility());
        // Saving with empty names flags the first name and keeps the screen open.
        add.findViewById(R.id.edit_student_save_button).performClick();
        assertNotNull(add.firstNameInput.getError());
        add.firstNameInput.setText("Zoe");
        add.lastNameInput.setText("Adams");
        add.passwordInput.setText("pear");
        add.emailInput.setText("zoe@school.example");
        add.findViewById(R.id.edit_student_save_button).performClick();
        waitFor(add::isFinishing);
        Result now = classReply();
        // The new student is the third tpt row (index 2), after Alice and Ben.
        assertEquals("Zoe", value(now, "tpt", "fnm", 2));
        assertEquals("pear", value(now, "tpt", "psw", 2));
        // A student's grades, and from there the student's editor with the stored values.
        ListView students = tab(classes, 1).getListView();
        // A null view at position 0 is enough to open the first student's grade list, whose title
        // is her name.
        students.performItemClick(null, 0, 0);
        intent = shadowOf(classes).getNextStartedActivity();
        GradeListActivity grades = Robolectric.buildActivity(GradeListActivity.class, intent).setup().get();
        assertEquals("Alice Brown", grades.getSupportActionBar().getTitle());
        shadowOf(grades).clickMenuItem(R.id.edit_menu_item);
        EditStudentActivity edit = Robolectric.buildActivity(EditStudentActivity.class, shadowOf(grades).getNextStartedActivity()).setup().get();
        // The stored values stay unshown: ProblemItem(HashMap) reads them under blank keys.
        edit.firstNameInput.setText("Alice");
        edit.lastNameInput.setText("Brown");
        edit.emailInput.setText("alice.brown@school.example");
        shadowOf(edit).clickMenuItem(R.id.save_menu_item);
        waitFor(edit::isFinishing);
        assertEquals("alice.brown@school.example", value(classReply(), "tpt", "eml", 0));
        // High privacy accounts hide the last name and email.
        QuizDatabase.getInstance().database.execSQL("UPDATE tis SET pvm = 1");
        // A fresh editor is built from the grade-list intent kept from the student tap.
        edit = Robolectric.buildActivity(EditStudentActivity.class, intent).setup().get();
        assertEquals(View.GONE, edit.findViewById(R.id.edit_student_last_name_layout).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.edit_student_email_layout).getVisibility());
    }

    /** The grade list of the class's exam, as the exam screen opens it (its class extras, eid, title). */
    static GradeListActivity examGrades(boolean discards) {
        Intent intent = classIntent();
        // Stores every table the grade list reads in one go, then redirects the class intent to
        // the exam's grade list. IsDiscards selects the list of discarded attempts.
        store(classReply(), "tpt tas tre trd tra");
        intent.setClass(TQApplication.appContext, GradeListActivity.ExamIndividual.class);
        intent.putExtra("eid", 2);
        intent.putExtra("ExamIndividualAction", 1);
        intent.putExtra("ActionBarTitleKey", "Fractions quiz");
        intent.putExtra("IsDiscards", discards);
        return Robolectric.buildActivity(GradeListActivity.ExamIndividual.class, intent).setup().get();
    }

    @Test
    public void gradeListSortsSelectsExportsScalesAndDeletes() {
        // Ben's 50% is submitted after Alice's stored grade, so it is the newest and comes first.
        submitGrade(2, 50);
        GradeListActivity activity = examGrades(false);
        assertTrue(rows(activity.listView).startsWith("Fractions quiz;Clark Ben;"));
        // Newest first; the dialog keeps that direction: grade and last name, highest first.
        shadowOf(activity).clickMenuItem(R.id.grade_list_sort);
        choose(activity, "SortGradeListDialogFragmentTag", 1);
        assertTrue(rows(activity.listView).startsWith("Fractions quiz;Brown Alice;"));
        shadowOf(activity).clickMenuItem(R.id.grade_list_sort);
        choose(activity, "SortGradeListDialogFragmentTag", 2);
        assertTrue(rows(activity.listView).startsWith("Fractions quiz;Clark Ben;"));
        shadowOf(activity).clickMenuItem(R.id.grade_list_export);
        String csv = chosen(activity).getStringExtra(Intent.EXTRA_TEXT);
        // Ben's row has no email and no letter, so his line starts with a comma and ends right
        // after 50%.
        assertTrue(csv, csv.matches(",Ben,Clark,Fractions quiz,\".*\",50%,\nalice@school.example,Alice,Brown,Fractions quiz,\".*\",67%,D\n"));
        shadowOf(activity).clickMenuItem(R.id.select_all_menu_item);
        // Select all takes both grades, which the scaler and the delete below act on.
        assertEquals(2, activity.selectedIds.size());
        shadowOf(activity).clickMenuItem(R.id.grade_list_scaler);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        GradeListActivity scaler = Robolectric.buildActivity(GradeListActivity.GradeScaler.class, intent).setup().get();
        ((Slider) scaler.findViewById(R.id.slider)).setValue(1.2f);
        // At 1.2 each grade is scaled and rounded: 50% becomes 60%, and 67% becomes 80% (67 × 1.2
        // = 80.4). The title shows the factor to two decimals.
        assertEquals("Fractions quiz;Clark Ben;50% ➞ 60%;60%;|Fractions quiz;Brown Alice;67% ➞ 80%;80%;|", rows(scaler.listView));
        assertEquals("Scale 1.20", scaler.getSupportActionBar().getTitle());
        shadowOf(scaler).clickMenuItem(R.id.menu_item_scale_save);
        waitFor(scaler::isFinishing);
        Result now = classReply();
        // The saved rows: Alice's pgr 8000 (her 80 times 100) and grd 80, and Ben's grd 60.
        assertEquals("8000 80 60", value(now, "tre", "pgr", 0) + " " + value(now, "tre", "grd", 0) + " " + value(now, "tre", "grd", 1));
        // Delete sends its request, but RequestPayload.createFromList leaves table and ids blank.
        shadowOf(activity).clickMenuItem(R.id.grade_list_delete);
        confirm(activity, "GradeListConfirmRemoveGradesDialogFragmentTag");
        // Delete ends by setting RESULT_OK on the grade list.
        waitFor(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);
    }

    @Test
    public void discardedGradesAreAcceptedFromTheGradeAndFromTheList() {
        // Alice (sid 1) submits twice, and the discards list then shows one row for her, the 90%.
        submitGrade(1, 80);
        submitGrade(1, 90);
        GradeListActivity list = examGrades(true);
        assertTrue(rows(list.listView), rows(list.listView).matches("Fractions quiz;Brown Alice;.*;90%;\\|"));
        list.listView.performItemClick(null, 0, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        GradeIndividualActivity grade = Robolectric.buildActivity(GradeIndividualActivity.Teacher.class, intent).setup().get();
        // Accepting from the grade screen asks for confirmation, then closes once the server holds
        // 90 as Alice's grade.
        shadowOf(grade).clickMenuItem(R.id.menu_item_accept);
        confirm(grade, "ConfirmAcceptDiscardDialogFragmentTag");
        waitFor(grade::isFinishing);
        assertEquals("90", value(classReply(), "tre", "grd", 0));
        // A third submission is then accepted from the list's own menu through its plural
        // confirmation, making 95 her grade.
        submitGrade(1, 95);
        list = examGrades(true);
        shadowOf(list).clickMenuItem(R.id.menu_item_accept);
        confirm(list, "ConfirmAcceptDiscardsDialogFragmentTag");
        waitFor(list::isFinishing);
        assertEquals("95", value(classReply(), "tre", "grd", 0));
    }

    @Test
    public void gradeOpensWithEveryAttemptAndIsSharedAndDeleted() {
        // Alice gets an 80% on top of her stored 67%, so the grade screen lists both attempts.
        submitGrade(1, 80);
        ClassTabbedActivity classes = openClass();
        tab(classes, 2).getListView().performItemClick(null, 0, 0);
        Intent intent = shadowOf(classes).getNextStartedActivity();
        GradeIndividualActivity activity = Robolectric.buildActivity(GradeIndividualActivity.Teacher.class, intent).setup().get();
        StringBuilder shown = new StringBuilder();
        texts(activity.findViewById(R.id.gradeIndividualLayout), shown);
        // The newest attempt, 80%, comes first. The stored one follows with its date, points 2/3
        // and the text of its questions down to the third.
        assertTrue(shown.toString(), shown.toString().matches("Alice Brown;Fractions quiz;.*;Grade;80%;.*Alice Brown;Fractions quiz;Jan 1, 2025;Grade;67%;Points;2/3;.*;3. 2/3 is larger;"));
        shadowOf(activity).clickMenuItem(R.id.menu_item_share);
        Intent shared = chosen(activity);
        // The shared text starts with the student and the exam, each on its own line.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("Alice Brown\nFractions quiz\n"));
        // The subject is the shared grade's, not the last attempt's.
        assertEquals("Fractions quiz - Grade 80%", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        // Delete sends its request (blank table and ids, see above) and closes with the reply.
        shadowOf(activity).clickMenuItem(R.id.menu_item_delete);
        confirm(activity, "ConfirmRemoveGradeDialogFragmentTag");
        waitFor(activity::isFinishing);
    }

    @Test
    public void studentsExportAsCsvAndTheClassIsRemovedFromTheDevice() throws Exception {
        ClassTabbedActivity activity = openClass();
        shadowOf(activity).clickMenuItem(R.id.class_tabs_export);
        // From the students tab, export shares a text/csv file. The cached file quotes the last
        // and first names and leaves the third field empty.
        assertEquals("text/csv", chosen(activity).getType());
        assertEquals("\"Brown\",\"Alice\",\"\"\n\"Clark\",\"Ben\",\"\"\n",
                new String(Files.readAllBytes(new File(activity.getCacheDir(), "shared/Students.csv").toPath())));
        shadowOf(activity).clickMenuItem(R.id.class_tabs_remove);
        // Removing the class finishes the screen at once, returns the tps table name under "ktn",
        // and leaves the local tps and tas tables empty.
        confirm(activity, "RemoveClassDialogFragmentTag");
        assertTrue(activity.isFinishing());
        assertEquals("[tps]", shadowOf(activity).getResultIntent().getStringArrayListExtra("ktn").toString());
        assertEquals(0, QuizDatabase.getInstance().queryInt("SELECT COUNT(*) FROM tps", QuizDatabase.EMPTY_ARGS)
                + QuizDatabase.getInstance().queryInt("SELECT COUNT(*) FROM tas", QuizDatabase.EMPTY_ARGS));
    }

    @Test
    public void exemptStudentsAndSave() {
        Intent intent = classIntent();
        // Stores the tpt, tas and tre rows, then redirects the class intent to exam 2's exemption
        // list.
        store(classReply(), "tpt tas tre");
        intent.setClass(TQApplication.appContext, ExemptionListActivity.class);
        intent.putExtra("eid", 2);
        intent.putExtra("ActionBarTitleKey", "Fractions quiz");
        ExemptionListActivity activity = Robolectric.buildActivity(ExemptionListActivity.class, intent).setup().get();
        assertEquals("Alice Brown;|Ben Clark;|", rows(activity.listView));
        // Ticking row 1 (Ben, sid 2) and saving writes one tex row with sid 2 and exm 1.
        activity.listView.performItemClick(null, 1, 1);
        shadowOf(activity).clickMenuItem(R.id.save_menu_item);
        waitFor(activity::isFinishing);
        Result now = classReply();
        assertEquals("2 1", value(now, "tex", "sid", 0) + " " + value(now, "tex", "exm", 0));
        // Stored, Ben shows exempt; select all then exempts Alice too and unticking Ben frees him.
        store(now, "tex");
        activity = Robolectric.buildActivity(ExemptionListActivity.class, intent).setup().get();
        shadowOf(activity).clickMenuItem(R.id.select_all_menu_item);
        activity.listView.performItemClick(null, 1, 1);
        // Alice is newly exempted and Ben, exempt since the stored row, is unexempted, so after
        // saving only sid 1 is exempt.
        assertEquals("[1] [2]", activity.exemptingIds + " " + activity.unexemptingIds);
        shadowOf(activity).clickMenuItem(R.id.save_menu_item);
        waitFor(activity::isFinishing);
        assertEquals("1", value(classReply(), "tex", "sid", 0));
    }
}
