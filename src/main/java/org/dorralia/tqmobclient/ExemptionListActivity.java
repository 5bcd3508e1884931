package org.dorralia.tqmobclient;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.grades.ApiRequests;
import app.grades.BaseQuizActivity;
import app.grades.CatalogList;
import app.grades.CheckableListItem;
import app.grades.IconSize;
import app.grades.IconTextRowAdapter;
import app.grades.Result;

import app.db.Filter;
import app.db.QuizDatabase;
import app.db.Tables;

import app.net.JsonBase;
import app.net.ListQuery;
import app.net.RequestPayload;
import app.net.RequestCallback;

import app.util.AppUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;

public class ExemptionListActivity extends BaseQuizActivity implements RequestCallback {
	
	// Widget list
	public ListView listView;
	public final CatalogList items;
	public IconTextRowAdapter adapter;
	
	// Argument key for the action bar title.
	private static final String ActionBarTitleKey = "ActionBarTitleKey".intern();

	// Saved instance keys (on a rotate).
	private static final String ExemptingStudentIdsKey = "ExemptingStudentIds".intern();
	private static final String UnexemptingStudentIdsKey = "UnexemptingStudentIds".intern();
	
	// Set while a save request is pending; blocks repeated saves.
	public boolean saving = false;
	
	public ExemptionListActivity() {
		items = new CatalogList(0);
		exemptingIds = new HashSet();
		unexemptingIds = new HashSet();
	}
	
	// Student IDs checked or unchecked since the list was loaded.
	public HashSet exemptingIds, unexemptingIds;
	
	/**
	 * Returns an empty set when there is no bundle, the key is absent or the stored list is null.
	 */
	public static HashSet loadIdSet(String key, Bundle savedInstanceState) {
		HashSet idList = new HashSet();
		
		// note the argument may be null (if we're not rotating), or not have the key
		// if there are no exemptions to load.
		if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
			ArrayList<Integer> ids = savedInstanceState.getIntegerArrayList(key);
			if (ids != null)
				for (Integer eid : ids) {
					idList.add(eid);
				}
		}
		
