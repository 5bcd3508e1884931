/*
 * Moves focus forward between linked entry fields: once the watched field's text reaches the
 * shared maximum input length, focus jumps to the next field, but only if that field exists and is
 * still empty.
 */
package app.grades;

import android.text.Editable;
import android.text.TextWatcher;

import org.dorralia.tqmobclient.QRTextEntryEditText;

public final class AutoFocusTextWatcher implements TextWatcher {
	public final QRTextEntryEditText editText;
		
	
	
	public AutoFocusTextWatcher(QRTextEntryEditText editText) {
		this.editText = editText;
	}
	

	
	@Override
	public final void afterTextChanged(Editable s) {
		int maxLength = QRTextEntryEditText.maxInputLength();
		// Only an exact match triggers the jump, so shorter text, or text longer than the maximum,
		// leaves focus where it is.
		if (s.length() != maxLength) {
			return;
		}
		
		QRTextEntryEditText thisView = editText;
		if (thisView.nextEditText != null) {
			int nextLength = thisView.nextEditText.getTextLength();
			// A next field that already holds text is skipped, so the cursor is not pulled into a
			// filled field.
			if (nextLength == 0) {
				thisView.nextEditText.requestFocus();
			}
		}
	}
		
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, 
			int after) {
	}
		
	@Override
	public final void onTextChanged(CharSequence s, int start, int before, 
			int count) {
	}
}
