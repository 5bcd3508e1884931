/*
 * Fills rows from the icon_text_row layout with each item's icon and title, colouring the row
 * background and text by the item's selected state. An optional icon size and optional margins are
 * applied to the icon's layout params, converted from dp to pixels unless their unit is 1. The
 * last row can take a bottom border drawable instead of a background colour. The colour fields are
 * set only through loadColors, which only the list constructor calls; with the (context, resource)
 * constructor they stay 0 until loadColors is called.
 */
package app.grades;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.dorralia.tqmobclient.R;

// Class to back a listview where each row is an icon + some text
public final class IconTextRowAdapter extends SelectableListAdapter {

    public int selectedBackgroundColor;
    public int backgroundColor;
    public int selectedTextColor;
    public int textColor;

    /**
     * When unit is not 1, width and height are treated as dp and converted to pixels. Null keeps
     * the layout's own size.
     */
    public IconSize iconSize;
    /**
     * Margins follow the same unit rule as iconSize: unit 1 keeps the values as pixels, and any
     * other unit treats them as dp. A null value leaves the margins untouched.
     */
    public MarginSpec iconMargins;

    /**
     * When true, the last row gets the border drawable in place of its background colour, even
     * when that row is selected.
     */
    public boolean showDividerAfterLast = false;

    /**
     * Reads the four row colours from resources for getView to use. Without this call the colours
     * keep their default of 0.
     */
    public final void loadColors(Context context) {
        Resources resources = context.getResources();
        this.selectedBackgroundColor = resources.getColor(R.color.backgroundMediumDark);
        this.backgroundColor = resources.getColor(R.color.backgroundBase);
        this.selectedTextColor = resources.getColor(R.color.textNearWhite);
        this.textColor = resources.getColor(R.color.textDarkUntinted);
    }

    public IconTextRowAdapter(Context context, int resource) {
        super(context, resource);
    }

    public IconTextRowAdapter(Context context, ArrayList objects) {
        super(context, R.layout.icon_text_row_layout, objects);

        loadColors(context);
    }

    public final void bindIcon(View view, IconTextItem item) {
        ImageView iconView = view.findViewById(R.id.iconTextRowIcon);
        if (iconView != null) {
            iconView.setImageResource(item.getIconResource());
            if (iconSize != null) {
                ViewGroup.LayoutParams lp = iconView.getLayoutParams();
                int x = iconSize.width;
                // The conversion uses the system display metrics. For example, at a density of
                // 2.0, a width of 24 dp becomes 48 pixels.
                if (iconSize.unit != 1) {
                    Resources r = Resources.getSystem();
                    x = Math.round(
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) x, r.getDisplayMetrics()));
                }
                lp.width = x;
                x = iconSize.height;
                if (iconSize.unit != 1) {
                    Resources r = Resources.getSystem();
                    x = Math.round(
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) x, r.getDisplayMetrics()));
                }
                lp.height = x;
                iconView.setLayoutParams(lp);
            }
            if (this.iconMargins != null) {
                ViewGroup.LayoutParams lp = iconView.getLayoutParams();
                MarginSpec margins = this.iconMargins;
                margins.getClass();
                // Margins are applied only when the params support them; any other params are set
                // back unchanged.
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)lp;
                    int left = margins.left;
                    if (margins.unit != 1) {
                        Resources r = Resources.getSystem();
                        left = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) left, r.getDisplayMetrics()));
                    }
                    int top = margins.top;
                    if (margins.unit != 1) {
                        Resources r = Resources.getSystem();
                        top = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) top, r.getDisplayMetrics()));
                    }
                    int right = margins.right;
                    if (margins.unit != 1) {
                        Resources r = Resources.getSystem();
                        right = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) right, r.getDisplayMetrics()));
                    }
                    int bottom = margins.bottom;
                    if (margins.unit != 1) {
                        Resources r = Resources.getSystem();
                        bottom = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) bottom, r.getDisplayMetrics()));
                    }
                    mlp.setMargins(left, top, right, bottom);
                    lp = mlp;
                }
                iconView.setLayoutParams(lp);
            }
        }
    }

	@Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused as it is; otherwise a new row is inflated without a
        // parent.
        View view = convertView != null ? convertView :
            LayoutInflater.from(this.getContext()).inflate(R.layout.icon_text_row_layout, null);
        // Every item must implement IconTextItem, or this cast fails.
        IconTextItem item = (IconTextItem)this.getItem(position);
        boolean selected = item.isSelected();
        int bgColor = selected ? selectedBackgroundColor : backgroundColor;
        int txtColor = selected ? selectedTextColor : textColor;

        // Icon size and margins are applied again on every bind, so a recycled row picks up the
        // current settings.
        bindIcon(view, item);
        TextView textView = (TextView)view.findViewById(R.id.iconTextRowText);
        if (textView != null) {
            textView.setTextColor(txtColor);
            textView.setText(item.getTitle());
        }

        // With 5 rows and the flag set, only position 4 takes the border. That row then does not
        // show the selected background colour.
        if (showDividerAfterLast && position == getCount() - 1) {
            view.setBackground(
                getContext().getResources().getDrawable(R.drawable.bottom_border_like_list_divider));
        }
        else {
            view.setBackgroundColor(bgColor);
        }

        return view;
    }

}
