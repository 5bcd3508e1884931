/*
 * Shows a full-screen error with an optional message and icon taken from intent extras, and closes
 * on OK or up navigation. The static show() starts it from another activity and also finishes that
 * activity, so the caller should return right after calling it.
 */
package org.dorralia.tqmobclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.grades.BaseQuizActivity;

import app.util.StringUtils;

public class ErrorMessageActivity
	extends BaseQuizActivity
{
	public static void show(Activity activity, String errorMessage)
	{
		Intent intent = new Intent(activity, ErrorMessageActivity.class);

		// A message with no text is left out of the intent, so the layout's own text stays in
		// place.
		if (StringUtils.hasText(errorMessage))
		{
			intent.putExtra("ErrorMessageKey", errorMessage);
		}

		activity.startActivity(intent);
		activity.finish();
	}

	public int getErrorIcon()
	{
		// -1 when no "ErrorIconKey" extra is present; onCreate applies only positive values, as a
		// drawable resource.
		return getIntArgument("ErrorIconKey", -1);
	}

	public String getErrorMessage()
	{
		return getStringArgument("ErrorMessageKey");
	}
	
	public View.OnClickListener createOkButtonListener()
	{
		return v -> finish();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_error_message);
		
		Button buttonOk = (Button) findViewById(R.id.errorActivityOkButton);
		
		// createOkButtonListener is not final, so a subclass can replace what OK does; by default
		// it only closes this screen.
		buttonOk.setOnClickListener(this.createOkButtonListener());
		
		if (StringUtils.hasText(getErrorMessage()))
		{
			TextView messageWidget = (TextView) findViewById(R.id.errorActivityMessage);
			
			if (messageWidget != null)
			{
				messageWidget.setText(getErrorMessage());
			}
		}
		
		if (StringUtils.hasText(null))
		{
			TextView detailWidget = (TextView) findViewById(R.id.errorActivityMessageDetail);
			
			if (detailWidget != null)
			{
				detailWidget.setText(null);
			}
		}
		
		if (getErrorIcon() > 0)
		{
			ImageView iconImage = (ImageView) findViewById(R.id.errorActivityImage);
			
			if (iconImage != null)
			{
				iconImage.setImageResource(getErrorIcon());
			}
		}
	}

	@Override
	public final boolean onSupportNavigateUp()
	{
		// Support up navigation
		finish();
		
		return true;
	}
}
