/*
 * Activity base that rebuilds the options menu when its tabs are ready and empties the quizzes
 * list on every resume, creating the list if it is still null.
 */
package app.grades;

import java.util.ArrayList;

public abstract class ExamBaseActivity extends ExamListActivityBase {
    @Override
    public final void onTabsReady() {
        this.invalidateOptionsMenu();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.quizzes == null) {
            this.quizzes = new ArrayList();
        } else {
            this.quizzes.clear();
        }

    }
}
