/*
 * One listener class serves two roles of QuestionCountDialog, chosen by kind. Kind 0 records each
 * choice on the owner. Any other kind closes the dialog and reports the last recorded choice
 * through the owner's callback.
 */
package app.grades;

import android.content.DialogInterface;

public final class QuestionCountClickListener implements android.content.DialogInterface.OnClickListener {
    public final int kind;
    public final QuestionCountDialog owner;

    public QuestionCountClickListener(QuestionCountDialog dialog, int kind) {
        this.kind = kind;
        this.owner = dialog;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int option) {
        switch (kind) {
            case 0:
                // An option above 0 sets pending to true, and 0 or a negative value sets it to
                // false; the dialog stays open.
                owner.pending = option > 0;
                return;
            default:
                // The dialog is dismissed before the callback runs. The reported value is whatever
                // the last kind-0 click left in pending.
                dialog.dismiss();
                owner.callback.onResult(owner.pending);
                return;
        }
    }
}
