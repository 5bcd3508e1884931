/*
 * Handles a dialog button press by closing the dialog in the way chosen by the fieldKey given at
 * construction.
 */
package app.grades;

import android.content.DialogInterface;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int fieldKey;

    public DialogButtonListener(int fieldKey) {
        this.fieldKey = fieldKey;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Keys 0 and 5 call dismiss(). Every other key, including any unlisted value, calls
        // cancel(), which on Android also notifies any cancel listener set on the dialog before
        // closing it.
        switch (this.fieldKey) {
            case 0: {
                dialog.dismiss();
                break;
            }
            case 1: {
                dialog.cancel();
                break;
            }
            case 2: {
                dialog.cancel();
                break;
            }
            case 3: {
                dialog.cancel();
                break;
            }
            case 4: {
                dialog.cancel();
                break;
            }
            case 5: {
                dialog.dismiss();
                break;
            }
            default: {
                dialog.cancel();
            }
        }
    }
}
