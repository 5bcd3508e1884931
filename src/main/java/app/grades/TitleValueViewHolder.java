/*
 * Holds the title and value text views of a title/value row and, when the adapter has an append
 * click listener, attaches it to the whole row.
 */
package app.grades;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.dorralia.tqmobclient.ExamRecyclerViewAdapter;
import org.dorralia.tqmobclient.R;

public final class TitleValueViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView valueView;

    public TitleValueViewHolder(ExamRecyclerViewAdapter adapter, View view) {
        super(view);
        this.titleView = (TextView) view.findViewById(R.id.title_value_title);
        this.valueView = (TextView) view.findViewById(R.id.title_value_value);
        // Without that listener, this holder adds no click handling to the row.
        if (null != adapter.appendClickListener) {
            view.setOnClickListener(adapter.appendClickListener);
        }
    }
}
