/*
 * Static string helpers used across the app: resource text through the application context,
 * emptiness and format checks, escaping for URLs, CSV and JSON, an MD5 hex digest, joining and
 * splitting, reading an EditText and hiding its keyboard, and building addresses on the exam site.
 * Most methods are aliases that delegate to one implementation in their group, so changing that
 * implementation changes every alias. Methods that go through nullToEmpty accept null; others,
 * such as formatTitle, escape and digest, throw on it.
 */
package app.util;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.dorralia.tqmobclient.R;
import org.dorralia.tqmobclient.TQApplication;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Pattern;

public abstract class StringUtils {
    /**
     * The sixteen digits that digest indexes with a four-bit value.
     */
    public static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
    public static final char[] CHARACTERS =
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();

    private static final String SITE_HOST = "www.examsite.example";

    // Resource strings: the text of resId after the given prefix (callers mostly pass "").

    public static String getString(String prefix, int resId) {
        // Needs TQApplication.appContext to be set. The prefix is prepended unchanged, and an
        // unknown resId throws Resources.NotFoundException.
        return prefix + TQApplication.appContext.getString(resId);
    }

    public static String getStringOrDefault(String defaultValue, int resId) {
        String text = getString("", resId);
        // The default is used only when the resource text is empty, never for a missing resId,
        // which throws.
        return text.isEmpty() ? defaultValue : text;
    }

    public static String localized(String prefix, int resId) {
        return getString(prefix, resId);
    }

    public static String formatResource(String prefix, int resId) {
        return getString(prefix, resId);
    }

    public static String appendString(String prefix, int resId) {
        return getString(prefix, resId);
    }

    public static String getLabelResource(String prefix, int resId) {
        return getString(prefix, resId);
    }

    public static String getResString(String prefix, int resId) {
        return getString(prefix, resId);
    }

    public static String resString(String prefix, int resId) {
        return getString(prefix, resId);
    }

    public static String resourceString(String prefix, int resId) {
        return getString(prefix, resId);
    }

    public static String resolveString(String prefix, int resId) {
        return getString(prefix, resId);
    }

    public static String getStringResource(String prefix, int resId) {
        return getString(prefix, resId);
    }

    public static String withResource(String prefix, int resId) {
        return getString(prefix, resId);
    }

    public static String getResourceString(String prefix, int resId) {
        return getString(prefix, resId);
    }

    // The lock-out text (error 9011); the remaining time is appended by formatTemplate.
    public static String getMessageTemplate() {
        return getString("", R.string.message_too_many_attempts);
    }

    public static String getAccountErrorMessage() {
        return getMessageTemplate();
    }

    public static String formatTemplate(String template, String value) {
        // Exactly one space always separates the two, so "a" and "5" give "a 5".
        return template + " " + value;
    }

    // Emptiness tests; null counts as empty.

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean notEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isNonEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean hasContent(String s) {
        return !isEmpty(s);
    }

    public static boolean hasValue(String s) {
        return !isEmpty(s);
    }

    public static boolean isPresent(String s) {
        return !isEmpty(s);
    }

