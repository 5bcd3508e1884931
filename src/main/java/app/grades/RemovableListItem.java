/*
 * A confirmation dialog that shows value as its message and calls remove() on the attached
 * Removable when the user confirms.
 */
package app.grades;

import app.util.StringUtils;
import org.dorralia.tqmobclient.R;

public class RemovableListItem extends ConfirmDialogFragment {
    public String value = "";
    public Removable removable = null;
    public String removeLabel = StringUtils.resolveString("", R.string.label_remove);

    @Override
    public final String getTitle() {
        String value = this.value;
        // Both branches yield the remove label, and the else branch passes it through orEmpty.
        return StringUtils.isNotEmpty(StringUtils.orEmpty(value)) ? removeLabel : StringUtils.orEmpty(removeLabel);
    }

    @Override
    public final void onConfirm() {
        Removable removable = this.removable;
        // The removable is read before dismiss() runs, and removal happens after it; a null
        // removable skips removal.
        this.dismiss();
        if(removable != null) {
            removable.remove();
        }
    }

    @Override
    public final String getMessage() {
        // A null value shows as an empty message.
        return StringUtils.orEmpty(this.value);
    }
}
