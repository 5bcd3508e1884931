/*
 * Shows an update-required error screen with an update icon and a message, and its OK button calls
 * openPlayStoreListing.
 */
package org.dorralia.tqmobclient;

import android.view.View;

public class UpdateRequiredActivity extends ErrorMessageActivity {

	@Override
	public final int getErrorIcon() {
		return R.drawable.ic_update_black_48dp;
	}
	
	@Override
	public final String getErrorMessage() {
		return getText(R.string.err_update_required).toString();
	}
	
	@Override
	public final View.OnClickListener
			createOkButtonListener() {
		return v -> openPlayStoreListing();
	}
	
}
