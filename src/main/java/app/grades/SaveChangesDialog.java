/*
 * Yes/No confirmation dialog for saving changes, with an empty message and a formatted title.
 */
package app.grades;

import android.content.Context;

import org.dorralia.tqmobclient.R;

import app.util.StringUtils;

/**
 * Asks whether to save changes. Yes calls owner.saveChanges, and no finishes the activity returned
 * by requireActivity().
 */
public final class SaveChangesDialog extends ConfirmDialogFragment
{
    public final SaveChangesHandler owner;

    public SaveChangesDialog(SaveChangesHandler owner)
    {
        this.owner = owner;
    }

    @Override
    public String  getMessage()
    {
        String message = "";

        return message;
    }

    @Override
    public String getCancelLabel(Context ctx)
    {
        return ctx.getString(R.string.label_no);
    }

    @Override
    public String getOkLabel(Context ctx)
    {
        return ctx.getString(R.string.label_yes);
    }

    @Override
    public String getTitle()
    {
        // requireContext throws if the fragment is not attached, so the title can only be read
        // while it is attached.
        String label = requireContext().getString(R.string.label_save_changes);

        return StringUtils.formatTitle(label);
    }

    @Override
    public void onConfirm()
    {
        // This dialog does not finish the activity on Yes; any closing after the save is left to
        // saveChanges.
        owner.saveChanges();
    }

    @Override
    public void onDismissed()
    {
        requireActivity().finish();
    }

}
