package app.grades;

import android.content.DialogInterface;

public final class DialogClickListener2 implements android.content.DialogInterface.OnClickListener {
    public final int which;
    public final QuestionCountDialog owner;

    public DialogClickListener2(QuestionCountDialog dialog, int which) {
        this.which = which;
        this.owner = dialog;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int option) {
        int i = which;
        QuestionCountDialog dialog2 = this.owner;
        switch (i) {
            case 0:
                dialog2.pending = Boolean.valueOf(option > 0);
                return;
            default:
                dialog.dismiss();
                Boolean pending = dialog2.pending;

                    dialog2.callback.onResult(pending);
                return;
        }
    }
}
