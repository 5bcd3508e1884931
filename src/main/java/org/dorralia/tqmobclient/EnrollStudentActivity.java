/*
 * Confirms a student enrollment from a referrer auth. onCreate wires the buttons through
 * EnrollStudentClickListener and calls startEnrollment. startEnrollment fetches the tmb data with
 * a SearchFetchTask while the progress panel shows, or shows the error panel when offline.
 * onResult takes the first tmb item and shows the student, teacher and class names when the item
 * matches the members table and has exactly one row. It then requests the student's exams if that
 * student is not yet in the local student table. finishWithResult ends with RESULT_OK and attaches
 * the auth and error code only for a positive code.
 */
package org.dorralia.tqmobclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.grades.BaseQuizActivity;
import app.grades.EnrollStudentClickListener;
import app.grades.ApiRequests;
import app.grades.Result;
import app.grades.SearchFetchTask;

import app.db.Tables;
import app.db.QuizDatabase;

import app.net.ApiResponse;
import app.net.ResultItem;
import app.net.RequestCallback;

import app.util.AppUtil;

import app.util.StringUtils;

public class EnrollStudentActivity extends BaseQuizActivity implements RequestCallback {
  public static final int DEFAULT_VALUE = 0;
  public LinearLayout infoLayout;
  public RelativeLayout progressLayout;
  public RelativeLayout errorNoticeLayout;

  /**
   * Shows the given panel and hides the other two; any other view group hides all three.
   */
  public final void showPanel(ViewGroup panel) {
    infoLayout.setVisibility((panel == infoLayout) ? View.VISIBLE : View.GONE);
    errorNoticeLayout.setVisibility((panel == errorNoticeLayout) ? View.VISIBLE : View.GONE);
    progressLayout.setVisibility((panel == progressLayout) ? View.VISIBLE : View.GONE);
  }

  /**
   * A parent account gets "(Grades)", and a student account gets "(Grades, Exams)", using the
   * localized labels.
   */
  public final void updateHint(boolean parentAccount) {
    String examText = StringUtils.getString("", R.string.label_exams);
    String gradesText = StringUtils.getString("", R.string.label_grades);
    String base = gradesText;
    if (!parentAccount) {
      base += ", " + examText;
    }
    String hint = "(" + base + ")";
    TextView text = (TextView) findViewById(R.id.addStudentHint);
    if (text != null) text.setText(hint);
  }

  /**
   * An invalid referrer auth finishes with error code 0, which means RESULT_OK with no extras.
   */
  public final void startEnrollment() {
    String aut = getStringArgument("referrer");
    if (!StringUtils.isValidAuth(aut)) {
      finishWithResult(0);
      return;
    }
    String url;
    url = "updater?ktn=tmb&aut=" + aut;
    // With kta set, the URL becomes "updater?ktn=tmb&aut=" + aut + "&kta=1".
    if (getBooleanArgument("kta")) {
      url += "&kta=1";
    }
    if (AppUtil.isNetworkAvailable()) {
      showPanel(progressLayout);
      SearchFetchTask task = new SearchFetchTask(this, null, false);
      task.execute(url);
    } else {
      showPanel(errorNoticeLayout);
    }
  }

  public final void finishWithResult(int errorCode) {
    Intent intent = new Intent();
    // A code of 0 or less returns an empty intent.
    if (errorCode > 0) {
      intent.putExtra("aut", getStringArgument("referrer"));
      intent.putExtra("error_code", errorCode);
    }
    setResult(RESULT_OK, intent);
    finish();
  }

  @Override
  public final void onProgress(Float score) {
  }

