/*
 * Shows one exam for editing and saves it to the server. onCreate builds the exam TagList from a
 * JSON extra or from the database, and shares that same object with ExamRecyclerViewAdapter, which
 * lists its settings and questions. Taps open number pickers, option dialogs, the question editor,
 * a date picker, or the grade and exemption lists; their answers go back into exam, either
 * directly or in onActivityResult, and the matching adapter row is refreshed. Saving sends the
 * exam as a tas row through ApiRequests and marks the screen busy; showResult clears busy and
 * closes the screen with a result.
 */
package org.dorralia.tqmobclient;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.content.CallbackHandler;
import app.db.BitFlags;
import app.db.QuizDatabase;
import app.db.Tables;
import app.dialog.IndexedButtonTouchListener;
import app.dialog.QuestionAction;
import app.grades.ApiRequests;
import app.grades.BaseQuizActivity;
import app.grades.ChoiceClickListener;
import app.grades.ChoiceDialogListener;
import app.grades.DialogButtonListener;
import app.grades.DialogChoiceListener;
import app.grades.DialogClickHandler;
import app.grades.ExamDialogClickListener;
import app.grades.ExamLaunchParams;
import app.grades.ExamNameChangeListener;
import app.grades.ExamResultCallback;
import app.grades.LabeledListAdapter;
import app.grades.MinScoreDialogListener;
import app.grades.QuestionNumberUpdate;
import app.grades.RemovableListItem;
import app.grades.Result;
import app.grades.SettingField;
import app.grades.ShareType;
import app.net.JsonBase;
import app.net.RequestPayload;
import app.net.TagList;
import app.net.RequestCallback;
import app.quiz.QuizQuestion;
import app.util.AppUtil;
import app.util.AppUtils;
import app.util.StringUtils;

import org.dorralia.tqmobclient.view.IndexedImageButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * One exam: its questions and options, shown through an {@link ExamRecyclerViewAdapter}. The
 * "ExamIndividualAction" extra tells where it was opened from: 1 an exam assigned to a class, 2 a
 * catalog exam to assign, 3 a design to assign to a class, 4 a design, 5 a new design, 6 a public
 * exam ({@link PublicExamIndividualActivity}).
 */
public class ExamIndividualActivity extends BaseQuizActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, IndexedButtonTouchListener, RequestCallback {

    /**
     * Used when the intent has no "ExamIndividualAction" extra; the save item can then show, but
     * the assign and delete items stay hidden.
     */
    public static final int DEFAULT_MODE = 0;
    /**
     * The item checked first in the share dialog.
     */
    public static final int DEFAULT_INDEX = 0;
    // Request code of the question editor.
    public static final int REQUEST_CODE = 1;

    /**
     * sendExam copies these from exam into the request when they are present; "tdf" is then
     * overwritten with the question list.
     */
    public static final String[] TEXT_COLUMNS = {"tnm", "tdf", "pek"};
    /**
     * Sent as numbers only when their text in exam is not empty, so an unset key is left out of
     * the request rather than sent as 0.
     */
    public static final String[] NUMBER_COLUMNS = {"ttp", "nmq", "cdt", "exp", "tlt", "lbs", "top", "art", "nky", "mjl", "lvl"};

    /**
     * The "ExamIndividualAction" value; the class comment lists its meanings.
     */
    public int action;
    /**
     * The exam being edited. The adapter holds the same object, so a put here appears once the
     * adapter is notified.
     */
    public TagList exam;
    public ExamRecyclerViewAdapter adapter;
    public RecyclerView questionList;
    // tid and aut of the teacher account or class the exam is saved under, and its dbn.
    public int tid;
    public String aut;
    public int dbn;
    /**
     * True until onCreate has built the list; until then the menu items stay disabled.
     */
    public boolean loading = true;
    /**
     * True from a started request until showResult. While it is set, taps and button touches are
     * ignored and the menu items are disabled.
     */
    public boolean busy = false;

