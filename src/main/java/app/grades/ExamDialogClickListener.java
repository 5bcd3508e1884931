/*
 * Dialog button handler whose behaviour is fixed by the action code given at construction.
 */
package app.grades;

import android.content.DialogInterface;

import org.dorralia.tqmobclient.ExamIndividualActivity;

public final class ExamDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final ExamIndividualActivity activity;
    
    public ExamDialogClickListener(ExamIndividualActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(action) {
            case 0:
                // 10 × 24 × 60 × 60 × 1000 = 864,000,000 ms, which is ten days and fits in an int.
                // It is stored under "tlt" before the adapter is told to redraw.
                activity.exam.putInt("tlt", 10 * 24 * 60 * 60 * 1000);
                activity.adapter.notifyTimeLimitChanged();
                break;
            // Any other action code just cancels the dialog.
            default:
                dialog.cancel();
        }
    }

}
