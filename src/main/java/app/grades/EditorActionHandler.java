package app.grades;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.dialog.TextInputDialog;
import org.dorralia.tqmobclient.QRTextEntryActivity;
import org.dorralia.tqmobclient.QRTextEntryEditText;

/**
 * Handles editor actions for several kinds of targets.
 */
public final class EditorActionHandler
	implements TextView.OnEditorActionListener
{
	/**
	 * Selects the kind of target.
	 */
	public final int kind;

	/**
	 * Stored target.
	 */
	public final Object target;

	/**
	 * Stores target.
	 *
	 * @param kindParam Kind of target.
	 * @param targetParam Target whose functionality we use.
	 */
	public EditorActionHandler(final int kindParam, final Object targetParam)
	{
		this.kind = kindParam;
		this.target = targetParam;
	}

	/**
	 * Handles received action.
	 *
	 * @param view Text view that received the action.
	 * @param actionId Action id, eg, Done.
	 * @param event Key event, if any.
	 */
	@Override
	public final boolean onEditorAction(final TextView view, final int actionId,
		final KeyEvent event)
	{
		boolean handled = true;
		// kind decides how target is cast: 0 CodeResultListener, 1 QRTextEntryActivity, 2
		// QRTextEntryEditText, anything else TextInputDialog. A target that does not match its
		// kind throws ClassCastException.
		switch (this.kind) {
			case 0:
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					((CodeResultListener) this.target).onSubmit();
				}
				// Returns false even after submitting, so the action is not reported as consumed.
				return false;
			case 1:
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					QRTextEntryActivity.submitCode((QRTextEntryActivity) this.target);
				}
				// Always reports the action as consumed, whatever the action id.
				return true;
			case 2:
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					final QRTextEntryEditText text = (QRTextEntryEditText) this.target;
					// Move on only when the field is full.
					if (text.nextEditText != null
							&& text.getTextLength() == QRTextEntryEditText.maxInputLength()) {
						handled = text.nextEditText.requestFocus();
					}
				}
				// True unless the field was full and the focus request returned false.
				return handled;
			default:
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					final TextInputDialog dialog = (TextInputDialog) this.target;
					// The entered text is trimmed before it is passed on.
					final String name = dialog.editText.getText().toString().trim();
					final androidx.appcompat.app.AlertDialog dlg = dialog.dialog;
					if (dlg != null) {
						dlg.dismiss();
					}
					dialog.onTextEntered(name);
				}
				return false;
		}
	}
}
