package app.dialog;

import android.view.MotionEvent;

import org.dorralia.tqmobclient.view.IndexedImageButton;

/**
 * Interface to be called when an {@link IndexedImageButton} instance is touched
 * 
 */
public interface IndexedButtonTouchListener {
	
	/**
	 * Interface fields are implicitly public static final, so every implementation shares this one
	 * instance; it consumes no event.
	 */
	IndexedButtonTouchListener DEFAULT = (button, ev) -> false;
	/**
	 * Callback for when the button is touched
	 *
	 * @param button Button that was touched
	 * @param ev The motion event that occurred on the button.
	 *  
	 * @return <code>true</code> if the listener has consumed the event, 
	 * <code>false</code> otherwise.
	 */
	boolean onTouch(IndexedImageButton button, MotionEvent ev);
}
