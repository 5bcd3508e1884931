/*
 * Hosts one class's pages in a tabbed pager built on ExamListActivityBase, driven by intent extras
 * that createIntent writes and the getters read back under short keys such as "dbn", "cid", "tid"
 * and "aut". loadFragments fixes the tab indexes: 0 is assigned exams, 1 is students, 2 is grades
 * and 3 is the QR code page. onPrepareOptionsMenu and onOptionsItemSelected both branch on those
 * indexes to decide which menu items show and which sort columns apply. Menu actions start other
 * activities with request codes 1, 5 and 7. onActivityResult reloads the class name from the local
 * database when a returned "ktn" list contains "tps". tryRefresh and getUpdateTracker use the same
 * database number and class id to request grades and to pick an update recorder.
 */
package org.dorralia.tqmobclient;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import app.content.CallbackHandler;
import app.grades.ApiRequests;
import app.grades.AssignedExamListFragment;
import app.grades.ExamListActivityBase;
import app.grades.GradeListFragment;
import app.grades.GradeRemover;
import app.grades.ProgressCallback;
import app.grades.QrCodeFragment;
import app.grades.QuestionCountDialog;
import app.grades.RemovableListItem;
import app.grades.SortListener;
import app.grades.SortOptionsDialog;
import app.grades.StudentListFragment;
import app.grades.TabFilterCallback;
import app.grades.TestItem;
import app.grades.UpdateRecorder;
import app.db.QuizDatabase;
import app.net.IntJsonArray;
import app.net.TagList;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a class on tab pages: its assigned exams, its students, its grades and a fourth page.
 */
public class ClassTabbedActivity extends ExamListActivityBase {
    /**
     * Column labels are resolved once per instance; sortKeyFor compares dialog column text against
     * these exact strings, so the sort dialog must be given these fields.
     */
    public final String dateLabel = StringUtils.getStringOrDefault("", R.string.label_date);
    public final String gradeLabel = StringUtils.getStringOrDefault("", R.string.label_grade);
    public final String lastNameLabel = StringUtils.getStringOrDefault("", R.string.label_last_name);
    public final String firstNameLabel = StringUtils.getStringOrDefault("", R.string.label_first_name);
    public final String testNameLabel = StringUtils.getStringOrDefault("", R.string.label_test_name);
    public static final int DEFAULT_INDEX = 0;

    /**
     * Puts the item's sortOrder under "tid", the key that onOptionsItemSelected later reads as the
     * teacher id. The title is written both as "cln" and as the action bar title, so the bar
     * starts with the class name.
     */
    public static Intent createIntent(final Context context, final TestItem test) {
        final Intent intent = new Intent(context, ClassTabbedActivity.class);
        intent.putExtra("cln", test.title);
        intent.putExtra("cid", test.testId);
        intent.putExtra("tid", test.sortOrder);
        intent.putExtra("dbn", test.dbn);

        intent.putExtra("aut", test.title2);
        intent.putExtra("stp", test.subtitle2);
        intent.putExtra("tis_aut_key", test.detail2);
        intent.putExtra("ActionBarTitleKey", test.title);
        return intent;
    }

    @Override
    public final ArrayList loadFragments() {
        final ArrayList fragments = new ArrayList<>();
        fragments.add(new AssignedExamListFragment());
        fragments.add(new StudentListFragment());
        fragments.add(new GradeListFragment());
        fragments.add(new QrCodeFragment());
        return fragments;
    }

    @Override
    public final int getMenuResId() {
        return R.menu.class_tabbed_activity_menu;
    }

    @Override
    public final void onTabsReady() {
        // Menu visibility depends on pager.getCurrentItem(), so the menu is rebuilt once the pager
        // and its tabs exist.
        this.invalidateOptionsMenu();
    }

