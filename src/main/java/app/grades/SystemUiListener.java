package app.grades;

import android.view.View;

/**
 * Listens to changes to system UI state.
 */
public final class SystemUiListener
	implements View.OnSystemUiVisibilityChangeListener
{
	/**
	 * Activity whose bar is updated on visibility changes.
	 */
	public final ImmersiveActivity activity;

	/**
	 * Stores activity.
	 *
	 * @param act Activity to which this is attached.
	 */
	public SystemUiListener(final ImmersiveActivity act)
	{
		this.activity = act;
	}

	/**
	 * Called when system UI visibility changes.
	 *
	 * @param visibility Visibility value.
	 */
	@Override
	public final void onSystemUiVisibilityChange(final int visibility)
	{
		final ImmersiveActivity act = this.activity;
		final androidx.appcompat.app.ActionBar actionBar = act.actionBar;
		// Non-zero while the system UI is in full screen state.
		final int difference = visibility & View.SYSTEM_UI_FLAG_FULLSCREEN;
		// Nothing happens until the activity has its action bar.
		if (actionBar == null) {
			return;
		}
		// A pending restore or leaving full screen takes this branch and clears restoreNeeded.
		// Otherwise the next branch runs only while the bar is showing.
		if (act.restoreNeeded || difference == 0) {
			actionBar.show();
			act.restoreNeeded = false;
		}
		else if (actionBar.isShowing()) {
			actionBar.hide();
		}
	}
}
