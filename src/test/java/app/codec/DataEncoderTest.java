/*
 * Checks that DataEncoder.appendNumeric, given 45 digits, writes a final codeword for the 45th
 * digit rather than dropping it.
 */
package app.codec;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DataEncoderTest {
    @Test
    public void numericRunsKeepTheirLastDigit() {
        // 44 digits make one group; the 45th is a group of its own, "1" + "5" = 15.
        StringBuilder codewords = new StringBuilder();
        DataEncoder.appendNumeric(codewords, 0, 45, "1".repeat(44) + "5");
        assertEquals(15, codewords.charAt(codewords.length() - 1));
    }
}
