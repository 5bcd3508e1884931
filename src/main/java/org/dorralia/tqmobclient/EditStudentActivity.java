/*
 * Adds a student to a class or edits an existing one. onCreate reads the class's pwr and the
 * account's pvm from the local database to decide which fields are visible. If every id and the
 * auth are present and the student's tpt row exists, onCreate records existingStudentId and fills
 * the form from that row. saveStudent validates the input and skips the request when an existing
 * student is unchanged. Otherwise it sends an update ("ktu") keyed by sid and cid, or an insert
 * ("kti"), and onResult hands the result intent back.
 */
package org.dorralia.tqmobclient;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.grades.ApiRequests;
import app.grades.BaseQuizActivity;
import app.grades.Result;
import app.grades.WaitDialog;

import app.db.CursorConsumer;
import app.db.QuizDatabase;

import app.quiz.ProblemItem;

import app.net.JsonBase;
import app.net.RequestPayload;
import app.net.RequestCallback;

import app.util.StringUtils;

public class EditStudentActivity extends BaseQuizActivity implements RequestCallback {
  /**
   * When set, the last name and email fields are hidden and a notice is shown.
   */
  public boolean highPrivacyMode = false;
  public boolean passwordRequired = false;
  /**
   * A value of 0 means a new student; onCreate sets it only when the student's row was found.
   */
  public int existingStudentId = 0;
  public EditText firstNameInput;
  public EditText lastNameInput;
  public EditText passwordInput;
  public EditText emailInput;

  /**
   * Returns true only when dbn, sid, tid and cid are all positive and aut is a valid auth.
   */
  public static boolean hasRequiredArguments(Bundle source) {
    if ((source.getInt("dbn", 0) > 0) && (source.getInt("sid", 0) > 0)
        && (source.getInt("tid", 0) > 0) && (source.getInt("cid", 0) > 0) && StringUtils.isValidAuth(source.getString("aut", "")))
      return true;
    return false;
  }

  public final void saveStudent() {
    int dbn = getIntArgument("dbn", 0);
    int cid = getIntArgument("cid", 0);
    int tid = getIntArgument("tid", 0);
    String aut = getStringArgument("aut");
    String newEmail = "";
    // Arguments missing here default to 0, so they fail this check and show the generic error.
    if (dbn == 0 || cid == 0 || tid == 0 || !StringUtils.isValidAuth(aut)) {
      ErrorMessageActivity.show(this, "");
      return;
    }
    hideKeyboard();
    if (WaitDialog.isDialogShowing(progressDialog)) {
      return;
    }
    String firstName = firstNameInput.getText().toString().trim();
    String lastName = lastNameInput.getText().toString().trim();
    // Only both names empty is rejected; either one alone is enough. The error is shown on the
    // first name field.
    if (firstName.isEmpty() && lastName.isEmpty()) {
      firstNameInput.setError(StringUtils.getString("", R.string.label_first_name_required));
      return;
    }
    if (checkNetworkConnection()) {
      return;
    }
    String newFirstName = firstNameInput.getText().toString().trim();
    String newLastName = lastNameInput.getText().toString().trim();
    String email = emailInput.getText().toString().trim();
    String password = passwordInput.getText().toString().trim();
    // An email that fails validation is saved as an empty string rather than rejected.
    if (StringUtils.isValidEmail(email)) {
      newEmail = email;
    }
    // The tpt row stores first name in name, last name in subtitle, password in category and email
    // in note, the same mapping onCreate uses to fill the fields.
    if (existingStudentId > 0) {
      QuizDatabase db = QuizDatabase.getInstance();
      ProblemItem item;
      // queryRow runs while holding the database instance's lock.
      synchronized (db) {
        item = db.queryRow("tpt", dbn, existingStudentId);
      }
      // Nothing changed: skip the server update
      if ((item != null) && newFirstName.equals(item.name)
              && newLastName.equals(item.subtitle) && password.equals(item.category)
              && newEmail.equals(item.note)) {
        // An unchanged edit still returns RESULT_OK, with an empty intent.
        setResult(RESULT_OK, new Intent());
        finish();
        return;
      }
    }
    RequestPayload payload;
    if (existingStudentId > 0) {
      JsonBase pkeys = new JsonBase();
      pkeys.putInt("sid", existingStudentId);
      pkeys.putInt("cid", cid);
      JsonBase values = new JsonBase();
      values.putString("fnm", newFirstName);
      values.putString("lnm", newLastName);
      values.putString("psw", password);
      values.putString("eml", newEmail);
      payload = new RequestPayload("tpt", "ktu", values, pkeys);
    } else {
      // An insert has empty primary keys and carries cid and tid in the values instead.
      JsonBase pkeys = new JsonBase();
      JsonBase values = new JsonBase();
      values.putInt("cid", cid);
      values.putInt("tid", tid);
      values.putString("fnm", newFirstName);
      values.putString("lnm", newLastName);
      values.putString("psw", password);
      values.putString("eml", newEmail);
      payload = new RequestPayload("tpt", "kti", values, pkeys);
    }
    ApiRequests loader = new ApiRequests(this, payload);
    showProgress(true);
    loader.requestGrades(aut, dbn, cid);
  }

