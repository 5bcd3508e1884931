/*
 * An exam list in design mode that, once its content is ready, asks a hosting teacher activity to
 * show its new-item dialog with false; any other host is left untouched.
 */
package app.grades;

import androidx.fragment.app.FragmentActivity;

import org.dorralia.tqmobclient.TeacherTabbedActivity;

public class TeacherFragment extends ExamListFragment {
	


	public TeacherFragment() {
		this.design = true;
	}


	
	@Override
	public final void onContentReady() {
		final FragmentActivity activity = getActivity();
		if (activity != null) {
			if (activity instanceof TeacherTabbedActivity) {
				((TeacherTabbedActivity)activity).showNewItemDialog(false);
			}
		}
	}
}
