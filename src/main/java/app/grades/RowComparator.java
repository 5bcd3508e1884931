/*
 * Orders rows by one key, either as integers or as case-insensitive text, and breaks ties with the
 * rows' own compareTo. For example, "smith" and "Smith" compare equal by key and fall through to
 * compareTo.
 */
package app.grades;

import java.util.Comparator;

public final class RowComparator implements Comparator {
    public final boolean numeric;
    public final String key;

    public RowComparator(String key, boolean numeric)  {
        this.numeric = numeric;
        this.key = key;
    }

    @Override
    public int compare(Object o1, Object o2) {
        ExamRow a0 = (ExamRow) o1;
        ExamRow a1 = (ExamRow) o2;

        int result = numeric ? Integer.compare(a0.getIntValue(key), a1.getIntValue(key))
                : a0.getStringValue(key).compareToIgnoreCase(a1.getStringValue(key));

        if (result == 0) {
            result = a0.compareTo(a1);
        }
        return result;
    }
}
