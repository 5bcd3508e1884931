/*
 * Input filter that keeps only the hex digits 0-9, a-f and A-F from each edit and drops all other
 * characters.
 */
package app.util;

import android.text.InputFilter;
import android.text.Spanned;

public final class HexInputFilter implements InputFilter {
    /**
     * Always returns a new plain string, even when nothing was removed. Pasted "0x1G" becomes
     * "01", and any span styling on source is lost.
     */
    @Override
    public final CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
        final StringBuilder sb = new StringBuilder();
        for (int i = start; i < end; ++i) {
            final char ch = source.charAt(i);
            if ((ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'f') || (ch >= 'A' && ch <= 'F')) {
                sb.append(ch);
            }
        }
        return sb.toString();
    }
}
