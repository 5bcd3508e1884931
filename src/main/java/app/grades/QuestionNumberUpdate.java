/*
 * Runnable that applies a question number change to an ExamIndividualActivity's adapter. Action 1
 * reports a removal. Action 0 and every other value report an insertion and then scroll the
 * question list.
 */
package app.grades;

import org.dorralia.tqmobclient.ExamIndividualActivity;

public final class QuestionNumberUpdate implements Runnable
{
    public final int                    action;
    public final ExamIndividualActivity activity;
    public final int                    position;
    public QuestionNumberUpdate(ExamIndividualActivity activity, int position, int action)
    {
        this.action = action;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run()
    {
        switch(action)
        {
            case 0:
                // The adapter maps the inserted position to an on-screen ordinal, and that
                // ordinal, not the raw position, is the index scrolled to.
                int visibleOrdinal = activity.adapter.notifyQuestionNumberInserted(position);

                activity.questionList.smoothScrollToPosition(visibleOrdinal);
                break;
            case 1:
                activity.adapter.notifyQuestionNumberRemoved(position);
                break;
            default:
                int visibleOrdinalA = activity.adapter.notifyQuestionNumberInserted(position);

                activity.questionList.smoothScrollToPosition(visibleOrdinalA);
                break;
        }


    }

}
