/*
 * One click listener whose behavior is chosen by kind. Kind 0 reports the Section mapped to the
 * tapped adapter item if that section is valid. Kind 1 passes the typed text to verifyPassword.
 * Kind 2 makes the tapped option's flag the only one set, stores the flags under "top" and closes
 * the dialog. Any other kind writes the picker value into the minimum-score bits.
 */
package app.grades;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.util.HashMap;

import app.db.BitFlags;
import app.quiz.ProblemItem;
import app.quiz.Section;
import app.util.StringUtils;
import org.dorralia.tqmobclient.EnterTestCodeStudentListActivity;
import org.dorralia.tqmobclient.ExamIndividualActivity;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;

    public DialogClickHandler(ArrayAdapter adapter, HashMap sectionMap, ResultListener listener) {
        super();
        this.kind = 0;
        this.primary = adapter;
        this.secondary = sectionMap;
        this.tertiary = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int i;
        Object tertiary = this.tertiary;
        Object secondary = this.secondary;
        Object primary = this.primary;
        switch(this.kind) {
            case 0:
                // which is the tapped row index, and it is used to fetch the adapter item that
                // keys the section map.
                primary = ((ArrayAdapter) primary).getItem(which);
                if(primary != null) {
                    if((((HashMap) secondary).containsKey(primary)) && ((Section) ((HashMap) secondary).get(primary)).isValid()) {
                        ((ResultListener) tertiary).onResult(((Section) ((HashMap) secondary).get(primary)));
                    }
                }

                break;
            case 1: {
                String text = StringUtils.readText(((EditText) secondary));
                ((EnterTestCodeStudentListActivity) tertiary).verifyPassword(((ProblemItem) primary), text);
                break;
            }
            case 2:
                i = 0;
                // With flags {1, 2, 4} and which 1, bit 2 is set while bits 1 and 4 are cleared.
                while(true) {
                    if(i >= ((long[]) primary).length) {
                        break;
                    }

                    long flag = ((long[]) primary)[i];
                    if(which == i) {
                        ((BitFlags) secondary).flags |= flag;
                    }
                    else {
                        ((BitFlags) secondary).flags &= ~flag;
                    }

                    ++i;
                }

                ((ExamIndividualActivity) tertiary).exam.putLong("top", ((BitFlags) secondary).flags);
                ((ExamIndividualActivity) tertiary).adapter.notifyTestOptionsChanged();
                dialog.dismiss();
                break;
            default: {
                // For example, a value of 150 is clamped to 100, and 100 << 9 = 51200 replaces the
                // old bits under the 0xfe00 mask. 100 fits within those seven bits.
                int value = ((NumberPicker) secondary).getValue();
                // bits 9-15 hold the minimum score, clamped to 0-100
                ((BitFlags) primary).flags = (((BitFlags) primary).flags & ~0xfe00L) | (((long) Math.max(Math.min(value, 100), 0) << 9));
                ((ExamIndividualActivity) tertiary).exam.putLong("top", ((BitFlags) primary).flags);
                ((ExamIndividualActivity) tertiary).adapter.notifyTestOptionsMinScoreChanged();
            }
        }
    }

    /**
     * The arguments are stored with the activity in tertiary, the section in primary and the map
     * in secondary, whatever their parameter names suggest.
     */
    public DialogClickHandler(BaseQuizActivity question, Object section, Object sectionMap, int kind) {
        super();
        this.kind = kind;
        this.primary = section;
        this.secondary = sectionMap;
        this.tertiary = question;
    }
}
