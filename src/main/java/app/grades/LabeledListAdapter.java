/*
 * A choice-list dialog that keeps a label map in labels, next to the values passed to its base;
 * clicks go to the given ChoiceClickListener.
 */
package app.grades;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.dialog.ChoiceListDialog;

public final class LabeledListAdapter extends ChoiceListDialog {
	public final Map labels;

	
	
	public LabeledListAdapter(Context context, HashMap components, 
	                               ArrayList values, ChoiceClickListener listener) {
		super(context, values, listener);
		this.labels = components;
	}
}
