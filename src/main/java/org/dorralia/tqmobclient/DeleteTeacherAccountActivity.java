/*
 * Reads the teacher id, database number, auth key and login name from extras, shows the login
 * name, and wires the delete button and confirm checkbox to DeleteAccountClickListener with modes
 * 0 and 1. backEnabled gates both the hardware back key and the home item. onResult clears it
 * before starting a DataLoadTask on BackgroundTask's executor.
 */
package org.dorralia.tqmobclient;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import app.grades.BackgroundTask;
import app.grades.DataLoadTask;
import app.grades.DeleteAccountClickListener;
import app.grades.EditTextStateBase;
import app.grades.Result;
import app.db.QuizDatabase;
import app.net.RequestCallback;
import app.util.AppUtils;
import app.util.StringUtils;

/**
 * Requests teacher account deletion.
 */
public class DeleteTeacherAccountActivity extends EditTextStateBase implements RequestCallback {
    public int databaseId;
    public int teacherId;
    public boolean backEnabled = true;
    public Button deleteButton;
    public CheckBox confirmCheckBox;
    public String authKey;

    public static final int DEFAULT_INT_VALUE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        teacherId = getIntArgument("tid", -1);
        databaseId = getIntArgument("dbn", -1);
        authKey = getStringArgument("aut");
        setContentView(R.layout.activity_delete_teacher_account);
        final TextView loginText = findViewById(R.id.delete_teacher_account_login_text);
        final String loginName = getStringArgument("lgn");
        loginText.setText(loginName);
        deleteButton = findViewById(R.id.delete_teacher_account_button);
        deleteButton.setOnClickListener(new DeleteAccountClickListener(this, 0));

        confirmCheckBox = findViewById(R.id.checkbox_delete_teacher_account);
        confirmCheckBox.setOnClickListener(new DeleteAccountClickListener(this, 1));
        backEnabled = true;
    }

    @Override
    public final void onBackPressed() {
        if (backEnabled) {
            super.onBackPressed();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            if (!backEnabled) {
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResult(final Result result) {
        // Results that arrive while the activity is not resumed are dropped.
        if (!resumed) return;
        // An error with a non-empty message shows a long toast and stops. An error with an empty
        // message falls through to the same path as success.
        if (result.hasError()) {
            dismissProgress();
            final String errorMessage = result.getErrorMessage();
            if (StringUtils.isNotEmpty(errorMessage)) {
                AppUtils.showToast(Toast.LENGTH_LONG, this, errorMessage);
                return;
            }
        }
        final QuizDatabase db = QuizDatabase.getInstance();
        // Back and home stay disabled from here while DataLoadTask runs with the database,
        // database id and teacher id.
        backEnabled = false;
        BackgroundTask.executor.execute(new DataLoadTask(this, db, databaseId, teacherId));
    }

    @Override
    public final void onProgress(Float score) {
    }
}
