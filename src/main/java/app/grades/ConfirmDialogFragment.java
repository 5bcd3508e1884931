/*
 * Base class for a two-button confirmation dialog. Subclasses supply the title, the message and
 * the onConfirm action, and may override the button labels, onDismissed and iconResId.
 * onCreateDialog reads all of these once and builds an AlertDialog. Its positive and negative
 * buttons each get a DialogClickListener tagged 0 and 1.
 */
package app.grades;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.dorralia.tqmobclient.R;

public abstract class ConfirmDialogFragment extends DialogFragment {
    public static final int DEFAULT_REQUEST = 0;

    public Integer iconResId = null;

    public abstract String getMessage();
    public abstract String getTitle();

    public String getCancelLabel(Context context) {
        return context.getString(R.string.dialog_cancel);
    }

    public abstract void onConfirm();

    public String getOkLabel(Context context) {
        return context.getString(R.string.dialog_okbutton);
    }

    public void onDismissed() {
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getContext();

        AlertDialog.Builder ab = new AlertDialog.Builder(context);
        final String title = getTitle();
        final String message = getMessage();
        final String okLabel = getOkLabel(context);
        final String cancelLabel = getCancelLabel(context);

        // A null or empty title or message is left off the dialog rather than shown blank.
        if (title != null) {
            if (title.length() > 0) {
                ab.setTitle(title);
            }
        }
        if (message != null) {
            if (message.length() > 0) {
                ab.setMessage(message);
            }
        }
        ab.setPositiveButton(okLabel, new DialogClickListener(this, DEFAULT_REQUEST));
        ab.setNegativeButton(cancelLabel, new DialogClickListener(this, DEFAULT_REQUEST + 1));
        // A null value means no icon; iconResId has to be set before the dialog is created to take
        // effect.
        Integer resid = iconResId;
        if (resid != null) {
            ab.setIcon(resid);
        }
        return ab.create();
    }

}
