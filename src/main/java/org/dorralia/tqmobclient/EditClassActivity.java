/*
 * Edits a class's name and its password and grade-review settings. onCreate fills the form from
 * the launch arguments, shows the class page URL built from dbn, cid and pky, and wires the
 * buttons. The save button and, when a URL exists, the URL view and the copy and share buttons get
 * EditClassClickListener instances with indices 0 to 3. saveClass compares the form with the
 * locally stored tps row returned by queryClassSettings. If nothing changed it just finishes;
 * otherwise it sends an update, and onResult returns the server's result intent to the caller.
 */
package org.dorralia.tqmobclient;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.grades.ApiRequests;
import app.grades.BaseQuizActivity;
import app.grades.EditClassClickListener;
import app.grades.Result;
import app.grades.WaitDialog;

import app.db.QuizDatabase;

import app.content.CallbackHandler;

import app.net.JsonBase;
import app.net.RequestPayload;
import app.net.RequestCallback;

import app.util.AppUtils;
import app.util.StringUtils;

public class EditClassActivity extends BaseQuizActivity implements RequestCallback {
  public static final int DEFAULT_VALUE = 0;
  public EditText nameInput;
  public CheckBox passwordsCheckBox;
  public CheckBox requirePasswordsCheckBox;
  public CheckBox reviewGradesCheckBox;

  /**
   * Puts dbn and cid into a new bundle and hands that same bundle to a CallbackHandler with code
   * 2, together with a query for the matching tps row. saveClass reads cln, pwr and gac from the
   * returned bundle.
   */
  public static Bundle queryClassSettings(int dbn, int cid) {
    Bundle out = new Bundle();
    out.putInt("dbn", dbn);
    out.putInt("cid", cid);
    QuizDatabase.getInstance().consumeQuery(new CallbackHandler(2, out),
        "SELECT cln, pwr, gac, pky FROM tps WHERE dbn = ? AND cid = ? ",
        Integer.toString(dbn), Integer.toString(cid));
    return out;
  }

  /**
   * Returns an empty string unless dbn and cid are both at least 1 and pky is non-empty. Example:
   * dbn 5, pky "AB" and cid 26 give "005" + "ab" + "1a", so the result is the base URL +
   * "/classpage?005ab1a".
   */
  public final String buildHomePageUrl(boolean prependDomain) {
    int dbn = getIntArgument("dbn", DEFAULT_VALUE);
    int cid = getIntArgument("cid", DEFAULT_VALUE);
    String pky = getStringArgument("pky");
    String ret = "";
    if (dbn >= 1 && cid >= 1 && !StringUtils.isEmpty(pky)) {
      // Page key: database number as 3 hex digits, lower-case key, class id in hex
      String s1 = String.format("%03x", dbn).concat(pky.toLowerCase());
      // Not padded, so the class id part varies in length; for example, 255 becomes "ff".
      String s2 = String.format("%x", cid);
      ret = s1.concat(s2);
    }
    // An empty key stays empty, so callers can test the result to see whether a class page exists.
    if (!StringUtils.isEmpty(ret)) {
      ret = StringUtils.getBaseUrl(true, prependDomain) + "/classpage?" + ret;
    }
    return ret;
  }

