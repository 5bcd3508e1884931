/*
 * Click handler for the two steps of password recovery. Mode 0 sends the entered email with an
 * empty answer, and any other mode sends the login with the security answer. Both modes read the
 * same emailInput field, trimmed.
 */
package app.grades;

import android.view.View;

import org.dorralia.tqmobclient.ForgotTeacherPasswordActivity;
import org.dorralia.tqmobclient.R;

import app.util.StringUtils;

public final class ForgotPasswordClickListener implements View.OnClickListener {
    public final int mode;
    public final ForgotTeacherPasswordActivity activity;

    public ForgotPasswordClickListener(ForgotTeacherPasswordActivity act, int mode) {
        this.mode = mode;
        this.activity = act;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                String email = StringUtils.getText(activity.emailInput).trim();
                // A blank email only shows the requires-login message through the activity's
                // throttled toast and sends no request.
                if (StringUtils.isEmpty(email)) {
                    activity.showThrottledToast(StringUtils.getResString("", R.string.label_forgot_password_requires_login));
                } else {
                    activity.requestPassword(email, "");
                }
                break;
            default:
                String login = StringUtils.getText(activity.emailInput).trim();
                if (StringUtils.isEmpty(login)) {
                    // With no login, the screen switches back to the email form.
                    activity.findViewById(R.id.forgot_password_layout).setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.security_question_layout).setVisibility(View.GONE);
                } else {
                    String answer = StringUtils.getText(activity.securityAnswerInput).trim();
                    // A blank answer moves focus to the answer field instead of sending a request.
                    if (StringUtils.isEmpty(answer)) {
                        activity.securityAnswerInput.requestFocus();
                    } else {
                        activity.requestPassword(login, answer);
                    }
                }
        }

    }
}
