package app.grades;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import org.dorralia.tqmobclient.GradeIndividualActivity;
import org.dorralia.tqmobclient.GradeListActivity;

/**
 * Handles clicks on the items to be graded.
 */
public final class GradeItemClickListener implements AdapterView.OnItemClickListener {
	public final GradeListActivity gradeList;
		
	
	
	public GradeItemClickListener(GradeListActivity gradeList) {
		this.gradeList = gradeList;
	}
	
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		GradeListActivity activity = gradeList;
		ScoreItem item = (ScoreItem)(activity.listView.getItemAtPosition(position));
		int dbn = item.dbn;
		boolean review = activity.isDiscards;
		
		Intent intent = new Intent(activity, GradeIndividualActivity.Teacher.class);
		// The list's own extras go first, so the putExtra calls below override any same-named
		// keys.
		intent.putExtras(activity.arguments);
		intent.putExtra("dbn", dbn);
		intent.putExtra("gid", item.gid);
		intent.putExtra("eid", item.eid);
		intent.putExtra("sid", item.sid);
		intent.putExtra("IsDiscard", review);
		
		// Request code 10 marks the result when it comes back to the list.
		activity.startActivityForResult(intent, 10);
	}
}
