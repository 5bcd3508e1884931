/*
 * Shows the students listed in a code-lookup JSON response, asks for a password when one is tapped
 * and, if it matches, opens AssignmentTestCodeActivity for that student. onCreate turns the "kei"
 * object and its "kst" array into ProblemItem entries. It keeps them in students in the same
 * sorted order as the list rows, so a tapped row maps straight to a student. verifyPassword checks
 * the password, builds a new item holding the decoded "aut" value and passes it to
 * openAssignmentTest. That method writes the chosen student back into codeLookup and sends it on
 * in the intent.
 */
package org.dorralia.tqmobclient;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;

import app.grades.BaseQuizActivity;
import app.grades.CatalogList;
import app.grades.DialogClickHandler;
import app.grades.IconSize;
import app.grades.MarginSpec;
import app.grades.QuizChooserItem;
import app.grades.IconTextRowAdapter;
import app.grades.TestCodeEditorActionListener;
import app.grades.ValidationTextWatcher;

import app.quiz.Constants;
import app.quiz.ProblemItem;

import app.net.JsonBase;
import app.net.ApiResponse;

import app.util.AppUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterTestCodeStudentListActivity
	extends BaseQuizActivity
{
	public ListView listView;
	public CatalogList items;
	/**
	 * Wraps the "kei" object; "tnm", "eid" and "dbn" are read from it, and openAssignmentTest
	 * writes the chosen student into it.
	 */
	public JsonBase codeLookup;
	/**
	 * Students in the same order as the list rows; the click listener indexes it by row position.
	 */
	public ArrayList students;
	
	public static final int DEFAULT_VALUE = 0;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		String responseString = getStringArgument("CODE_LOOKUP_JSON");
		
		JSONObject responseObj = ApiResponse.parse(responseString);
		
		JSONObject keiObj = responseObj.optJSONObject("kei");
		
		JSONArray kstArray = (keiObj == null ? null :
			keiObj.optJSONArray("kst"));
		
		// A missing "kei" or "kst" opens the error screen, and show() also finishes this activity,
		// so the return keeps onCreate from going further.
		if (keiObj == null || kstArray == null)
		{
			ErrorMessageActivity.show(this, "");
			
			return;
		}
		
		try
		{
			codeLookup = new JsonBase(keiObj);
		}
		catch (JSONException e)
		{
			e.getLocalizedMessage();
			// With an empty JsonBase the title falls back to "" and "eid" reads as 0, so
			// openAssignmentTest will never start a test.
			codeLookup = new JsonBase();
		}
		
		// Initialize widgets
		this.setContentView(R.layout.layout_list_view);

		this.setActionBarTitle(codeLookup.optString("tnm", ""), false);
		
		ArrayList studentList = new ArrayList();
		
		for (int i = 0, n = kstArray.length(); i < n; ++i)
		{
			JSONObject kstObj = kstArray.optJSONObject(i);
			
			if (kstObj == null)
			{
				continue;
			}
			
			ProblemItem studentItem = new ProblemItem();
			
			studentItem.index = kstObj.optInt("sid", 0);
			studentItem.name = kstObj.optString("fnm", "");
			studentItem.subtitle = kstObj.optString("lnm", "");
			studentItem.code = kstObj.optString("pmd", "");
			studentItem.extra = kstObj.optString("aut", ""); // encrypted
		
			// Entries with a sid of zero or below, or whose display name has no text, are dropped.
			if (studentItem.index <= 0 ||
				!StringUtils.hasText(studentItem.buildDisplayName()))
			{
				studentItem = null; // invalid item
			}
			
			if (studentItem != null)
			{
				studentList.add(studentItem);
			}
		}
		
		// Sorting uses ProblemItem's natural ordering; the rows below are built from this sorted
		// list so they share its order.
		Collections.sort(studentList);
		
		this.students = studentList;
		
		CatalogList items = new CatalogList(1);
		
		for (Object studentObj : studentList)
		{
			ProblemItem student = (ProblemItem) studentObj;
			
			// The icon is chosen by sid modulo the icon count, e.g. sid 7 with 5 icons uses icon
			// 2; with no icons 0 is passed.
			items.add(new QuizChooserItem(student.buildDisplayName(),
				Constants.STUDENT_ICONS.length > 0 ? Constants.STUDENT_ICONS[Math.abs(student.index) % Constants.STUDENT_ICONS.length] : 0,
				Integer.toString(student.index), "", "", false));
		}
		
		this.items = items;
		
		IconTextRowAdapter adapter = new IconTextRowAdapter(this,
			this.items.getItemsByType());
		
		adapter.iconSize = new IconSize(48, 48);
		
		MarginSpec margins = new MarginSpec();
		margins.unit = 0;
		margins.top = 1;
		margins.left = 24;
		margins.bottom = 1;
		margins.right = 24;
		
		adapter.iconMargins = margins;
		adapter.showDividerAfterLast = true;

		listView = (ListView) findViewById(R.id.list);

		listView.setAdapter(adapter);

		// The row position indexes students directly, which relies on the rows having been added
		// in the same order as students.
		listView.setOnItemClickListener((parent, view, position, id) -> showPasswordDialog((ProblemItem) students.get(position)));
		
		// Configure the 'empty' layout of the list view
		TextView emptyLayout = (TextView) findViewById(android.R.id.empty);
		
		// With no valid students, the list shows the testing-finished label instead of an empty
		// list.
		if (emptyLayout != null)
		{
			emptyLayout.setText(R.string.label_testing_finished);
			
			listView.setEmptyView(emptyLayout);
		}
	}
	
	/**
	 * Asks the student for the password; the box outline shows whether it matches, and OK or the
	 * keyboard's Done action goes on to verifyPassword.
	 */
	public final void showPasswordDialog(ProblemItem studentItem)
	{
		android.view.View layout = getLayoutInflater().inflate(R.layout.alert_dialog_password, null);
		TextInputLayout inputLayout = layout.findViewById(R.id.alert_dialog_password_layout);
		EditText codeInput = layout.findViewById(R.id.alert_dialog_password);
		
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(studentItem.buildDisplayName())
			.setView(layout)
			.setPositiveButton(StringUtils.getString("", R.string.label_ok),
				new DialogClickHandler(this, studentItem, codeInput, 1))
			.setNegativeButton(StringUtils.getString("", R.string.dialog_cancel), null)
			.create();
		
		codeInput.setOnEditorActionListener(new TestCodeEditorActionListener(this, studentItem, codeInput, dialog));
		codeInput.addTextChangedListener(new ValidationTextWatcher(this, codeInput, studentItem, codeInput, inputLayout,
			ContextCompat.getColor(this, R.color.passwordValid), ContextCompat.getColor(this, R.color.textWarnBrownRed)));
		
		dialog.show();
	}
	
	public final void verifyPassword(ProblemItem studentItem, String password)
	{
		// A wrong password only shows a toast and returns; nothing is opened.
		if (!studentItem.matchesCode(password))
		{
			AppUtils.showToast(Toast.LENGTH_LONG,
				EnterTestCodeStudentListActivity.this,
				StringUtils.getResourceString("", R.string.message_password_invalid));
			
			return;
		}
		
		// A new item is built so the listed student keeps its encoded extra; category carries the
		// typed password.
		ProblemItem openItem = new ProblemItem();
		
		openItem.index = studentItem.index; // studentId
		openItem.name = studentItem.name; // firstName
		openItem.subtitle = studentItem.subtitle; // lastName
		openItem.category = password;
		openItem.code = studentItem.code; // participantCode
		
		// Decode the stored auth string by XOR-ing it, hex digit by hex digit,
		// with the hash of the student id and the password
		
		String decodedExtra = "";
		
		String extra = studentItem.extra;
		
		// The key is the digest of the sid followed by the password, e.g. sid 12 and password "ab"
		// digest "12ab".
		String encKey =
			StringUtils.digest(Integer.toString(studentItem.index).concat(password));
		
		// If either string is empty, decodedExtra stays "" and openAssignmentTest will not start
		// the test because auth is blank.
		if (StringUtils.isNotEmpty(extra) && StringUtils.isNotEmpty(encKey))
		{
			// Both strings are right-padded with '0' to the longer length; XOR with 0 leaves a
			// digit unchanged, so the tail of the longer string passes through as it is.
			int lengthEncoded = Math.max(extra.length(), encKey.length());

			if (lengthEncoded > 0)
			{
				while (extra.length() < lengthEncoded)
				{
					extra += "0";
				}
			}
			if (lengthEncoded > 0)
			{
				while (encKey.length() < lengthEncoded)
				{
					encKey += "0";
				}
			}

			String hexChars = "0123456789abcdef";
			
			char[] xorResult = new char[lengthEncoded];
				
			for (int i = 0; i < lengthEncoded; ++i)
			{
				// Every character must be a hex digit or parseInt throws NumberFormatException,
				// which is not caught here; upper-case input is accepted but the output is lower
				// case, e.g. 'a' (10) XOR '3' (3) gives 9, written as '9'.
				int extraValue = Integer.parseInt(String.valueOf(extra.charAt(i)), 16);
				int encKeyValue = Integer.parseInt(String.valueOf(encKey.charAt(i)), 16);
				
				int valueAt = (extraValue ^ encKeyValue);

				char xorResultChar = '0';

				if (valueAt >= 0 && valueAt <= 15)
				{
					xorResultChar = hexChars.charAt(valueAt);
				}
				
				xorResult[i] = xorResultChar;
			}
			
			decodedExtra = new String(xorResult);
		}
		
		openItem.extra = decodedExtra;
		
		this.openAssignmentTest(openItem, false);
	}

	public final void openAssignmentTest(ProblemItem studentItem, boolean ignoreNewGrades)
	{
		// Returns before anything is changed whenever the inherited checkNetworkConnection()
		// returns true.
		if (checkNetworkConnection())
		{
			return;
		}
		
		String auth = studentItem.extra;
	
		int examId = codeLookup.optInt("eid", 0);
		
		// "dbn" falls back to -1 when absent and is passed on unchanged.
		int dbNumber = codeLookup.optInt("dbn", -1);
		
		// Store the selected student in the lookup data
		JsonBase kstObj = new JsonBase();
		
		kstObj.putInt("sid", studentItem.index);
		kstObj.putString("fnm", studentItem.name);
		kstObj.putString("lnm", studentItem.subtitle);
		kstObj.putString("pmd", studentItem.code);
		// The decoded auth value, not the encoded one from the response, is written back under
		// "aut".
		kstObj.putString("aut", studentItem.extra);
		
		codeLookup.putObjects("kst", kstObj);
		codeLookup.putInt("sid", studentItem.index); // studentId
		
		codeLookup.toString();
		
		// Only a positive eid and a non-blank decoded auth start the test; otherwise the method
		// ends quietly, this activity stays open and codeLookup has already been changed.
		if (examId > 0 && StringUtils.isNotBlank(auth))
		{
			Intent intent = new Intent(EnterTestCodeStudentListActivity.this,
				AssignmentTestCodeActivity.class);
			
			intent.putExtra("fnm", studentItem.name); // firstName
			intent.putExtra("lnm", studentItem.subtitle); // lastName
			intent.putExtra("tnm", codeLookup.optString("tnm", ""));
			intent.putExtra("sid", studentItem.index);
			intent.putExtra("eid", examId);
			intent.putExtra("aut", auth);
			intent.putExtra("dbn", dbNumber);
			intent.putExtra("kei", codeLookup.toString());
			intent.putExtra("INTENT_IGNORE_NEW_GRADES", ignoreNewGrades);
			
			startActivity(intent);
			
			// Finishing removes the student list, so going back from the test does not return to
			// it.
			EnterTestCodeStudentListActivity.this.finish();
		}
	}
}
