/*
 * Runs a teacher's three-tab screen and changes its menu, refresh and update tracking to match the
 * pager's current tab. The fragment order from loadFragments gives each tab its position.
 * getMenuResId, tryRefresh, getUpdateTracker, onOptionsItemSelected and onPrepareOptionsMenu all
 * read pager.getCurrentItem() to choose what applies. Menu actions either start other activities,
 * passing a section's order, sectionId and subtitle as extras, or build ApiRequests whose
 * responses go to ExamLoadCallback. Exam duplication and deletion find which sections own the
 * selected exams by querying the local tas table through QuizDatabase.
 */
package org.dorralia.tqmobclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.db.QuizDatabase;
import app.grades.ApiRequests;
import app.grades.CatalogList;
import app.grades.ClassSelectionCallback;
import app.grades.ExamBaseActivity;
import app.grades.ExamLoadCallback;
import app.grades.GradeListAction;
import app.grades.JoinCodeListener;
import app.grades.ClassListFragment;
import app.grades.ProgressCallback;
import app.grades.PublicDirectorySearchFragment;
import app.grades.TeacherFragment;
import app.grades.UpdateRecorder;

import app.quiz.Section;

import app.util.AppUtil;

import app.net.JsonBase;
import app.net.ListQuery;
import app.net.RequestPayload;
import app.net.TagList;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Tab positions follow the fragment order in loadFragments(): 0 class list, 1 exams, 2 public
 * directory.
 */
public class TeacherTabbedActivity extends ExamBaseActivity {
	/**
	 * Pager position of the class list tab; the exams tab is compared as the literal 1 elsewhere
	 * in this class.
	 */
	public static final int CLASS_LIST_TAB = 0;
	public static final int DEFAULT_VALUE = 0;
	
