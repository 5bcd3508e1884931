/*
 * Builds a list dialog from the sort names given at construction, with a cancel button. Tapping a
 * name goes to a DialogChoiceListener made with 2 and this dialog, and cancel goes to a
 * DialogButtonListener made with 5.
 */
package app.grades;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.util.StringUtils;
import org.dorralia.tqmobclient.R;

//  Lets the user pick one of the given sort orders.
public final class SortOptionsDialog extends DialogFragment
{
	public static final int NO_SELECTION = 0;

	public final String[] sortNames;

	public final Callback sortListener;

	public SortOptionsDialog(String[] sortNames, Callback sortListener)
	{
		this.sortNames = sortNames;
		this.sortListener = sortListener;
	}	//	end constructor

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState)
	{
		String label;

		Context context = requireContext();

		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
		label = StringUtils.getString("", R.string.label_sort);
		builder.setTitle(label);

		ArrayAdapter adapter = new ArrayAdapter(context, R.layout.dialog_list_text_view);

		builder.setIcon(R.drawable.baseline_sort_by_alpha_48);

		// Names keep their array order, so list position i matches sortNames[i].
		adapter.addAll(this.sortNames);

		DialogChoiceListener listener = 
				new DialogChoiceListener(2, this);
		builder.setAdapter(adapter, listener);

		String cancel = context.getString(R.string.dialog_cancel);
		builder.setNegativeButton(cancel, new DialogButtonListener(5));

		return builder.create();

	}	//	end function

}
