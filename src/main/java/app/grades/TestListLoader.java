/*
 * Loads test-related rows into itself as a CursorRowList. runQuery joins the classes and teachers
 * tables on tid, optionally adds a caller WHERE clause with bound args, sorts by lowercased cln
 * and passes this list to consumeQuery, and the cursor then comes back through accept. The mode
 * fixed at construction decides which loader turns each cursor row into an ExpirableTestItem,
 * ExamRowItem or TestItem. Every loader reads columns by position, so the cursor's column order
 * must match what that mode expects, and a cursor with too few columns yields no rows.
 */
package app.grades;

import android.database.Cursor;

import java.util.Date;

import app.data.CursorReader;
import app.db.Filter;
import app.db.QuizDatabase;
import app.db.Tables;
import app.util.AppUtils;
import app.util.StringUtils;
import app.util.TimeFormatUtils;
import org.dorralia.tqmobclient.R;

/**
 * Handles loading list of available tests.
 *
 */
public final class TestListLoader
		extends CursorRowList
{
	/** Mode for loading expirable test list. */
	private static final int MODE_EXPIRABLE = 0;

	/** Mode for loading exam list. */
	private static final int MODE_EXAM = 1;

	/** Mode for loading test list; any other value is handled the same way. */
	private static final int MODE_TREE = 2;

	/** Mode value zero. */
	public static final int DEFAULT_MODE = MODE_EXPIRABLE;

	/** Actual mode selection. */
	public final int mode;

	/**
	 * Creates a loader depending on mode.
	 *
	 * @param modeInt 0 for expirable tests, 1 for exams, other values for tests.
	 */
	public TestListLoader(final int modeInt)
	{
		this.mode = modeInt;
	}

	/**
	 * Creates a loader for test list.
	 */
	public TestListLoader()
	{
		// With no argument the loader builds TestItem rows.
		this.mode = MODE_TREE;
	}

	/**
	 * Runs a database query.
	 *
	 * @param where Where element for SQL.
	 * @param args Argument list for where filter.
	 */
	public final void runQuery(final String where, final String[] args)
	{
		// The where text is placed after AND as written, and its placeholders are filled from
		// args. A null or blank where adds no condition.
		final Filter testFilter = Tables.classes();
		final Filter authportalFilter = Tables.teachers();
	    String sql = "SELECT " + testFilter.qualify(testFilter.column("dbn"))
	    		+ ", "
	    		+ testFilter.qualify(testFilter.column("cid"))
	    		+ ", "
	    		+ testFilter.qualify(testFilter.column("tid"))
	    		+ ", "
	    		+ testFilter.qualify(testFilter.column("cln"))
	    		+ ", "
	    		+ testFilter.qualify(testFilter.column("cdt"))
	    		+ ", trim(" + authportalFilter.qualify(authportalFilter.column("fnm")) + " || ' ' || " + authportalFilter.qualify(authportalFilter.column("lnm")) + ")"
	    		+ ", "
	    		+ testFilter.qualify(testFilter.column("aut"))
	    		+ ", "
	    		+ testFilter.qualify(testFilter.column("stp"))
	    		+ ", "
	    		+ authportalFilter.qualify(authportalFilter.column("aut"))
	    		+ ", "
	    		+ authportalFilter.column("lgn")
	    		+ " FROM "
	    		+ testFilter.tableName
				+ ", "
	    		+ authportalFilter.tableName
	    		+ " WHERE "
	    		+ testFilter.qualify(testFilter.column("tid"))
	    		+ " = "
	    		+ authportalFilter.qualify(authportalFilter.column("tid"))
	    		// Filter
	    		+ (StringUtils.hasText(where) ? (" AND " + where) : "")
	    		// Sort
	    		+ " ORDER BY lower(" + testFilter.column("cln") + ")";
	    QuizDatabase.getInstance().consumeQuery(this, sql, args);
	}

	/**
	 * Loads rows from the cursor according to mode.
	 */
	@Override
	public final void accept(final Cursor cursor)
	{
		// Any mode other than 0 or 1 falls through to the test loader.
		switch (this.mode) {
		case MODE_EXPIRABLE:
			this.loadExpirableFrom(cursor);
			break;
		case MODE_EXAM:
			this.loadExamFrom(cursor);
			break;
		default:
			this.loadTreeFrom(cursor);
			break;
		}
	}

	/**
	 * Loads expirable test rows.
	 */
	private void loadExpirableFrom(final Cursor cursor)
	{
	    cursor.moveToFirst();
		// Returns without adding when the cursor is empty or has fewer than 8 columns. Otherwise
		// the do-while starts on the first row, which moveToFirst already selected.
		if (!cursor.moveToFirst() || cursor.getColumnCount() < 8) {
		    return;
		}
		CursorReader cr = new CursorReader(23, cursor);
		do {
			// Data columns.
			final int dbn = cr.getInt(0, -1);
			final int cid = cr.getInt(1, -1);
			final String lengthLabel = StringUtils.getString("", R.string.label_length);
			final String name = cr.getString(2);
			String description = AppUtils.getTestTypeName(cr.getInt(3, -1));
			final String length = lengthLabel + " " + Integer.toString(cr.getInt(4, -1));
			// Assigned timestamp, if expires is zero.
			final int assignedTs = cr.getInt(5, -1);
			// Expires timestamp.
			final int expires = cr.getInt(6, -1);
			cr.getInt(7, -1);
			// Expires within a day.
			boolean expiresDisplay;

			// The type name and length are joined with " - ". An empty type name leaves just the
			// length part, for example the length label followed by 30.
			if (!description.isEmpty()) {
				description += " - ";
			}
			description = description + length;
			final String dateLabel;
			// Timestamps are compared in seconds. With now at 1000000 and expires at 1050000,
			// 1050000 - 86400 = 963600 is below now, so the row is flagged. Rows already past
			// expiry are flagged too. Without an expiry the assigned date is shown and the row is
			// not flagged.
			if (expires > 0) {
				final String prettyDate = TimeFormatUtils.formatDateTime(expires);
				dateLabel = StringUtils.getString("", R.string.label_expires)
					+ " " + prettyDate;
				expiresDisplay = expires - 24 * 3600 < new Date().getTime() / 1000;
				Integer.toString(expires);
			}
			else {
				final String prettyDate = TimeFormatUtils.formatDate(assignedTs);
				dateLabel = StringUtils.getString("", R.string.label_assigned)
					+ " " + prettyDate;
				expiresDisplay = false;
			}
			final ExpirableTestItem item = new ExpirableTestItem(dbn, cid, name,
					description, dateLabel);
			item.testId = cid;
			// The inherited checked flag carries the expires-within-a-day state for this row.
			item.checked = expiresDisplay;
			this.add(item);
		} while (cursor.moveToNext());
	}

	/**
	 * Loads exam rows.
	 */
	private void loadExamFrom(final Cursor cursor)
	{
	    cursor.moveToFirst();
		// Rows are read only when the cursor has at least 9 columns.
		if (!cursor.moveToFirst() || cursor.getColumnCount() < 9) {
		    return;
		}
		CursorReader cr = new CursorReader(23, cursor);
		do {
			// Data columns.
			final int dbn = cr.getInt(0, -1);
			final int eid = cr.getInt(1, -1);
			final int cid = cr.getInt(2, -1);
			final String testName = cr.getString(3);
			final String className = cr.getString(4);
			final String termName = cr.getString(5);
			final String aut = cr.getString(6);
			final String stage = cr.getString(7);
			final String classAuthorizationCode = cr.getString(8);
			final int pageNumberValue = cr.getInt(9, -1);
			// The id, name and term values go to the constructor. The course id, codes, stage and
			// page number are set as fields afterwards.
			final ExamRowItem item = new ExamRowItem(dbn, eid, testName, className, termName);
			item.courseId = cid;
			item.authCode = aut;
			item.stage = stage;
			item.classAuth = classAuthorizationCode;
			item.pageNumber = pageNumberValue;
			this.add(item);
		} while (cursor.moveToNext());
	}

	/**
	 * Loads test rows.
	 */
	private void loadTreeFrom(final Cursor cursor)
	{
		// Test rows need at least 7 columns, and an empty cursor adds nothing.
		if (!cursor.moveToFirst() || cursor.getColumnCount() < 7) {
		    return;
		}
		CursorReader cr = new CursorReader(23, cursor);
		do {
		    // Data columns.
			final int dbn = cr.getInt(0, -1);
			final int tid = cr.getInt(1, -1);
			final int numItems = cr.getInt(2, -1);
			final String name = cr.getString(3);
			final int ts = cr.getInt(4, -1);
			final String day;
			// A missing timestamp reads as the default -1, which leaves the day text empty.
			if (ts > -1) {
				day = TimeFormatUtils.formatDate(ts);
			}
			else {
				day = "";
			}
			final String course = cr.getString(5);
			final String type = cr.getString(6);
			final String longType = cr.getString(7);
			final String category = cr.getString(8);
			cr.getString(9);

			// tid serves as both the sequencing value and testId. The item count is stored in
			// sortOrder.
			final TestItem item = new TestItem(dbn, tid, name, day, course);
			item.testId = tid;
			item.sortOrder = numItems;
			item.title2 = type;
			item.subtitle2 = longType;
			item.detail2 = category;
			this.add(item);
		} while (cursor.moveToNext());
	}
}
