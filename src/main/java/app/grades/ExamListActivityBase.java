/*
 * Adds two exam list actions to the tabbed activity. confirmDeleteExams builds a title and a count
 * of result rows for the chosen exam ids, then shows a confirmation dialog whose accept path goes
 * through GradeListAction mode 0. launchPreAssign loads the record of each currently shown exam
 * and starts the pre-assign screen, expecting a result back.
 */
package app.grades;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.db.QuizDatabase;
import app.net.TagList;
import app.util.StringUtils;
import org.dorralia.tqmobclient.ExamPreAssignActivity;

public abstract class ExamListActivityBase extends TabbedFragmentsActivity {
    public final void confirmDeleteExams(ArrayList eids, Removable listener) {
        if (checkNetworkConnection() || eids.isEmpty()) return;

        QuizDatabase db = QuizDatabase.getInstance();
        String msg = StringUtils.getResString("", org.dorralia.tqmobclient.R.string.label_exams);
        // The default title is the exam label followed by the count, so three ids give "<label>:
        // 3". A single exam with a non-blank tnm shows that name instead.
        String examName = StringUtils.concat(msg, ":", " ", Integer.toString(eids.size()));

        if (eids.size() == 1) {
            TagList record = db.loadRecord((Integer) eids.get(0));
            String name = record.optString("tnm", "");
            if (StringUtils.isNotBlank(name)) {
                examName = name;
            }
        }

        int studCount = 0;
        synchronized (db) {
            if (eids.size() < 1) {
                studCount = 0;
            } else {
                // Counts the rows in tre that reference any of the ids, so the dialog can show how
                // many student results the delete affects.
                studCount = db.queryInt("SELECT COUNT(*) FROM tre WHERE eid IN (" + StringUtils.joinIds(eids) + ")", QuizDatabase.EMPTY_ARGS);
            }
        }

        ConfirmDeleteExamDialogFragment df = new ConfirmDeleteExamDialogFragment(examName, studCount);
        // On accept, GradeListAction mode 0 turns on the refresh state and then calls
        // listener.remove.
        df.removable = new GradeListAction(this, 0, listener);
        df.show(getSupportFragmentManager(), df.tag);
    }

    public final void launchPreAssign(Bundle args) {
        List items = getCurrentItems();
        if (items.isEmpty()) return;

        ArrayList examList = new ArrayList();
        QuizDatabase db = QuizDatabase.getInstance();
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            int eid = ((Integer) iterator.next()).intValue();
            TagList testSetup = db.loadRecord(Integer.valueOf(eid));
            // Records with no entries are left out, so the list passed on may be shorter than
            // items.
            if (testSetup.getCount() > 0) {
                examList.add(testSetup);
            }
        }
        Intent intent = ExamPreAssignActivity.createIntent(this, examList, args);
        // The result handler must match request code 1.
        startActivityForResult(intent, 1);
    }


}
