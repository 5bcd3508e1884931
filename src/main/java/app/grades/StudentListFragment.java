/*
 * Lists the students of one class and opens a student's grades on tap. It can also export the list
 * as comma-separated text. postAction builds two SQL queries from the dbn and cid arguments and
 * hands them to a GradeLoadTask on the shared executor, and the loaded rows back the adapter that
 * the export reads. Both launched screens receive the fragment arguments plus a sid and use
 * request code 7.
 */
package app.grades;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import app.db.Filter;
import app.db.Tables;
import app.util.AppUtil;
import app.util.AppUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dorralia.tqmobclient.EditStudentActivity;
import org.dorralia.tqmobclient.GradeListActivity;
import org.dorralia.tqmobclient.R;

public class StudentListFragment extends ListFragmentBase implements AdapterView.OnItemClickListener 
{
	public static final int NO_GROUP = 0;

	@Override
	public final boolean isSpecialList()
	{
		Adapter adapter = this.adapter;
		// A missing adapter or one with fewer than 1000 rows counts as special; 1000 rows or more
		// does not.
		return (adapter == null || adapter.getCount() < 1000) ? true : false;
	}

	@Override
	public final void onContentReady()
	{
		Context context = getContext();
		if( context != null ) {
			Intent intent = new Intent(context, EditStudentActivity.class);
			intent.putExtras(this.arguments);
			
			// sid is set to 0 here, while a row tap passes the row's own id.
			intent.putExtra("sid", 0);

			startActivityForResult(intent, 7);
		}	//	end if

	}	//	end function

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		Adapter adapter = this.adapter;
		int menuId = item.getItemId();
		if( menuId == R.id.class_tabs_export ) {
			
			//  Export the students as comma-separated lines.
			String filename = StringUtils.getString("", R.string.label_students);
			// Each row becomes one line of last name, first name and grade, in that order.
			String[] keys = new String[] {
				"lnm", 
				"fnm", 
				"grd"
			};

			ArrayList lines = new ArrayList();
			for( int row = 0; row < adapter.getCount(); row++ ) {

				ExamRow obj = (ExamRow)adapter.getItem(row);

				ArrayList values = new ArrayList();
				for( int column = 0; column < 3; column++ ) {
					String s = keys[column];
					String value;
					// String values are quoted and int values are written in decimal, and a key
					// found in neither map gives an empty field. A row with both names as strings
					// and grade 7 exports as the two quoted names followed by 7.
					if( obj.stringValues.containsKey(s) == true ) {
						value = StringUtils.quote(obj.getStringValue(s));
					} else if( obj.intValues.containsKey(s) == true ) {
						value = Integer.toString(obj.getIntValue(s));
					} else {
						value = "";
					}

					values.add(value);
		     	}	//	end inner for loop

		     	String line = StringUtils.join(values, ",", false);
            	lines.add(line);

		    }	//	end loop

		    String data = StringUtils.join(lines, "\n", false);
		    // The joined lines end with a newline. A failed export shows an error toast, and the
		    // menu item counts as handled either way.
		    data = data.concat("\n");

		    FragmentActivity activity = getActivity();
		    if( StringUtils.notEmpty(data) == true ) {
		    	if( activity != null ) {
			   		if( !AppUtil.exportFile(activity, filename, data) ) {
						AppUtils.showErrorToast(activity);
			    	}
			    }
	       	}	//	end if

	      	return true;

		}	//	end if

		return false;

	}	//	end function

	@Override
	public final void onItemClick(AdapterView listView, View view, int index, long id)
	{
		ExamRow item = (ExamRow)this.getListView().getItemAtPosition(index);
		Context context = getContext();

		if( context != null ) {
			Intent intent = new Intent(context, GradeListActivity.class);
			intent.putExtras(this.arguments);
			
			intent.putExtra("ActionBarTitleKey", item.title);
			intent.putExtra("sid", item.rowId);

			startActivityForResult(intent, 7);
		}	//	end if

	}	//	end function

	@Override
	public final void postAction(Callback<Object> results)
	{
		int dbn = this.getIntArgument("dbn");
		int cid = this.getIntArgument("cid");
		// Both ids must be positive; otherwise an empty CursorRowList is delivered at once and no
		// query runs.
		if( dbn > 0 && cid > 0 ) {

			Filter filter;
			String value;
			Filter qualifier;
			
        	filter = Tables.students();
        	String sql = "SELECT ";
 			// The student query selects dbn, sid, first and last name joined by a space and
 			// trimmed, two empty string columns, then first name and last name. It is limited to
 			// the given dbn and cid.
 			sql = sql + filter.column("dbn") 
                + ", " + filter.column("sid") + ", trim("
                + filter.column("fnm") + " || ' ' || "
                + filter.column("lnm") + ")" + ", '',''," +
                filter.column("fnm") + ", " +
                filter.column("lnm") + " FROM " +
                filter.table + " WHERE " + 
                filter.qualify(filter.column("dbn")) + " = " + dbn 
                + " AND " + filter.qualify(filter.column("cid")) 
                + " = " + cid
                ;

			qualifier = Tables.grades();
			filter = Tables.exams();
            // The grade query selects sid and grd from tre joined to the exam table on eid. It is
            // limited to the same dbn and cid and to rows with a matching exam.
            value = "SELECT " + 
                qualifier.qualify("sid") + ", " +
                qualifier.qualify("grd") + 
                " FROM tre" + filter.joinOn("eid")
                + " WHERE " + qualifier.qualify("dbn") + 
                " = " + dbn
                + " AND " + qualifier.qualify("cid") + 
                " = " + cid
                + " AND " + filter.qualify("eid") + " IS NOT NULL "
                ;

			GradeLoadTask task = new GradeLoadTask(this, sql, value, results, 1);
			// The task runs on BackgroundTask.executor and receives the results callback, through
			// which the rows are delivered.
			BackgroundTask.executor.execute(task);

		} else {
			List itemCollection = new CursorRowList();
			results.onResult(itemCollection);
		}	//	end if

	}	//	end function

	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		this.getListView().setOnItemClickListener(this);
	}	//	end function

	@Override
	public final int getEmptyTextResId()
	{
		return R.string.label_students;
	}

	@Override
	public final String getEmptyText()
	{
		return StringUtils.getString("", R.string.message_no_students_in_class);
	}


	@Override
	public final SelectableListAdapter createAdapter(Context context)
	{
		return new TripleTextRowAdapter(
			context, R.layout.triple_text_row_layout);
	}

	@Override
	public final String getSearchQuery()
	{
		return "fnm";
	}

	@Override
	public final List getItems()
	{
		String[] tables = new String[2];

		tables[0] = "tpt";
		tables[1] = "tre";

		// Arrays.asList gives a fixed-size list over the two table names, so callers cannot add or
		// remove entries.
		return Arrays.asList(tables);
	}

}
