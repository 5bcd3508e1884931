/*
 * Dialog button listener that cancels the dialog whichever button is pressed.
 */
package app.grades;

import android.content.DialogInterface;

public final class CancelOnClickListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(DialogInterface dlg, int which)
    {
        dlg.cancel();
    }
}
