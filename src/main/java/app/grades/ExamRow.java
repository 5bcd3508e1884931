/*
 * Holds one list row: two integer ids, a trimmed title, subtitle and detail, a checked flag, and
 * per-column integer and string values keyed by column name. Rows sort naturally by title, then
 * subtitle, then detail, ignoring case. createComparator instead builds an ordering from the
 * session's sort field and direction.
 */
package app.grades;

import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import app.quiz.CleanString;

/**
 * Stores the info needed to display a list item.
 */
@SuppressWarnings("rawtypes")
public class ExamRow implements Comparable {
	public final int dbn;
	public final int rowId;
	
	public final String title;
	public String subtitle;
	public String detail;
	
	public boolean checked;
	
	public final HashMap intValues;
	public final HashMap stringValues;
	
	
	public ExamRow(int dbn, int id, String title, String description, String info) {
		this.dbn = dbn;
		this.rowId = id;
		
		this.title = ExamRow.trimOrEmpty(title);
		this.subtitle = ExamRow.trimOrEmpty(description);
		this.detail = ExamRow.trimOrEmpty(info);
		
		this.checked = false;
		
		this.intValues = new HashMap();
		this.stringValues = new HashMap();
	}


	public static String trimOrEmpty(String s) {
		if (s == null) {
			return "";
		}
		return s.trim();
	}
	

	
	/**
	 * Returns the function used to order exam lists.
	 */
	public static Comparator createComparator(final ServerSession session) {
		// value and field are both read from the same sort field. Only "gdt" and "led" switch the
		// RowComparator into numeric mode.
		String value = ((CleanString)session.sortField).normalized();
		String field = ((CleanString)session.sortField).normalized();

		boolean numeric = field.equals("gdt") || field.equals("led");
		Comparator c = new RowComparator(value, numeric);
		
		// When the session is descending, the base comparator is wrapped in a SortComparator with
		// argument 1.
		if (((AtomicBoolean)session.descending).get()) {
			c = new SortComparator(c, 1);
		}
		return c;
	}


	
	/**
	 * -1 stands for an absent or non-integer column, so a stored -1 cannot be told apart from a
	 * missing one.
	 */
	public final int getIntValue(String fieldName) {
		final HashMap values = intValues;
		if (!values.containsKey(fieldName)) {
			return -1;
		}
		return ((Integer)values.get(fieldName)).intValue();
	}
	
	/**
	 * Returns "" for a missing column, the same value as for a stored empty string.
	 */
	public final String getStringValue(String fieldName) {
		final HashMap values = stringValues;
		if (!values.containsKey(fieldName)) {
			return "";
		}
		return (String)(values.get(fieldName));
	}
	
	@Override
	public final int compareTo(Object object) {
		// Any object that is not an ExamRow compares as equal.
		if (!(object instanceof ExamRow)) {
			return 0;
		}
		
		int delta = 0;
		ExamRow other = (ExamRow)object;
		
		final String myName = trimOrEmpty(title);
		final String otherName = trimOrEmpty(other.title);
		delta = myName.compareToIgnoreCase(otherName);
		if (delta != 0) {
			return delta;
		}
		
		final String myType = trimOrEmpty(subtitle);
		final String otherType = trimOrEmpty(other.subtitle);
		delta = myType.compareToIgnoreCase(otherType);
		if (delta != 0) {
			return delta;
		}
		
		final String myInfo = trimOrEmpty(this.detail);
		final String otherInfo = trimOrEmpty(other.detail);
		delta = myInfo.compareToIgnoreCase(otherInfo);
		if (delta != 0) {
			return delta;
		}
		
		return 0;
	}
	
	@Override
	public final int hashCode() {
		// Hashes by rowId alone, so rows from different dbn values that share an id get the same
		// hash.
		return rowId;
	}
	
	@Override
	public final String toString() {
		// Empty parts collapse only at the ends. An empty subtitle between a title and a detail
		// leaves two spaces, as in "Quiz  Week 2".
		String s = trimOrEmpty(title) + ' ' + trimOrEmpty(subtitle) + ' ' + 
				trimOrEmpty(detail);
		return s.trim();
	}
}
