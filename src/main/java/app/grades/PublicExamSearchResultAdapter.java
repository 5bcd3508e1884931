/*
 * Array-adapter row view for public search results. Each row shows a TextBundle's body as the
 * title and its caption as the value.
 */
package app.grades;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.quiz.TextBundle;
import app.util.StringUtils;
import org.dorralia.tqmobclient.R;

public final class PublicExamSearchResultAdapter extends SelectableListAdapter {
    @Override    
    public final View getView(int position, View view, ViewGroup parent) {
        // A recycled view is reused only if it is a LinearLayout; otherwise a new row is inflated
        // without a parent.
        view = (LinearLayout)
          (view == null || !(view instanceof LinearLayout) ?
                  LayoutInflater.from(this.getContext()).inflate(R.layout.public_exam_search_result, null) :
                      view);
        TextBundle sp = (TextBundle) this.getItem(position);
        TextView titleText = (TextView) view.findViewById(R.id.title_value_title),    
               valueText = (TextView) view.findViewById(R.id.title_value_value);
        // With a null item or missing text views, the row keeps whatever text the inflated or
        // recycled view already had.
        if (sp != null) {
            if (titleText != null && valueText != null) {
                // A null body or caption is shown as an empty string.
                titleText.setText(
                        StringUtils.orDefault(sp.body, ""));
                valueText.setText(
                        StringUtils.orDefault(sp.caption, ""));
            }
        }
        
        return view;
    }

    public PublicExamSearchResultAdapter(Context context, int resource) {
        super(context, resource);
    }
}
