/*
 * Fragment that lists member accounts from the local database and opens a member's tabbed screen
 * when a row is tapped. onCreateView wires the two QR buttons and the list, then calls
 * refreshList. refreshList runs a joined SQL query into a fresh TestListLoader and sets a new
 * TripleTextRowAdapter on the list. onResume repeats the refresh so the list shows changes made
 * elsewhere. Tapping a row copies that ExamRowItem's fields into extras for MemberTabbedActivity.
 */
package app.grades;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.dorralia.tqmobclient.MemberTabbedActivity;
import org.dorralia.tqmobclient.R;

import app.db.Filter;
import app.db.QuizDatabase;
import app.db.Tables;

public class MemberCenterFragment extends Fragment implements AdapterView.OnItemClickListener
{
    public View             rootView;
    public ListView listView;

    public final TestListLoader items = new TestListLoader(1);

    @Override
    public final void onResume()
    {
        super.onResume();

        refreshList();
    }

    public final void refreshList()
    {
        // The query reads member columns, joins the classes and actions tables through r.join and
        // p.join on dbn with cid and sid, and orders rows by first name, last name and class name.
        Filter p = Tables.actionsTable();
        Filter t = Tables.membersTable();
        Filter r = Tables.classesTable();

        // First and last names are concatenated with a space in SQL. columnOr supplies '' for the
        // class aut column and "2" for act as their fallback values.
        String query = "SELECT " + t.wrap(t.column("dbn")) + ", " + t.wrap(t.column("sid")) + ", " +
                t.wrap(t.column("cid")) + ", " + t.column("fnm") + " || ' ' || " +
                t.column("lnm") + ", " + t.wrap(t.column("cln")) + ", " + t.column("tln") + ", " +
                t.wrap(t.column("aut")) + ", " +
                t.wrap(t.column("stp")) + ", " + r.columnOr("aut", "''") + ", " +
                p.columnOr("act", Integer.toString(2)) + " FROM " + t.tableName + r.join("dbn", "cid") +
                p.join("dbn", "sid") + " ORDER BY " + t.wrap(t.column("fnm"))
                + ", " + t.wrap(t.column("lnm")) + ", " + t.wrap(t.column("cln"));

        // Each refresh builds a new loader and adapter, so earlier rows are replaced rather than
        // appended.
        TestListLoader loader = new TestListLoader(1);

        QuizDatabase.getInstance().consumeQuery(loader, query);

        TripleTextRowAdapter adapter = new TripleTextRowAdapter(getContext(), R.layout.triple_text_row_layout, loader);

        listView.setAdapter(adapter);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        ExamRowItem item = (ExamRowItem) parent.getItemAtPosition(position);

        // A non-empty class auth code marks a class account and turns on MEMBER_USE_CLASS_UPDATER.
        // classAuth must be non-null here, because isEmpty is called on it.
        boolean isClassAccount = !item.classAuth.isEmpty();

        Intent itemIntent = new Intent(getContext(), MemberTabbedActivity.class);

        itemIntent.putExtra("cid", item.courseId);
        itemIntent.putExtra("sid", item.rowId);
        itemIntent.putExtra("dbn", item.dbn);
        itemIntent.putExtra("aut", item.authCode);
        itemIntent.putExtra("stp", item.stage);
        itemIntent.putExtra("CLASS_AUTH", item.classAuth);
        itemIntent.putExtra("MEMBER_USE_CLASS_UPDATER", isClassAccount);
        itemIntent.putExtra("ActionBarTitleKey", item.title);
        itemIntent.putExtra("act", item.pageNumber);

        startActivity(itemIntent);

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root view.
        rootView = inflater.inflate(R.layout.activity_member_center, null);

        LinearLayout emptyView = rootView.findViewById(R.id.invitationToScanQrCodeTextView);

        Button btnScan = rootView.findViewById(R.id.btn_member_scan_qr_code);

        // In MemberPortalClickListener, action 0 starts the camera scan path and action 1 starts
        // typed code entry.
        btnScan.setOnClickListener(new MemberPortalClickListener(this, 0));

        btnScan = rootView.findViewById(R.id.btn_member_type_qr_code);

        btnScan.setOnClickListener(new MemberPortalClickListener(this, 1));

        listView = rootView.findViewById(R.id.member_list);
        // The invitation layout is shown in place of the list whenever the adapter has no rows.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        listView.setContentDescription("Student account list");

        refreshList();

        return rootView;

    }

}
