/*
 * Lists classes in a fragment. postAction loads them on the background executor and posts the
 * loaded list back through ListCallbackRunner, and each row is drawn with the three-text-line
 * layout. A tapped row opens the class screen for that item and waits for its result.
 */
package app.grades;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.Arrays;
import java.util.List;

import org.dorralia.tqmobclient.ClassTabbedActivity;

/**
 * Shows the user's classes; tapping one opens that class.
 */
public class ClassListFragment extends ListFragmentBase implements AdapterView.OnItemClickListener {
	public static final int NO_REQUEST = 0;
	


	@Override
	public final void postAction(final Callback<Object> callback) {
		// The loader's query runs on the executor thread; only delivery of the loaded list to the
		// callback happens on the main handler.
		BackgroundTask.executor.execute(() -> {
			final TestListLoader classes = new TestListLoader();
			classes.runQuery(null, null);
			BackgroundTask.mainHandler.post(new ListCallbackRunner(callback, classes, 2));
		});
	}
	

	@Override
	public final String getEmptyText() {
		return "";
	}

	@Override
	public final List getItems() {
		return Arrays.asList(new String[]{"tps"});
	}
	
	@Override
	public final int getEmptyTextResId() {
		return org.dorralia.tqmobclient.R.string.label_classes;
	}
	
	@Override
	public final SelectableListAdapter createAdapter(final Context context) {
		SelectableListAdapter adapter = new TripleTextRowAdapter(context
				, org.dorralia.tqmobclient.R.layout.triple_text_row_layout);
		return adapter;
	}
	
	@Override
	public final boolean isEnabled() {
		return false;
	}

	

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// The row is read from the list view by position and cast to TestItem. A null item or a
		// null context makes the tap do nothing.
		final TestItem selectedItem = (TestItem)getListView().getItemAtPosition(position);

		Context activity = getContext();		
		if (activity != null && selectedItem != null) {
			Intent intent = ClassTabbedActivity.createIntent(activity, selectedItem);
			// Request code 2 identifies the result that the class screen returns to this fragment.
			startActivityForResult(intent, 2);
		}
	}
	
	
	@Override
	public final void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);
		getListView().setContentDescription("Class list");
		// The listener is registered after super has run, at which point the list view exists.
		getListView().setOnItemClickListener(this);
	}
}
