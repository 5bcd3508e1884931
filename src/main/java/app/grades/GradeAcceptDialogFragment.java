/*
 * A confirmation dialog for accepting grades. Its title shows the count when more than one grade
 * is involved, and confirming dismisses the dialog before notifying the optional callback.
 */
package app.grades;

import org.dorralia.tqmobclient.R;

import app.util.StringUtils;

public class GradeAcceptDialogFragment extends ConfirmDialogFragment {
    public AcceptCallback callback = null;
	public final int gradeCount;

    @Override
    public final String getTitle() {
        String title;
        // For gradeCount 3 the title joins the accept label with "(3)". A count of 1, 0 or a
        // negative count uses the single-grade label instead.
        if (this.gradeCount > 1) {
            title = StringUtils.join(
                StringUtils.getString("", R.string.label_accept),
                "("+this.gradeCount+")");
        }
        else {
            title = StringUtils.getString("", R.string.label_accept_this_grade);
        }
        return title;
    }

    @Override
    public final String getMessage() {
        return "("+StringUtils.getString("", R.string.label_undiscard_description)+")";
    }

    @Override
    public final void onConfirm() {
        // The callback is read before dismiss() runs and is called after it. With a null
        // callback, onAccept is skipped.
        AcceptCallback callback = this.callback;
        this.dismiss();
        if (callback != null) {
            callback.onAccept();
        }
    }

    /**
     * Default construction counts as one grade.
     */
    public GradeAcceptDialogFragment() {
        this(1);
    }

    public GradeAcceptDialogFragment(int gradeCount) {
        this.gradeCount = gradeCount;
    }
}