    public static boolean isSet(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        // trim removes every character up to and including the space, so tabs and line breaks
        // count as blank, but a non-breaking space does not.
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    public static boolean hasText(String s) {
        return !isBlank(s);
    }

    // Validation

    public static boolean isValidEmail(String s) {
        // matches tests the whole string against the platform's e-mail pattern, so surrounding
        // spaces make it fail.
        return s != null && Patterns.EMAIL_ADDRESS.matcher(s).matches();
    }

    // An aut is 60 lower-case hex digits.
    public static boolean isValidAuth(String s) {
        // Upper-case hex digits, or 59 or 61 digits, are rejected.
        return s != null && s.matches("[0-9a-f]{60}");
    }

    // Codes (test codes, class codes, auts) are letters and digits only.
    public static boolean isValidKey(String s) {
        // ASCII letters and digits only; the empty string fails because + needs at least one
        // character.
        return s != null && s.matches("[0-9A-Za-z]+");
    }

    public static boolean isValidCode(String s) {
        return isValidKey(s);
    }

    public static boolean isValidCodeFormat(String s) {
        return isValidKey(s);
    }

    public static boolean isValid(String s) {
        return isValidKey(s);
    }

    public static boolean isIdentifier(String s) {
        return s != null && s.matches("[A-Za-z_][A-Za-z0-9_]*");
    }

    public static boolean isNumeric(String s) {
        return s != null && s.matches("[0-9]+");
    }

    public static boolean isValidInteger(String s) {
        // A leading minus is allowed, but the range is not checked, so "99999999999" passes
        // although Integer.parseInt would throw on it.
        return s != null && s.matches("-?[0-9]+");
    }

    public static boolean isTrue(String s) {
        // null and "yes" give false; "TRUE" gives true.
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    // Single strings

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static String orEmpty(String s) {
        return nullToEmpty(s);
    }

    public static String orDefault(String s, String defaultValue) {
        // Only null is replaced; "" is returned as it is.
        return s == null ? defaultValue : s;
    }

    public static String trimToEmpty(String s) {
        return nullToEmpty(s).trim();
    }

    public static String clean(String s) {
        return trimToEmpty(s);
    }

    public static String normalize(String s) {
        // NFC composes characters, so "e" followed by a combining acute accent becomes the single
        // character "é".
        return Normalizer.normalize(nullToEmpty(s), Normalizer.Form.NFC);
    }

    public static String toPlainText(String s) {
        // Removes everything from a "<" to the next ">", so "<b>Hi</b>" gives "Hi". Entities such
        // as "&amp;" stay, and a "<" with no closing ">" is kept.
        return nullToEmpty(s).replaceAll("<[^>]*>", "");
    }

    public static String plainText(String s) {
        return toPlainText(s);
    }

    // Yes/no dialogs carry their question in the title.
    public static String formatTitle(String s) {
        // "Delete?" stays as it is; "Delete" becomes "Delete?".
        return s.endsWith("?") ? s : s + "?";
    }

    public static CharSequence formatLabel(String s) {
        return Html.fromHtml(nullToEmpty(s));
    }

    public static String labelWithValue(String label, String value) {
        return label + ": " + value;
    }

    // Custom entities in answer markup, e.g. replaceToken(s, "comma", ",") turns "&comma;" into ",".
    public static String replaceToken(String s, String token, String replacement) {
        // Every occurrence is replaced literally, not as a pattern.
        return s.replace("&" + token + ";", replacement);
    }

    public static String pad(String s, int length) {
        StringBuilder sb = new StringBuilder(nullToEmpty(s));
        // Pads on the right with spaces and never shortens: pad("ab", 4) gives "ab  ", and
        // pad("abcde", 3) gives "abcde".
        while (sb.length() < length) {
            sb.append(' ');
        }
        return sb.toString();
    }

    public static String escape(String s) {
        try {
            // Form encoding turns a space into "+", unlike Uri.encode in questionPageUrl, which
            // gives "%20". Every Java platform has UTF-8, so the catch is not reached in practice.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    public static String decode(String s) {
        // Uri.decode turns %XX sequences back into characters but leaves "+" unchanged, so it does
        // not undo the "+" that escape writes for a space.
        return Uri.decode(nullToEmpty(s));
    }

    public static String quoteJs(String s) {
        // Gives a JSON string literal, surrounding quotes included, ready to insert into script
        // text.
        return JSONObject.quote(s);
    }

    public static String quote(String s) {
        // Inner quotes are doubled, as CSV requires: a"b becomes "a""b".
        return "\"" + nullToEmpty(s).replace("\"", "\"\"") + "\"";
    }

    public static String escapeCsv(String s) {
        String text = nullToEmpty(s);
        // Only a comma, a quote or a line break needs quoting: a,b becomes "a,b", while ab stays
        // unquoted.
        boolean needsQuotes = text.contains(",") || text.contains("\"")
                || text.contains("\n") || text.contains("\r");
        return needsQuotes ? quote(text) : text;
    }

    // The hex digits of s, lower-cased: a 60-digit aut comes back unchanged.
    public static String toHexString(String s) {
        // Every other character is dropped, so "AB-12" gives "ab12".
        return nullToEmpty(s).toLowerCase().replaceAll("[^0-9a-f]", "");
    }

    // MD5 of the UTF-8 bytes as lower-case hex, as ApiRequests.calc_hash.
    public static String digest(String s) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            // The 16 MD5 bytes become 32 hex characters, the high four bits of each byte first.
            char[] hex = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                // & 255 drops the sign of a negative byte before the shift: byte -1 gives 255, so
                // both of its digits are 'f'.
                hex[i * 2] = HEX_DIGITS[(bytes[i] & 255) >>> 4];
                hex[i * 2 + 1] = HEX_DIGITS[bytes[i] & 15];
            }
            return new String(hex);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    public static String hash(String s) {
        return digest(s);
    }

    public static void logError(String message) {
        // The message is logged after the fixed "Malformed URL: " prefix, whatever it contains.
        Log.e("tqmc.StringUtils", "Malformed URL: " + message);
    }

    // Joining

    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            // A null part adds nothing.
            sb.append(nullToEmpty(part));
        }
        return sb.toString();
    }

