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
        // Every resume starts with an empty items list, created on first use.
        if (this.items == null) {
            this.items = new ArrayList();
        } else {
            this.items.clear();
        }

    }
}
