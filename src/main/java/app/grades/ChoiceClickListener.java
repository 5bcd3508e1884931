/*
 * Maps a tapped dialog position to its choice label, then finds every id whose label equals that
 * choice and reports each one, with the owner's review mode, to the owning activity. The dialog is
 * cancelled afterwards in every case.
 */
package app.grades;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Handles dialog clicks that select from a list of choices.
 */
public final class ChoiceClickListener implements android.content.DialogInterface.OnClickListener {
	public final List choices;
	public final Map idsByChoice;
	public final ExamLaunchParams owner;
	
	
	
	public ChoiceClickListener(ArrayList choices, HashMap idsByChoice, 
	                               ExamLaunchParams owner) {
		this.choices = choices;
		this.idsByChoice = idsByChoice;
		this.owner = owner;
	}
	
	
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		int action = which;
		// An index past the end of the choices skips the lookup, but the dialog is still cancelled
		// below.
		if (action < choices.size()) {
			String choice = (String)choices.get(action);
			Map idsByChoice = this.idsByChoice;

			// Every matching id is reported, so two ids sharing one label call onChoiceSelected
			// twice. The variable action is reused here to hold each id.
			for (Iterator idIterator = idsByChoice.keySet().iterator(); idIterator.hasNext(); ) {
				action = ((Integer)(idIterator.next())).intValue();
				if (choice.equals(idsByChoice.get(Integer.valueOf(action)))) {
					owner.activity.onChoiceSelected(owner.reviewMode, action);
				}
			}
		}
		dialogInterface.cancel();
	}
}
