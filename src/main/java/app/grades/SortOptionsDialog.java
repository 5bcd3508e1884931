package app.grades;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.f_2;
import androidx.appcompat.app.j_2;
import androidx.fragment.app.p_2;

import app.util.StringUtils;
import callbacks.Callback;

import org.dorralia.tqmobclient.R;

//  Lets the user pick one of the given sort orders.
public final class SortOptionsDialog extends p_2
{
	public static final int NO_SELECTION = 0;

	public final String[] sortNames;

	public final Callback sortListener;

	/**
	 * Names are listed in array order, so a chosen position is the same as an index into
	 * sortNames.
	 */
	public SortOptionsDialog(String[] sortNames, Callback sortListener)
	{
		this.sortNames = sortNames;
		this.sortListener = sortListener;
	}	//	end constructor

	@Override
	public final Dialog S() 
	{
		String label;

		Context context = j();

		j_2 builder = new j_2(context, R.style.DialogTheme);
		label = StringUtils.getString("", R.string.label_sort);
		builder.f(label);

		f_2 params;

		ArrayAdapter adapter = new ArrayAdapter(context, R.layout.dialog_list_text_view);

		params = (f_2)builder.d;
		params.c = R.drawable.baseline_sort_by_alpha_48;

		// The adapter holds the names in the same order as sortNames, so positions line up with
		// the array.
		adapter.addAll(this.sortNames);

		DialogChoiceListener listener = 
				new DialogChoiceListener(2, this);
		params.p = adapter;
		params.q = listener;

		String cancel = context.getString(R.string.dialog_cancel);
		builder.c(cancel, new DialogButtonListener(5));

		return (Dialog)builder.b();

	}	//	end function

}
