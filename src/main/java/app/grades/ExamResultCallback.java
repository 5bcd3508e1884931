package app.grades;

import app.callbacks.AppUtil;

import org.dorralia.tqmobclient.ExamIndividualActivity;

/**
 * Passes the API result, with the grade captured at construction, to the owning activity's
 * showResult.
 */
public final class ExamResultCallback extends AppUtil {

    public final ExamIndividualActivity owner;
    public final String grade;

    public ExamResultCallback(ExamIndividualActivity owner, String grade) {
        this.owner = owner;
        this.grade = grade;
    }

    @Override
    public final void onQuestion(ApiResultHandler result) {
        int requestCode = ExamIndividualActivity.REQUEST_CODE;
        owner.showResult(result, grade);
    }

}
