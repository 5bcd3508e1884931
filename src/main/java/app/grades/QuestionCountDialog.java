package app.grades;

import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.app.f_2;
import androidx.appcompat.app.j_2;
import androidx.fragment.app.p_2;

import app.util.StringUtils;
import callbacks.Callback;

import org.dorralia.tqmobclient.R;

//  Offers to duplicate either all questions or only the missed ones.
public final class QuestionCountDialog extends p_2
{
	public final int missedCount;
	public final int allCount;

	public boolean pending = false;

	public final Callback callback;

	/**
	 * The counts only feed the labels. For example, allCount 12 shows the all-problems label
	 * followed by " (12)".
	 */
	public QuestionCountDialog(int missedCount, int allCount, QuestionCopyCallback callback)
	{
		this.missedCount = missedCount;
		this.allCount = allCount;
		this.callback = callback;
	}

	@Override
	public final Dialog S()
	{
		String label;
		Context context = j();

		j_2 builder = new j_2(context, R.style.DialogTheme);
		label = StringUtils.getString("", R.string.label_questions);
		builder.f(label);

		f_2 params = (f_2)builder.d;
		params.c = R.drawable.ic_copy_48dp;

		String[] options = new String[2];

		String allLabel = StringUtils.getString("", R.string.label_all_problems);

		String missedLabel = StringUtils.getString("", R.string.label_missed_problems);

		allLabel = StringUtils.concat(allLabel, " ", "(" + this.allCount + ")");
		missedLabel = StringUtils.concat(missedLabel, " ", "(" + this.missedCount + ")");

		// Option order is fixed: index 0 is all questions and index 1 is the missed ones. Whatever
		// reads the chosen index relies on this.
		options[0] = allLabel;
		options[1] = missedLabel;
		builder.e(options, 0, new DialogClickListener2(this, 0));

		// The duplicate button and the list share one listener class and are told apart by 0 and
		// 1.
		String dup = context.getString(R.string.label_duplicate);
		
		builder.d(dup, new DialogClickListener2(this, 1));

		String cancel = context.getString(R.string.dialog_cancel);
		builder.c(cancel, new DialogButtonListener(0));

		return (Dialog)builder.b();
	}

}
