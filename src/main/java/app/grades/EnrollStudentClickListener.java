/*
 * Sends a click to one of several enrollment actions on the activity, chosen by the action code.
 * Code 0 starts enrollment, code 1 saves the enrollment row and records an action, and codes 2 and
 * 3 switch the hint off or on. Any other code, including the default 4, falls out of the switch
 * and finishes the activity with result 0.
 */
package app.grades;

import android.view.View;
import android.widget.RadioButton;

import org.dorralia.tqmobclient.EnrollStudentActivity;
import org.dorralia.tqmobclient.R;

import app.db.QuizDatabase;
import app.db.Tables;

public final class EnrollStudentClickListener implements View.OnClickListener {
    public int action;
    public final EnrollStudentActivity activity;

    public EnrollStudentClickListener(EnrollStudentActivity activity) {
        // The one-argument form uses action 4, which matches no case and so ends in
        // finishWithResult(0).
        this(activity, 4);
        this.action = 4;
    }

    public EnrollStudentClickListener(EnrollStudentActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        EnrollStudentActivity activity = this.activity;
        switch (this.action) {
            case 0: {
                activity.startEnrollment();
                return;
            }
            case 1: {
                activity.getClass();
                // The extra action is recorded only when the insert reports more than zero rows;
                // either way the activity finishes with result 0.
                if (QuizDatabase.getInstance().insertJsonRows(
                                Tables.enrollmentTable(), activity.enrollmentItem) > 0) {
                    RadioButton parentRadioButton = 
                        (RadioButton)activity.findViewById(R.id.radioAccountTypeParent);
                    // The account type is 4 when the parent radio button exists and is checked,
                    // and 2 otherwise, including when the button is missing.
                    int accountType = parentRadioButton != null
                        && parentRadioButton.isChecked() ? 4 : 2;
                    QuizDatabase database = QuizDatabase.getInstance();
                    String sid = activity.enrollmentItem.getValue("sid");
                    String dbn = activity.enrollmentItem.getValue("dbn");
                    // A non-numeric "dbn" or "sid" value makes parseInt throw. The exception is
                    // caught, so insertAction is skipped and the activity still finishes.
                    try {
                        database.insertAction(Integer.parseInt(dbn),
                                Integer.parseInt(sid), accountType);
                        Integer.toString(accountType);
                    } 
                    catch (NumberFormatException numberFormatException) {
                        numberFormatException.getMessage();
                    }
                }
                activity.finishWithResult(0);
                return;
            }
            case 2: {
                activity.updateHint(false);
                return;
            }
            case 3: {
                activity.updateHint(true);
                return;
            }
        }
        activity.finishWithResult(0);
    }
}
