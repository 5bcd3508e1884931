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
		ScoreItem a0 = (ScoreItem) o1;
		ScoreItem a1 = (ScoreItem) o2;
		int result;
		switch (field) {
			case 2:
				result = a0.firstName.compareToIgnoreCase(a1.firstName);
				break;
			case 3:
				result = a0.lastName.compareToIgnoreCase(a1.lastName);
				break;
			case 4:
				result = Integer.compare(a0.statusCode, a1.statusCode);
				break;
			case 5:
				result = Integer.compare(a0.getPercent(), a1.getPercent());
				break;
			default:
				result = 0;
		}
		if (result == 0) {
			result = a0.compareTo(a1);
		}
		return result;
	}
}
