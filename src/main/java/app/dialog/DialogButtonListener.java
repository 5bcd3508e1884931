package app.dialog;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * <p>
 * Handles the event of a user pressing on one of the standard dialog panel buttons.
 * </p>
 * Action <code>0</code> passes the trimmed text of the owning {@link TextInputDialog} to
 * {@link TextInputDialog#onTextEntered(String)}; any other action cancels the dialog.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object owner;
    /**
     * Creates a listener for a text input dialog.
     *
     * @param action The action to handle
     *
     * @param owner The dialog owner if applicable
     *
     */
    public DialogButtonListener(int action, Object owner) {
        this.action = action;
        this.owner = owner;
    }
    /**
     * OnClick listener for dialog button, the action given at construction determines the handling
     *
     * @param dialog the dialog clicked on
     *
     * @param which the button that was clicked, unused here
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0: // OK button
                // Action 0 requires the owner to be a TextInputDialog; any other owner throws
                // ClassCastException here.
                TextInputDialog textInputDialog = (TextInputDialog) owner;
                // The text is trimmed, so whitespace-only input arrives as an empty string. It is
                // read before dismiss() is called on the shown dialog.
                String newText = textInputDialog.editText.getText().toString().trim();
                AlertDialog shownDialog = textInputDialog.dialog;
                // dialog stays null until TextInputDialog.show() has run.
                if (shownDialog != null) {
                    shownDialog.dismiss();
                }
                textInputDialog.onTextEntered(newText);
                break;
            // Cancel and any unrecognised action behave the same.
            case 1: // Cancel button
                dialog.cancel();
                break;
            default:
                dialog.cancel();
                break;
        }
    }
}
