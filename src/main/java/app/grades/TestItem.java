package app.grades;

/**
 * Handles list items for test rows.
 *
 */
public final class TestItem
	extends ExamRow
{
	/**
	 * Test id.
	 */
	public int testId;

	/**
	 * Number of items.
	 */
	public int sortOrder;

	/**
	 * Additional row text.
	 */
	public String title2;

	/**
	 * Additional row text.
	 */
	public String subtitle2;

	/**
	 * Additional row text.
	 */
	public String detail2;

	/**
	 * Constructor.
	 */
	public TestItem(final int dbnParam, final int sequencingParam,
			final String titleParam, final String subtitleParam,
			final String descriptionParam)
	{
		// All five arguments go to ExamRow; testId, sortOrder and the extra texts are set by the
		// caller afterwards.
		super(dbnParam, sequencingParam, titleParam, subtitleParam,
				descriptionParam);
	}
}
