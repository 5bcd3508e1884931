/*
 * Builds one SQL query joining grades to exams and to either student or account and class tables,
 * then hands it to a GradeLoadTask on BackgroundTask.executor. That task sorts the rows, copies
 * them into gradeList on the main thread and passes them to the callback. postAction sets
 * studentView from the dbn and sid arguments, and onItemClick later uses that flag to pick which
 * detail activity to open. The export menu item shares gradeList as CSV text through
 * AppUtil.shareText.
 */
package app.grades;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import java.util.Arrays;
import java.util.List;

import app.db.Filter;
import app.db.Tables;
import app.util.AppUtil;
import app.util.AppUtils;
import app.util.SqlBuilder;
import app.util.StringUtils;
import org.dorralia.tqmobclient.R;

/**
 * Loads grades within a group.
 *
 */
public class GradeListFragment
		extends ListFragmentBase
implements AdapterView.OnItemClickListener
{
	/**
	 * Grade rows; exported as CSV.
	 */
	public final ResultList gradeList = new ResultList();

	/**
	 * Assume student until proven teacher.
	 */
	public boolean studentView = true;

	@Override
	public final void postAction(final Callback<Object> callback)
	{
		final int dbn = this.getIntArgument("dbn");
		final int sid = this.getIntArgument("sid");
		final int cid = this.getIntArgument("cid");
		// Student view needs both ids positive: dbn 3 with sid 0 gives the teacher view.
		this.studentView = dbn > 0 && sid > 0;
		final Filter gradeFilter = Tables.grades();
		final Filter examFilter = Tables.exams();
		final Filter studentFilter = Tables.nonCourseStudentTable();
		final Filter teacherFilter = Tables.studentAccounts();
		final Filter classFilter = Tables.classes();
		// Returned empty field.
		final String emptyDef = "'' AS eml";
		// In student view the email column is an empty literal aliased eml, so both views select
		// columns in the same order.
		final String emailDef;
		String where;
		final String queryString;
		if (this.studentView) {
			emailDef = emptyDef;
		}
		else {
			emailDef = teacherFilter.column("eml");
		}
		where = " WHERE "
				+ examFilter.qualify("eid")
				+ " IS NOT NULL AND "
				+ (this.studentView ? studentFilter : teacherFilter).qualify("sid")
				+ " IS NOT NULL ";
		// The dbn filter is added only for a positive dbn. The teacher view narrows to one class
		// only when dbn and cid are both positive.
		if (dbn > 0) {
			where = where + " AND " + gradeFilter.equalTo(dbn, "dbn");
		}
		// Student view keeps only this student's grades whose par is 0.
		if (this.studentView) {
			where = where + " AND "
					+ gradeFilter.equalTo(Integer.valueOf(sid), "sid")
					+ " AND " + gradeFilter.equalTo(0, "par");
		}
		else if (dbn > 0 && cid > 0) {
			where = where + " AND " + gradeFilter.equalTo(cid, "cid");
		}
		// A stored pgr of 0 is replaced by 100 times grd, so grd 1 with pgr 0 reads as 100.
		queryString = "SELECT " + gradeFilter.qualify(gradeFilter.column("dbn"))
			+ ", "
			+ gradeFilter.column("gid") + ", " + gradeFilter.qualify("eid")
			+ ", " + gradeFilter.qualify("sid") + ", gdt, tnm, lnm, fnm, "
			+ emailDef + ", " + gradeFilter.column("grd") + ", gsc, glb"
			+ ", CASE pgr WHEN 0 THEN 100 * grd ELSE pgr END AS pgr FROM "
			+ gradeFilter.tableName + examFilter.join("eid");
		final StringBuilder joinSql;
		final String lastJoin;
		// Teacher view joins accounts on dbn and sid, then classes on dbn and cid. Student view
		// joins only the student table. The WHERE text is appended after the last join.
		if (this.studentView) {
			joinSql = SqlBuilder.of(queryString);
			lastJoin = studentFilter.join("dbn", "sid");
		}
		else {
			joinSql = SqlBuilder.of(SqlBuilder.of(queryString)
							.append(teacherFilter.join("dbn", "sid")).toString());
			lastJoin = classFilter.join("dbn", "cid");
		}
		final String fullSql =
				joinSql.append(lastJoin).toString() + where;
		// The session is read here and passed to the task, which uses it to build the sort
		// comparator. Kind 0 selects the task's grade-list branch.
		final ServerSession session = this.presenter.currentSession();
		BackgroundTask.executor.execute(new GradeLoadTask(this, fullSql, session, callback,
				0));
	}

	/**
	 * Creates an arrayAdapter specific for this list.
	 *
	 * @param ctx Context in use.
	 * @return ArrayAdapter, subclass of SelectableListAdapter.
	 */
	@Override
	public final SelectableListAdapter createAdapter(final Context ctx)
	{
		final int cellLayout = R.layout.grade_in_list;
		final SelectableListAdapter adapter = new GradeAdapter(ctx, cellLayout);
		return adapter;
	}

	@Override
	public final String getEmptyText()
	{
		// No tests or grades available.
		final String emptyText = StringUtils.getString("",
				R.string.message_no_tests_completed);
		return emptyText;
	}

	@Override
	public final int getEmptyTextResId()
	{
		return R.string.label_grades;
	}

	@Override
	public final List getItems()
	{
		final String[] items = {"tas", "tre", "tpt"};
		return Arrays.asList(items);
	}

	@Override
	public final String getSearchQuery()
	{
		return "gdt";
	}

	/**
	 * Display individual test grade data.
	 *
	 */
	@Override
	public final void onItemClick(final AdapterView parent,
			final View view, final int position, final long id)
	{
		// The fragment's own arguments are copied first, so the four id extras written after them
		// override any arguments with the same names.
		final ScoreItem item = (ScoreItem) this.getListView().getItemAtPosition(position);
		final Context context = this.getContext();
		if (context != null) {
			final Class activityClass;
			if (this.studentView) {
				activityClass = org.dorralia.tqmobclient.GradeIndividualActivity.Student.class;
			}
			else {
				activityClass = org.dorralia.tqmobclient.GradeIndividualActivity.Teacher.class;
			}
			final Intent intent = new Intent(context,
					activityClass);
			final Bundle filterArguments = this.arguments;
			final int dbn = item.dbn;
			final int gid = item.gid;
			final int eid = item.eid;
			final int sid = item.sid;
			intent.putExtras(filterArguments);
			intent.putExtra("dbn", dbn);
			intent.putExtra("gid", gid);
			intent.putExtra("eid", eid);
			intent.putExtra("sid", sid);
			final int requestCode = 10;
			this.startActivityForResult(intent, requestCode);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item)
	{
		final int itemId = item.getItemId();
		boolean result;
		// Sharing is tried only with non-empty CSV and an attached activity. An error toast shows
		// only when shareText returns false. The item counts as handled even if nothing was
		// shared.
		if (itemId == R.id.class_tabs_export) {
			final String subject = StringUtils.getString("",
					R.string.label_grades);
			final String dataStr = this.gradeList.toCsv();
			final FragmentActivity activity = this.getActivity();
			if (StringUtils.hasText(dataStr) && activity != null
					&& !AppUtil.shareText(activity, subject, dataStr)) {
				AppUtils.showErrorToast(activity);
			}
			result = true;
		}
		else {
			result = false;
		}
		return result;
	}

	@Override
	public final void onActivityCreated(final Bundle state)
	{
		super.onActivityCreated(state);
		// Runs after super.onActivityCreated so that the list view exists before the listener is
		// attached.
		this.getListView().setOnItemClickListener(this);
		final String label = "Grade list";
		this.getListView().setContentDescription(label);
	}
}
