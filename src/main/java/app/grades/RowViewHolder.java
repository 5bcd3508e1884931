package app.grades;

import android.view.View;

import app.recycler.ItemViewHolder;

/**
 * View holder for a list row.
 */
public final class RowViewHolder
	extends ItemViewHolder
{
	/**
	 * Passes the row view to ItemViewHolder unchanged.
	 */
	public RowViewHolder(final View selectButton)
	{
		super(selectButton);
	}
}
