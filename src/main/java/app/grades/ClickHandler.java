package app.grades;

import android.view.View;

/**
 * Listens to clicks on buttons.
 *
 */
public final class ClickHandler
		implements View.OnClickListener
{
	/**
	 * 0 toggles immersive mode, other values close the activity.
	 */
	public final int kind;

	/**
	 * Parent activity.
	 */
	public final ImmersiveActivity owner;

	/**
	 * Stores parent.
	 *
	 * @param parent Parent activity.
	 * @param kindParam Kind of button.
	 */
	public ClickHandler(final ImmersiveActivity parent, final int kindParam)
	{
		this.kind = kindParam;
		this.owner = parent;
	}

	/**
	 * Handles button click.
	 *
	 * @param v View where click event originated.
	 */
	@Override
	public final void onClick(final View v)
	{
		switch (this.kind) {
		case 0:
			// Enters immersive mode when it is off, and exits it when it is on.
			if (!this.owner.immersive) {
				this.owner.enterImmersive();
			}
			else {
				this.owner.exitImmersive();
			}
			break;
		default:
			this.owner.finish();
			break;
		}
	}
}