  @Override
  public final void onResult(Result result) {
    if (handleResultError(result)) return;
    ApiResponse response = result.response;
    Tables tables = Tables.membersTable();
    // Cleared first, so an item from an earlier result is not reused.
    enrollmentItem = null;
    // The first item whose ktn is "tmb" wins, and later ones are ignored.
    for (ResultItem item : response.items) {
      String ktn = item.json.optString("ktn");
      if (ktn.equals("tmb")) {
        enrollmentItem = item;
        break;
      }
    }
    boolean valid = false;
    // Valid only if the item matches the members table and holds exactly one row; zero or two rows
    // go to the error screen.
    if ((enrollmentItem != null) && enrollmentItem.matches(tables)
        && (enrollmentItem.array.length() == 1))
      valid = true;
    if (valid) {
      String lnm = enrollmentItem.getValue("lnm");
      String fnm = enrollmentItem.getValue("fnm");
      String cln = enrollmentItem.getValue("cln");
      String tln = enrollmentItem.getValue("tln");
      TextView studentNameTextView = (TextView) findViewById(R.id.enrollStudentStudentName);
      TextView teacherNameTextView = (TextView) findViewById(R.id.enrollStudentTeacherName);
      TextView classNameTextView = (TextView) findViewById(R.id.enrollStudentClassName);
      // The trim removes the joining space when one name part is empty, so an empty first name
      // shows only the last name.
      studentNameTextView.setText((fnm + " " + lnm).trim());
      teacherNameTextView.setText(tln);
      classNameTextView.setText(cln);
      showPanel(infoLayout);
      String aut = enrollmentItem.getValue("aut");
      String sidStr = enrollmentItem.getValue("sid");
      String cidStr = enrollmentItem.getValue("cid");
      String dbnStr = enrollmentItem.getValue("dbn");
      enrollmentItem.getValue("stp");
      // A non-numeric dbn, sid or cid skips the exam request without any message; the info panel
      // is already showing.
      try {
        int dbn = Integer.parseInt(dbnStr);
        int sid = Integer.parseInt(sidStr);
        int cid = Integer.parseInt(cidStr);
        Tables table = Tables.getStudentTable();
        boolean found;
        QuizDatabase db = QuizDatabase.getInstance();
        synchronized (db) {
          found = (db.queryMaxCount(table, dbn, sid, "sid").count > 0);
        }
        // Request the exams only for a student not stored locally yet
        if (!found) {
          // The request is created with a null callback, so this activity is not passed in to
          // receive its result.
          ApiRequests loader = ApiRequests.create(null);
          loader.requestExam(dbn, sid, cid, aut);
        }
      } catch (NumberFormatException ne) {
        ne.getMessage();
      }
    } else {
      if (enrollmentItem != null) {
        enrollmentItem.matches(tables);
      }
      ErrorMessageActivity.show(this, "");
    }
  }

  @Override
  public final void handleServerError(String message, int code) {
    // Code 9001 replaces the message with the not-found label. With DISMISS_ON_BAD_AUTH set, the
    // screen instead finishes and returns the referrer auth and 9001.
    if (code == 9001) {
      message = StringUtils.getString("", R.string.message_not_found);
      if (getBooleanArgument("DISMISS_ON_BAD_AUTH")) {
        finishWithResult(code );
        return;
      }
    }
    super.handleServerError(message, code);
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_enroll_student);
    progressLayout = (RelativeLayout) findViewById(R.id.enrollStudentProgressLayout);
    infoLayout = (LinearLayout) findViewById(R.id.enrollStudentInfoLayout);
    errorNoticeLayout = (RelativeLayout) findViewById(R.id.enrollStudentErrorNoticeLayout);
    Button errorCancelButton = (Button) findViewById(R.id.enrollStudentErrorCancelButton);
    errorCancelButton.setOnClickListener(new EnrollStudentClickListener(this));
    Button errorRetryButton = (Button) findViewById(R.id.enrollStudentErrorRetryButton);
    errorRetryButton.setOnClickListener(
        new EnrollStudentClickListener(this, 0));
    Button progressCancelButton = (Button) findViewById(R.id.enrollStudentProgressCancelButton);
    progressCancelButton.setOnClickListener(new EnrollStudentClickListener(this));
    Button yesButton = (Button) findViewById(R.id.enrollStudentYesButton);
    yesButton.setOnClickListener(
        new EnrollStudentClickListener(this, 1));
    Button noButton = (Button) findViewById(R.id.enrollStudentNoButton);
    noButton.setOnClickListener(new EnrollStudentClickListener(this));
    RadioButton studentRadioButton = (RadioButton) findViewById(R.id.radioAccountTypeStudent);
    studentRadioButton.setOnClickListener(
        new EnrollStudentClickListener(this, 2));
    RadioButton parentRadioButton = (RadioButton) findViewById(R.id.radioAccountTypeParent);
    parentRadioButton.setOnClickListener(
        new EnrollStudentClickListener(this, 3));
    // The hint starts in its student-account form before any radio button is tapped.
    updateHint(false);
    startEnrollment();
  }

  /**
   * Set by onResult to the tmb item of the latest response, or null.
   */
  public ResultItem enrollmentItem;
}
