/*
 * Routes a click on the class editing screen to an activity action chosen by the integer given at
 * construction, so one listener class serves several buttons. Action 0 saves the class, actions 1
 * and 2 both copy the home page URL, and any other value shares it.
 */
package app.grades;

import android.content.Intent;
import android.view.View;

import androidx.core.app.ShareCompat;

import app.util.StringUtils;

import org.dorralia.tqmobclient.EditClassActivity;
import org.dorralia.tqmobclient.R;

public final class EditClassClickListener implements View.OnClickListener
{
	public final EditClassActivity activity;
	public final int action;

	public EditClassClickListener(EditClassActivity activity, int action)
	{
		this.action = action;
		this.activity = activity;
	}	//	end constructor

	@Override
	public final void onClick(View view)
	{
		EditClassActivity activity = this.activity;

		switch (this.action) {
			case 0: {
				activity.saveClass();
				break;
			}
			case 1: {
				activity.copyHomePageUrl();
				break;
			}
			case 2: {
				activity.copyHomePageUrl();
				break;
			}
			// Any action other than 0, 1 or 2 hides the keyboard on the name field and opens a
			// chooser whose subject is the home page label and whose text is the URL built with
			// true.
			default: {
				activity.getClass();

				//  Share the class home page as plain text.
				ShareCompat.IntentBuilder shareBuilder = new ShareCompat.IntentBuilder(activity);

				Intent intent = shareBuilder.getIntent();
				intent.setType("text/plain");

				StringUtils.hideKeyboard(activity.nameInput);

				String label = StringUtils.getString("", R.string.label_class_home_page);
				shareBuilder.getIntent().putExtra("android.intent.extra.SUBJECT", label);

				String text = activity.buildHomePageUrl(true);
				shareBuilder.getIntent().putExtra("android.intent.extra.TEXT", (CharSequence)text);

				intent = shareBuilder.createChooserIntent();

				activity.startActivity(intent);
				break;
			}
		}	//	end switch sequence

	}	//	end function

}