    /**
     * The extra keys match those read back in onCreate and buildTestConfig; mode becomes action.
     */
    public static Intent createIntent(Context context, int mode, int dbn, int eid, int tid, int cid, String aut) {
        Intent intent = new Intent(context, ExamIndividualActivity.class);
        intent.putExtra("ExamIndividualAction", mode);
        intent.putExtra("dbn", dbn);
        intent.putExtra("eid", eid);
        intent.putExtra("tid", tid);
        intent.putExtra("cid", cid);
        intent.putExtra("aut", aut);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_individual);
        action = getIntArgument("ExamIndividualAction", DEFAULT_MODE);
        tid = getIntArgument("tid", 0);
        aut = getStringArgument("aut");
        dbn = getIntArgument("dbn", 0);

        // The exam must exist before the adapter is created, because the adapter reads it.
        exam = buildTestConfig();
        // A catalog exam or a design opened from a class is assigned to that class.
        if (action == 2 || action == 3) {
            // Put before createAdapter, which treats an exam without a cid as a template.
            exam.putInt("cid", getIntArgument("cid", 0));
        }

        questionList = findViewById(R.id.exam_individual_list);
        questionList.setLayoutManager(new LinearLayoutManager(this));
        adapter = createAdapter();
        questionList.setAdapter(adapter);
        // From here on, menu items prepared by onPrepareOptionsMenu are enabled.
        loading = false;
        refreshPage();
    }

    public ExamRecyclerViewAdapter createAdapter() {
        // A cid of 0, or none, marks a template such as a design; the flag is passed for two of
        // the adapter's parameters.
        boolean isTemplate = exam.optInt("cid", 0) <= 0;
        return new ExamRecyclerViewAdapter(exam, exam.optInt("cid", 0), aut, isTemplate, isTemplate, this, this, this);
    }

    /**
     * The exam handed over as JSON, or else the stored one; an exam assigned to a class also gets
     * its grade, discard and exemption counts.
     */
    public TagList buildTestConfig() {
        TagList config = null;
        String json = getStringArgument("ExamBundledInitialJson");
        // The JSON extra takes precedence. When it is blank or fails to parse, config stays null
        // and the stored record for eid is loaded instead.
        if (StringUtils.hasText(json)) {
            try {
                config = new TagList(json);
            } catch (org.json.JSONException e) {
                e.getMessage();
            }
        }
        int eid = getIntArgument("eid", 0);
        if (config == null) {
            config = QuizDatabase.getInstance().loadRecord(eid);
        }
        // Counts are loaded only for an exam that has both an eid and a class.
        if (eid > 0 && config.optInt("cid", 0) > 0) {
            loadCounts(config, eid);
        }
        return config;
    }

    public final void loadCounts(TagList config, int eid) {
        QuizDatabase db = QuizDatabase.getInstance();
        // eid is bound as a query argument in all four queries.
        String[] args = {Integer.toString(eid)};
        String grades = Tables.grades().tableName;
        config.putInt("GradeCountColumn", db.queryInt("SELECT COUNT(*) FROM " + grades + " WHERE eid = ?", args));
        // AVG is cast to an integer, which truncates: grades 70 and 85 average 77.5 and are stored
        // as 77.
        config.putInt("GradeAverageColumn", db.queryInt("SELECT CAST(AVG(grd) AS INTEGER) FROM " + grades + " WHERE eid = ?", args));
        config.putInt("DiscardCountColumn", db.queryInt("SELECT COUNT(*) FROM " + Tables.discardTable().tableName + " WHERE eid = ?", args));
        config.putInt("ExemptionCountColumn", db.queryInt("SELECT COUNT(*) FROM " + Tables.exemptionTable().tableName + " WHERE eid = ?", args));
    }

    /**
     * Extras of the result intent: "ccd" true tells the teacher screen that a new exam was made.
     */
    public Bundle buildArguments() {
        Bundle b = new Bundle();
        b.putString("ccd", exam.optInt("eid", 0) > 0 ? "" : "true");
        return b;
    }

    public int getMenuResId() {
        return R.menu.exam_individual_menu;
    }

    // Only public exams have a practice page.
    public String getPracticePath(ShareType shareType) {
        return "";
    }

    /**
     * Returning false makes the share item and share() rely on "ccd" alone.
     */
    public boolean hasPracticeKey() {
        return false;
    }

    public final void refreshPage() {
        // The title is taken from "tnm", and every adapter row is bound again.
        setActionBarTitle(exam.optString("tnm", ""), false);
        adapter.notifyDataSetChanged();
    }

    /**
     * The teacher account or class to save under (tid, aut) has been chosen: save there.
     */
    public final void saveToChosenSection() {
        save();
    }

    /**
     * True, after a toast, when there is no network for the server.
     */
    public final boolean isOffline() {
        return checkNetworkConnection();
    }

    /**
     * The sections found for tid, which sendExam passes to requestGroups.
     */
    public final ArrayList findSections(int tid) {
        return findQuizById(tid);
    }

    public final void setBusy(boolean busy) {
        // invalidateOptionsMenu makes onPrepareOptionsMenu run again, and it enables items only
        // when the screen is not busy.
        this.busy = busy;
        if (busy) {
            showProgress(false);
        } else {
            dismissProgress();
        }
        invalidateOptionsMenu();
    }

    public final void save() {
        int eid = exam.optInt("eid", 0);
        int cid = exam.optInt("cid", 0);
        // Examples: action 1 with eid 12 and cid 7 gives "ktu" and the saved message. Action 2 or
        // 3 always inserts with "kti" and, with cid 7 from the extra, shows the assigned message.
        // A new design with eid 0 and cid 0 gives "kti" and the saved message.
        sendExam(eid > 0 && action != 2 && action != 3 ? "ktu" : "kti", cid,
                StringUtils.getString("", cid > 0 && action != 1 ? R.string.message_exam_assigned : R.string.message_exam_saved));
    }

    /**
     * Inserts (kti) or updates (ktu) the exam's tas row; a class exam goes with that class's
     * update, a design with its teacher account's.
     */
    public final void sendExam(String op, int cid, String message) {
        // Nothing is sent, and busy is not set, while a request is running or when the device is
        // offline.
        if (busy || isOffline()) {
            return;
        }
        int eid = exam.optInt("eid", 0);
        JsonBase columns = new JsonBase();
        for (String key : TEXT_COLUMNS) {
            if (exam.has(key)) {
                columns.putString(key, exam.optString(key, ""));
            }
        }
        // The question list is kept under the TagList's raw key.
        String questions = exam.getRawValue();
        // An empty raw value keeps whatever "tdf" already held.
        columns.putString("tdf", questions.isEmpty() ? exam.optString("tdf", "") : questions);
        for (String key : NUMBER_COLUMNS) {
            // optString gives text for any kind of value, so a 0 stored in exam is still sent.
            if (StringUtils.hasText(exam.optString(key, ""))) {
                columns.putLong(key, exam.optLong(key, 0L));
            }
        }
        JsonBase keys = new JsonBase();
        // An update names its row by eid in the keys. An insert carries eid and cid as ordinary
        // columns, so an assigned catalog exam or design keeps its eid in the new row.
        if (op.equals("ktu")) {
            keys.putInt("eid", eid);
        } else {
            if (eid > 0) {
                columns.putInt("eid", eid);
            }
            if (cid > 0) {
                columns.putInt("cid", cid);
            }
        }
        ApiRequests requests = new ApiRequests(new ExamResultCallback(this, message), new RequestPayload("tas", op, columns, keys));
        // A class exam goes through requestGrades for aut, dbn and cid; any other exam goes
        // through requestGroups over the sections of tid.
        if (cid > 0) {
            requests.requestGrades(aut, dbn, cid);
        } else if (!requests.requestGroups(findSections(tid), ApiRequests.examKind)) {
            // A false result from requestGroups means no request started, so setBusy is skipped
            // and the screen stays usable.
            AppUtils.showErrorToast(this);
            return;
        }
        // Set only after a request has actually started.
        setBusy(true);
    }

    /**
     * The server's answer to a save, assignment or deletion: on success the screen closes with the
     * changed tables.
     */
    public final void showResult(Result result, String message) {
        // Cleared first, so that an error also re-enables the menu and taps.
        setBusy(false);
        // When handleResultError reports an error, the screen stays open.
        if (handleResultError(result)) {
            return;
        }
        Intent data = result.buildResultIntent();
        // Adds the "ccd" flag from buildArguments next to the result's own extras.
        data.putExtras(buildArguments());
        if (StringUtils.hasText(message)) {
            data.putExtra("TOAST_GENERAL_MESSAGE", message);
        }
        mergeAndSetResult(data, RESULT_OK);
        finish();
    }

    @Override
    public final void onResult(Result result) {
        // The RequestCallback path passes no message, so no toast extra is set.
        showResult(result, "");
    }

    @Override
    public final void onProgress(Float value) {
    }

    public final void share(ShareType shareType) {
        // A practice share takes getPracticePath, which is "" here, so it shares nothing; every
        // other type shares "ccd". Empty text does nothing.
        String text = shareType == ShareType.SHARE_PRACTICE ? getPracticePath(shareType) : exam.optString("ccd", "");
        if (StringUtils.hasText(text)) {
            AppUtil.shareText(this, exam.optString("tnm", ""), text);
        }
    }

    public final void applyShareType(ShareType shareType) {
        share(shareType);
    }

    /**
     * A class picked for the design: assign the exam to it.
     */
    public final void onChoiceSelected(boolean review, int cid) {
        // Always inserts a new row under the picked class's cid.
        sendExam("kti", cid, StringUtils.getString("", R.string.message_exam_assigned));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(getMenuResId(), menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Visibility by action: save for every action but 2 and 3; assign for 2, 3 and 4; delete
        // for 1 and 4 when an eid exists; share when a ccd exists or hasPracticeKey is true. Every
        // visible item is disabled while loading or busy.
        boolean hasEid = exam.optInt("eid", 0) > 0;
        boolean ready = !loading && !busy;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            int itemId = item.getItemId();
            if (itemId == R.id.save_menu_item) {
                item.setVisible(action != 2 && action != 3);
            } else if (itemId == R.id.exam_individual_assign) {
                item.setVisible(action == 2 || action == 3 || action == 4);
            } else if (itemId == R.id.menu_item_share) {
                item.setVisible(hasPracticeKey() || StringUtils.hasText(exam.optString("ccd", "")));
            } else if (itemId == R.id.menu_item_delete) {
                item.setVisible(hasEid && (action == 1 || action == 4));
            }
            item.setEnabled(ready);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.save_menu_item) {
            save();
        } else if (itemId == R.id.exam_individual_assign) {
            // A design (action 4) has no class yet, so one is picked first; actions 2 and 3 got
            // their cid in onCreate, so save assigns directly.
            if (action == 4) {
                showClassPicker();
            } else {
                save();
            }
        } else if (itemId == R.id.menu_item_share) {
            if (hasPracticeKey() && StringUtils.hasText(exam.optString("ccd", ""))) {
                ShareType[] shareTypes = {ShareType.SHARE_EXAM};
                String[] labels = {exam.optString("ccd", ""), getPracticePath(ShareType.SHARE_PRACTICE)};
                new AlertDialog.Builder(this)
                        .setTitle(R.string.label_share)
                        .setSingleChoiceItems(labels, DEFAULT_INDEX, new DialogChoiceListener(0, shareTypes))
                        .setPositiveButton(R.string.label_ok, new ChoiceDialogListener(this, 0, shareTypes))
                        .setNegativeButton(R.string.dialog_cancel, new DialogButtonListener(1))
                        .show();
            } else {
                share(hasPracticeKey() ? ShareType.SHARE_PRACTICE : ShareType.SHARE_EXAM);
            }
        } else if (itemId == R.id.menu_item_delete) {
            // The confirmation shows the exam name; what confirming does is left to the
            // CallbackHandler built with 3 and this activity.
            RemovableListItem confirm = new RemovableListItem();
            confirm.value = exam.optString("tnm", "");
            confirm.removable = new CallbackHandler(3, this);
            confirm.show(getSupportFragmentManager(), "RemovableListItem");
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The classes of the design's teacher account, to assign the design to one of them.
     */
    public final void showClassPicker() {
        HashMap<Integer, String> names = new HashMap<>();
        ArrayList<String> labels = new ArrayList<>();
        QuizDatabase db = QuizDatabase.getInstance();
        String sql = "SELECT cid, cln FROM " + Tables.classes().tableName + " WHERE tid = ? ORDER BY cln";
        // The cursor is read while holding the database object's lock, so other code that
        // synchronizes on it cannot interleave; try-with-resources closes the cursor.
        synchronized (db) {
            try (Cursor cursor = db.database.rawQuery(sql, new String[] {Integer.toString(tid)})) {
                while (cursor.moveToNext()) {
                    // names maps each cid to its class name, while labels keeps the cln order for
                    // display; two classes with the same name give two equal labels.
                    names.put(cursor.getInt(0), cursor.getString(1));
                    labels.add(cursor.getString(1));
                }
            }
        }
        // A teacher account with no classes gets an error toast instead of an empty list.
        if (labels.isEmpty()) {
            AppUtils.showErrorToast(this);
            return;
        }
        new LabeledListAdapter(this, names, labels, new ChoiceClickListener(labels, names, new ExamLaunchParams(this, false))).show();
    }

    /**
     * A tap on an option row opens its editor; the row after the questions adds one.
     */
    @Override
    public void onClick(View view) {
        // getChildAdapterPosition gives -1 for a view that is not bound to a row.
        int position = questionList.getChildAdapterPosition(view);
        if (position < 0 || busy) {
            return;
        }
        // The "top" option bits, shared by the minimum-score and flag dialogs below.
        BitFlags flags = exam.getTopLimit();
        if (position == adapter.appendQuestionViewPosition()) {
            // getCount is one past the last question, which onActivityResult treats as an added
            // question.
            editQuestion(exam.getCount());
        } else if (position == adapter.position(SettingField.TEST_NAME)) {
            new ExamNameChangeListener(this, this, StringUtils.getString("", R.string.label_test_name), exam.optString("tnm", "")).show();
        } else if (position == adapter.position(SettingField.GRADES) || position == adapter.position(SettingField.DISCARDS)) {
            Intent intent = new Intent(this, GradeListActivity.ExamIndividual.class);
            intent.putExtras(arguments);
            intent.putExtra("eid", exam.optInt("eid", 0));
            intent.putExtra("ActionBarTitleKey", exam.optString("tnm", ""));
            intent.putExtra("IsDiscards", position == adapter.position(SettingField.DISCARDS));
            // Request codes 3 and 4 both reach the last branch of onActivityResult, which counts
            // again.
            startActivityForResult(intent, 3);
        } else if (position == adapter.position(SettingField.EXEMPTIONS)) {
            Intent intent = new Intent(this, ExemptionListActivity.class);
            intent.putExtras(arguments);
            intent.putExtra("eid", exam.optInt("eid", 0));
            intent.putExtra("ActionBarTitleKey", exam.optString("tnm", ""));
            startActivityForResult(intent, 4);
        } else if (position == adapter.position(SettingField.DATE_ASSIGNED) || position == adapter.position(SettingField.DATE_EXPIRES)) {
            boolean assigned = position == adapter.position(SettingField.DATE_ASSIGNED);
            Intent intent = new Intent(this, DateTimePickerActivity.ExamIndividual.class);
            // -1 is sent when no date is set.
            intent.putExtra(DateTimePickerActivity.EXTRA_TIMESTAMP_KEY, exam.optInt(assigned ? "cdt" : "exp", -1));
            intent.putExtra(DateTimePickerActivity.EXTRA_TIMESTAMP_TYPE_KEY,
                    assigned ? DateTimePickerActivity.DATE_LABELED_TYPE_ASSIGNED : DateTimePickerActivity.DATE_LABELED_TYPE_EXPIRES);
            startActivityForResult(intent, 2);
        } else if (position == adapter.position(SettingField.TIME_LIMIT)) {
            int limit = exam.optInt("tlt", 864000000);
            // tlt is in milliseconds, and the picker shows whole minutes from 1 to 600. A value of
            // 0, or the default 864000000, starts it at 60; 5400000 shows 90.
            NumberPicker picker = numberPicker(1, 600, limit == 0 || limit == 864000000 ? 60 : limit / 60000);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.label_exam_minutes)
                    .setView(picker)
                    .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                        // Minutes back to milliseconds: 90 gives 5400000.
                        exam.putInt("tlt", picker.getValue() * 60000);
                        adapter.notifyTimeLimitChanged();
                    })
                    .setNeutralButton(R.string.label_time_limit_none, new ExamDialogClickListener(this, 0))
                    .setNegativeButton(R.string.dialog_cancel, new ExamDialogClickListener(this, 1))
                    .show();
        } else if (position == adapter.position(SettingField.TESTOPTIONS_MINSCORE)) {
            // Bits 9 to 15 of top hold the minimum score: flags 0x6400 give (0x6400 & 0xfe00) >> 9
            // = 50. Seven bits can reach 127, so the start value is capped at 100.
            NumberPicker picker = numberPicker(0, 100, (int) Math.min((flags.flags & 0xfe00L) >> 9, 100L));
            new AlertDialog.Builder(this)
                    .setTitle(R.string.testoptions_save_grades_when)
                    .setView(picker)
                    .setPositiveButton(R.string.label_ok, new DialogClickHandler(this, flags, picker, 3))
                    .setNeutralButton(R.string.testoptions_save_grade_always, new MinScoreDialogListener(this, flags))
                    .setNegativeButton(R.string.dialog_cancel, new DialogButtonListener(2))
                    .show();
        } else if (position == adapter.position(SettingField.TESTOPTIONS_ALLOW_RETRIES)) {
            // The "art" value, clamped into 0 to 10 by numberPicker.
            NumberPicker picker = numberPicker(0, 10, exam.optInt("art", 0));
            new AlertDialog.Builder(this)
                    .setTitle(R.string.label_allow_retries)
                    .setView(picker)
                    .setPositiveButton(R.string.label_ok, new ChoiceDialogListener(this, 1, picker))
                    .setNegativeButton(R.string.dialog_cancel, new DialogButtonListener(3))
                    .show();
        } else if (position == adapter.position(SettingField.TESTOPTIONS_RESULTS)) {
            // Each array gives, in label order, the bit value that each choice stands for.
            chooseFlag(flags, new long[] {0L, 128L, 134217728L}, R.string.testoptions_results_detailed,
                    R.string.testoptions_results_hide_answers, R.string.testoptions_results_do_not_show);
        } else if (position == adapter.position(SettingField.TESTOPTIONS_STRICT_CLOCK)) {
            chooseFlag(flags, new long[] {0L, 536870912L}, R.string.testoptions_clock_pauses_on_exit, R.string.testoptions_clock_never_pauses);
        } else if (position == adapter.position(SettingField.TESTOPTIONS_NAVIGATION)) {
            chooseFlag(flags, new long[] {0L, 256L}, R.string.testoptions_navigate_backward, R.string.testoptions_navigate_forward);
        } else if (position == adapter.position(SettingField.TESTOPTIONS_STATUS)) {
            chooseFlag(flags, new long[] {0L, 64L}, R.string.testoptions_show_complete, R.string.testoptions_show_right_wrong);
        } else if (position == adapter.position(SettingField.TESTOPTIONS_ANIMATION)) {
            chooseFlag(flags, new long[] {0L, 2147483648L}, R.string.label_no, R.string.label_yes);
        }
    }

    public final NumberPicker numberPicker(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(this);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // A value outside min..max is clamped first, so 0 with min 1 starts at 1.
        picker.setValue(Math.max(min, Math.min(value, max)));
        return picker;
    }

    /**
     * One of several exclusive option bits of "top"; choice 0 clears them all.
     */
    public final void chooseFlag(BitFlags flags, long[] choices, int... labelIds) {
        String[] labels = new String[labelIds.length];
        // Choice 0 stays checked when none of the other bits is set; if several are set, the last
        // one checked wins.
        int checked = 0;
        for (int i = 0; i < labelIds.length; i++) {
            // labelIds must not be longer than choices, or choices[i] throws.
            labels[i] = StringUtils.getString("", labelIds[i]);
            if (choices[i] != 0L && flags.hasFlags(choices[i])) {
                checked = i;
            }
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.testoptions_class_options)
                .setSingleChoiceItems(labels, checked, new DialogClickHandler(this, choices, flags, 2))
                .setNegativeButton(R.string.dialog_cancel, new DialogButtonListener(4))
                .show();
    }

    public final void editQuestion(int index) {
        // The stored text is trimmed before parsing, and normalize runs before the question is
        // serialized.
        QuizQuestion question = new QuizQuestion(exam.getItem(index).trim());
        question.normalize();
        Intent intent = new Intent(this, EditMultipleChoiceQuestionActivity.class);
        intent.putExtra("aut", aut);
        intent.putExtra("qnm", index);
        // Both extras start as the same serialized question, one for the editor to change and one
        // left as it was; "qnm" comes back in onActivityResult to place the result.
        intent.putExtra("TQ_EMCQA_QBK", question.serialize());
        intent.putExtra("TQ_EMCQA_UNEDITED", question.serialize());
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * The edit and delete buttons of a question.
     */
    @Override
    public boolean onTouch(IndexedImageButton button, MotionEvent ev) {
        // Acting only on ACTION_UP makes one tap act once; returning true consumes every event,
        // including the ignored ones.
        if (ev.getAction() == MotionEvent.ACTION_UP && !busy) {
            int index = button.getIndex();
            if (button.buttonType == QuestionAction.EDIT_QUESTION) {
                editQuestion(index);
            } else if (button.buttonType == QuestionAction.DELETE_QUESTION) {
                HashSet<Integer> indexes = new HashSet<>();
                indexes.add(index);
                exam.removeItems(indexes);
                // "nmq" is kept equal to the question count after every removal or addition.
                exam.putInt("nmq", exam.getCount());
                new QuestionNumberUpdate(this, index, 1).run();
            }
        }
        return true;
    }

    /**
     * The public switch.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stored as 1 for on and 0 for off.
        exam.putInt(TagList.KEYS.ENABLED, isChecked ? 1 : 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen, or one that returns no data, changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CODE) {
            int index = data.getIntExtra("qnm", -1);
            String item = data.getStringExtra("TQ_EMCQA_QBK");
            if (index < 0 || item == null) {
                return;
            }
            // An index at or past the count means a new question: with 5 questions, index 5 takes
            // the added path, while index 3 only refreshes its row.
            boolean added = index >= exam.getCount();
            exam.putItem(item, true, index);
            exam.putInt("nmq", exam.getCount());
            if (added) {
                new QuestionNumberUpdate(this, index, 0).run();
            } else {
                adapter.notifyQuestionNumberChanged(index);
            }
        } else if (requestCode == 2) {
            int time = data.getIntExtra(DateTimePickerActivity.EXTRA_TIMESTAMP_KEY, -1);
            // The returned type decides whether the assigned date or the expiry date is set.
            if (data.getIntExtra(DateTimePickerActivity.EXTRA_TIMESTAMP_TYPE_KEY, 0) == DateTimePickerActivity.DATE_LABELED_TYPE_ASSIGNED) {
                exam.putInt("cdt", time);
                adapter.notifyDateAssignedChanged();
            } else {
                exam.putInt("exp", time);
                adapter.notifyDateExpiresChanged();
            }
        } else {
            // Grades or exemptions changed: count them again and pass the changes on.
            loadCounts(exam, exam.optInt("eid", 0));
            // Any request code other than 1 and 2 lands here, which means the grade list (3) and
            // the exemption list (4).
            adapter.notifyGradesChanged();
            adapter.notifyExemptionsChanged();
            // The list's result data is merged into this screen's own result right away.
            mergeAndSetResult(data, RESULT_OK);
        }
    }
}