		return idList;
	}
	
	/**
	 * Records only net changes since the list was loaded. Call this after clitem.checked already
	 * holds the new state. Toggling an item back removes it from the opposite set instead of
	 * adding it, so an ID is never in both sets. Example: student 5 loads unchecked; checking adds
	 * 5 to exemptingIds; unchecking removes it, leaving both sets empty.
	 */
	public final void toggleItem(CheckableListItem clitem) {
		
		boolean itemIsChecked = clitem.checked;
		Integer itemValue = clitem.id;
		
		HashSet s_add;
		
		if (itemIsChecked) {
			if (unexemptingIds.contains(itemValue)) {
				unexemptingIds.remove(itemValue);
				return;
			}
			
			s_add = exemptingIds;	
		}
		else { // Getting unchecked!
			if (exemptingIds.contains(itemValue)) {
				exemptingIds.remove(itemValue);
				return;
			}
			
			s_add= unexemptingIds;
		}
		
		s_add.add(itemValue);
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_list_view);
		
		String actionBarTitle = getStringArgument(ActionBarTitleKey);	
		setActionBarTitle(actionBarTitle, false);
		
		listView = findViewById(R.id.list);	
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CheckableListItem clitem = (CheckableListItem)parent.getItemAtPosition(position);
				// Flip before toggleItem, which reads the new checked state.
				clitem.checked = !clitem.checked;
				toggleItem(clitem);
				adapter.notifyDataSetChanged();
			}
		});
		
		TextView emptyElement = (TextView) findViewById(android.R.id.empty);
		emptyElement.setText(getString(R.string.message_not_found));
		listView.setEmptyView(emptyElement);
		

		// (on rotate) reload the list changes to restore check boxes.
		exemptingIds = loadIdSet(ExemptingStudentIdsKey, savedInstanceState);
		unexemptingIds = loadIdSet(UnexemptingStudentIdsKey, savedInstanceState);
		
		// Query exemption information
		
		Filter sqt = Tables.studentTable();
		Filter ext = Tables.exemptionTable();
		
		String[] queryArgs = new String[3];
		
		final int dbn =getIntArgument("dbn",-1);
		final int cid =getIntArgument("cid",-1);
		final int eid =getIntArgument("eid",-1);
		
		// Students of the course with their exemption flag for this exam.
		final String sqlSelect = "SELECT " + sqt.qualify("sid") + ", trim(" + sqt.column("fnm") + " || ' ' || " 
				+ sqt.column("lnm") + ")" + ", " + ext.columnOr("exm", "0") +
				" FROM " + sqt.tableName + " LEFT JOIN " + ext.tableName + " ON " +
				"(" + ext.qualify("dbn") + " = " + sqt.qualify("dbn") +
				" AND " + ext.qualify("sid") + " = " + sqt.qualify("sid") +
				" AND " + ext.qualify("eid") + " = ? ) WHERE " + sqt.qualify("dbn") + " = ? " +
				" AND " + sqt.qualify("cid") + " = ? " + 
				" ORDER BY lower(" + sqt.column("fnm") + ")," + "lower(" + sqt.column("lnm") + ")";

		// Order must match the placeholders: eid is in the join condition, then dbn and cid in the
		// WHERE clause.
		queryArgs[0] = Integer.toString(eid);
		queryArgs[1] = Integer.toString(dbn);
		queryArgs[2] = Integer.toString(cid);

		// Clear first so a repeated onCreate does not append duplicate rows.
		items.clear();
		QuizDatabase.getInstance().consumeQuery (items, sqlSelect, queryArgs);
		
		// Reapply the changes made before a rotate.
		for (CheckableListItem dd : (Iterable<CheckableListItem>) items) {
			if (exemptingIds.contains(dd.id))
				dd.checked = true;
			else if (unexemptingIds.contains(dd.id))
				dd.checked = false;
		}
		
		adapter = new IconTextRowAdapter(this, items.getItemsByType());			
		adapter.iconSize = new IconSize(24,24);
		listView.setAdapter(adapter);
	}
	

	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.exemption_list_menu, menu);
		setActionBarTitle(StringUtils.localized("", R.string.label_exempt), false);
		return true;
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		if (id == R.id.save_menu_item) {
			
			// Ignore taps while a save is pending, or when checkNetworkConnection returns true.
			if (saving || checkNetworkConnection())
				return true;
			
			// With no changes there is nothing to send, so close without a request.
			if (exemptingIds.size() == 0 && unexemptingIds.size() == 0)
			{	// a click with no changes
				finish();
				return true;
			}
			
			final int dbn = getIntArgument("dbn", -1);
			final int cid = getIntArgument("cid", -1);
			final int eid = getIntArgument("eid", -1);
			final String aut = getStringArgument("aut");
			
			// Missing arguments read as -1 (or an invalid string) and are rejected here, before
			// any request is built.
			if (dbn <= 0 || cid <= 0 || eid <= 0 || !StringUtils.isValid(aut)) {
				
				ErrorMessageActivity.show(this, "");
				return true;
			}
			
			// Send the two lists of changes (EXN and EXF).
			
			final JSONArray exn = new JSONArray(exemptingIds);
			final JSONArray exf = new JSONArray(unexemptingIds);
			
			JsonBase reqTkiDta = new JsonBase();
			JsonBase reqTkiPrl = new JsonBase();

			reqTkiPrl.putInt("eid", eid);
			reqTkiPrl.putInt("cid", cid);
			reqTkiPrl.putArray("exn", exn);
			reqTkiPrl.putArray("exf", exf);
			RequestPayload reqTki = new RequestPayload("tex", "kti", reqTkiPrl, reqTkiDta);
			
			ApiRequests ldr = new ApiRequests(this, reqTki);
			
			ListQuery fact = new ListQuery();
			fact.addFilter(ldr.exemptionTable, dbn, cid, "cid");
			fact.auth = aut;
			String url = ApiRequests.buildUrl(fact);	
			ldr.send(url, null);

			// track the save
			saving = true;
			showProgress(true);
			// onResult() handles the result.
			
			return true;
			
		}
		else if (id == R.id.select_all_menu_item) {
			
			// If any item is unchecked, all become checked; if all are already checked, all become
			// unchecked.
			boolean checkValue = false;
			
			// if any are unchecked, then re-check; "select all".

			for (Object clito : items) {
				CheckableListItem clit = (CheckableListItem)clito;
				if (!clit.checked) {
					checkValue = true;
					break;
				}
			}
			
			// set the checked state based on the test
			for (Object clito : items) {
				CheckableListItem clit = (CheckableListItem)clito;
				// Only changed items go through toggleItem, keeping the two sets net of repeated
				// select-all taps.
				if (clit.checked != checkValue) {
					clit.checked = checkValue;
					toggleItem(clit);
				}
			}
			
			adapter.notifyDataSetChanged();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public final void onSaveInstanceState(Bundle savedInstanceState) {
		
		// Sets are copied to ArrayLists because only lists of Integer can be stored under these
		// keys.
		ArrayList xids = new ArrayList(exemptingIds);
		arguments.putIntegerArrayList(ExemptingStudentIdsKey, 	xids);
		
		ArrayList fids = new ArrayList(unexemptingIds);
		arguments.putIntegerArrayList(UnexemptingStudentIdsKey, fids);

		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public final void onResult(Result value) {
		// error with a message: show it and stay on this activity.
		// otherwise: finish, unless the progress dialog is pending.
		
		saving = false;
		dismissProgress();
		
		if (value.hasError() && StringUtils.hasText(value.getErrorMessage())) {
			AppUtils.showToast(Toast.LENGTH_LONG, this, value.getErrorMessage());
			return;
		}
		
		// Stay open while the progress dialog is still marked pending.
		if (progressDialog != null && progressDialog.pending)
			return;
		
		finish();
	}
	
	@Override
	public final void onProgress(Float value) {
		// Not used by this activity.
	}

} // end ExemptionListActivity
