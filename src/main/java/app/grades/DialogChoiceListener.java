/*
 * Another click listener switched by mode. Mode 0 records a share type choice, mode 1 finishes an
 * activity, mode 2 passes a sort name to a listener, and any other mode marks a wait dialog
 * pending and dismisses it.
 */
package app.grades;

import android.app.Activity;
import android.content.DialogInterface;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target;

    public DialogChoiceListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int choice) {
        switch (mode) {
            case 0:
                ShareType[] shareTypes = (ShareType[]) target;
                // Index 0 maps to SHARE_EXAM and any positive index to SHARE_PRACTICE. The array
                // is a one-slot holder that ChoiceDialogListener reads when the dialog is
                // confirmed.
                shareTypes[0] = choice > 0 ? ShareType.SHARE_PRACTICE : ShareType.SHARE_EXAM;
                break;
            case 1:
                Activity activity = (Activity) target;
                activity.finish();
                break;
            case 2:
                SortOptionsDialog dialog = (SortOptionsDialog) target;
                // The dialog is dismissed before the bounds check, so an index past the end of
                // sortNames still closes it, with no result sent.
                dialogInterface.dismiss();
                if (choice < dialog.sortNames.length) {
                    dialog.sortListener.onResult(dialog.sortNames[choice]);
                }
                break;
            default:
                WaitDialog waitDialog = (WaitDialog) target;
                waitDialog.pending = true;
                waitDialog.dismiss();
        }

    }
}
