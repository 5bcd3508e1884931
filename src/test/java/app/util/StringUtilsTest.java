/*
 * Checks StringUtils' validators and digest under Robolectric: emails need a domain after @, a
 * full lower-case auth passes while an upper-cased or short one fails, codes reject spaces and
 * keys reject slashes.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {
    @Test
    public void checksEmailsCodesAndKeys() {
        assertTrue(StringUtils.isValidEmail("teacher@school.example"));
        assertFalse(StringUtils.isValidEmail("teacher@"));
        assertFalse(StringUtils.isValidEmail(""));
        assertTrue(StringUtils.isValidAuth("46cc03e4337f845321d233102e947f4d3accf0d69349a436f7814352f45b"));
        assertFalse(StringUtils.isValidAuth("46CC03e4337f845321d233102e947f4d3accf0d69349a436f7814352f45b"));
        assertFalse(StringUtils.isValidAuth("46cc03"));
        assertTrue(StringUtils.isValidCode("FRAC7A"));
        assertFalse(StringUtils.isValidCode("FRAC 7A"));
        assertTrue(StringUtils.isValidKey("pk3fa17c"));
        assertFalse(StringUtils.isValidKey("pk3/../x"));
    }

    @Test
    public void digestIsLowerCaseMd5Hex() {
        // The digest input is the email and password joined with nothing between.
        assertEquals("e58a77170d4141800be84518335f47f5", StringUtils.digest("teacher@school.examplesecret"));
    }
}
