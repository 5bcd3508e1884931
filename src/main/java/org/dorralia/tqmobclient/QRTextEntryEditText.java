/*
 * An EditText for one hex segment of the code, limited to maxInputLength() characters and linked
 * to its neighbouring fields. A context-menu paste lets the platform fill this field first, then
 * distributePaste spreads the clip's remaining hex digits into the following empty fields, one
 * field per recursive call. The links set by setNextEditText and setPreviousEditText are what that
 * paste path walks, and each input connection is wrapped in DeleteKeyInputConnection.
 */
package org.dorralia.tqmobclient;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

import app.grades.AutoFocusTextWatcher;
import app.grades.DeleteKeyInputConnection;
import app.grades.EditorActionHandler;

import app.util.HexInputFilter;
import app.util.StringUtils;

public class QRTextEntryEditText extends AppCompatEditText {
	
	public DeleteKeyInputConnection inputConnection;
	public QRTextEntryEditText previousEditText;
	public QRTextEntryEditText nextEditText;
	
	public static final int defaultValue;
	static {
		defaultValue = 0;
	}
	// digits per field; 10 while the application context is not available
	public static int maxInputLength() {
		int re = 10;
		Context appContext = TQApplication.appContext;
		if (appContext!=null) {
			re = appContext.getResources().getInteger(R.integer.qr_text_entry_input_field_length);
		}
		return re;
	}
	
	public boolean listenersAttached;

	public QRTextEntryEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		listenersAttached = false;
		// Filters run in array order, so the length cap applies to whatever HexInputFilter lets
		// through.
		this.setFilters(new InputFilter[]{new HexInputFilter(), new InputFilter.LengthFilter(maxInputLength())});
		if (!listenersAttached) {
			this.addTextChangedListener(new AutoFocusTextWatcher(this));
			setOnEditorActionListener(new EditorActionHandler(2, this));
			listenersAttached = true;
		}
	}
	
	public void setNextEditText(QRTextEntryEditText e) {
		nextEditText = e;
	}
	
	public void setPreviousEditText(QRTextEntryEditText e) {
		previousEditText = e;
	}
	
	public void distributePaste(String pasteText) {
		String latestPartTopaste = null;
		
		// Spreads only when this field is full and the next is empty; otherwise the rest of the
		// clip is dropped. With a length of 4 and "456789", the next field gets "4567" and the
		// call repeats on it with "89", which lands in the field after and takes focus.
		if (this.getTextLength()==maxInputLength() && nextEditText!=null && nextEditText.getTextLength()==0) {
			int maxPasteLeft = maxInputLength();
			// Takes at most maxInputLength() characters; an empty remainder yields "" and nothing
			// is set.
			latestPartTopaste = StringUtils.isNotEmpty(pasteText)?(maxPasteLeft>pasteText.length()?pasteText:pasteText.substring(0, maxPasteLeft)):"";
			if (StringUtils.isNotEmpty(latestPartTopaste)) {
				nextEditText.setText(latestPartTopaste);
				String remainingPasteText = pasteText.substring(latestPartTopaste.length());
				if (remainingPasteText.isEmpty()) {
					nextEditText.setSelection(nextEditText.getTextLength());
					nextEditText.requestFocus(View.FOCUS_RIGHT);
				} else {
					nextEditText.distributePaste(remainingPasteText);
				}
			}
		}
	}
	
	@Override
	public boolean onTextContextMenuItem(int id) {
		if (id==android.R.id.paste) {
			// The cursor positions before and after the platform paste give the number of
			// characters it inserted here.
			int curPos1 = getSelectionStart();
			boolean retVal =  super.onTextContextMenuItem(id);
			int curPos2 = getSelectionStart();
			// Non-hex characters such as dashes are stripped before the already-inserted part is
			// skipped.
			String paste = getClipText().replaceAll("[^0123456789ABCDEFabcdef]", "");
			if (StringUtils.isNotEmpty(paste)) {
				// The platform paste has already put part of the clip here, filtered and capped.
				// curPos2-curPos1 is the number of characters inserted, so only the rest of the
				// clip's hex digits is spread forward. For example, the cursor moves 0→4 on
				// "0123-456789", leaving "456789".
				distributePaste(StringUtils.trimToEmpty(curPos2-curPos1<paste.length() ? paste.substring(curPos2-curPos1) : ""));
			}
			return retVal;
		} else {
			return super.onTextContextMenuItem(id);
		}
	}
	
    private String getClipText() {
        Context context = getContext();
        ClipboardManager clipboard = (context == null ? null : (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE));
        ClipData clip = (clipboard == null ? null : clipboard.getPrimaryClip());
        ClipData.Item item = (clip == null ? null : clip.getItemAt(0));
        // Returns "" whenever the clipboard, its clip, the first item or its text is missing, so
        // callers never get null.
        return (item == null ? null : item.getText()) == null ? "" : item.getText().toString();
    }
	
	public int getTextLength() {
		return getText().length();
	}
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection ic = super.onCreateInputConnection(outAttrs);
		// A new wrapper replaces the stored one each time the system asks for a connection.
		this.inputConnection = new DeleteKeyInputConnection(this, ic);
		return inputConnection;
	} 
	
}