	@Override
	public final ArrayList<Fragment> loadFragments() {
		// Every pager.getCurrentItem() check in this class depends on this order, so reordering
		// these adds changes which menu, refresh kind and actions each tab gets.
		final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new ClassListFragment());
		fragments.add(new TeacherFragment());
		fragments.add(new PublicDirectorySearchFragment());
		return fragments;
	}
	
	@Override
	public final int getMenuResId() {
		// Any position other than 0 and 1, such as 2, falls to the public directory menu.
		switch(pager.getCurrentItem()) {
		case CLASS_LIST_TAB:
			return R.menu.class_list_menu;
		case 1:
			return R.menu.design_exam_list_menu;
		default:
			return R.menu.public_directory_menu;
		}
	}
	
	@Override
	public final boolean tryRefresh(final ProgressCallback progress) {
		final boolean status;
		// Only the class list tab refreshes with taskKind; the else covers every other position,
		// so both position 1 and position 2 refresh with examKind.
		if(pager.getCurrentItem() == CLASS_LIST_TAB)
			status = ApiRequests.create(progress).requestGroups(getQuizzes(),
				ApiRequests.taskKind);
		else status = ApiRequests.create(progress).requestGroups(getQuizzes(),
			ApiRequests.examKind);
		return status;
	}
	
	@Override
	public final UpdateRecorder getUpdateTracker() {
		// Only the exams tab gets an instructor updater built from the current quizzes; on
		// positions 0 and 2 callers receive null.
		if(pager.getCurrentItem() == 1) {
			return UpdateRecorder.getInstructorUpdater(getQuizzes());
		} else return null;
	}
	
	/**
	 * Asks the server to copy a class under newClassName for the given section. It returns without
	 * sending anything, and without showing progress, when checkNetworkConnection() reports true.
	 */
	public final void duplicateClass(final Section account, final String newClassName) {
		if(checkNetworkConnection()) return;
		
		final JsonBase action = new JsonBase();
		final JsonBase parameters = new JsonBase();
		// The section's order is sent as tid, the same value the tid filters below match on.
		parameters.putInt("tid", account.order);
		parameters.putString("cln", newClassName);
		
		final ApiRequests request = new ApiRequests(
				new ExamLoadCallback(this, 1),
				new RequestPayload("tps", "kti", parameters, action));
		// Both the teacher and class tables are keyed by the section's id and order through each
		// table's "tid" column.
		final ListQuery reference = new ListQuery();
		reference.addFilter(request.teacherTable, account.sectionId, account.order,
				request.teacherTable.findColumn("tid"));
		reference.addFilter(request.classTable, account.sectionId, account.order,
				request.classTable.findColumn("tid"));
		// The section's subtitle goes out as the query's auth value; other methods here pass the
		// same field as aut or tis_aut_key.
		reference.auth = account.subtitle;
		final String urlString = ApiRequests.buildUrl(reference);
		
		/* shared recorder for an empty section list */
		final UpdateRecorder recorder;
		// Locking on the class makes the containsKey, put and get sequence atomic for threads
		// running this block, so two callers cannot each create a recorder for the same key.
		synchronized(UpdateRecorder.class) {
			final String key = UpdateRecorder.buildInstructorKey(new ArrayList<Section>());
			if(!UpdateRecorder.instructorUpdaters.containsKey(key)) {
				UpdateRecorder.instructorUpdaters.put(key, new UpdateRecorder(key));
			}
			recorder = (UpdateRecorder) UpdateRecorder.instructorUpdaters.get(key);
		}
		request.send(urlString, recorder);
		// Reached only after the network check passes and send has been called.
		showProgress(true);
	}
	
	/**
	 * Starts ExamIndividualActivity for result with request code 4, seeded with a template named
	 * newExamName; its result comes back through onActivityResult.
	 */
	public final void startNewExam(final Section account, final String newExamName) {
		/* initial settings of the new test */
		final TagList template = new TagList();
		template.putString("tnm", newExamName);
		template.putInt("ttp", 24);
		template.putInt("eid", 0);
		template.putInt("cid", 0);
		template.putInt("tlt", 864000000);
		template.putInt("lbs", 2048);
		template.putLong("top", 0L);
		template.putInt("art", 0);
		template.putString("tdf", "");
		template.putInt("nky", 0);
		template.putInt("mjl", 557);
		template.putInt("lvl", 1);
		template.putInt("nmq", 0);
		// ensureDefaults and buildKey run after every explicit value is set, so they see the name
		// and settings above.
		template.ensureDefaults();
		template.buildKey();
		
		Intent intent = ExamIndividualActivity.createIntent(this, 5,
				account.sectionId, 0, account.order, 0, account.subtitle);
		// The subtitle is passed both as a createIntent argument and as the tis_aut_key extra, and
		// the template travels in its string form.
		intent.putExtra("tis_aut_key", account.subtitle);
		intent.putExtra("ExamBundledInitialJson", template.toString());
		startActivityForResult(intent, 4);
	}

	public final void duplicateExam(final Section account) {
		// Adds tid, dbn and aut to a copy of the activity's arguments bundle, so the original
		// bundle does not gain these keys, then hands the copy to launchPreAssign.
		final Bundle args = new Bundle(arguments);
		args.putInt("tid", account.order);
		args.putInt("dbn", account.sectionId);
		args.putString("aut", account.subtitle);
		launchPreAssign(args);
	}
	
	/**
	 * Starts DeleteTeacherAccountActivity without expecting a result, passing the section's order,
	 * subtitle, title and sectionId as tid, aut, lgn and dbn.
	 */
	public final void deleteTeacherAccount(final Section account) {
		final Intent intent = new Intent(this,
				DeleteTeacherAccountActivity.class);
		intent.putExtra("tid", account.order);
		intent.putExtra("aut", account.subtitle);
		intent.putExtra("lgn", account.title);
		intent.putExtra("dbn", account.sectionId);
		startActivity(intent);
	}
	
	/**
	 * isClass picks either the class labels or the test labels for both the title and the hint,
	 * and is also passed to JoinCodeListener, which receives this activity as its first two
	 * arguments.
	 */
	public final void showNewItemDialog(final boolean isClass) {
		final String title = StringUtils.resourceString("", isClass
				? org.dorralia.tqmobclient.R.string.label_new_class
				: org.dorralia.tqmobclient.R.string.label_new_test);
		final String hint = StringUtils.resourceString("", isClass
				? org.dorralia.tqmobclient.R.string.label_class_name
				: org.dorralia.tqmobclient.R.string.label_test_name);
		final JoinCodeListener joiner = new JoinCodeListener(
				this, this, title, hint, isClass);
		joiner.show();
	}
	
	@Override
	public final void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches to the exams tab only for an OK result whose "ccd" extra is true, whose "ktn"
		// list contains "tas", and when adapter.getCount() exceeds 1.
		if(resultCode == Activity.RESULT_OK && data != null) {
			if(data.hasExtra("ccd")
					&& StringUtils.isTrue(data.getStringExtra("ccd"))) {
				if(data.hasExtra("ktn")) {
					final ArrayList<String> tableNames = data
							.getStringArrayListExtra("ktn");
					if(tableNames != null && tableNames.contains("tas")
							&& adapter.getCount() > 1)
						pager.setCurrentItem(1);
				}
			}
		}
	}
	
	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		switch(item.getItemId()) {
		case R.id.class_list_add_account: {
			// Launched for result with request code 8, with the
			// EnrollTeacherActivityAllowCreateAccount and EnrollTeacherLaunchClassListOnSuccess
			// extras both set to false.
			Intent intent = new Intent(this, EnrollTeacherActivity.class);
			intent.putExtra("EnrollTeacherActivityAllowCreateAccount", false);
			intent.putExtra("EnrollTeacherLaunchClassListOnSuccess", false);
			startActivityForResult(intent, 8);
		} return true;
		case R.id.class_list_delete_account: {
			// A single selected section is deleted directly, and two or more open a class picker.
			// An empty selection does nothing, but the item still counts as handled.
			final ArrayList<Section> selections = getQuizzes();
			if(selections.size() > 0) {
				if(selections.size() == 1) {
					deleteTeacherAccount(selections.get(0));
				} else {
					final String questionLabel = StringUtils.resourceString(
							"",
							R.string.label_delete);
					final ClassSelectionCallback cb = new ClassSelectionCallback(this,
							true, false, questionLabel, false);
					AppUtil.createClassPicker(this,
							selections, cb).show();
				}
			}
		} return true;
		case R.id.class_list_add_class:
			showNewItemDialog(true);
			return true;
		case R.id.design_exam_new_test:
			showNewItemDialog(false);
			return true;
		case R.id.design_exam_duplicate:
		// Duplicate and merge share one path, and both do nothing unless the exams tab is showing
		// and at least one exam is selected.
		case R.id.design_exam_merge: {
			final ArrayList<Integer> selections = getCurrentItems();
			if((pager.getCurrentItem()) == 1
					&& !selections.isEmpty()) {
				final ArrayList<Section> sections = getQuizzes();
				// When getQuizzes holds exactly one section, that section is duplicated without
				// asking.
				if(sections.size() == 1) {
					duplicateExam(sections.get(0));
				} else {
					ArrayList<Integer> selectedSections = new CatalogList(0);
					if(!selections.isEmpty()) {
						// Finds the distinct tid of the tas rows that own the selected exam ids;
						// for example, selections 3 and 7 are joined by StringUtils.joinComma into
						// the IN list.
						final ArrayList<ArrayList<Integer>> headers = QuizDatabase
								.getInstance().queryInts(
								"SELECT DISTINCT tid FROM tas WHERE eid IN" +
								" (" + StringUtils.joinComma(selections) + ")",
								QuizDatabase.EMPTY_ARGS);
						final CatalogList wrappedSelections
								= new CatalogList(0);
						wrappedSelections.addAll(selectedSections);
						for(int i = 0, n = headers.size(); i < n; i += 1) {
							final List<Integer> record = headers.get(i);
							// Empty rows are skipped so that get(0) cannot throw.
							if(record.size() > 0) {
								wrappedSelections.add(record.get(0));
							}
						}
						selectedSections = wrappedSelections;
					}
					// When the selected exams resolve to one tid, the section whose order matches
					// is duplicated and the picker is skipped. If no section matches, execution
					// continues to the picker.
					if(selectedSections.size() == 1) {
						/* suppress dialog */
						for(final Section section : sections) {
							if(section.order == selectedSections.get(0)) {
								duplicateExam(section);
								return true;
							}
						}
					}
					final String actionName = "";
					final ClassSelectionCallback cb = new ClassSelectionCallback(this,
							false, false, actionName, true);
					AppUtil.createClassPicker(this,
							sections, cb).show();
				}
			}
		} return true;
		// Builds one delete payload for each section that owns at least one selected exam, then
		// passes them to confirmDeleteExams instead of sending right away.
		case R.id.design_exam_delete: {
			final ArrayList<Integer> selections = getCurrentItems();
			if((pager.getCurrentItem()) == 1
					&& !selections.isEmpty()) {
				final HashMap<Section, ArrayList<Integer>>
						memberExams = new HashMap<Section, ArrayList<Integer>>();
				final HashMap<Section, RequestPayload> targeted
						= new HashMap<Section, RequestPayload>();
				final QuizDatabase db = QuizDatabase.getInstance();
				/* initialize all sections as available targets */
				for(final Section section : db.queryAvailableItems()) {
					memberExams.put(section, new ArrayList<Integer>());
				}
				/* figure out which sections the custom templates belong to */
				final ArrayList<ArrayList<Integer>> eids = db.queryInts(
						"SELECT tid, eid FROM tas WHERE eid IN" +
						" (" + StringUtils.joinComma(selections) + ")",
						QuizDatabase.EMPTY_ARGS);
				// Each row is (tid, eid), and the eid is added to every section whose order equals
				// tid; for example, row (12, 40) adds 40 to the list of the section with order 12.
				for(final List<Integer> record : eids) {
					for(final Section section : memberExams.keySet()) {
						if(section.order == record.get(0)) {
							memberExams.get(section).add(record.get(1));
						}
					}
				}
				/* pack up request parameters */
				final ArrayList<Section> sections = new ArrayList<Section>(
						memberExams.keySet());
				final ApiRequests request = ApiRequests.create(new ExamLoadCallback(this, 0));
				for(final Section section : sections) {
					final ArrayList<Integer> ids = memberExams.get(section);
					// Sections left with no matching exam get no payload.
					if(!ids.isEmpty()) {
						targeted.put(section, RequestPayload.createFromIds(
								ids, 0, section.order));
					}
				}
				// When no selected exam matched an available section, nothing is deleted and the
				// exam groups of all sections are requested again.
				if(targeted.isEmpty()) {
					Log.w("tqmc.TeacherTabbedAct", "Unexpected empty updates while deleting custom exams");
					request.requestGroups(sections,
							ApiRequests.examKind);
				} else {
					final GradeListAction action = new GradeListAction(
							request, 2, targeted);
					confirmDeleteExams(selections, action);
				}
			}
		} return true;
		default:
			break;
		}
		// Ids not handled above go to the base class.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// On the exams tab, visibility follows the number of selected exams. With zero, only new
		// test shows; with one, delete and duplicate; with two or more, delete and merge. For
		// example, 3 selections title merge as the label followed by (3).
		if(pager.getCurrentItem() == 1) {
			int count = getCurrentItems().size(), i, n;
			for(n = menu.size(), i = 0; i < n; i += 1) {
				MenuItem item = menu.getItem(i);
				switch(item.getItemId()) {
				case R.id.design_exam_new_test:
					item.setVisible(count == 0);
					break;
				case R.id.design_exam_delete:
					item.setVisible(count > 0);
					break;
				case R.id.design_exam_duplicate:
					item.setVisible(count == 1);
					break;
				case R.id.design_exam_merge:
					item.setVisible(count > 1);
					if(count > 1) {
						item.setTitle(StringUtils.joinWords(
								StringUtils.resourceString("",
										org.dorralia.tqmobclient.R
										.string.label_merge),
										"(" + count + ")"));
					}
					break;
				}
			}
		}
		// Returning true keeps the menu shown, whatever the base class returned.
		return true;
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleFromResource(R.string.label_teacher);
	}
	
}
