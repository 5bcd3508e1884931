/*
 * Parses a score table string into a list of score and label pairs.
 */
package app.grades;

import java.util.concurrent.ConcurrentHashMap;

public final class ScoreTableParser {
    public final ObjectList entries = new ObjectList();
    public static final ConcurrentHashMap cache = new ConcurrentHashMap();

    // Parses entries of the form "score|label" separated by '~'
    public ScoreTableParser(String table) {
        String[] splits = table.split("\\~");
        for (String item : splits) {
            String[] parts = item.split("\\|");
            // Pieces without exactly one '|' are skipped, so "90|A~bad~80|B" yields two pairs:
            // 90.0 with A and 80.0 with B. A non-numeric score throws NumberFormatException.
            if (parts.length == 2) {
                Float key = Float.parseFloat(parts[0]);
                String value = parts[1];
                entries.add(new ObjectPair(key, value));
            }
        }
    }
}
