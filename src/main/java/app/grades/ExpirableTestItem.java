package app.grades;

/**
 * Handles list items for test start rows.
 *
 */
public final class ExpirableTestItem
	extends ExamRow
{
	/**
	 * Course id.
	 */
	public int testId;

	/**
	 * Constructor.
	 */
	public ExpirableTestItem(final int dbnParam, final int sequencingParam, final String titleParam, final String subtitleParam,
		final String descriptionParam)
	{
		// Arguments pass straight to ExamRow; the loader fills testId afterwards with the course
		// id.
		super(dbnParam, sequencingParam, titleParam, subtitleParam,
				descriptionParam);
	}
}