    @Override
    public final boolean tryRefresh(final ProgressCallback progressCallback) {
        // Missing extras default to -1. A database number of 0 or less, a class id below 0, or an
        // empty auth key returns false without any request. A class id of 0 passes here, although
        // getUpdateTracker requires it to be positive.
        final int databaseNumber = getIntArgument("dbn", -1);
        final int classId = getIntArgument("cid", -1);
        final String authKey = getStringArgument("aut");
        if (databaseNumber <= 0 || classId <= -1 || authKey.isEmpty()) {
            return false;
        }
        Integer.toString(classId);
        final ApiRequests request = ApiRequests.create(progressCallback);
        request.requestGrades(authKey, databaseNumber, classId);
        return true;
    }

    @Override
    public final UpdateRecorder getUpdateTracker() {
        // Returns null unless both ids are positive. For example, when "cid" is missing it
        // defaults to -1, and no recorder is chosen.
        final int databaseNumber = getIntArgument("dbn", -1);
        final int classId = getIntArgument("cid", -1);
        UpdateRecorder tracker = null;
        if (databaseNumber > 0 && classId > 0) {
            tracker = UpdateRecorder.getClassUpdater(databaseNumber, classId);
        }
        return tracker;
    }


    /**
     * A non-empty missedQuestions keeps only those indexes in exam, changing it in place. For
     * example, 5 questions and {1, 3} removes {0, 2, 4}. An empty set keeps every question.
     */
    public final void startExamAssign(final TagList exam,
                                      final Set<Integer> missedQuestions) {
        if (!missedQuestions.isEmpty()) {
            final int countQuestions = exam.getCount();
            final HashSet<Integer> excludedQuestions = new HashSet<>();
            for (int i = 0; i < countQuestions; i++) {
                if (!missedQuestions.contains(i)) {
                    excludedQuestions.add(i);
                }
            }
            exam.removeItems(excludedQuestions);
        }

        // ExamPreAssignActivity.createIntent takes a list, so the single, possibly trimmed exam is
        // wrapped. Request code 1 is the same code the new-exam menu action uses.
        final ArrayList<TagList> testQuestions = new ArrayList<>();
        testQuestions.add(exam);
        final Intent intent = ExamPreAssignActivity.createIntent(
                this, testQuestions, arguments);
        startActivityForResult(intent, 1);
    }

