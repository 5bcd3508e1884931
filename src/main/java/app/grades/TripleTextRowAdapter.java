/*
 * Base list adapter whose rows show a title, a subtitle and a detail line, plus a selection
 * checkbox when multiSelect is on. getView reuses the recycled row view, fills the three texts
 * from an ExamRow and styles the detail line of a checked row in bold warning color.
 * QrCodeListAdapter extends this class with its own row layout.
 */
package app.grades;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;

public class TripleTextRowAdapter extends SelectableListAdapter {
    /**
     * The three constructors only forward their arguments to SelectableListAdapter.
     */
    public TripleTextRowAdapter(Context context, int resource) {
        super(context, resource);
    }

    public TripleTextRowAdapter(Context context, int listViewLabel, ArrayList list) {
        super(context, listViewLabel, list);
    }

    public TripleTextRowAdapter(Context context, boolean multiSelect) {
        super(context, multiSelect);
    }

    /**
     * A null view is skipped; null text empties the view, so a recycled row keeps no text of an
     * earlier item.
     */
    public static void setTextIfPresent(TextView view, String msg) {
        if (view != null) {
            view.setText(msg);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(org.dorralia.tqmobclient.R.layout.triple_text_row_layout, null);
        }
        // The item must not be null, since its rowId and texts are read without a check.
        ExamRow item = (ExamRow) getItem(position);
        Integer rowId = (Integer) item.rowId;
        TextView textView1 = (TextView) convertView.findViewById(org.dorralia.tqmobclient.R.id.listRowTitleText);
        TextView textView2 = (TextView) convertView.findViewById(org.dorralia.tqmobclient.R.id.listRowSubtitleText);
        TextView textView3 = (TextView) convertView.findViewById(org.dorralia.tqmobclient.R.id.listRowDescriptionText);
        setTextIfPresent(textView1, item.title);
        setTextIfPresent(textView2, item.subtitle);
        setTextIfPresent(textView3, item.detail);
        // A checked item gets a bold detail line in the warning color. An unchecked item resets
        // both color and weight, so a recycled view loses an earlier row's styling.
        boolean bold = item.checked;
        int colorId = bold ? org.dorralia.tqmobclient.R.color.textWarnBrownRed : org.dorralia.tqmobclient.R.color.textDarkUntinted;
        // The detail view is used without a null check, so the row layout must contain it.
        textView3.setTextColor(ContextCompat.getColor(getContext(), colorId));
        textView3.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
        // Only multi-select adapters look up and bind the checkbox; otherwise the checkbox is left
        // untouched.
        if (multiSelect) {
            CheckBox checkBox = (CheckBox) convertView.findViewById(org.dorralia.tqmobclient.R.id.listRowCheckbox);
            LinearLayout layout = (LinearLayout) convertView.findViewById(org.dorralia.tqmobclient.R.id.tripleTextCheckboxLayout);
            bindCheckBox(checkBox, layout, rowId);
        }
        return convertView;
    }
}
