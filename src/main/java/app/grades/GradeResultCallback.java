package app.grades;

import android.app.Activity;
import android.content.Intent;

import org.dorralia.tqmobclient.GradeListActivity;

import app.net.RequestCallback;

/**
 * Hides the progress dialog and, unless the result reports an error, sets the
 * activity result and then either finishes or refreshes the activity.
 */
public final class GradeResultCallback implements RequestCallback {
	public final GradeListActivity gradeList;
	public final boolean finishAfter;
	
		
	
	public GradeResultCallback(GradeListActivity gradeList, boolean finishAfter) {
		this.gradeList = gradeList;
		this.finishAfter = finishAfter;
	}
	
	
	
	@Override
	public final void onResult(Result result) {
		GradeListActivity gradeList = this.gradeList;
		// The progress is dismissed first, even when the result reports an error.
		gradeList.dismissProgress();
		if (!gradeList.handleResultError(result)) {
			Intent returnResult = result.buildResultIntent();
			gradeList.mergeAndSetResult(returnResult, Activity.RESULT_OK);
			// finishAfter decides whether the activity closes or reloads after RESULT_OK is set.
			if (this.finishAfter) {
				gradeList.finish();
			}
			else {
				gradeList.loadGrades();
			}
		}
	}

	@Override
	public final void onProgress(Float value) {
	}
}
