/*
 * Builds the dialog that asks whether to duplicate all questions or only the missed ones, showing
 * each choice with its count. Tapping a row and pressing the duplicate button both go to
 * QuestionCountClickListener with this dialog, marked 0 and 1, and cancel goes to
 * DialogButtonListener made with 0.
 */
package app.grades;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.util.StringUtils;
import org.dorralia.tqmobclient.R;

//  Offers to duplicate either all questions or only the missed ones.
public final class QuestionCountDialog extends DialogFragment
{
	public final int missedCount;
	public final int allCount;

	public boolean pending = false;

	public final Callback callback;

	public QuestionCountDialog(int missedCount, int allCount, Callback callback)
	{
		this.missedCount = missedCount;
		this.allCount = allCount;
		this.callback = callback;
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState)
	{
		String label;
		Context context = requireContext();

		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
		label = StringUtils.getString("", R.string.label_questions);
		builder.setTitle(label);

		builder.setIcon(R.drawable.ic_copy_48dp);

		String[] options = new String[2];

		String allLabel = StringUtils.getString("", R.string.label_all_problems);

		String missedLabel = StringUtils.getString("", R.string.label_missed_problems);

		// The count is appended in parentheses, so an allCount of 12 joins the all-problems label
		// with (12).
		allLabel = StringUtils.concat(allLabel, " ", "(" + this.allCount + ")");
		missedLabel = StringUtils.concat(missedLabel, " ", "(" + this.missedCount + ")");

		options[0] = allLabel;
		options[1] = missedLabel;
		// Row 0, all questions, starts checked.
		builder.setSingleChoiceItems(options, 0, new QuestionCountClickListener(this, 0));

		String dup = context.getString(R.string.label_duplicate);
		
		builder.setPositiveButton(dup, new QuestionCountClickListener(this, 1));

		String cancel = context.getString(R.string.dialog_cancel);
		builder.setNegativeButton(cancel, new DialogButtonListener(0));

		return builder.create();
	}

}
