/*
 * Collects a hex code split across six linked QRTextEntryEditText fields and submits it for
 * enrollment. onCreate binds the fields and chains them so focus can move forward and back. Both
 * the OK button and the editor action on the last field lead to submitCode, which joins the
 * fields, lowercases the result and starts EnrollStudentActivity for a result. onActivityResult
 * then either finishes with that result or records the code in rejectedCodes, so the same code
 * entered again only shows the warning.
 */
package org.dorralia.tqmobclient;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppUtil;

import app.grades.EditTextStateBase;
import app.grades.EditorActionHandler;

import app.util.AppUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class QRTextEntryActivity extends EditTextStateBase {
	/**
	 * Set just before EnrollStudentActivity is started and cleared at the top of onActivityResult,
	 * so repeated taps while that screen is open do nothing.
	 */
	public boolean preventStartingNewActivity = false;
	public static final int[] hexDigitFieldIds = new int[] {
		R.id.input_qr_hex_0,
		R.id.input_qr_hex_1,
		R.id.input_qr_hex_2,
		R.id.input_qr_hex_3,
		R.id.input_qr_hex_4,
		R.id.input_qr_hex_5
	};
	
	/**
	 * Codes reported back as rejected; submitCode checks its lowercased code against these before
	 * any launch.
	 */
	public final HashSet rejectedCodes = new HashSet();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_qr_code_text);
		
		for (int i=0; i<hexDigitFieldIds.length; i++) {
			this.bindEditText(hexDigitFieldIds[i], savedInstanceState);
		}
		// Starts at 1 so each pair (i-1, i) is linked both ways; the first field gets no previous
		// field and the last gets no next.
		for (int i=1; i<hexDigitFieldIds.length; i++) {
			QRTextEntryEditText prev = (QRTextEntryEditText)findViewById(hexDigitFieldIds[i-1]);
			QRTextEntryEditText curr = (QRTextEntryEditText)findViewById(hexDigitFieldIds[i]);
			prev.setNextEditText(curr);
			curr.setPreviousEditText(prev);
		}
		
		// last field: not linked to the next field, but listening to "go" events
		EditText lastField = (EditText)findViewById(R.id.input_qr_hex_5);
		lastField.setOnEditorActionListener(new EditorActionHandler(1, this));

		Button button = (Button)findViewById(R.id.button_enter_text_qr_ok);
		button.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						submitCode(QRTextEntryActivity.this);
					}					
				});
	}
	
	public static void submitCode(QRTextEntryActivity qrEntryActivity) {
		
		if (qrEntryActivity.preventStartingNewActivity) {
			return;
		}
		
		ArrayList<EditText> fields = new ArrayList<EditText>(qrEntryActivity.savedIds.size());
		// The joined code follows the order of savedIds, not the order of hexDigitFieldIds.
		for (Integer i : (ArrayList<Integer>) qrEntryActivity.savedIds) {
			fields.add((EditText) qrEntryActivity.findViewById(i));
		}
		
		String code = "";
		
		for (EditText e : fields) {
			Editable ed = e.getText();
			// Any field shorter than the configured length stops the submission and moves the
			// cursor there, so only complete codes reach the checks below.
			if (e.getText().length()<QRTextEntryEditText.maxInputLength()) {
				e.requestFocus();
				return;
			}
			code = code + ed;
		}
		
		code = code.toLowerCase();
		
		if (qrEntryActivity.rejectedCodes.contains(code)) {
			qrEntryActivity.showWarning(true, false);
			return;
		}
		
		if (StringUtils.isValidCode(code)) {
			qrEntryActivity.showWarning(false, false);
			// The enrollment screen is started only when checkNetworkConnection() returns false.
			if (!qrEntryActivity.checkNetworkConnection()) {
				qrEntryActivity.preventStartingNewActivity = true;
				Intent i = new Intent(qrEntryActivity, EnrollStudentActivity.class);
				Bundle b = new Bundle();
				b.putBoolean("DISMISS_ON_BAD_AUTH", true);
				b.putString("referrer", code);
				b.putBoolean("kta", true);
				i.putExtras(b);
				qrEntryActivity.startActivityForResult(i, 1);
			}
		}
		
	}
	
	public void showWarning(boolean warn, boolean showToast) {
		String warningText = warn?buildWarningText():"";
		TextView warnView = (TextView)findViewById(R.id.enter_text_qr_warning);
		if (warnView!=null) {
			warnView.setText(warningText);
		}
		if (showToast && StringUtils.isNotEmpty(warningText)) {
			AppUtils.showToast(Toast.LENGTH_LONG, this, warningText);
		}
	}
	
	private String buildWarningText() {
		String text = StringUtils.getStringResource("", R.string.message_not_found);
		return StringUtils.join(StringUtils.getStringResource("", R.string.message_invalid),
				AppUtil.usesDashSeparator()?" - ":" / ",
				text);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		preventStartingNewActivity = false;
		
		// With no result Intent, errorCode is 0 and textCode is empty, so an OK result without
		// data still finishes this screen.
		int errorCode = data==null?0:data.getIntExtra("error_code", 0);
		String textCode = data!=null?data.getStringExtra("aut"):"";
		
		if (resultCode==RESULT_OK) {
			
			// "OK"?
			if (errorCode==0) {
				setResult(resultCode, data);
				finish();
				return;
			}
			
			// bad authorization response: warn and remember the rejected code
			if (errorCode==9001) {
				// Only a valid code is warned about and remembered; otherwise the result is
				// ignored and the fields stay as they are.
				if (StringUtils.isValidCode(textCode)) {
					showWarning(true, true);
					rejectedCodes.add(textCode);
					return;
				}
			}
			
		}
	}
	
	
}
