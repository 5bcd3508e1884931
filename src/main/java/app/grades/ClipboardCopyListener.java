/*
 * Long-click handler that copies one fixed string to the owning adapter's clipboard, using the
 * adapter's hintText as the clip label, and then shows that string in a toast.
 */
package app.grades;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Toast;

import app.util.AppUtils;
import org.dorralia.tqmobclient.R;

public final class ClipboardCopyListener implements View.OnLongClickListener {
    public final QrCodeListAdapter owner;
    public final String text;

    public ClipboardCopyListener(QrCodeListAdapter owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public final boolean onLongClick(final View v2) {
        ClipData clipData =
                ClipData.newPlainText(
                        owner.hintText, text);
        owner.clipboard.setPrimaryClip(clipData);
        Context myContext = owner.context;
        // With no context the toast is skipped, but the text has already been copied.
        if (myContext != null) {
            AppUtils.showToastWithIcon(
                    myContext, text, R.drawable.ic_content_copy_white_24dp,
                    Toast.LENGTH_SHORT, Typeface.MONOSPACE, 12);
        }
        // Returning true tells Android the long click was consumed, so no further click handling
        // follows.
        return true;
    }
}
