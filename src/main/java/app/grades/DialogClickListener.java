/*
 * Routes a dialog button press to its ConfirmDialogFragment: action 0 calls onConfirm and any
 * other value calls onDismissed.
 */
package app.grades;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener
{
    public final int                  action;
    public final ConfirmDialogFragment owner;
    public DialogClickListener(ConfirmDialogFragment owner, int action)
    {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch(action)
        {
            case 0:
                owner.onConfirm();
                // In both branches the dialog is dismissed after the owner's callback, so that
                // callback runs while the dialog is still open.
                dialog.dismiss();
                break;
            default:
                owner.onDismissed();
                dialog.dismiss();
                break;
        }

    }

}
