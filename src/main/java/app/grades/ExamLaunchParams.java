/*
 * Immutable pair of an ExamIndividualActivity and a flag that says whether it runs in review mode.
 */
package app.grades;

import org.dorralia.tqmobclient.ExamIndividualActivity;

public final class ExamLaunchParams
{
    public final boolean                 reviewMode;
    public final ExamIndividualActivity activity;

    public ExamLaunchParams(ExamIndividualActivity activity, boolean inReviewMode)
    {
        this.activity = activity;
        reviewMode = inReviewMode;
    }

}
