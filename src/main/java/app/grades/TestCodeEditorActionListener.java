/*
 * Handles the Done key in a test code field. When the typed code matches the student list, it asks
 * the activity to verify the password with that code and dismisses the dialog; a wrong code leaves
 * the dialog open.
 */
package app.grades;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.dorralia.tqmobclient.EnterTestCodeStudentListActivity;

import app.quiz.ProblemItem;
import app.util.StringUtils;

public final class TestCodeEditorActionListener implements TextView.OnEditorActionListener
{
    public final EnterTestCodeStudentListActivity activity;
    public final ProblemItem                      studentList;
    public final EditText                         codeInput;
    public final androidx.appcompat.app.AlertDialog dialog;

    public TestCodeEditorActionListener(EnterTestCodeStudentListActivity activity, ProblemItem studentList, EditText codeInput,
                                        androidx.appcompat.app.AlertDialog dialog)
    {
        this.activity = activity;
        this.studentList = studentList;
        this.codeInput = codeInput;
        this.dialog = dialog;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            // Other IME actions are ignored, and the code is read again from the field for the
            // verify call.
            if (studentList.matchesCode(StringUtils.getText(codeInput)))
            {
                activity.verifyPassword(studentList, StringUtils.getText(codeInput));
                dialog.dismiss();
            }
        }

        // Returning false lets the editor's default Done handling run as well.
        return false;
    }


}