    public static String joinWords(String first, String second) {
        // The space is always added, so joinWords("a", null) gives "a ".
        return nullToEmpty(first) + " " + nullToEmpty(second);
    }

    public static String join(String first, String second) {
        return joinWords(first, second);
    }

    public static String appendText(String first, String second) {
        return joinWords(first, second);
    }

    public static String fullName(String first, String second) {
        return joinWords(first, second);
    }

    public static String join(String first, String separator, String second) {
        return concat(first, separator, second);
    }

    public static String join(Collection<?> items, String separator, boolean skipEmpty) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object item : items) {
            // String.valueOf turns a null item into "null", which skipEmpty does not drop. A
            // separator goes only between kept items, so [1, "", 2] gives "1,2" with skipEmpty and
            // "1,,2" without it.
            String text = String.valueOf(item);
            if (skipEmpty && text.isEmpty()) {
                continue;
            }
            if (!first) {
                sb.append(separator);
            }
            first = false;
            sb.append(text);
        }
        return sb.toString();
    }

    // Comma lists for SQL IN (...).
    public static String join(Collection<?> ids) {
        // No spaces and no quoting, so the items must be numbers. An empty collection gives "",
        // which would make "IN ()", so callers must not pass one.
        return join(ids, ",", false);
    }

    public static String joinComma(Collection<?> ids) {
        return join(ids);
    }

    public static String joinIds(Collection<?> ids) {
        return join(ids);
    }

    // Empty text gives an empty list; empty parts between separators are kept.
    public static ArrayList<String> split(String s, String separator) {
        if (isEmpty(s)) {
            return new ArrayList<>();
        }
        // Pattern.quote makes the separator literal, so "|" or "." split as written. The limit -1
        // keeps trailing empty parts, so "a,,b," gives a, "", b, "".
        return new ArrayList<>(Arrays.asList(s.split(Pattern.quote(separator), -1)));
    }

    // EditText

    public static String getText(EditText input) {
        return input.getText().toString();
    }

    public static String textOf(EditText input) {
        return getText(input);
    }

    public static String readText(EditText input) {
        return getText(input);
    }

    public static void hideKeyboard(EditText input) {
        InputMethodManager manager = (InputMethodManager) input.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Goes by the input's window token, so it only works while the input is attached to a
        // window.
        manager.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    // URLs on the exam site

    // withDirectory adds the language directory (R.string.asset_directory); prependDomain adds the
    // scheme, without it the address starts at the host name.
    public static String siteUrl(boolean withDirectory, boolean prependDomain) {
        String url = (prependDomain ? "https://" : "") + SITE_HOST;
        // No slash is added at the end; siteUrl(false, false) is just the host name.
        return withDirectory ? url + "/" + getString("", R.string.asset_directory) : url;
    }

    public static String getBaseUrl(boolean withDirectory, boolean prependDomain) {
        return siteUrl(withDirectory, prependDomain);
    }

    public static String resolveUrl(String path) {
        // No slash is inserted, so path must start with one.
        return siteUrl(true, true) + path;
    }

    public static String assignmentUrl(String aut, int eid) {
        // aut and eid are appended without encoding; a valid aut holds only hex digits, which need
        // none.
        return siteUrl(true, true) + "/assignment?aut=" + aut + "&eid=" + eid;
    }

    // Callers append "&ksc=<index>".
    public static String questionPageUrl(String mode, int cid) {
        // Uri.encode escapes reserved characters in mode and writes spaces as "%20".
        return siteUrl(true, true) + "/assignment?mode=" + Uri.encode(nullToEmpty(mode)) + "&cid=" + cid;
    }
}
