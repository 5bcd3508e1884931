/*
 * Builds the launch intent for an exam screen seeded with a combined exam: the first exam's
 * settings without its identifiers, with every later exam's items appended in list order. The
 * combined exam travels as JSON in an extra, and the action extra depends on whether the caller's
 * args name a class.
 */
package org.dorralia.tqmobclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.net.TagList;

import java.util.ArrayList;

/**
 * A new exam made from one exam (a duplicate) or from several (a merge), shown to be saved as a
 * design or, when opened from a class, assigned to that class.
 */
public class ExamPreAssignActivity extends ExamIndividualActivity {

    /**
     * The first exam's settings and name with the questions of all of them, in order.
     */
    public static Intent createIntent(Activity activity, ArrayList<TagList> exams, Bundle args) {
        TagList exam = new TagList();
        // With an empty list the intent still carries an empty TagList's JSON.
        if (!exams.isEmpty()) {
            exam = TagList.fromJson(exams.get(0));
            // The copy carries neither the first exam's eid nor its ccd, and the intent's eid
            // extra is set to 0 below.
            exam.remove("eid");
            exam.remove("ccd");
            for (TagList source : exams.subList(1, exams.size())) {
                for (Object item : source.getItems()) {
                    exam.putItem((String) item, false, -1);
                }
            }
            // nmq is set from the count taken after every later exam's items are added.
            exam.putInt("nmq", exam.getCount());
        }
        Intent intent = new Intent(activity, ExamPreAssignActivity.class);
        intent.putExtras(args);
        intent.putExtra("eid", 0);
        // Action 2 when args carry a positive cid, otherwise 5; a missing cid reads as 0.
        intent.putExtra("ExamIndividualAction", args.getInt("cid", 0) > 0 ? 2 : 5);
        intent.putExtra("ExamBundledInitialJson", exam.toString());
        return intent;
    }
}
