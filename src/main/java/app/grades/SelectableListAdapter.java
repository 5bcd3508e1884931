/*
 * Base ArrayAdapter that tracks selected item ids for rows that have checkboxes. addSelectedItems
 * merges newly added ids into the selection when multi-select is on, then reports the whole
 * selection to selectionListener. bindCheckBox shows a row's checkbox area, attaches a
 * CheckedSelectionListener for the row id, and sets the box from the current selection.
 */
package app.grades;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.dorralia.tqmobclient.R;

public abstract class SelectableListAdapter extends ArrayAdapter
{

    public boolean                                         multiSelect   = false;
    public final java.util.ArrayList<Integer>              selectedItems = new ArrayList<Integer>();
    public Callback selectionListener;

    public SelectableListAdapter(Context context, ResultList results, boolean multi)
    {
        super(context, R.layout.grade_in_list, results);

        multiSelect = multi;
    }

    public SelectableListAdapter(Context context, boolean multi)
    {
        super(context, R.layout.triple_text_row_layout);

        multiSelect = multi;
    }

    /**
     * This constructor and the one taking only a resource leave multiSelect false. With either,
     * addSelectedItems does nothing and bound boxes start unchecked.
     */
    public SelectableListAdapter(Context context, int resource, ArrayList objects)
    {
        super(context, resource, objects);
    }

    public final void addSelectedItems(ArrayList<Integer> addedItems)
    {
        if (multiSelect)
        {
            // Only ids not already selected are appended, but repeats inside the added list
            // survive. For example, selected [1, 2] plus added [2, 3, 3] gives [1, 2, 3, 3].
            ArrayList<Integer> difference = new ArrayList<Integer>(addedItems);

            difference.removeAll(selectedItems);

            selectedItems.addAll(difference);

            notifySelectionChanged();
        }
    }

    public final void notifySelectionChanged()
    {
        if (selectionListener != null)
        {
            selectionListener.onResult(selectedItems);
        }
    }

    public SelectableListAdapter(Context context, int resource)
    {
        super(context, resource);
    }

    public final void bindCheckBox(CheckBox cb, LinearLayout layout, Integer id)
    {
        if (layout != null)
            layout.setVisibility(View.VISIBLE);

        if (cb != null)
        {
            cb.setOnCheckedChangeListener(new CheckedSelectionListener(this, id));
            // The listener is attached before the box is set, so it also receives this initial
            // state change whenever the box's state flips.
            cb.setChecked(multiSelect && selectedItems.contains(id));

        }

    }

}
