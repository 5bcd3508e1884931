/*
 * Shows the exams assigned for one pair of ids taken from the fragment arguments "dbn" and "cid".
 * postAction queries the exams table for that pair, sorts the rows with a comparator built from
 * the presenter and passes the adapter to the callback. Tapping a row opens ExamIndividualActivity
 * with the fragment arguments plus the row's id under "eid", using request code 6. onContentReady
 * instead opens AssignExamTabbedActivity with request code 1, and it also passes the same
 * arguments.
 */
package app.grades;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.db.Filter;
import app.db.QuizDatabase;
import app.db.Tables;
import app.util.StringUtils;
import org.dorralia.tqmobclient.AssignExamTabbedActivity;
import org.dorralia.tqmobclient.ExamIndividualActivity;
import org.dorralia.tqmobclient.R;

public class AssignedExamListFragment extends ListFragmentBase implements AdapterView.OnItemClickListener {
    @Override
    public final SelectableListAdapter createAdapter(Context context) {
        return new TripleTextRowAdapter(context, true);
    }

    @Override
    public final String getEmptyText() {
        return StringUtils.resolveString("", R.string.message_no_tests_currently_assigned);
    }

    @Override
    public final List getItems() {
        return Arrays.asList(new String[]{"tas", "tre"});
    }

    @Override
    public final int getEmptyTextResId() {
        return R.string.label_exams;
    }

    @Override
    public final String getSearchQuery() {
        return "led";
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        Context context = this.getContext();
        if(context != null) {
            // The adapter is a TripleTextRowAdapter, but the item at this position is cast to
            // ExamRow, and its rowId becomes the "eid" extra.
            ExamRow row = (ExamRow) this.getListView().getItemAtPosition(position);
            Intent purpose = new Intent(context, ExamIndividualActivity.class);
            purpose.putExtras(this.arguments);
            purpose.putExtra("eid", row.rowId);
            purpose.putExtra("ExamIndividualAction", 1);
            // The result comes back under request code 6, which keeps it apart from the request
            // code 1 used in onContentReady.
            this.startActivityForResult(purpose, 6);
        }
    }

    @Override
    public final void onContentReady() {
        int studentId = getIntArgument("dbn");
        int charId = getIntArgument("cid");
        int wordId = getIntArgument("tid");
        Integer.toString(studentId);
        Integer.toString(charId);
        Integer.toString(wordId);
        if(this.getContext() != null) {
            Intent intent = new Intent(this.getContext(), AssignExamTabbedActivity.class);
            intent.putExtras(this.arguments);
            this.startActivityForResult(intent, 1);
        }
    }

    @Override
    public final void postAction(Callback<Object> callback) {
        int studentId = this.getIntArgument("dbn");
        int charId = this.getIntArgument("cid");
        // Both ids must be positive for the query to run, so a missing argument such as a zero id
        // skips the database.
        boolean hasIds = studentId > 0 && charId > 0 ? true : false;
        Filter filter = Tables.exams();
        // The query selects seven columns with a literal empty string in fourth place, and it
        // filters on both ids. The ids are ints, so they are joined into the text without quoting.
        String sql = "SELECT " + filter.column("dbn") + ", " + filter.column("eid") + ", " + filter.column("tnm") + ", '', " + filter.column("ccd") + ", " + filter.column("ttp") + ", " + filter.column("led") + " FROM " + filter.tableName + " WHERE " + filter.column("dbn") + " = " + studentId + " AND " + filter.column("cid") + " = " + charId;
        ServerSession session = this.presenter;
        GradeStatisticsCursorAdapter adapter = new GradeStatisticsCursorAdapter(studentId, charId);
        if(hasIds) {
            QuizDatabase.getInstance().consumeQuery(adapter, sql);
            // Sorting runs only after consumeQuery has filled the adapter, and the order comes
            // from the presenter session.
            Collections.sort(adapter, ExamRow.createComparator(session));
        }

        // The callback gets the adapter even when the query was skipped.
        callback.onResult(adapter);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list view exists only after super.onActivityCreated, so the listener is attached
        // here.
        this.getListView().setOnItemClickListener(this);
        this.getListView().setContentDescription("Assigned exam list");
    }

    @Override
    public final boolean isSpecialList() {
        // This returns true when there is no adapter or it has fewer than 1000 rows. For example,
        // 999 rows gives true and 1000 gives false.
        return this.adapter == null || this.adapter.getCount() < 1000 ? true : false;
    }
}
