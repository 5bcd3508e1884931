/*
 * Request callback that passes a result, together with the grade captured at creation, to the exam
 * screen's showResult; progress updates are ignored.
 */
package app.grades;

import app.net.RequestCallback;

import org.dorralia.tqmobclient.ExamIndividualActivity;

public final class ExamResultCallback implements RequestCallback {

    public final ExamIndividualActivity owner;
    public final String grade;

    public ExamResultCallback(ExamIndividualActivity owner, String grade) {
        this.owner = owner;
        this.grade = grade;
    }

    @Override
    public final void onResult(Result result) {
        owner.showResult(result, grade);
    }

    @Override
    public final void onProgress(Float value) {
    }

}
