/*
 * Shows a list of grade rows read from the local quiz database, in one of three modes set by
 * launch arguments: normal grades, discards, or a grade scaler. loadGrades builds a SQL query from
 * the arguments, fills the shared grades list, sorts it by sortSession's state and binds a new
 * GradeAdapter. It runs on every onResume, so returning from an edit or scale screen reloads the
 * list. The menu works on the selected ids, or on allGradeIds where nothing is selected. It
 * exports, deletes, accepts discards, opens the scaler or edit screen, or sends scaled grades
 * through saveGrades.
 */
package org.dorralia.tqmobclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.slider.Slider;

import app.db.QuizDatabase;
import app.db.Filter;
import app.db.Tables;

import app.grades.ApiRequests;
import app.grades.BaseQuizActivity;
import app.grades.GradeAcceptDialogFragment;
import app.grades.GradeAdapter;
import app.grades.GradeItemClickListener;
import app.grades.GradeListAction;
import app.grades.GradeResultCallback;
import app.grades.GradeSortListener;
import app.grades.RemovableListItem;
import app.grades.ResultList;
import app.grades.ScoreItem;
import app.grades.ServerSession;
import app.grades.SliderChangeListener;
import app.grades.SortOptionsDialog;
import app.grades.WaitDialog;

import app.content.CallbackHandler;

import app.net.JsonBase;
import app.net.RequestPayload;

import app.util.AppUtils;
import app.util.StringUtils;

