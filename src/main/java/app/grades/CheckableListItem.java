/*
 * Mutable row model for a checkbox list: the title is the label, selection is always reported as
 * false, and the icon follows the checked flag.
 */
package app.grades;

import org.dorralia.tqmobclient.R;

public final class CheckableListItem implements IconTextItem
{
    public boolean checked;
    public String  label;
    public int     id;

    @Override
    public String getTitle()
    {
        return label;
    }

    @Override
    public boolean isSelected()
    {
        return false;
    }

    @Override
    public int getIconResource()
    {
        return checked ? R.drawable.baseline_check_box_24 : R.drawable.baseline_check_box_outline_blank_24;
    }

}
