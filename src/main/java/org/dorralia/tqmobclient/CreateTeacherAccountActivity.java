/*
 * Collects email, password, first and last name, class name and a security code, validates them on
 * submit, and sends them through ApiRequests with this activity as the RequestCallback. Each field
 * bound through bindEditText reports to afterTextChanged. Once the first five fields look valid,
 * the security image, hint and code input appear, and an image is fetched for the current email;
 * it is fetched again only when the email changes. onResult closes the form with RESULT_OK on
 * success. On failure it puts errors on fields and re-enables the button, and code 9007 also loads
 * a fresh image.
 */
package org.dorralia.tqmobclient;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.grades.ApiRequests;
import app.grades.EditTextStateBase;
import app.grades.ImageLoadTask;
import app.grades.Result;
import app.grades.WaitDialog;
import app.net.RequestCallback;
import app.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Form for creating a teacher account, checked with a security image.
 */
public class CreateTeacherAccountActivity extends EditTextStateBase
        implements RequestCallback, TextWatcher {

    public EditText emailInput;
    public EditText passwordInput;
    public EditText firstNameInput;
    public EditText lastNameInput;
    public EditText classNameInput;
    public EditText securityCodeInput;
    public ImageView securityImage;
    public TextView securityImageHint;
    public String submittedEmail = "";
    public Button createButton;

    public static final int DEFAULT_INT_VALUE = 0;

    public static String textOf(EditText textInput) {
        return textInput.getText().toString().trim();
    }

    @Override
    public final EditText bindEditText(final int layoutId, final Bundle savedInstanceState) {
        EditText input = super.bindEditText(layoutId, savedInstanceState);
        input.addTextChangedListener(this);
        return input;
    }

    public final void submitAccount() {
        // Nothing happens while the progress dialog shows, so repeated taps during a request send
        // nothing more. Every check below runs, so all bad fields show errors together. valid can
        // become true only in the email check, and each later check can only clear it.
        if (!WaitDialog.isDialogShowing(progressDialog)) {
            boolean valid = false;
            final String email = textOf(emailInput).toLowerCase();
            final String password = textOf(passwordInput);
            final String firstName = textOf(firstNameInput);
            final String lastName = textOf(lastNameInput);
            final String className = textOf(classNameInput);
            final String securityCode = textOf(securityCodeInput);

            StringUtils.isValidEmail(email);
            // Validate email
            if (email.isEmpty()) {
                emailInput.setError(getString(R.string.label_email_address_required));
            } else {
                if (StringUtils.isValidEmail(email)) {
                    emailInput.setError(null);
                    valid = true;
                } else {
                    emailInput.setError(getString(R.string.label_enrollment_invalid_email));
                    valid = false;
                }
            }
            // Validate password
            if (password.isEmpty() || password.length() < 3) {
                passwordInput.setError(getString(R.string.message_password_invalid));
                valid = false;
            } else {
                passwordInput.setError(null);
            }
            // Validate first name
            if (firstName.isEmpty()) {
                firstNameInput.setError(StringUtils.getStringOrDefault("", R.string.label_first_name_required));
                valid = false;
            } else {
                firstNameInput.setError(null);
            }
            // Validate last name
            if (lastName.isEmpty()) {
                lastNameInput.setError(StringUtils.getStringOrDefault("", R.string.label_last_name_required));
                valid = false;
            } else {
                lastNameInput.setError(null);
            }
            // Validate class name
            if (className.isEmpty()) {
                classNameInput.setError(StringUtils.getStringOrDefault("", R.string.label_class_name_required));
                valid = false;
            } else {
                classNameInput.setError(null);
            }
            // Validate security code
            if (!securityCode.isEmpty() && Pattern.compile("^[A-Za-z0-9]{8}$").matcher(securityCode).matches()) {
                securityCodeInput.setError(null);
            } else {
                securityCodeInput.setError(StringUtils.getStringOrDefault("", R.string.label_security_code_mismatch));
                valid = false;
            }

            if (valid) {
                // The button is disabled and progress shown before the request; onResult
                // re-enables the button only on error. Note the argument order: last name comes
                // before first name.
                createButton.setEnabled(false);
                hideKeyboard();
                showProgress(true);
                ApiRequests.create(this).requestLogin(
                        textOf(emailInput).toLowerCase(),
                        textOf(passwordInput),
                        textOf(lastNameInput),
                        textOf(firstNameInput),
                        textOf(classNameInput),
                        textOf(securityCodeInput)
                );
            }
        }
    }

    public final void loadSecurityImage() {
        // Remembers the lowercased email so afterTextChanged can tell whether the email changed
        // since the last image was requested.
        submittedEmail = textOf(emailInput).toLowerCase();
        final ImageLoadTask task = new ImageLoadTask();
        task.imageView = securityImage;
        String email = submittedEmail;
        // Time plus random digits keep every image request unique
        final String stamp = Long.toHexString(new Date().getTime()) + Long.toHexString(new Random().nextLong())
                + Long.toHexString(new Random().nextLong());
        final String assetDirectory = StringUtils.getStringOrDefault("tq", R.string.asset_directory);
        try {
            // The email is URL-encoded for the query string. If encoding throws, the unencoded
            // email is sent.
            email = URLEncoder.encode(email, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        task.execute("https://www.testserver.example/" + assetDirectory + "/secimg?ts=" + stamp + "&s=" + email);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_teacher_account);

        securityImage = findViewById(R.id.create_teacher_account_security_image);
        // The security image, hint and code input start hidden; afterTextChanged reveals them once
        // the other fields pass its checks.
        securityImage.setVisibility(View.INVISIBLE);
        securityImageHint = findViewById(R.id.security_image_hint);
        securityImageHint.setVisibility(View.INVISIBLE);
        createButton = findViewById(R.id.create_teacher_account_button);
        emailInput = bindEditText(R.id.input_email, savedInstanceState);
        passwordInput = bindEditText(R.id.input_password, savedInstanceState);
        firstNameInput = bindEditText(R.id.first_name_input, savedInstanceState);
        lastNameInput = bindEditText(R.id.last_name_input, savedInstanceState);
        classNameInput = bindEditText(R.id.class_name_input, savedInstanceState);
        securityCodeInput = findViewById(R.id.create_teacher_account_security_code);
        securityCodeInput.setVisibility(View.INVISIBLE);

        // The "eml" extra fills the email only when the field is blank, so text restored from
        // saved state is kept.
        if (StringUtils.isBlank(emailInput.getText().toString())) {
            final String email = arguments.getString("eml", "");
            emailInput.setText(email);
        }

        createButton.setOnClickListener(v -> submitAccount());
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.create_menu_item) {
            submitAccount();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Receives create-account call result
     *
     * @param result Call result
     */
    @Override
    public final void onResult(Result result) {
        dismissProgress();
        if (!result.hasError()) {
            final Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        } else {
            String errorMessage = null;
            // For 9006, the email field's error is the typed email followed by the server's
            // message. For 9007, a new image is loaded and the code field shows the mismatch
            // label.
            if (result.errorCode == 9006) {
                errorMessage = emailInput.getText().toString().trim() + " " + result.getErrorMessage();
                emailInput.setError(errorMessage);
            } else if (result.errorCode == 9007) {
                loadSecurityImage();
                switch (result.errorCode) {
                    case 9007 -> {
                        errorMessage = StringUtils.getStringOrDefault("",
                                R.string.label_security_code_mismatch);
                        securityCodeInput.setError(errorMessage);
                    }
                }
            } else {
                // Other errors go to handleResultError, and errorMessage stays null when
                // handleServerError is called below.
                handleResultError(result);
            }
            handleServerError(errorMessage, 0);
            createButton.setEnabled(true);
            dismissProgress();
        }
    }

    @Override
    public final void onProgress(final Float score) {
    }

    /**
     * Unused text watcher callback
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Unused text watcher callback
     */
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Receives text change events
     */
    @Override
    public final void afterTextChanged(Editable editable) {
        // Repeats submitAccount's checks except the security code: a valid lowercased email, a
        // password of 3 or more characters, and non-empty names and class name.
        if (StringUtils.isValidEmail(textOf(emailInput).toLowerCase())
                && textOf(passwordInput).length() >= 3 && !textOf(firstNameInput).isEmpty()
                && !textOf(lastNameInput).isEmpty() && !textOf(classNameInput).isEmpty()) {
            securityImageHint.setVisibility(View.VISIBLE);
            securityImage.setVisibility(View.VISIBLE);
            securityCodeInput.setVisibility(View.VISIBLE);
            if (!textOf(emailInput).toLowerCase().equals(submittedEmail)) {
                loadSecurityImage();
            }
        }
    }
}