  @Override
  public final void onResult(Result result) {
    dismissProgress();
    if (handleResultError(result)) return;
    setResult(RESULT_OK, result.buildResultIntent());
    finish();
  }

  @Override
  public final void onProgress(Float score) {
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_student);
    firstNameInput = (EditText) findViewById(R.id.edit_student_first_name_input);
    lastNameInput = (EditText) findViewById(R.id.edit_student_last_name_input);
    passwordInput = (EditText) findViewById(R.id.edit_student_password_input);
    emailInput = (EditText) findViewById(R.id.edit_student_email_input);
    // A default of -1 skips the class query when dbn or cid is absent.
    int dbn = getIntArgument("dbn", -1);
    int cid = getIntArgument("cid", -1);
    if (dbn > 0 && cid > 0) {
      // If accept is never called, values stays an empty JsonBase and optInt falls back to 0, so
      // no password is required.
      FirstRow classRow = new FirstRow();
      QuizDatabase.getInstance().consumeQuery(classRow, 
        "SELECT pwr FROM tps WHERE dbn = ? AND cid = ?", Integer.toString(dbn), Integer.toString(cid));
      classRow.values.toString();
      // Any positive pwr counts, so pwr 2 alone also makes the password field visible.
      passwordRequired = (classRow.values.optInt("pwr", 0) > 0);
    } else {
      passwordRequired = false;
    }
    int tid = getIntArgument("tid", -1);
    if (tid > 0) {
      FirstRow accountRow = new FirstRow();
      QuizDatabase.getInstance().consumeQuery(accountRow, 
        "SELECT pvm FROM tis WHERE tid = ?", Integer.toString(tid));
      highPrivacyMode = accountRow.values.optInt("pvm", 0) > 0;
      Boolean.toString(highPrivacyMode);
    } else {
      highPrivacyMode = false;
    }
    // The password layout is only ever made visible here and never hidden, so its default
    // visibility comes from the layout.
    if (passwordRequired) {
      View passwordLayout = findViewById(R.id.edit_student_password_layout);
      if (passwordLayout != null) passwordLayout.setVisibility(View.VISIBLE);
    }
    if (highPrivacyMode) {
      View noticeTextView = findViewById(R.id.edit_student_high_privacy_mode_notice);
      if (noticeTextView != null) noticeTextView.setVisibility(View.VISIBLE);
      View lastNameLayout = findViewById(R.id.edit_student_last_name_layout);
      if (lastNameLayout != null) lastNameLayout.setVisibility(View.GONE);
      View emailLayout = findViewById(R.id.edit_student_email_layout);
      if (emailLayout != null) emailLayout.setVisibility(View.GONE);
    }
    String className = getStringArgument("cln");
    setActionBarTitle(className, false);
    Button editStudentSaveButton = (Button) findViewById(R.id.edit_student_save_button);
    editStudentSaveButton.setOnClickListener(
        v -> saveStudent());
    // If the student's row is not found, existingStudentId stays 0 and saving inserts a new
    // student even though a sid was given.
    if (hasRequiredArguments(arguments)) {
      int existingStudentDbn = getIntArgument("dbn", 0);
      int existingStudentId = getIntArgument("sid", 0);
      QuizDatabase db = QuizDatabase.getInstance();
      ProblemItem item;
      synchronized (db) {
        item = db.queryRow("tpt", existingStudentDbn, existingStudentId);
      }
      if (item != null) {
        // Assigns the field; the local variable of the same name shadows it.
        this.existingStudentId = existingStudentId;
        firstNameInput.setText(item.name);
        lastNameInput.setText(item.subtitle);
        passwordInput.setText(item.category);
        emailInput.setText(item.note);
      }
    }
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.save_menu, menu);
    return true;
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem menuItem) {
    if (menuItem.getItemId() == R.id.save_menu_item) {
      saveStudent();
      return true;
    }
    return super.onOptionsItemSelected(menuItem);
  }

  /** Keeps the first row of a query, as JSON, in values. */
  static final class FirstRow implements CursorConsumer {
    JsonBase values = new JsonBase();

    @Override
    public void accept(Cursor cursor) {
      // Each call replaces values with the map built from the cursor by cursorToMap.
      values = new JsonBase(QuizDatabase.cursorToMap(cursor, true));
    }
  }
}
