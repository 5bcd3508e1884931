package app.grades;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.Arrays;
import java.util.List;

import app.db.Filter;
import app.db.Tables;
import app.util.AppUtil;
import app.util.StringUtils;
import org.dorralia.tqmobclient.AssignmentActivity;
import org.dorralia.tqmobclient.NetworkLostActivity;

/**
 * Shows the tests assigned to the user. Allows the user to take a test.
 */
public class ExamListFragment2 extends ListFragmentBase implements AdapterView.OnItemClickListener {
	public static final int NO_REQUEST = 0;
	
	
	
	@Override
	public final void postAction(final Callback<Object> callback) {
		int dbn = getIntArgument("dbn");
		int sid = getIntArgument("sid");
		int cid = getIntArgument("cid");

		// A negative dbn, sid or cid skips the query and hands an empty TestListLoader to the
		// callback straight away.
		if (dbn < 0 || sid < 0 || cid < 0) {
			final TestListLoader loader = new TestListLoader(NO_REQUEST);
			callback.onResult(loader);
			return;
		}

		// Exam times are compared in whole seconds. For example, 1,700,000,000,999 ms becomes
		// 1700000000.
		String now = Long.toString(System.currentTimeMillis() / 1000);
		Filter sf = Tables.sessions();
		Filter ef = Tables.exams();
		Filter xf = Tables.examStates();

		// Filter for open exams in the database
		String dbnf = ef.column("dbn");
		String eid = ef.column("eid");
		String sesid = sf.column("sid");
		String par = sf.column("par");
		int rtm = Integer.MAX_VALUE;
		// A null exp counts as now and passes the >= test. A null cdt counts as now and fails the
		// strict < test. Exams with a sessions row for this sid and par 0, or an exam-state row
		// with exm = 1, are excluded.
		String filter = " WHERE " + dbnf + " = " + Integer.toString(dbn) 
			+ " AND " + ef.column("cid") + " = " + Integer.toString(cid)
			+ " AND COALESCE(" + ef.column("exp") + "," + now + ") >= " + now
			+ " AND COALESCE(" + ef.column("cdt") + "," + now + ") < " + now
			+ " AND (" + eid + ") NOT IN ( SELECT " + eid
			+ " FROM " + sf.table + " WHERE " + sesid + " = " + Integer.toString(sid) + " AND " + par + " = 0"
			+ ") AND (" + eid + ") NOT IN ( SELECT " + eid
			+ " FROM " + xf.table + " WHERE " + sesid + " = " + Integer.toString(sid)
			+ " AND exm = 1)";

		// Fields are: dbn, eid, tnm, ttp, nmq, cdt, exp, mjl.
		// Row order is:
		// - in order for expiration, or Integer.MAX_VALUE if no expiration
		// - then in descending order by creation date
		String order = " ORDER BY COALESCE(" + ef.column("exp") + "," 
				+ Integer.toString(rtm) + ") ASC, " + ef.column("cdt") + " DESC"; 
		// The query must return dbn and eid first, because the loaders read columns 0 and 1 as dbn
		// and id. A null exp comes back as 0.
		String query = "SELECT " + ef.column("dbn") + ", " + ef.column("eid") + ", "
				+ ef.column("tnm") + ", " + ef.column("ttp") + ", " + ef.column("nmq") + ", "
				+ ef.column("cdt") + ", COALESCE (" + ef.column("exp") + ",0), " + ef.column("mjl")
				+ " FROM " + ef.table + filter + order;

		// Kind 0 makes BackgroundQueryTask fill a TestListLoader.
		BackgroundTask.executor.execute(new BackgroundQueryTask(query, callback, 0));
	}
	

	@Override
	public final String getEmptyText() {
		return StringUtils.getString("", 
				org.dorralia.tqmobclient.R.string.message_no_tests_currently_assigned);
	}

	@Override
	public final List getItems() {
		return Arrays.asList(new String[]{"tas", "tre"});
	}
	
	@Override
	public final int getEmptyTextResId() {
		return org.dorralia.tqmobclient.R.string.label_exams;
	}
	
	@Override
	public final SelectableListAdapter createAdapter(final Context context) {
		SelectableListAdapter adapter
			= new TripleTextRowAdapter(context, org.dorralia.tqmobclient.R.layout.triple_text_row_layout);
		return adapter;
	}
	

	
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {	
		ExpirableTestItem item = (ExpirableTestItem)getListView().getItemAtPosition(position);
		final Context activity = getContext();		
		if (activity != null) {
			Intent intent;

			// uiDirty is set only when online. Offline taps open NetworkLostActivity, and both
			// intents carry the fragment arguments plus eid.
			if (AppUtil.isOnline()) {
				TabbedFragmentsActivity parentFragment = (TabbedFragmentsActivity)getActivity();
				if (parentFragment != null ) {
					parentFragment.uiDirty = true;
				}
				intent = new Intent(activity, AssignmentActivity.class);
			}
			else {
				intent = new Intent(activity, NetworkLostActivity.class);
			}

			intent.putExtras(arguments);
			intent.putExtra("eid", item.testId);
			startActivity(intent);
		}
	}
	
	
	@Override
	public final void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);
		getListView().setOnItemClickListener(this);
		getListView().setContentDescription("Assigned exam list");
	}
}
