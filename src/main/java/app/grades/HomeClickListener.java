/*
 * Opens the screen for a home page button. Action 0 goes to practice selection, action 1 goes to
 * the member portal, and every other value goes to the teacher area.
 */
package app.grades;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.db.QuizDatabase;

import org.dorralia.tqmobclient.EnrollTeacherActivity;
import org.dorralia.tqmobclient.HomeActivity;
import org.dorralia.tqmobclient.MemberPortalTabbedActivity;
import org.dorralia.tqmobclient.PracticeChooserListActivity;
import org.dorralia.tqmobclient.TeacherTabbedActivity;

public final class HomeClickListener implements View.OnClickListener
{
	public final int action;
	public final HomeActivity activity;


	public HomeClickListener(HomeActivity activity, int action)
	{
		this.action = action;
		this.activity = activity;
	}	//	end constructor

	@Override
	public final void onClick(View view)
	{
		// The default label is written first, but it still only catches values other than 0 and 1,
		// because case order does not affect matching.
		switch (this.action) {
			default: {
				Context context = activity;
				context.getClass();

				Intent intent = null;
				QuizDatabase database = QuizDatabase.getInstance();
				// With at least one stored category the teacher tabs open directly. With none,
				// enrollment opens with flags that allow account creation and go on to the class
				// list once enrollment succeeds.
				if( database.countCategories() > 0 ) {
					intent = new Intent(context, TeacherTabbedActivity.class);
				} else {
					intent = new Intent(context, EnrollTeacherActivity.class);
					intent.putExtra("EnrollTeacherActivityAllowCreateAccount", true);
					intent.putExtra("EnrollTeacherLaunchClassListOnSuccess", true);
				}
				context.startActivity(intent);
				break;
			}
			case 0: {
				Context context = activity;
				context.getClass();

				Intent intent = new Intent(context, PracticeChooserListActivity.class);
				context.startActivity(intent);
				break;
			}
			case 1: {
				Context context = activity;
				context.getClass();

				Intent intent = new Intent(context, MemberPortalTabbedActivity.class);
				context.startActivity(intent);
				break;
			}
		}	//	end switch sequence
	}	//	end function

}
