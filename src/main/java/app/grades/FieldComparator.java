/*
 * A raw Comparator whose field number picks the key. Each argument is cast to ScoreItem, so other
 * types throw ClassCastException. Any tie, and any unlisted field number, falls through to
 * ScoreItem's own compareTo.
 */
package app.grades;

import java.util.Comparator;

/**
 * Orders ScoreItems by one field: 1 natural order, 2 first name, 3 last name, 4 date,
 * 5 adjusted percent. Ties fall back to the natural order.
 */
public final class FieldComparator implements Comparator {
	public final int field;

	public FieldComparator(int field)
	{
		this.field = field;
	}

	@Override
	public int compare(Object o1, Object o2)
	{
		ScoreItem first = (ScoreItem) o1;
		ScoreItem second = (ScoreItem) o2;
		int result;
		switch (field) {
			case 2:
				// Case is ignored, so "amy" and "Amy" tie and fall through to compareTo; a null
				// name throws.
				result = first.firstName.compareToIgnoreCase(second.firstName);
				break;
			case 3:
				result = first.lastName.compareToIgnoreCase(second.lastName);
				break;
			case 4:
				// Case 4 compares statusCode as integers.
				result = Integer.compare(first.statusCode, second.statusCode);
				break;
			case 5:
				// Compares the int values from getPercent() numerically.
				result = Integer.compare(first.getPercent(), second.getPercent());
				break;
			default:
				// Field 1, and any number without a case, gives 0 here, so compareTo alone
				// decides.
				result = 0;
		}
		if (result == 0) {
			result = first.compareTo(second);
		}
		return result;
	}
}
