package org.dorralia.tqmobclient;

import androidx.appcompat.app.b_2;

/**
 * Supplies the icon, message and OK listener for the update-required error screen.
 */
public class UpdateRequiredActivity extends ErrorMessageActivity {

	@Override
	public final int getIconResId() {
		return R.drawable.ic_update_black_48dp;
	}
	
	@Override
	public final String getErrorMessage() {
		return getText(R.string.err_update_required).toString();
	}
	
	@Override
	public final b_2
			createOkButtonListener() {
		return new b_2(7, this);
	}
	
}
