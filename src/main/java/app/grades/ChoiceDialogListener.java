/*
 * A single dialog click listener whose mode picks the action, with owner and arg holding the
 * objects that action needs. Mode 0 applies the share type stored in the first array slot to an
 * exam screen. Mode 1 stores a number picker's value under "art" in the exam and refreshes its
 * test options. Any other mode treats the click as a language choice for a public directory
 * search.
 */
package app.grades;

import android.content.DialogInterface;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.List;

import org.dorralia.tqmobclient.ExamIndividualActivity;

import app.quiz.Language;
import app.search.ExamSearchViewModel;

public final class ChoiceDialogListener implements DialogInterface.OnClickListener {

    /**
     * The runtime types of these fields depend on mode; a mismatch fails with a ClassCastException
     * at the cast.
     */
    public final Object owner, arg;
    public final int mode;

    public ChoiceDialogListener(Object owner, int mode, Object arg) {
        this.mode = mode;
        this.owner = owner;
        this.arg = arg;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int choice) {
        switch (mode) {
            case 0:
                ExamIndividualActivity activity =
                        (ExamIndividualActivity) owner;
                ShareType[] shareTypes = (ShareType[]) arg;
                // The clicked index is not used here, because the choice was already written into
                // the array; DialogChoiceListener in mode 0 writes that slot when an item is
                // picked.
                activity.applyShareType(shareTypes[0]);
                break;
            case 1:
                activity = (ExamIndividualActivity) owner;
                NumberPicker picker = (NumberPicker) arg;
                int pickedValue = picker.getValue();
                activity.exam.putInt("art", pickedValue);
                activity.adapter.notifyTestOptionsChanged();
                break;
            default:
                List languages = (List) owner;
                PublicDirectorySearchFragment fragment = (PublicDirectorySearchFragment) arg;
                // An index at or past the end of the list skips the update, but the dialog is
                // still cancelled.
                if (choice < languages.size()) {
                    Language language = (Language) languages.get(choice);
                    ExamSearchViewModel viewModel = fragment.viewModel;
                    // Changes happen only when a view model exists and the chosen code differs, so
                    // picking the current language just closes the dialog.
                    if (viewModel != null && !viewModel.currentLanguage.getCode().equals(language.code)) {
                        String code = language.code;
                        fragment.viewModel.setLanguage(code);
                        fragment.arguments.putString("hl", code);
                        TextView languageLabel = fragment.languageButton;
                        if (languageLabel != null) {
                            languageLabel.setText(language.displayName);
                        }
                    }
                }
                dialogInterface.cancel();
        }

    }
}
