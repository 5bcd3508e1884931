/*
 * Handles teacher login. attemptLogin validates the fields, disables the login button and sends
 * the login request with a lower-cased email. onResult accepts the response only if it holds a tps
 * item with at least one row. proceedAfterLogin then either opens TeacherTabbedActivity or returns
 * the table names tps, tis and tas under "ktn". Two launch flags decide whether the signup link is
 * shown and which success path is taken. Any RESULT_OK from an activity started here also runs
 * proceedAfterLogin.
 */
package org.dorralia.tqmobclient;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.grades.ApiRequests;
import app.grades.CatalogList;
import app.grades.CodeResultListener;
import app.grades.EditTextStateBase;
import app.grades.EditorActionHandler;
import app.grades.Result;
import app.grades.TeacherEnrollClickListener;

import app.net.ApiResponse;
import app.net.ResultItem;
import app.net.RequestCallback;

import app.util.StringUtils;

public class EnrollTeacherActivity extends EditTextStateBase 
    implements RequestCallback, CodeResultListener {
  public static final int DEFAULT_VALUE = 0;
  public EditText emailInput;
  public EditText passwordInput;
  public Button loginButton;
  public TextView forgotPasswordLink;
  public TextView signupLink;
  public TextView orLabel;
  public boolean allowCreateAccount = false;
  public boolean launchClassListOnSuccess = false;

  /**
   * Both fields are checked before returning, so both errors can show at once.
   */
  public final void attemptLogin() {
    boolean email_ok = false;
    boolean password_ok = false;
    String email = emailInput.getText().toString().trim();
    String password = passwordInput.getText().toString().trim();
    if (email.isEmpty()) {
      emailInput.setError(getString(R.string.message_login_invalid));
      email_ok = false;
    } else {
      emailInput.setError(null);
      email_ok = true;
    }
    // Passwords shorter than 3 characters are rejected; for example, "ab" fails and "abc" passes.
    if (password.isEmpty() || password.length() < 3) {
      passwordInput.setError(getString(R.string.message_password_invalid));
    } else {
      password_ok = true;
      passwordInput.setError(null);
    }
    // Because of short-circuit evaluation, the network check only runs when both fields are valid.
    if (!email_ok || !password_ok || checkNetworkConnection()) {
      return;
    }
    // The button stays disabled until onResult re-enables it on failure; on success the activity
    // finishes.
    loginButton.setEnabled(false);
    hideKeyboard();
    showProgress(true);
    ApiRequests loader = ApiRequests.create(this);
    String emailForLogin = emailInput.getText().toString().trim();
    // Only the email is lower-cased; the password is sent as typed, apart from trimming.
    emailForLogin = emailForLogin.toLowerCase();
    loader.requestLogin(emailForLogin, passwordInput.getText().toString().trim(),
        null, null, null, null);
  }

  public final void proceedAfterLogin() {
    if (launchClassListOnSuccess) {
      Intent intent = new Intent(this, TeacherTabbedActivity.class);
      startActivity(intent);
    } else {
      // These table names are returned to the caller instead of opening the class list.
      String[] tableNames ={"tps", "tis", "tas"};
      CatalogList result = new CatalogList(tableNames);
      Intent intent = new Intent();
      intent.putStringArrayListExtra("ktn", result);
      setResult(RESULT_OK, intent);
    }
    finish();
  }

  @Override
  public final void onResult(Result result) {
    dismissProgress();
    // On error, the login button is re-enabled so the user can try again.
    if (handleResultError(result)) {
      loginButton.setEnabled(true);
      dismissProgress();
      return;
    }
    ApiResponse response = result.response;
    ResultItem itemToCheck = null;
    if (response != null) {
      for (ResultItem item : response.items) {
        String ktn = item.json.optString("ktn");
        if (ktn.equals("tps")) {
          itemToCheck = item;
          break;
        }
      }
    }
    boolean validResponse = true;
    // A missing tps item, or one with an empty array, is reported as class not found with code 0.
    if ((itemToCheck == null) || (itemToCheck.array.length() == 0)) {
      validResponse = false;
    }
    if (validResponse) {
      proceedAfterLogin();
    } else {
      handleServerError(getString(R.string.message_class_not_found), 0);
      loginButton.setEnabled(true);
      dismissProgress();
    }
  }

  @Override
  public final void onSubmit() {
    attemptLogin();
  }

  @Override
  public final void onProgress(Float score) {
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The launch flags are read before the layout is set.
    allowCreateAccount = getBooleanArgument("EnrollTeacherActivityAllowCreateAccount");
    launchClassListOnSuccess = getBooleanArgument("EnrollTeacherLaunchClassListOnSuccess");
    setContentView(R.layout.activity_enroll_teacher);
    loginButton = (Button) findViewById(R.id.btn_login);
    emailInput = bindEditText(R.id.input_email, savedInstanceState);
    passwordInput = bindEditText(R.id.input_password, savedInstanceState);
    orLabel = (TextView) findViewById(R.id.enroll_teacher_or_label);
    signupLink = (TextView) findViewById(R.id.link_signup);
    forgotPasswordLink = (TextView) findViewById(R.id.link_forgot_password);
    String quizDomain = StringUtils.getString("", R.string.asset_directory);
    // Only when the asset directory is "tq" is the login button's label replaced with a different
    // string resource.
    if (quizDomain.equals("tq")) {
      String loginButtonText = loginButton.getText().toString();
      loginButton.setText(StringUtils.getString(loginButtonText, R.string.label_enrollment_login_english));
    }
    loginButton.setOnClickListener(
        new TeacherEnrollClickListener(this, 0));
    // The signup and "or" labels are shown only when account creation is allowed, but the signup
    // listener is attached either way.
    if (allowCreateAccount) {
      orLabel.setVisibility(View.VISIBLE);
      signupLink.setVisibility(View.VISIBLE);
      signupLink.setPaintFlags(signupLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }
    signupLink.setOnClickListener(
        new TeacherEnrollClickListener(this, 1));
    forgotPasswordLink.setOnClickListener(
        new TeacherEnrollClickListener(this, 2));
    String forgetPasswordText = StringUtils.getString("", R.string.label_forgot_password);
    forgotPasswordLink.setText(StringUtils.formatLabel(forgetPasswordText));
    forgotPasswordLink.setPaintFlags(
        forgotPasswordLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    passwordInput.setOnEditorActionListener(
        new EditorActionHandler(0, this));
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any RESULT_OK proceeds whatever the request code, and other result codes are ignored.
    if (resultCode == RESULT_OK) {
      proceedAfterLogin();
    }
  }
}
