/*
 * Confirmation dialog that asks whether to retry an exam. Yes sends RESULT_OK to the activity's
 * caller with a retry intent built from the current grade, then finishes the activity. No finishes
 * the hosting activity.
 */
package app.grades;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.dorralia.tqmobclient.R;

import app.quiz.GradeEntry;
import app.util.StringUtils;

public final class RetryExamDialog extends ConfirmDialogFragment
{
    /**
     * onConfirm reaches the grade activity through owner.owner, so this must be set before Yes is
     * pressed.
     */
    public ItemToggler owner;

    @Override
    public String  getMessage()
    {
        String msg = "";

        msg = StringUtils.appendString(msg, R.string.label_retry_this_exam_explanation);

        return msg;
    }

    @Override
    public String getCancelLabel(Context activity)
    {
        return activity.getString(R.string.label_no);
    }

    @Override
    public String getOkLabel(Context activity)
    {
        return activity.getString(R.string.label_yes);
    }

    @Override
    public String getTitle()
    {
        String title = "";

        title = StringUtils.appendString(title, R.string.label_retry_this_exam);

        title = StringUtils.formatTitle(title);

        return title;
    }

    @Override
    public void onConfirm()
    {
        GradeIndividualActivity activity = owner.owner;

        // When there are no grades, nothing is returned and the activity stays open.
        if (activity.hasGrades())
        {
            GradeEntry entry = activity.getCurrentGrade();

            Intent intent = new Intent();
            intent.putExtra("INTENT_RETRY_ASSIGNMENT", true);
            // The intent carries the database id and auth token from the activity, plus the exam
            // and student ids from the current grade entry.
            intent.putExtra("dbn", activity.databaseId);
            intent.putExtra("eid", entry.examId);
            intent.putExtra("sid", entry.studentId);
            intent.putExtra("aut", activity.authToken);

            // Hand the retry request back to the calling activity.

            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    public void onDismissed()
    {
        getActivity().finish();
    }

}