import app.util.AppUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class GradeListActivity extends BaseQuizActivity {
    /**
     * Set in onCreate from the IsDiscards argument. When true, the query reads the discard table
     * instead of the grade table and the discard menu is used.
     */
    public boolean isDiscards = false;

    /**
     * Only true when isDiscards is false and IsGradeScaler is set. It turns off multi-select in
     * the adapter and picks the scaler layout and menu.
     */
    public boolean isGradeScaler = false;
    public static final String testNameLabel = StringUtils.getString("", R.string.label_test_name);
    public static final String gradeLabel;
    public static final String lastNameLabel;
    public static final String firstNameLabel;

    /**
     * The three arrays differ only in which name columns they offer. The subject array has date,
     * grade and test name. The student array has date, grade, last name and first name. The all
     * array has all five labels.
     */
    public static final String[] sortOptionsSubject;
    public static final String[] sortOptionsStudent;
    public static final String[] sortOptionsAll;

    static {
        String dateLabel = StringUtils.getString("", R.string.label_date);
        gradeLabel = StringUtils.getString("", R.string.label_grade);
        lastNameLabel = StringUtils.getString("", R.string.label_last_name);
        firstNameLabel = StringUtils.getString("", R.string.label_first_name);
        // The arrays are built once, when the class is loaded, from the shared label strings.
        sortOptionsSubject = new String[] {dateLabel, gradeLabel, testNameLabel};
        sortOptionsStudent = new String[] {dateLabel, gradeLabel, lastNameLabel, firstNameLabel};
        sortOptionsAll = new String[] {dateLabel, gradeLabel, lastNameLabel, firstNameLabel, testNameLabel};
    }

    public GradeAdapter adapter;
    public ListView listView;
    /**
     * Ids of the selected grades. onCreate refills it from saved state, and each loadGrades passes
     * it to the new adapter. The delete, scaler, accept and select-all actions read it.
     */
    public final ArrayList selectedIds = new ArrayList();
    /**
     * Replaced on each loadGrades with the gid of every loaded row, in sorted order. Accept uses
     * it when nothing is selected, and select-all adds it to the adapter's selection.
     */
    public ArrayList allGradeIds = new ArrayList();

    /**
     * Holds the current sort choice. loadGrades reads it through ScoreItem.createComparator, and
     * onCreate restores it from saved state.
     */
    public final ServerSession sortSession = new ServerSession("gdt", true);

    public float scale = 1f;
    public final ResultList grades = new ResultList();

    /**
     * Rebuilds the whole list from the database each time it is called. Previous rows are dropped,
     * the query is re-run and sorted, and a new adapter replaces the old one.
     */
    public final void loadGrades() {
        // The scaler works on the whole list, so its adapter is single-select.
        boolean multiSelect = !isGradeScaler;
        Filter tableGrade = Tables.grade();
        Filter tableDiscard = Tables.discard();
        Filter tableExam = Tables.exam();
        Filter tableStudent = Tables.student();
        Filter tableCourse = Tables.course();

        // All filters and selected columns go through sessionTable, so discards and grades share
        // the same query shape.
        Filter sessionTable = isDiscards ? tableDiscard : tableGrade;
        int databaseNumber = getIntArgument("dbn", -1);
        int studentId = getIntArgument("sid", -1);
        int courseId = getIntArgument("cid", -1);
        int examId = getIntArgument("eid", -1);
        // Rows whose LEFT JOIN found no exam, student or course are excluded, so every listed row
        // has all three.
        String whereGradeListQuery = " WHERE " + tableExam.qualified(tableExam.column("eid")) + " IS NOT NULL AND " +
                tableStudent.qualified(tableStudent.column("sid")) + " IS NOT NULL AND " +
                tableCourse.qualified(tableStudent.column("cid")) + " IS NOT NULL ";

        ArrayList ids;
        // A missing or null gid argument becomes an empty list, which adds no id filter.
        if (!arguments.containsKey("gid") || (ids = arguments.getIntegerArrayList("gid")) == null) {
            ids = new ArrayList<>();
        }

        // A non-empty gid list limits the rows to those ids. For example, gid [4, 9] adds "IN
        // (4,9)" through StringUtils.join. The scaler screen gets this when it is opened with a
        // selection.
        if (!ids.isEmpty()) whereGradeListQuery += " AND " + sessionTable.idColumn + " IN (" + StringUtils.join(ids) + ") ";
        // an exam, a student of a database or a course of a database narrows the list
        if (examId > 0) {
            whereGradeListQuery += " AND " + sessionTable.qualified("eid") + " = " + examId;
        }
        else if (databaseNumber > 0 && studentId > 0) {
            whereGradeListQuery += " AND " + sessionTable.qualified("dbn") + " = " + databaseNumber +
                    " AND " + sessionTable.qualified("sid") + " = " + studentId;
        }
        else if (databaseNumber > 0 && courseId > 0) {
            whereGradeListQuery += " AND " + sessionTable.qualified("dbn") + " = " + databaseNumber +
                    " AND " + sessionTable.qualified("cid") + " = " + courseId;
        }
        // The CASE makes pgr fall back to 100 times grd when the stored pgr is 0. For example, grd
        // 0.75 with pgr 0 gives pgr 75, and a nonzero pgr is kept as is.
        String query = new StringBuilder("SELECT DISTINCT " +
                sessionTable.qualified("dbn") + ", " + sessionTable.idColumn + ", " +
                sessionTable.qualified("eid") + ", " + sessionTable.qualified("sid") + ", " +
                "gdt, tnm, lnm, fnm, eml, " +
                tableGrade.column("grd") + ", " +
                tableCourse.column("gsc") + ", " +
                tableCourse.column("glb") + ", " +
                "CASE pgr WHEN 0 THEN 100 * grd ELSE pgr END AS pgr FROM " + sessionTable.table + " LEFT JOIN " + tableExam.table + " USING (" + tableGrade.column("eid") + ") " +
                        "LEFT JOIN " + tableStudent.table + " USING (" + tableGrade.column("sid") + ") " +
                        "LEFT JOIN " + tableCourse.table + " USING (" + tableGrade.column("cid")
            ).append(")").append(whereGradeListQuery).toString();
        QuizDatabase database = QuizDatabase.getInstance();
        ResultList gradeList = this.grades;
        // The list is reused across loads, so it is cleared first. Otherwise the rows from each
        // reload would be appended again.
        gradeList.clear();
        database.consumeQuery(gradeList, query);

        // The comparator is built from sortSession's state, so the sort chosen in the
        // dialog survives a reload.
        Collections.sort(gradeList, ScoreItem.createComparator(sortSession));
        // The ids are collected after sorting, so allGradeIds follows the order shown in the list.
        ArrayList gradeIds = new ArrayList();
        for (ScoreItem gradeItem : (Iterable<ScoreItem>) gradeList) gradeIds.add(gradeItem.gid);

        allGradeIds = gradeIds;
        // A new adapter is made on every load, so earlier selection state is only kept through
        // selectedIds.
        adapter = new GradeAdapter(this, gradeList, multiSelect);
        adapter.addSelectedItems(selectedIds);
        adapter.selectionListener = new GradeSortListener(this, 1);

        listView.setAdapter(adapter);
    }

    /**
     * Sends a batch of grade update payloads to the server in one request. GradeResultCallback
     * gets the search flag, and requestTasks gets the update flag.
     */
    public final void saveGrades(ArrayList gradeJsons, boolean update, boolean search) {
            int testId = getIntArgument("tid", -1);
            int courseId = getIntArgument("cid", -1);
            int dbn = getIntArgument("dbn", -1);
            String aut = getStringArgument("aut");
            // The request needs tid, cid and dbn all above zero and a non-blank aut argument. If
            // any is missing, the call does nothing.
            boolean valid = testId > 0 && courseId > 0 && dbn > 0 && StringUtils.hasText(aut);
            // While the progress dialog is showing, later calls do nothing, so a second save can't
            // start on top of a running one.
            if (valid && !WaitDialog.isDialogShowing(progressDialog)) {
                boolean noNetwork = checkNetworkConnection();
                // Requests are sent only when checkNetworkConnection returns false.
                if (!noNetwork) {
                    ApiRequests callbackHandler = ApiRequests.create(new GradeResultCallback(this, search));
                    // Every payload is registered before requestTasks is called, so all of them go
                    // out in the same task run.
                    for (RequestPayload gradeJson : (ArrayList<RequestPayload>) gradeJsons) callbackHandler.addListener(gradeJson);
                    callbackHandler.requestTasks(dbn, courseId, aut, update);
                    showProgress(true);
                }
            }
        }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // sortSession state must be restored here, before onResume calls loadGrades.
        sortSession.restoreState(savedInstanceState);
        isDiscards = getBooleanArgument("IsDiscards");
        // Discards mode takes priority, so setting both arguments gives discards without the
        // scaler.
        isGradeScaler = !isDiscards && getBooleanArgument("IsGradeScaler");
        // Restores the selected ids saved under TQGLCGIK and copies them into the arguments as
        // well. invalidateOptionsMenu then re-runs onPrepareOptionsMenu, so delete and scale show
        // again if the restored selection is not empty.
        if (savedInstanceState != null && savedInstanceState.containsKey("TQGLCGIK")) {
            ArrayList<Integer> selectedItemIndices = savedInstanceState.getIntegerArrayList("TQGLCGIK");
            selectedIds.clear();
            selectedIds.addAll(selectedItemIndices);
            arguments.putIntegerArrayList("TQGLCGIK", selectedItemIndices);
            invalidateOptionsMenu();
        }

        // The layout must match the mode. Only the scaler layout has a slider, and each layout is
        // expected to hold the list and android.R.id.empty views found below.
        if (isDiscards) setContentView(R.layout.discard_list_view);
        else if (isGradeScaler) {
            setContentView(R.layout.scaler_list_view);
            Slider slider = findViewById(R.id.slider);
            if (slider != null) {
                slider.addOnChangeListener(new SliderChangeListener(this));
                slider.setContentDescription("Grade slider");
            }
        }
        else setContentView(R.layout.layout_list_view);

        listView = findViewById(R.id.list);
        listView.setContentDescription("Grade list");
        listView.setOnItemClickListener(new GradeItemClickListener(this));

        // The list shows this text view when the adapter has no rows, for example when the filters
        // match nothing.
        TextView emptyTextView = findViewById(android.R.id.empty);
        emptyTextView.setText(getString(R.string.message_no_grades_found));
        listView.setEmptyView(emptyTextView);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        // The menu is chosen in this order: scaler, then the edit-student menu when
        // EditStudentActivity accepts the arguments, then discards, then the default menu.
        inflater.inflate(
                isGradeScaler ? R.menu.grade_list_scaler_menu :
                EditStudentActivity.hasRequiredArguments(arguments)? R.menu.grade_list_edit_student_menu :
                isDiscards ? R.menu.grade_individual_discard_menu :
                R.menu.grade_list_menu,
            menu);

        setActionBarTitle(getStringArgument("ActionBarTitleKey"), false);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (itemId == R.id.grade_list_sort) {
            // A positive sid picks the subject options, else a positive eid picks the student
            // options, else all five. For example, sid 3 with eid 8 still gives the three-entry
            // array.
            String[] sortOptions = getIntArgument("sid", -1) > 0? sortOptionsSubject :
                    getIntArgument("eid", -1) > 0 ? sortOptionsStudent : sortOptionsAll;
            new SortOptionsDialog(sortOptions, new GradeSortListener(this, 0)).show(fragmentManager, "SortGradeListDialogFragmentTag");
        }
        else {
            ResultList gradeList = grades;
            if (itemId == R.id.grade_list_export) {
                String output = StringUtils.getString("", R.string.label_grades);
                String csv = gradeList.toCsv();
                // When toCsv returns an empty string, nothing is shared. When shareText returns
                // false, an error toast is shown.
                if (StringUtils.isNotEmpty(csv)) {
                    if (!AppUtil.shareText(this, output, csv)) {
                        AppUtils.showErrorToast(GradeListActivity.this);
                    }
                }
            }
            else {
                ArrayList ids = selectedIds;
                if (itemId == R.id.grade_list_delete) {
                    if (!selectedIds.isEmpty()) {
                        RemovableListItem dialog = new RemovableListItem();
                        dialog.removeLabel = StringUtils.getString("", R.string.label_delete);
                        // The confirm text is the grades label plus the selection count. For
                        // example, three selected ids give "label: 3". The dialog only opens when
                        // at least one id is selected.
                        String formattedContent = Integer.toString(ids.size());
                        formattedContent = StringUtils.getString("", R.string.label_grades) + ": " + formattedContent;
                        dialog.value = formattedContent;
                        dialog.removable = new CallbackHandler(4, this);
                        dialog.show(fragmentManager, "GradeListConfirmRemoveGradesDialogFragmentTag");
                    }
                }
                else {
                    Bundle bundle = arguments;
                    if (itemId == R.id.grade_list_scaler) {
                        // Opens the scaler subclass with a copy of this screen's arguments. The
                        // title, IsDiscards and IsGradeScaler extras then override the copied
                        // values.
                        Intent intent = new Intent(this, GradeScaler.class);
                        intent.putExtras(bundle);
                        intent.putExtra("ActionBarTitleKey", StringUtils.getString("", R.string.label_scale));
                        intent.putExtra("IsDiscards", false);
                        intent.putExtra("IsGradeScaler", true);
                        // The selected ids replace any gid in the copied arguments, so the scaler
                        // loads only the selection. With no selection, the copied gid, if any, is
                        // kept.
                        if (!ids.isEmpty()) intent.putIntegerArrayListExtra("gid", ids);
                        startActivityForResult(intent, 13);
                    }
                    else {
                        if (itemId == R.id.edit_menu_item) {
                            if (EditStudentActivity.hasRequiredArguments(bundle)) {
                                Intent editData = new Intent(this, EditStudentActivity.class);
                                editData.putExtras(bundle);
                                // Request code 7 is handled in onActivityResult, which ends this
                                // screen on RESULT_OK.
                                startActivityForResult(editData, 7);
                            }
                        } else if (itemId == R.id.menu_item_accept) {
                            // Accept covers the selection, or every loaded id when nothing is
                            // selected. The list is copied, so later selection changes don't alter
                            // the ids given to GradeListAction. Nothing happens outside discards
                            // mode or when the list is empty.
                            ArrayList gradeIds = new ArrayList(selectedIds.isEmpty()? allGradeIds : ids);
                            if (isDiscards && !gradeIds.isEmpty()) {
                                int count = gradeIds.size();
                                GradeAcceptDialogFragment dialog = new GradeAcceptDialogFragment(count);
                                dialog.callback = new GradeListAction(this, 1, gradeIds);
                                dialog.show(fragmentManager, "ConfirmAcceptDiscardsDialogFragmentTag");
                            }
                        } else if (itemId == R.id.menu_item_scale_save) {
                            int courseId = getIntArgument("cid", -1);
                            int testId = getIntArgument("tid", -1);
                            // Rows are grouped by their points value, so one payload updates every
                            // grade that has those points. For example, gid 1 and 2 with 10 points
                            // and gid 3 with 7 points give two groups: 10 → [1, 2] and 7 → [3].
                            HashMap<Integer, ArrayList> keysByPoints = new HashMap<>();
                            HashMap<Integer, Integer> pointsAndPercentages = new HashMap<>();
                            for (ScoreItem gradeItem : (Iterable<ScoreItem>) gradeList) {
                                if (gradeItem instanceof ScoreItem) {
                                    int key = gradeItem.gid;
                                    Integer points = gradeItem.getPoints(),
                                        percent = gradeItem.getPercent();
                                    if (!keysByPoints.containsKey(points))
                                        keysByPoints.put(points, new ArrayList());
                                    ArrayList arList = keysByPoints.get(points);
                                    if (arList != null) arList.add(key);
                                    // When several rows share a points value, the percent of the
                                    // last one in list order is kept for that group.
                                    pointsAndPercentages.put(points, percent);
                                }
                            }
                            if (!keysByPoints.isEmpty() && !pointsAndPercentages.isEmpty()) {
                                ArrayList<RequestPayload> gradeJsons = new ArrayList<>();
                                for (Integer key: keysByPoints.keySet()) {
                                    if (keysByPoints.containsKey(key)) {
                                        List ar = keysByPoints.get(key);
                                        Integer pg = pointsAndPercentages.get(key);
                                        // queryJson picks the rows by gid list, cid and tid.
                                        // updateJson sets pgr to the points key, grd to the
                                        // group's percent, and edt to 0.
                                        JsonBase queryJson = new JsonBase();
                                        queryJson.putArray("gid", RequestPayload.toJsonArray(ar));
                                        queryJson.putInt("cid", courseId);
                                        queryJson.putInt("tid", testId);
                                        JsonBase updateJson = new JsonBase();
                                        updateJson.putInt("pgr", key);
                                        updateJson.putInt("grd", pg);
                                        updateJson.putInt("edt", 0);
                                        RequestPayload gradeJson = new RequestPayload(
                                                "tre", "ktu", updateJson, queryJson);
                                        gradeJsons.add(gradeJson);
                                    }
                                }
                                // The batch is sent with update false and search true, and
                                // saveGrades still checks its own argument and dialog conditions.
                                saveGrades(gradeJsons, false, true);
                            }
                        }
                        else if (itemId == R.id.select_all_menu_item) {
                            // selects all grades unless all are already selected, then clears the selection
                            boolean selectAll = ids.size() < allGradeIds.size();
                            // selectAll is true while selectedIds holds fewer ids than
                            // allGradeIds. So a full selection is cleared, and a partial or empty
                            // one is filled with every loaded id.
                            if (adapter != null) {
                                if (selectAll) adapter.addSelectedItems(allGradeIds);
                                else {
                                    adapter.selectedItems.clear();
                                    adapter.notifySelectionChanged();
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } else return super.onOptionsItemSelected(menuItem);
                    }
                }
            }
        }

        return true;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);
        // Request code 7 comes from the edit screen and 13 from the scaler, and 10 is accepted as
        // well. Only RESULT_OK passes the result on through mergeAndSetResult.
        if (requestCode == 7 || requestCode == 10 || requestCode == 13) {
            if (resultCode == Activity.RESULT_OK) {
                mergeAndSetResult(dataIntent, resultCode);
                // After scaling, this screen stays open, and onResume reloads the list. The other
                // accepted requests close it.
                if (requestCode != 13) finish();
            }
        }
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Delete and scale only act on a selection, so they are hidden while selectedIds is empty.
        // Other items keep their visibility.
        boolean add = !selectedIds.isEmpty();

        for (int i = 0, size = menu.size(); i < size; i++) {
            MenuItem menuItem = menu.getItem(i);
            int itemId = menuItem.getItemId();
            boolean isSelectItem = false;
            if (itemId == R.id.grade_list_delete || itemId == R.id.grade_list_scaler) isSelectItem = true;
            if (isSelectItem) menuItem.setVisible(add);
        }

        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloading here picks up changes made in screens opened from this one, because onResume
        // runs again when they return.
        loadGrades();
    }

    /**
     * Adds only the MODE_INDIVIDUAL constant and inherits all behavior.
     */
    public static class ExamIndividual extends GradeListActivity {
        public static final int MODE_INDIVIDUAL;

        static {
            MODE_INDIVIDUAL = 0;
        }
    }

    /**
     * The scaler menu item opens this class with IsGradeScaler set. All of its behavior is
     * inherited, and the extra switches it into scaler mode.
     */
    public static class GradeScaler extends GradeListActivity {
    }
}
