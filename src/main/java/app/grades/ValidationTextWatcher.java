/*
 * Text watcher that colors a text input box's outline by whether the current code matches the
 * student list. It rechecks after every edit, and only afterTextChanged does any work.
 */
package app.grades;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.dorralia.tqmobclient.EnterTestCodeStudentListActivity;

import app.quiz.ProblemItem;
import app.util.StringUtils;

public final class ValidationTextWatcher implements TextWatcher
{
    public final EnterTestCodeStudentListActivity activity;
    public final EditText                         editor;
    public final ProblemItem                      studentList;
    public final EditText                         codeInput;
    public final TextInputLayout                  inputLayout;
    public final int                              validColor;
    public final int                              invalidColor;

    public ValidationTextWatcher(EnterTestCodeStudentListActivity activity, EditText editor, ProblemItem studentList, EditText codeInput,
                                 TextInputLayout inputLayout, int validColor, int invalidColor)
    {
        this.activity = activity;
        this.editor = editor;
        this.studentList = studentList;
        this.codeInput = codeInput;
        this.inputLayout = inputLayout;
        this.validColor = validColor;
        this.invalidColor = invalidColor;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        // do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // do nothing
    }

    public final void validateInput(Editable s)
    {
        // The text is read from codeInput, not from s; when the watcher is attached to codeInput,
        // both hold the same text. For example, a matching code selects validColor and any other
        // text selects invalidColor.
        int color = studentList.matchesCode(StringUtils.getText(codeInput)) ? validColor : invalidColor;

        // validColor and invalidColor go straight to setBoxStrokeColor, so they must be color
        // values, not resource ids.
        inputLayout.setBoxStrokeColor(color);
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        validateInput(s);
    }
}
