/*
 * Runs a forgot-password flow: the email field is prefilled from the "lgn" argument, both send
 * buttons hand off to ForgotPasswordClickListener, and requestPassword starts a ForgotPasswordTask
 * that reports back through handlePasswordResponse. That handler branches on the response to show
 * a toast, reveal a security question, or confirm the mailing address in a dialog. Responses with
 * certain error codes are kept in responseCache, and lastToastTime limits how often toasts appear.
 */
package org.dorralia.tqmobclient;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.grades.EditTextStateBase;
import app.grades.ForgotPasswordClickListener;
import app.grades.ForgotPasswordTask;
import app.grades.DialogChoiceListener;
import app.grades.ObjectPair;
import app.grades.PasswordCallback;
import app.grades.WaitDialog;

import app.net.ApiResponse;

import app.util.AppUtils;
import app.util.StringUtils;

import java.util.HashMap;

/**
 * Send a password to someone who forgot theirs.
 *
 */
public class ForgotTeacherPasswordActivity extends EditTextStateBase implements PasswordCallback  {

	public static final int DEFAULT_CODE = 0;

	public EditText emailInput;
	public EditText securityAnswerInput;

	// Cached responses by email and security answer.
	public final HashMap<ObjectPair,ApiResponse> responseCache = new HashMap<>();

	// Timer to control toast messages
	public long lastToastTime = 0;


	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_forgot_teacher_password);

		TextView description = (TextView) findViewById(R.id.forgot_password_description);
		description.setText(StringUtils.concat(StringUtils.localized("", R.string.label_forgot_password_intro_text), " ",
				StringUtils.localized("", R.string.label_forgot_password_mailing_text), "."));

		emailInput = bindEditText(R.id.forgot_password_input_email, savedInstanceState);
		securityAnswerInput = bindEditText(R.id.security_answer, savedInstanceState);

		Button emailSendButton = (Button)findViewById(R.id.send_password_button);
		// Both buttons use the same listener class; only the second argument differs (0 here, 1
		// for the security-answer button).
		emailSendButton.setOnClickListener(new ForgotPasswordClickListener(this,0));

		Button answerSendButton = (Button) findViewById(R.id.send_security_answer_button);
		answerSendButton.setOnClickListener(new ForgotPasswordClickListener(this,1));

		String login = getStringArgument("lgn");
		// The login is applied only when the field is empty, so text already in the field is not
		// overwritten.
		if (StringUtils.textOf(emailInput).isEmpty() && StringUtils.hasText(login))
			emailInput.setText(login);
	}

	public final void requestPassword(final String email, final String spCode)
	{
		// sort of defensive
		if (WaitDialog.isDialogShowing(progressDialog))
			return;

		// Reuse a cached response for the same input.
		ObjectPair key = new ObjectPair(email,spCode);
		// A cached response is replayed with no network call and no progress dialog; only codes
		// 9002 and 9018 are ever stored, so every other outcome goes to the server again.
		ApiResponse cached = responseCache.get(key);
		if (cached != null) {
			handlePasswordResponse(email, spCode, cached);
			return;
		}

		// A true result stops here, before the progress dialog is shown.
		if (checkNetworkConnection())
			return;

		// Load the progress dialog
		showProgress(true);

		ForgotPasswordTask pst = new ForgotPasswordTask();
		if (StringUtils.hasText(email)) {
			// The task gets the cleaned login and school code, while execute receives the email as
			// passed in.
			pst.login = StringUtils.clean(email);
			pst.schoolCode = StringUtils.clean(spCode);
			pst.callback = this;
			pst.execute(email);
		}

	}

	public final void showThrottledToast (String value) {
		final long cacheMillis = 3500;

		long clockTime = System.currentTimeMillis();
		// With lastToastTime at 0, the first toast shows; after one at 10000 ms, a call at 13000
		// is dropped (13000 ≤ 13500) and one at 13501 is shown.
		if (clockTime > lastToastTime + cacheMillis) {
			AppUtils.showToast(Toast.LENGTH_LONG, this, value);
			lastToastTime = clockTime;
		}
	}

	@Override
	public final void handlePasswordResponse(String email, String spCode, ApiResponse response) {
		// Called when the server request is complete.

		dismissProgress();

		int code = response.getErrorCode();
		// The entry is stored before the branches below, so a repeated request with the same email
		// and code takes the same branch from the cache.
		if ( code == 9002 || code == 9018)
			responseCache.put(new ObjectPair(email, spCode), response);

		if (response.getErrorCode() == 9002) {
			String errorMessage = StringUtils.localized("", R.string.message_invalid_user_password_not_sent);
			showThrottledToast(errorMessage);
			return;
		}


		// Swaps the email form for the security-question layout, filled from the "scq" field.
		if (response.getResultCount() == 9017 && response.has("scq")) {
			String question = response.getStringSafe("scq");
			TextView questionElement = (TextView) findViewById(R.id.security_question);
			questionElement.setText(question);
			findViewById(R.id.forgot_password_layout).setVisibility(View.GONE);
			findViewById(R.id.security_question_layout).setVisibility(View.VISIBLE);
			return;
		}
		
		// A non-empty "eml" field means the password was mailed; it is confirmed in a dialog, and
		// error text is not checked.
		String mailingEmail = response.optString("eml");
		if (StringUtils.hasText(mailingEmail)) {
			String emsg = StringUtils.concat(StringUtils.localized("", R.string.message_password_mailed), " ", mailingEmail);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle(emsg);
			String label_ok = StringUtils.localized("", R.string.label_ok);
			builder.setPositiveButton(label_ok, new DialogChoiceListener(1, this));
			builder.show();
			return;				
		}
		
		if (response.hasError()) {
			String errorMessage = response.getErrorMessage();
			// errorMessage is often null!
			if (!StringUtils.hasText(errorMessage))
				errorMessage = StringUtils.localized("", R.string.message_dorralia_error);
			showThrottledToast(errorMessage);
		}
	}

}
