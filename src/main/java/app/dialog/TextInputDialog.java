package app.dialog;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.grades.EditorActionHandler;

import app.util.StringUtils;

import org.dorralia.tqmobclient.R;

/**
 * <p>
 * A dialog that obtains a single string of characters from the user and returns the string.
 * Validation, if any, takes place outside the scope of this class.
 * </p>
 * <p>
 * For convenience, an {@link EditText} instance is implicitly created, with its content accessible
 * through the {@link #editText} variable.
 * </p>
 *
 */
public abstract class TextInputDialog extends AlertDialog.Builder {

    /**
     * Null until show() builds the dialog. The OK handler reads it and skips dismiss() while it is
     * null.
     */
    public AlertDialog dialog;
    public final EditText editText;

    public TextInputDialog(Activity activity, String title, String hint) {
        super(activity);
        // Inflated with no parent; the view is attached later as the custom title.
        View titleLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.alert_dialog_title, null);
        TextView titleTextView = (TextView) titleLayout.findViewById(R.id.title_text_view);
        titleTextView.setText(title);
        setCustomTitle(titleLayout);

        View textInputLayout = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.alert_dialog_edit_text, null);
        EditText textInputEditText = (EditText)textInputLayout.findViewById(R.id.alert_dialog_edit_text);
        // Starts empty so only the hint shows.
        textInputEditText.setText("");
        textInputEditText.setHint(hint);
        // Plain text input with keyboard suggestions turned off.
        textInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        this.setView(textInputLayout);
        // Action 0 passes the trimmed text to onTextEntered. Action 1 cancels the dialog.
        this.setPositiveButton(StringUtils.getString("",R.string.label_ok), new DialogButtonListener(0, this));
        this.setNegativeButton(StringUtils.getString("",R.string.dialog_cancel), new DialogButtonListener(1, this));
        // The final field is assigned before the editor listener below receives this dialog.
        this.editText = textInputEditText;

        this.editText.setOnEditorActionListener(new EditorActionHandler(3, this));
    }

    /**
     * Called when the user has entered a text into the {@link EditText} box and may take any
     * action with it.
     * @param text Text obtained
     */
    public abstract void onTextEntered(String text);

    @Override
    public final AlertDialog show() {
        // Keeps the built dialog so DialogButtonListener can reach it.
        this.dialog = super.show();
        return this.dialog;
    }
}
