package app.grades;

import java.util.ArrayList;
import java.util.List;

import app.net.RequestPayload;
import org.dorralia.tqmobclient.ClassTabbedActivity;

/**
 * Runs a remove request for selected items.
 *
 */
public final class GradeRemover
	implements Removable
{
	/** Activity that started the removal. */
	public final ClassTabbedActivity activity;

	/** Selected items. */
	public final List grades;

	/** Class id. */
	public final int classId;

	/** Period id. */
	public final int periodId;

	/** Index passed with the request. */
	public final int index;

	/** Title passed with the request. */
	public final String title;

	public GradeRemover(final ClassTabbedActivity activityParam, final ArrayList grades1,
			final int classParam, final int id, final int index1,
			final String title2)
	{
		this.activity = activityParam;
		// The list is kept by reference, so changes made to it before remove() change what is
		// sent.
		this.grades = grades1;
		this.classId = classParam;
		this.periodId = id;
		this.index = index1;
		this.title = title2;
	}

	/**
	 * Remove item.
	 */
	@Override
	public final void remove()
	{
	    String title = this.title;
	    int id = this.classId;
        final int periodId = this.periodId;
        List selections = this.grades;
		// The payload carries the selected ids with the class and period ids. It is added to the
		// request before requestItem is called.
		final RequestPayload rp = RequestPayload.createFromIds(selections, id, periodId);
	    final ExamLoadCallback callback = new ExamLoadCallback(this.activity, 0);
        ApiRequests request = ApiRequests.create(callback);
        request.addListener(rp);
        request.requestItem(title, this.index, id);
	}
}
