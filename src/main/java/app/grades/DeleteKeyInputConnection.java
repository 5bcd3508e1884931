/*
 * Wraps a field's input connection so that a soft-keyboard delete in an empty field moves back to
 * the previous linked field. It sends a delete press and release through that field's own input
 * connection, puts its cursor at the end and focuses it. In all other cases the delete goes
 * unchanged to the wrapped connection.
 */
package app.grades;

import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import org.dorralia.tqmobclient.QRTextEntryEditText;

public final class DeleteKeyInputConnection extends InputConnectionWrapper {
	public final QRTextEntryEditText editText;

	
	
	public DeleteKeyInputConnection(QRTextEntryEditText peer, InputConnection connection) {
		super(connection, true);
		editText = peer;
	}


	
	/**
	 * Handles the case where a delete event arrives via the soft keyboard and
	 * the field is empty. In this case, it forwards the event to the previous
	 * view.
	 */
	@Override
	public final boolean deleteSurroundingText(final int beforeLength,
			final int afterLength) {
		QRTextEntryEditText thisView = editText;

		if (thisView.getTextLength() == 0 && thisView.previousEditText != null) {
			boolean success = false;
			KeyEvent pressEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
			KeyEvent releaseEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
			// The release is sent only if the press was accepted, and success is true only when
			// both were sent. The cursor and focus still move to the previous field either way.
			if (thisView.previousEditText.inputConnection != null
					&& thisView.previousEditText.inputConnection.sendKeyEvent(pressEvent)) {
				if (thisView.previousEditText.inputConnection != null
						&& thisView.previousEditText.inputConnection.sendKeyEvent(releaseEvent)) {
					success = true;
				}
			}

			thisView.previousEditText.setSelection(thisView.previousEditText.getTextLength());
			thisView.previousEditText.requestFocus();

			return success;
		}
		
		return super.deleteSurroundingText(beforeLength, afterLength);
	}
}