    /**
     * Maps a column label back to a stored sort key. A label matching none of the five falls back
     * to "gdt", the same key as the date column. If two labels are equal, the first match in this
     * order wins.
     */
    public final String sortKeyFor(final String columnName) {
        String sortKey = "gdt";
        if (columnName.equals(dateLabel)) {
            sortKey = "gdt";
        } else if (columnName.equals(gradeLabel)) {
            sortKey = "grd";
        } else if (columnName.equals(lastNameLabel)) {
            sortKey = "lnm";
        } else if (columnName.equals(firstNameLabel)) {
            sortKey = "fnm";
        } else if (columnName.equals(testNameLabel)) {
            sortKey = "tnm";
        }
        return sortKey;
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on RESULT_OK with data whose "ktn" list contains "tps". It re-reads this
        // class's "cln" from the tps table and stores it as both the class name and the action bar
        // title. It then passes the same data on as this activity's own result, so the caller also
        // learns of the change.
        if ((resultCode == RESULT_OK) && (data != null)) {
            if (data.hasExtra("ktn")) {
                if (data.getStringArrayListExtra("ktn") != null) {
                    if (data.getStringArrayListExtra("ktn").contains("tps")) {
                        final int classId = getIntArgument("cid", -1);
                        final String[] args = {Integer.toString(classId)};
                        final QuizDatabase db = QuizDatabase.getInstance();
                        final String sql = "SELECT cln FROM tps WHERE cid = ?";
                        String value = "";
                        // Locks the shared database instance so this query does not interleave
                        // with others using the same object.
                        synchronized (db) {
                            try (Cursor cursor = db.database.rawQuery(sql, args)) {
                                // If no row comes back or the column is not text, value stays as
                                // initialised and the title is set to that.
                                if (cursor.moveToFirst() && cursor.getType(0) == Cursor.FIELD_TYPE_STRING) {
                                    value = cursor.getString(0);
                                }
                            } catch (SQLException e) {
                                e.getMessage();
                            }
                        }
                        arguments.putString("cln", value);
                        arguments.putString("ActionBarTitleKey", value);
                        this.setActionBarTitle(this.getStringArgument("ActionBarTitleKey"), false);
                        this.setResult(RESULT_OK, data);
                    }
                }
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final int selectedTabIndex;
        final int itemId = item.getItemId();
        if (itemId == R.id.class_tabs_edit_class) {
            // The edit screen gets the class settings read by queryClassSettings, plus the teacher
            // id and auth key from this activity's extras. Its result comes back under request
            // code 5.
            final int databaseNumber = getIntArgument("dbn", -1);
            final int classId = getIntArgument("cid", -1);
            final int teacherId = getIntArgument("tid", -1);
            final String authKey = getStringArgument("aut");
            final Intent intent = new Intent(this, EditClassActivity.class);
            final Bundle settings = EditClassActivity.queryClassSettings(
                    databaseNumber, classId);
            intent.putExtras(settings);
            intent.putExtra("tid", teacherId);
            intent.putExtra("aut", authKey);
            startActivityForResult(intent, 5);
            return true;
        }
        final FragmentManager controller = getSupportFragmentManager();
        if (itemId == R.id.class_tabs_sort) {
            // Tabs 1 and 3 get only the last and first name columns with listener mode 1. Tab 2
            // gets all five columns with mode 0. On tab 0 the item is consumed and no dialog
            // opens.
            selectedTabIndex = pager.getCurrentItem();
            final String tagId = "SortDialogFragmentTag";

            String[] columns = new String[]{
                    dateLabel, gradeLabel, lastNameLabel, firstNameLabel, testNameLabel};
            if ((selectedTabIndex == 1) || (selectedTabIndex == 3)) {
                columns = new String[]{lastNameLabel, firstNameLabel};
                final SortOptionsDialog dialog = new SortOptionsDialog(
                        columns, new SortListener(this, 1));
                dialog.show(controller, tagId);
                return true;
            } else if (selectedTabIndex == 2) {
                final SortOptionsDialog dialog = new SortOptionsDialog(
                        columns, new SortListener(this, 0));
                dialog.show(controller, tagId);
                return true;
            } else {
                return true;
            }
        }
        if (itemId == R.id.class_tabs_remove) {
            // The confirmation dialog shows the current action bar title. The CallbackHandler with
            // code 1 set on removable is what acts on the confirmation.
            final RemovableListItem rli = new RemovableListItem();
            rli.value = getStringArgument("ActionBarTitleKey");
            rli.iconResId = R.drawable.ic_visibility_off_black_48dp;
            rli.show(controller, "RemoveClassDialogFragmentTag");
            rli.removable = new CallbackHandler(1, this);
            return true;
        }

        if (itemId == R.id.class_tabs_new_exam) {
            // The new-exam screen receives every current extra, so it knows the class, database
            // and auth key. It reports back under request code 1.
            final Intent intent = new Intent(this, AssignExamTabbedActivity.class);
            intent.putExtras(arguments);
            startActivityForResult(intent, 1);
            return true;
        }
        if (itemId == R.id.class_tabs_new_student) {
            final Intent intent = new Intent(this, EditStudentActivity.class);
            intent.putExtras(arguments);
            // Student id 0 is passed alongside the class extras; the result returns under request
            // code 7.
            intent.putExtra("sid", 0);
            startActivityForResult(intent, 7);
            return true;
        }
        if (itemId == R.id.class_tabs_duplicate) {
            // Duplicating a single exam looks at its stored results. Any other selection count
            // goes straight to launchPreAssign with the current extras.
            final List<Integer> selectedItemIds = getCurrentItems();
            if (selectedItemIds.size() == 1) {
                final int questionCount;
                // missedQuestionCount only sizes the one-element argument array for the query.
                final int missedQuestionCount = 1, examId = selectedItemIds.get(0);
                final QuizDatabase quizDatabase = QuizDatabase.getInstance();
                final TagList exam = quizDatabase.loadRecord(examId);
                questionCount = exam.getCount();

                // Stays empty unless every stored result could be read
                HashSet<Integer> missedQuestions = new HashSet<>();
                final HashSet<Integer> collectedQuestions = new HashSet<>();
                final String[] args = new String[missedQuestionCount];
                args[0] = Integer.toString(examId);
                // Fetches the "icr" text of every stored result row for this exam id.
                final ArrayList<String> answerResults = quizDatabase.queryStrings("SELECT icr FROM tre WHERE eid = ?", args);
                boolean allRead = true;
                // The label lets a bad entry deep in the inner loop end the scan over all rows at
                // once.
                scan:
                for (final String answerResult : answerResults) {
                    // Each row must be non-empty text wrapped in square brackets. The first row
                    // that is not ends the scan with allRead false, so nothing collected is used.
                    if (StringUtils.isNotEmpty(answerResult) && answerResult.startsWith("[") && answerResult.endsWith("]")) {
                        JSONArray questionResults = null;
                        if (answerResult != null) {
                            try {
                                // If parsing throws, questionResults stays null and is replaced by
                                // an empty array. That row then adds nothing but does not fail the
                                // scan.
                                questionResults = new IntJsonArray(answerResult);
                            } catch (JSONException e) {
                                e.getLocalizedMessage();
                            }
                        }
                        if (questionResults == null) {
                            questionResults = new IntJsonArray();
                        }
                        for (int i = 0; i < questionResults.length(); i++) {
                            final JSONObject questionResultInfo = questionResults.optJSONObject(i);
                            // An entry that is not an object, or whose "qnm" is missing or
                            // negative, aborts the scan. This discards every number gathered so
                            // far.
                            if (questionResultInfo == null) {
                                allRead = false;
                                break scan;
                            }
                            final int questionNumber = questionResultInfo.optInt("qnm", -1);
                            if (questionNumber < 0) {
                                allRead = false;
                                break scan;
                            }
                            // Question numbers at or beyond the exam's count are dropped. For
                            // example, with 5 questions, entries with qnm 1, 3 and 7 collect {1,
                            // 3}.
                            if (questionNumber < questionCount) {
                                collectedQuestions.add(questionNumber);
                            }
                        }
                    } else {
                        allRead = false;
                        break;
                    }
                }
                if (allRead) {
                    missedQuestions = collectedQuestions;
                }
                // The count dialog opens only when some, but not all, question numbers were
                // collected. For example, {1, 3} of 5 shows 2 and 5, and TabFilterCallback keeps
                // the set and exam for the user's choice. With none collected, or all 5 covered,
                // the whole exam is assigned through an empty set.
                if ((!missedQuestions.isEmpty()) && (exam.getCount() != 0)) {
                    if (missedQuestions.size() < exam.getCount()) {
                        final QuestionCountDialog dialog = new QuestionCountDialog(
                                missedQuestions.size(), exam.getCount(),
                                new TabFilterCallback(this, missedQuestions, examId, exam)
                        );
                        dialog.show(controller, "DuplicateMissedDialogFragmentTag");
                        return true;
                    }
                }
                startExamAssign(exam, new HashSet<>());
                return true;
            } else {
                launchPreAssign(arguments);
                return true;
            }
        }
        if (itemId == R.id.class_tabs_merge) {
            // Merging hands the current extras to launchPreAssign; the menu shows this item only
            // when two or more exams are checked.
            launchPreAssign(arguments);
            return true;
        }
        if (itemId == R.id.class_tabs_delete_exams) {
            final int databaseNumber = getIntArgument("dbn", -1);
            final int classId = getIntArgument("cid", -1);
            final int teacherId = getIntArgument("tid", -1);
            final String authKey = getStringArgument("aut");
            final ArrayList<Integer> selectedExamIds = getCurrentItems();
            // Needs positive database, class and teacher ids, auth text and at least one checked
            // exam. Otherwise the item is consumed silently. The remover is built first and handed
            // to confirmDeleteExams, which decides whether it runs.
            if ((databaseNumber > 0) && (classId > 0) && (teacherId > 0) && StringUtils.hasText(authKey) && (!selectedExamIds.isEmpty())) {
                final GradeRemover remover = new GradeRemover(this,
                        selectedExamIds, classId, teacherId, databaseNumber, authKey);
                confirmDeleteExams(selectedExamIds, remover);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        final boolean isExamListTab;
        final boolean isStudentListTab, isGradeListTab;
        final boolean isQrCodeTab;
        // Any index outside 0 to 3 leaves every tab flag false, which hides the tab-specific items
        // below.
        final int selectedTabIndex = pager.getCurrentItem();
        switch (selectedTabIndex) {
            case 0 -> {
                isExamListTab = true;
                isStudentListTab = false;
                isGradeListTab = false;
                isQrCodeTab = false;
            }
            case 1 -> {
                isExamListTab = false;
                isStudentListTab = true;
                isGradeListTab = false;
                isQrCodeTab = false;
            }
            case 2 -> {
                isExamListTab = false;
                isStudentListTab = false;
                isGradeListTab = true;
                isQrCodeTab = false;
            }
            case 3 -> {
                isExamListTab = false;
                isStudentListTab = false;
                isGradeListTab = false;
                isQrCodeTab = true;
            }
            default -> {
                isExamListTab = false;
                isStudentListTab = false;
                isGradeListTab = false;
                isQrCodeTab = false;
            }
        }
        final List<Integer> selectedExamIds;
        final int countChecked;
        // Selections are counted only on the exam tab. Every other tab treats the count as 0, so
        // selection-dependent items follow that.
        if (isExamListTab) {
            selectedExamIds = getCurrentItems();
            countChecked = selectedExamIds.size();
        } else {
            selectedExamIds = null;
            countChecked = 0;
        }
        final boolean canMerge;
        // Merging needs at least two checked exams on the exam tab.
        if (countChecked > 1) {
            if (isExamListTab) {
                canMerge = true;
            } else {
                canMerge = false;
            }
        } else {
            canMerge = false;
        }
        final int COUNT_MENU_ITEM = menu.size();
        for (int i = 0; i < COUNT_MENU_ITEM; i++) {
            final MenuItem menuItem = menu.getItem(i);
            final boolean visible;
            final int itemId = menuItem.getItemId();
            if (itemId == R.id.class_tabs_edit_class) {
                visible = (isExamListTab || isStudentListTab) && (countChecked == 0);
            } else if (itemId == R.id.class_tabs_new_exam) {
                visible = isExamListTab && (countChecked == 0);
            } else if (itemId == R.id.class_tabs_new_student) {
                // The new-student item follows the tab alone and ignores any selection.
                menuItem.setVisible(isStudentListTab);
                continue;
            } else if (itemId == R.id.class_tabs_duplicate) {
                visible = isExamListTab && (countChecked == 1);
            } else if (itemId == R.id.class_tabs_merge) {
                menuItem.setVisible(canMerge);
                if (canMerge) {
                    // The label gets the checked count appended, so 3 checked exams give the merge
                    // label followed by "(3)".
                    final String label = StringUtils.getStringOrDefault("", R.string.label_merge);
                    final StringBuilder builder = new StringBuilder();
                    builder.append("(").append(countChecked).append(")");
                    menuItem.setTitle(StringUtils.appendText(label, builder.toString()));
                }
                continue;
            } else if (itemId == R.id.class_tabs_sort) {
                visible = isStudentListTab || isGradeListTab || isQrCodeTab;
            } else if (itemId == R.id.class_tabs_export) {
                // Export is offered on the student and grade tabs only
                visible = isGradeListTab || isStudentListTab;
            } else if (itemId == R.id.class_tabs_remove) {
                // Shown on any tab while nothing is checked, which off the exam tab is always the
                // case.
                visible = countChecked == 0;
            } else if (itemId == R.id.class_tabs_delete_exams) {
                // Since countChecked is 0 off the exam tab, deleting exams can appear only there
                // with a selection.
                visible = countChecked > 0;
            } else {
                // Items not handled here keep whatever visibility they already had.
                continue;
            }
            menuItem.setVisible(visible);
        }
        return true;
    }
}
