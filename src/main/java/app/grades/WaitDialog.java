/*
 * Indeterminate progress dialog with a please-wait message. showWaitDialog dismisses any previous
 * dialog, then builds and shows a new one, which can be cancelable with a Cancel button. It
 * returns the new dialog for the caller to keep.
 */
package app.grades;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.dorralia.tqmobclient.R;

public final class WaitDialog extends ProgressDialog
{
    public static final int DEFAULT_VALUE = 0;

    /**
     * Cleared when the dialog is created and again on every show.
     */
    public boolean         pending       = false;

    public WaitDialog(Context context, int theme)
    {
        super(context, theme);
    }

    public static boolean isDialogShowing(WaitDialog dlg)
    {
        return ((dlg != null) && dlg.isShowing());
    }

    /**
     * Callers must keep the returned instance, because the dialog passed in is dismissed and not
     * reused.
     */
    public static WaitDialog showWaitDialog(Context context, WaitDialog dlg, boolean cancelable)
    {
        if (dlg != null)
            dlg.dismiss();

        dlg = new WaitDialog(context, R.style.ProgressBarDialogIndeterminateTheme);
        dlg.pending = false;
        dlg.setIndeterminate(true);
        dlg.setMessage(context.getString(R.string.label_please_wait));
        dlg.setCancelable(cancelable);

        if (cancelable)
        {
            dlg.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.dialog_cancel),
                    new DialogChoiceListener(3, dlg));
        }

        dlg.show();

        return dlg;
    }

    @Override
    public void show()
    {
        super.show();
        // Runs after super.show, so pending is cleared again even when show is called directly.
        pending = false;
    }

}
