/*
 * Shows a fixed catalog list and, when a row is tapped, opens the assignment screen for that
 * entry. The catalog is built and populated in the constructor, postAction hands a copy of it to
 * the list machinery, and the click handler reads rows back from the same catalog by index.
 */
package app.grades;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.dorralia.tqmobclient.AssignCommonActivity;
import org.dorralia.tqmobclient.R;

public class SharedListFragment extends ListFragmentBase implements AdapterView.OnItemClickListener 
{
	public final CatalogList items;

	public SharedListFragment()
	{
		CatalogList catalog = new CatalogList(1);
		catalog.populateCatalog();
       	this.items = catalog;
	}	//	end constructor

	@Override
	public final boolean isEnabled()
	{
		return false;
	}

	@Override
	public final void onItemClick(AdapterView listView, View view, int index, long id)
	{
		Bundle args;
		CatalogList collection = this.items;
		Object activity = getContext();
		// The row is looked up in the catalog by position, so the displayed order must match the
		// catalog's order.
		QuizChooserItem item = (QuizChooserItem)collection.get(index);

		args = item.toBundle();
		Intent intent = new Intent((Context)activity, AssignCommonActivity.class);
		// Fragment arguments go in first and the item bundle second, so an item key overrides an
		// argument with the same name.
		intent.putExtras(this.arguments);
		
		intent.putExtras(args);

		this.startActivityForResult(intent, 1);

	}	//	end function

	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		getListView().setOnItemClickListener(this);
	}	//	end function

	@Override
	public final void postAction(Callback<Object> onResult)
	{

		List collection = this.items;

		ArrayList result = new ArrayList(collection);
		// The callback runs synchronously with a copy, so changes to the delivered list do not
		// touch the catalog.
		onResult.onResult(result);
	}

	@Override
	public final List getItems()
	{
	
		List result = new ArrayList();
		return result;
	}

	@Override
	public final String getEmptyText()
	{
		return StringUtils.getString("", R.string.message_not_found);
	}

	@Override
	public final int getEmptyTextResId()
	{
		return R.string.label_ours;
	}


	@Override
	public final SelectableListAdapter createAdapter(Context context)
	{
		IconTextRowAdapter adapter;

		adapter = new IconTextRowAdapter(
			context, R.layout.icon_text_row_layout);
		// The adapter hides the divider after the last row and uses a light background with tinted
		// text for the selected row.
		adapter.showDividerAfterLast = false;
		adapter.loadColors(context);

		Resources resources = context.getResources();
		adapter.selectedBackgroundColor = 
			resources.getColor(R.color.backgroundLight);
		adapter.selectedTextColor = 
			resources.getColor(R.color.textMediumDarkTinted);

		return adapter;
	}

}
