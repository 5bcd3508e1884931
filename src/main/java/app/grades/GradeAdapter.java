package app.grades;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppUtil;
import app.util.StringUtils;
import org.dorralia.tqmobclient.R;

/**
 * Presents grade rows in a list.
 */
public final class GradeAdapter
	extends SelectableListAdapter
{
	/**
	 * Construct from resource id.
	 */
	public GradeAdapter(final Context ctx, final int res)
	{
		super(ctx, res);
	}

	/**
	 * Construct from data.
	 */
	public GradeAdapter(final Context ctx,
			final ResultList wrapped,
			final boolean multiSelect)
	{
		super(ctx, wrapped, multiSelect);
	}

	/**
	 * Set text for a text view or hide view, if text is null.
	 */
	public static void setTextOrHide(final TextView textView,
			final String text)
	{
		// A layout without this view is tolerated. Null text hides the view, and any other text
		// makes it visible again, which a reused row that was hidden before needs.
		if (textView != null) {
			if (text == null) {
				textView.setVisibility(View.GONE);
			}
			else {
				textView.setText(text);
				textView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Get a view that displays the data at the specified position in the data set.
	 *
	 * @param position The position of the item within the adapter's data set of
	 * the item whose view we want.
	 * @param convertView The old view to reuse, if possible.
	 * @param parent The parent that this view will eventually be attached to.
	 * @return A view corresponding to the data at the specified position.
	 */
	@Override
	public final View getView(final int position, final View convertView,
		final ViewGroup parent)
	{
		final int res = R.layout.grade_in_list;
		View view = convertView;
		// A reused view keeps its layout, but its child views are looked up again on every call.
		if (convertView == null) {
			//
			// No view to reuse. Create a new one.
			final LayoutInflater inflater = LayoutInflater.from(this.getContext());
			view = inflater.inflate(res, null);
		}
		final TextView titleTextView = (TextView) view.findViewById(R.id.listRowTitleText);
		final TextView subtitleTextView = (TextView) view.findViewById(R.id.listRowSubtitleText);
		final TextView descriptionTextView = (TextView) view
				.findViewById(R.id.listRowDescriptionText);
		final TextView numericValueTextView = (TextView) view
				.findViewById(R.id.listRowNumericValue);
		// Every item in this adapter must be a ScoreItem, or the cast throws.
		final ScoreItem cv = (ScoreItem) this.getItem(position);
		//
		// Data key.
		final int key = cv.gid;
		// First text for layout.
		final String text1 = cv.className;
		// Second text for layout.
		final String text2 = StringUtils.joinWords(cv.lastName,
		cv.firstName).trim();
		final String text3 = cv.formatScore();
		setTextOrHide(titleTextView, text1);
		setTextOrHide(subtitleTextView, text2);
		setTextOrHide(descriptionTextView, text3);
		final int percent = cv.getPercent();
		final int points = cv.getPoints();
		// The numeric column depends on the grade scale (cv.flags) as well as on percent and points.
		final String numericValueString = AppUtil.formatGrade(cv.flags, percent,
				points);
		setTextOrHide(numericValueTextView, numericValueString);
		// Checkboxes are bound only in multi-select mode, keyed by the item key.
		if (this.multiSelect) {
			final CheckBox checkBox = (CheckBox) view.findViewById(R.id.listRowCheckbox);
			final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.tripleTextCheckboxLayout);
			this.bindCheckBox(checkBox, linearLayout, key);
		}
		return view;
	}
}
