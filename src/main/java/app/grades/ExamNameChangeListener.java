/*
 * Text-input dialog that stores the entered name in the activity's exam under "tnm" and tells the
 * adapter the name changed.
 */
package app.grades;

import android.app.Activity;

import app.dialog.TextInputDialog;
import app.util.StringUtils;
import org.dorralia.tqmobclient.ExamIndividualActivity;

public final class ExamNameChangeListener extends TextInputDialog {
    public final ExamIndividualActivity activity;

    public ExamNameChangeListener(ExamIndividualActivity activity, Activity refActivity, String title, String cookie) {
        super(refActivity, title, cookie);
        this.activity = activity;        
    }
    
    
    @Override
    public final void onTextEntered(String newTestName) {
        // Text that StringUtils.hasText rejects leaves the exam and the adapter untouched.
        if (StringUtils.hasText(newTestName)) {
            activity.exam.putString("tnm", newTestName);
            activity.adapter.notifyTestNameChanged();
        }
    }
}
