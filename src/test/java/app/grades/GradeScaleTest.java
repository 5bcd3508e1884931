/*
 * Checks that ScoreTableParser splits entries on ~ and threshold from grade on |, so four entries
 * with one malformed give three.
 */
package app.grades;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GradeScaleTest {
    @Test
    public void parsesThresholdsAndSkipsMalformedEntries() {
        ScoreTableParser parser = new ScoreTableParser("90|A~80|B~junk~70.5|C");
        assertEquals(3, parser.entries.size());
        ObjectPair last = (ObjectPair) parser.entries.get(2);
        assertEquals(70.5f, (Float) last.first, 0f);
        assertEquals("C", last.second);
    }
}