  public final void copyHomePageUrl() {
    // The clipboard gets the URL built with prependDomain false, while the toast shows the URL
    // built with it true.
    String text = buildHomePageUrl(false);
    String shownUrl = buildHomePageUrl(true);
    String description =
        StringUtils.getString("", R.string.label_class_home_page);
    ClipData clipData = ClipData.newPlainText(description, text);
    ClipboardManager cm =
        (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    // With no clipboard service, the method returns quietly and shows no toast.
    if (cm == null) return;
    if (clipData == null) return;
    cm.setPrimaryClip(clipData);
    AppUtils.showToastWithIcon(this, shownUrl, R.drawable.ic_content_copy_white_24dp, 0,
        Typeface.MONOSPACE, 12);
  }

  public final void saveClass() {
    hideKeyboard();
    int dbn = getIntArgument("dbn", DEFAULT_VALUE);
    int cid = getIntArgument("cid", DEFAULT_VALUE);
    int tid = getIntArgument("tid", DEFAULT_VALUE);
    String aut = getStringArgument("aut");
    // If any id is 0 (unset) or the auth is invalid, a generic error screen is shown and no
    // request is sent.
    if ((dbn == 0) || (cid == 0) || (tid == 0) || !StringUtils.isValidAuth(aut)) {
      ErrorMessageActivity.show(this, "");
      return;
    }
    Bundle bundle = queryClassSettings(dbn, cid);
    String clsnm = nameInput.getText().toString().trim();
    int pwrflags = 0;
    // Bit 0x1 means passwords are on, and 0x2 means they are required. 0x2 and the gac flag can
    // only be set when 0x1 is set. Example: passwords and require checked, review unchecked gives
    // pwr 3 and gac 0. With passwords unchecked, both the other checkboxes are ignored and pwr and
    // gac are 0.
    if (passwordsCheckBox.isChecked()) pwrflags = 0x1;
    if ((pwrflags > 0) && requirePasswordsCheckBox.isChecked()) pwrflags |= 0x2;
    int gacFlag = 0;
    if ((pwrflags > 0) && reviewGradesCheckBox.isChecked()) gacFlag = 0x1;
    // An unchanged form finishes without calling setResult, so the caller gets no result intent
    // from this path.
    if (clsnm.equals(bundle.getString("cln")) && (pwrflags == bundle.getInt("pwr"))
        && (gacFlag == bundle.getInt("gac"))) {
      finish();
      return;
    }
    // While the progress dialog is showing, a repeated save is ignored.
    if (WaitDialog.isDialogShowing(progressDialog)) return;
    // This check comes after the unchanged check, so an unchanged form always finishes before the
    // name is validated.
    if (nameInput.getText().toString().trim().isEmpty()) {
      nameInput.setError(StringUtils.getString("", R.string.label_class_name_required));
      return;
    }
    // A true return from checkNetworkConnection stops the save.
    if (checkNetworkConnection()) return;
    JsonBase pkeys = new JsonBase();
    pkeys.putInt("tid", tid);
    pkeys.putInt("cid", cid);
    JsonBase values = new JsonBase();
    values.putString("cln", clsnm);
    values.putInt("pwr", pwrflags);
    values.putInt("gac", gacFlag);
    // An update ("ktu") of table tps, keyed by tid and cid.
    RequestPayload payload = new RequestPayload("tps", "ktu", values, pkeys);
    ApiRequests loader = new ApiRequests(this, payload);
    showProgress(true);
    loader.requestGrades(aut, dbn, cid);
  }

  @Override
  public final void onProgress(Float score) {}

  @Override
  public final void onResult(Result result) {
    // The progress dialog is dismissed before error handling, so it closes on both paths.
    dismissProgress();
    if (handleResultError(result)) return;
    setResult(RESULT_OK, result.buildResultIntent());
    finish();
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_class);
    nameInput = (EditText) findViewById(R.id.edit_class_name_input);
    TextView homePageUrlView = (TextView) findViewById(R.id.edit_class_home_page_url);
    passwordsCheckBox = (CheckBox) findViewById(R.id.checkbox_passwords);
    requirePasswordsCheckBox = (CheckBox) findViewById(R.id.checkbox_require_passwords);
    reviewGradesCheckBox = (CheckBox) findViewById(R.id.checkbox_review_grades);
    nameInput.setText(getStringArgument("cln"));
    String homePageUrl = buildHomePageUrl(true);
    homePageUrlView.setText(homePageUrl);
    // pwr is a bit set: bit 0x1 drives the passwords checkbox and bit 0x2 drives the require
    // checkbox.
    passwordsCheckBox.setChecked((getIntArgument("pwr", DEFAULT_VALUE) & 0x1) > 0);
    requirePasswordsCheckBox.setChecked((getIntArgument("pwr", DEFAULT_VALUE) & 0x2) > 0);
    reviewGradesCheckBox.setChecked(getIntArgument("gac", DEFAULT_VALUE) > 0);
    // The two dependent checkboxes start enabled only when passwords is checked, and the listener
    // below keeps them in step.
    boolean enableCheckBoxes = passwordsCheckBox.isChecked();
    requirePasswordsCheckBox.setEnabled(enableCheckBoxes);
    reviewGradesCheckBox.setEnabled(enableCheckBoxes);
    passwordsCheckBox.setOnCheckedChangeListener(
        (button, isChecked) -> {
          requirePasswordsCheckBox.setEnabled(isChecked);
          reviewGradesCheckBox.setEnabled(isChecked);
        });
    setActionBarTitle(StringUtils.getString("", R.string.label_edit_class), false);
    Button editStudentSaveButton = (Button) findViewById(R.id.edit_student_save_button);
    editStudentSaveButton.setOnClickListener(
        new EditClassClickListener(this, 0));
    // Without a class page URL, the URL view and the copy and share buttons get no listeners.
    if (StringUtils.isNotEmpty(homePageUrl)) {
      homePageUrlView.setOnClickListener(
          new EditClassClickListener(this, 1));
      View copyButton = findViewById(R.id.edit_class_copy_button);
      copyButton.setOnClickListener(
          new EditClassClickListener(this, 2));
      View shareButton = findViewById(R.id.edit_class_share_button);
      shareButton.setOnClickListener(
          new EditClassClickListener(this, 3));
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
    // The menu save item runs the same saveClass path as the button.
    if (menuItem.getItemId() == R.id.save_menu_item) {
      saveClass();
      return true;
    }
    return super.onOptionsItemSelected(menuItem);
  }
}
