/*
 * Handles a click on the teacher sign-in screen by action code. Code 0 attempts login, code 1
 * opens account creation, and any other code opens password recovery. The last two pass the typed
 * email, trimmed and lower-cased.
 */
package app.grades;

import android.content.Intent;
import android.view.View;

import org.dorralia.tqmobclient.CreateTeacherAccountActivity;
import org.dorralia.tqmobclient.EnrollTeacherActivity;
import org.dorralia.tqmobclient.ForgotTeacherPasswordActivity;

import app.util.StringUtils;

public final class TeacherEnrollClickListener implements View.OnClickListener {

    public final int action;
    public final EnrollTeacherActivity activity;

    public TeacherEnrollClickListener(EnrollTeacherActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        EnrollTeacherActivity activity = this.activity;
        switch (this.action) {
        case 0: {
            activity.attemptLogin();
            return;
        }
        case 1: {
            // Account creation opens only when the activity is not busy, and its result comes back
            // under request code 8. Password recovery has no busy check and expects no result.
            if (!activity.isBusy()) {
                String login =
                    StringUtils.textOf(activity.emailInput).trim().toLowerCase();
                Intent intent = new Intent(activity, CreateTeacherAccountActivity.class);
                intent.putExtra("eml", login);
                activity.startActivityForResult(intent, 8);
            }
            return;
        }
        default: {
            String login = StringUtils.textOf(activity.emailInput).trim().toLowerCase();
            Intent intent = new Intent(activity, ForgotTeacherPasswordActivity.class);
            intent.putExtra("lgn", login);
            activity.startActivity(intent);
        }
        }
    }
}
