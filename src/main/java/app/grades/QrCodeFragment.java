/*
 * Shows a class's students as a list of QR codes. postAction runs a DataLoadTask on the background
 * executor with the fragment's dbn and cid arguments; the task reads tpt and hands the sorted rows
 * back to the listener. createAdapter supplies the QrCodeListAdapter that draws those rows, and
 * onCreateView inflates a hint view that onActivityCreated places above the list.
 */
package app.grades;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import app.util.StringUtils;

public class QrCodeFragment extends ListFragmentBase {
    public View hintView = null;
    public static final int ROW_LIMIT = 0;

    @Override
    public final void postAction(Callback<Object> listener) {
        int dbNum = getIntArgument("dbn");
        int classId = getIntArgument("cid");
        // The query runs on the executor, and the listener is called later through the main
        // handler, not before this method returns.
        BackgroundTask.executor.execute(new DataLoadTask(this, dbNum, classId, listener));
    }

    @Override
    public final SelectableListAdapter createAdapter(Context context) {
        return new QrCodeListAdapter(context);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        ListView listView = getListView();
        if (listView != null) {
            // The transparent selector keeps tapped rows from showing a highlight.
            listView.setSelector(org.dorralia.tqmobclient.R.drawable.transparent);
        }
        // hintView is created in onCreateView, so the header is added only if onCreateView ran
        // before onActivityCreated. It is added before super.onActivityCreated runs.
        if (hintView != null) {
            if (listView != null) {
                listView.addHeaderView(hintView);
            }
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The hint is inflated without a parent so it can be added later as a list header.
        hintView = inflater.inflate(org.dorralia.tqmobclient.R.layout.text_left_qr_code_hint, null);
        return view;
    }

    @Override
    public final String getEmptyText() {
        return StringUtils.getResString("", org.dorralia.tqmobclient.R.string.message_no_students_in_class);
    }

    @Override
    public final String getSearchQuery() {
        // Returns the column name fnm as the search key.
        return "fnm";
    }

    @Override
    public final List getItems() {
        // Returns tpt, the only table whose rows this fragment shows.
        String[] table = new String[] {
                "tpt"
        };
        return Arrays.asList(table);
    }

    @Override
    public final int getEmptyTextResId() {
        return org.dorralia.tqmobclient.R.string.label_qr_codes;
    }
}
