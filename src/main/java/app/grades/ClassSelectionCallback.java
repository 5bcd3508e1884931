/*
 * Receives the Section picked in a chooser and calls one of four TeacherTabbedActivity actions,
 * chosen by flags fixed at construction, passing searchText where the action needs it.
 */
package app.grades;

import app.quiz.Section;
import org.dorralia.tqmobclient.TeacherTabbedActivity;

public final class ClassSelectionCallback implements ResultListener {
    public final TeacherTabbedActivity activity;
    public final boolean reloadAll, matchByName, openDirect;
    public final String searchText;
    
    public ClassSelectionCallback(TeacherTabbedActivity activity, boolean reloadAll, 
            boolean matchByName, String searchText, boolean openDirect) {
        this.activity = activity;
        this.reloadAll = reloadAll;
        this.matchByName = matchByName;
        this.searchText = searchText;
        this.openDirect = openDirect;
    }
    
    
    @Override
    public final void onResult(Section result) {
        // The flags are checked in a fixed order: reloadAll wins over matchByName, which wins over
        // openDirect, and when all are false a new exam is started. For example, JoinCodeListener
        // passes reloadAll false and matchByName true, which leads to duplicateClass(result,
        // searchText).
        if (reloadAll) {
            activity.deleteTeacherAccount(result);
        } else {
            if (matchByName)
                activity.duplicateClass(result, searchText);
            else if (openDirect)
                activity.duplicateExam(result);
            else {
                activity.startNewExam(result, searchText);
            }
        }
    }

}
