package app.grades;

import android.view.MotionEvent;
import android.view.View;

//  Swallows every touch event.
public final class ConsumeTouchListener implements View.OnTouchListener
{

	/**
	 * Returning true keeps the view's own touch handling, clicks included, from running.
	 */
	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent)
	{
		//  Consume the event.
		return true;
	}

}
