package app.grades;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder for a list row.
 */
public final class RowViewHolder
	extends RecyclerView.ViewHolder
{
	/**
	 * Passes the row view to RecyclerView.ViewHolder unchanged.
	 */
	public RowViewHolder(final View view)
	{
		super(view);
	}
}
