package app.grades;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.db.QuizDatabase;
import app.util.StringUtils;
import org.dorralia.tqmobclient.R;

/**
 * Use to read data from database in a background thread
 * and then return it to list view in the main thread
 * after sorting is done.
 *
 */
public final class GradeLoadTask
	implements Runnable
{
	/**
	 * 0 loads the grade list, other values the exam list.
	 */
	public final int kind;

	/**
	 * Fragment being loaded.
	 */
	public final ListFragmentBase owner;

	/**
	 * SQL query.
	 */
	public final String sql;

	/**
	 * Session for the grade list, count query for the exam list.
	 */
	public final Object argument;

	/**
	 * Callback that receives the loaded list.
	 */
	public final Callback callback;

	/**
	 * Creates a task ready for background loading and sorting.
	 *
	 * @param owner Fragment that is loaded.
	 * @param sql SQL statement used to select database items.
	 * @param argument Extra argument.
	 * @param callback Callback that receives the list.
	 * @param modeParam Kind of loading.
	 */
	public GradeLoadTask(final ListFragmentBase owner,
			final String sql, final Object argument,
			final Callback<Object> callback,
			final int modeParam) {
		this.kind = modeParam;
		this.owner = owner;
		this.sql = sql;
		this.argument = argument;
		this.callback = callback;
	}

	/**
	 * Main function.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final void run()
	{
	    // Runs off the main thread; results reach the callback only through mainHandler.post.
	    switch (this.kind) {
	    case 0: {
	        final GradeListFragment fragment = (GradeListFragment) this.owner;
            final ServerSession session = (ServerSession) this.argument;
            final ResultList list = new ResultList();
            QuizDatabase.getInstance().consumeQuery(list, this.sql);
            // Sorting happens here, in the background, before the list is posted.
            Collections.sort(list, ScoreItem.createComparator(session));
            final Callback callback = this.callback;
            // On the main thread the fragment's list takes the rows, and its column flags, for
            // export.
            BackgroundTask.mainHandler.post(() -> {
                fragment.gradeList.clear();
                fragment.gradeList.addAll(list);
                fragment.gradeList.showFirst = list.showFirst;
                fragment.gradeList.showSecond = list.showSecond;
                fragment.gradeList.showThird = list.showThird;
                callback.onResult(list);
            });
	        return;
	    }
	    default: {
	        // Any kind other than 0 expects a StudentListFragment owner and a String query
	        // argument.
	        final ListFragmentBase fragment = (StudentListFragment) this.owner;
            final String query = (String) this.argument;
            final CursorRowList orig = new CursorRowList();
            QuizDatabase.getInstance().consumeQuery(orig, this.sql);
            final String avgHeading = StringUtils.concat(StringUtils.getString("", R.string.label_average), ":", " ");
            final String countHeading = StringUtils.concat(StringUtils.getString("", R.string.label_grades), ":", " ");
            final QuizDatabase db = QuizDatabase.getInstance();
            final HashMap<Integer, Integer> map = new HashMap<>();
            final HashMap<Integer, Integer> totalPct = new HashMap<>();
            // Only rows with exactly two values, an exam id and a value, are counted. Per exam id,
            // map keeps the count and totalPct keeps the sum.
            for (final List row : db.queryInts(query, new String[0])) {
                if (row.size() == 2) {
                    final Integer eid = (Integer) row.get(0);
                    final int grade = (Integer) row.get(1);
                    final int count = map.containsKey(eid) ? map.get(eid) : 0;
                    final int sum = (totalPct.containsKey(eid) ? totalPct.get(eid) : 0) + grade;
                    map.put(eid, count + 1);
                    totalPct.put(eid, sum);
                }
            }
            for (final ExamRow row : (Iterable<ExamRow>) orig) {
                final int eid = row.rowId;
                // Number sampled.
                final int count = map.containsKey(eid) ? map.get(eid) : 0;
                final int sum = totalPct.containsKey(eid) ? totalPct.get(eid)
                        : 0;
                final String outValue;
                // No samples, or a negative sum, gives an empty grade instead of an average.
                if (count < 1 || sum < 0) {
                    outValue = "";
                }
                else {
                    // Rounded mean, e.g. 80, 85 and 85 sum to 250, and 250 / 3 = 83.33 gives
                    // "83%".
                    outValue = Integer.toString(Math.round(sum / (float) count))
                    		+ "%";
                }
                row.stringValues.put("grd", outValue);
                // The grade count is always written, including 0.
                row.subtitle = StringUtils.concat(countHeading, Integer.toString(count));
                // The average line is set only when there is a value; otherwise detail keeps what
                // it had.
                if (StringUtils.hasText(outValue)) {
                    row.detail = StringUtils.concat(avgHeading, outValue);
                }
            }
            Collections.sort(orig, ExamRow.createComparator(fragment.presenter));
            BackgroundTask.mainHandler.post(new ListCallbackRunner(this.callback, orig, 1));
	        return;
	    }
	    }
	}
}
