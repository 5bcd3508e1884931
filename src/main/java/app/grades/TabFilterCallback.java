/*
 * Receives a yes/no answer and starts exam assignment on the tab activity with the stored tag
 * list. A confirmed answer passes the selection given at construction, and any other answer passes
 * an empty set.
 */
package app.grades;

import java.util.HashSet;
import java.util.Set;

import app.net.TagList;
import org.dorralia.tqmobclient.ClassTabbedActivity;

public final class TabFilterCallback implements Callback {
    public final ClassTabbedActivity activity;
    public final Set selection;
    public final TagList tabInfo;

    public TabFilterCallback(ClassTabbedActivity activity, HashSet selection, int position, TagList tabInfo) {
        this.activity = activity;
        this.selection = selection;
        this.tabInfo = tabInfo;
    }

    @Override
    public final void onResult(Object arg) {
        // The argument must be a Boolean. A false answer still calls startExamAssign, only with a
        // new empty set.
        Boolean confirmed = (Boolean) arg;
        ClassTabbedActivity target = this.activity;
        Set chosen;
        if (!confirmed.booleanValue()) {
            chosen = new HashSet();
        } else {
            chosen = this.selection;
        }
        target.startExamAssign(this.tabInfo, chosen);
    }
}
