/*
 * Converts data into base-900 codewords appended to a StringBuilder, one char each. appendBytes
 * packs six-byte blocks into five codewords, appendNumeric converts digit groups, and encodeText
 * runs a four-mode state machine whose base-30 values are packed in pairs. encodeText depends on
 * the upperIndex and lowerIndex tables, which the static initializer builds. toBytes picks a
 * fallback charset when none is given.
 */
package app.codec;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Arrays;
import java.util.List;

import com.google.zxing.WriterException;

public abstract class DataEncoder {

    public static final byte[] upperChars = new byte[] {};
    public static final byte[] lowerChars = new byte[] {};
    /**
     * Entry c holds c's position in upperChars or lowerChars, or -1 when c is absent; callers must
     * index with chars below 128.
     */
    public static final byte[] upperIndex = new byte[128];
    public static final byte[] lowerIndex = new byte[128];
    public static final List<String> charsetNames = Arrays.asList(
        "", ""
    );

    private static final int TEXT = 0;

    static {
        // Zero and negative table values are skipped, so those entries stay -1.
        Arrays.fill(upperIndex, (byte)-1);
        for (byte i = 0; i < upperChars.length; i++) {
            if (upperChars[i] > 0) {
                upperIndex[upperChars[i]] = i;
            }
        }

        Arrays.fill(lowerIndex, (byte)-1);
        for (byte i = 0; i < lowerChars.length; i++) {
            if (lowerChars[i] > 0) {
                lowerIndex[lowerChars[i]] = i;
            }
        }
    }

    /**
     * The head code is 0x0391 for one byte in TEXT mode, else 0x039c when length is a multiple of
     * six and 0x0385 when not. A tail of up to five bytes follows as one codeword per byte, valued
     * 0 to 255.
     */
    public static void appendBytes(
        byte[] data, int offset, int length, int mode, StringBuilder bitString) {
        int headCode = 0x0391;
        if (length != 1 || mode != TEXT) {
            headCode = (length % 6 == 0) ? 0x039c : 0x0385;
        }
        bitString.append((char)headCode);

        int index = offset;
        if (length >= 6) {
            char[] buffer = new char[5];
            // every six bytes become five base-900 codewords
            while (offset + length - index >= 6) {
                // Masking with 0xff makes each byte 0 to 255. Six bytes stay below 2^48, which is
                // under 900^5, so five digits suffice and the long cannot overflow.
                long block = 0;
                for (int i = 0; i < 6; i++) {
                    block = (block << 8) + (data[index + i] & 0xff);
                }
                // Digits come out least significant first and are appended reversed: bytes
                // 0,0,0,0,3,133 give 901 = 1*900+1, so the buffer is 1,1,0,0,0 and the output is
                // 0,0,0,1,1.
                for (int i = 0; i < 5; i++) {
                    buffer[i] = (char)(block % 900);
                    block /= 900;
                }
                for (int i = 4; i >= 0; i--) {
                    bitString.append(buffer[i]);
                }
                index += 6;
            }
        }
        while (index < offset + length) {
            bitString.append((char)(data[index++] & 0xff));
        }
    }

    public static void appendNumeric(
        StringBuilder bitString,
        int offset, int length, String digitString) {
        BigInteger s900 = BigInteger.valueOf(900);
        BigInteger h900 = BigInteger.valueOf(0);

        int index = 0;
        StringBuilder buffer = new StringBuilder(length / 3 + 1);
        while (index < length) {
            buffer.setLength(0);
            int groupSize = Math.min(44, length - index);
            int digitIndex = offset + index;
            // Groups hold up to 44 digits, and the range must be all digits. The leading 1 keeps
            // leading zeros, so "000" becomes 1000 = 1*900+100, emitted most significant first as
            // 1, 100.
            BigInteger block = new BigInteger("1" + digitString.substring(
                digitIndex, digitIndex + groupSize
            ));
            do {
                buffer.append((char)block.mod(s900).intValue());
                block = block.divide(s900);
            } while (!block.equals(h900));

            for (int i = buffer.length() - 1; i >= 0; i--) {
                bitString.append(buffer.charAt(i));
            }
            index += groupSize;
        }
    }

    /**
     * Returns the mode in effect at the end, so a following segment can continue from it. Modes
     * are 0 upper-case, 1 lower-case, 2 the upperIndex set and 3 the lowerIndex set; in modes 0
     * and 1 space is 26. The first character is read before any length check, so length must be at
     * least 1.
     */
    public static int encodeText(
        CharSequence chars, int offset, int length, StringBuilder bitString,
        int initMode) {
        StringBuilder s = new StringBuilder(length);

        int mode = initMode;
        int index = 0;
        while (true) {
            char ch = chars.charAt(offset + index);
            // a latch re-reads the same character in the new mode
            switch (mode) {
            case 0:
                // A lower-case letter emits 27 and latches to mode 1, and an upperIndex character
                // emits 28 and latches to mode 2. Anything else gets a one-character 29 shift. 'A'
                // gives 0.
                if (isUpperText(ch)) {
                    s.append(
                        (ch != 0x20) ? (char)(ch - 0x41) : '\u001a'
                    );
                } else if (isLowerText(ch)) {
                    s.append('\u001b');
                    s.append((char)(ch - 0x61));
                    mode = 1;
                } else if (upperIndex[ch] != -1) {
                    s.append('\u001c');
                    s.append((char)upperIndex[ch]);
                    mode = 2;
                } else {
                    s.append('\u001d');
                    s.append((char)lowerIndex[ch]);
                }
                break;
            case 1:
                if (isLowerText(ch)) {
                    s.append(
                        (ch != 0x20) ? (char)(ch - 0x61) : '\u001a'
                    );
                } else if (isUpperText(ch)) {
                    // In mode 1, 27 before an upper-case letter shifts one character only, and the
                    // mode stays 1.
                    s.append('\u001b');
                    s.append((char)(ch - 0x41));
                } else if (upperIndex[ch] != -1) {
                    s.append('\u001c');
                    s.append((char)upperIndex[ch]);
                    mode = 2;
                } else {
                    s.append('\u001d');
                    s.append((char)lowerIndex[ch]);
                }
                break;
            case 2:
                if (upperIndex[ch] != -1) {
                    s.append((char)upperIndex[ch]);
                } else if (isUpperText(ch)) {
                    s.append('\u001c');
                    s.append(
                        (ch != 0x20) ? (char)(ch - 0x41) : '\u001a'
                    );
                    mode = 0;
                } else if (isLowerText(ch)) {
                    s.append('\u001b');
                    s.append((char)(ch - 0x61));
                    mode = 1;
                } else if ((offset + index + 1 < length) &&
                           (lowerIndex[chars.charAt(offset + index + 1)] != -1)) {
                    // Latching to mode 3 with 25 is chosen only when the next character is also in
                    // lowerIndex; a lone such character gets a 29 shift instead.
                    s.append('\u0019');
                    mode = 3;
                    continue;
                } else {
                    s.append('\u001d');
                    s.append((char)lowerIndex[ch]);
                }
                break;
            default:
                if (lowerIndex[ch] == -1) {
                    s.append('\u001d');
                    mode = 0;
                    continue;
                }
                s.append((char)lowerIndex[ch]);
            }
            index++;
            if (index >= length) {
                break;
            }
        }

        // pack pairs of base-30 values into single codewords
        int newLength = s.length();
        // Pairs become v1*30+v2, so 0 and 1 give 1. An odd last value v becomes v*30+29, so "A"
        // alone yields 29.
        char c = 0;
        for (int i = 0; i < newLength; i++) {
            if (i % 2 != 0) {
                c = (char)(s.charAt(i) + c * 30);
                bitString.append(c);
            } else {
                c = s.charAt(i);
            }
        }
        if (newLength % 2 != 0) {
            bitString.append((char)(c * 30 + 29));
        }

        return mode;
    }

    public static boolean isLowerText(char ch) {
        return (ch == 0x20) || (ch >= 'a' && ch <= 'z');
    }

    public static boolean isUpperText(char ch) {
        return (ch == 0x20) || (ch >= 'A' && ch <= 'Z');
    }

    public static boolean isPrintable(char ch) {
        return (ch == 0x0009) || (ch == 0x000a) || (ch == 0x000d) ||
            (ch >= 0x0020 && ch <= 0x007e);
    }

    /**
     * Each name in charsetNames is tried, and the last one that resolves wins; WriterException
     * follows when none does.
     */
    public static byte[] toBytes(String s, Charset charset) throws WriterException {
        if (charset == null) {
            for (String charsetName: charsetNames) {
                try {
                    charset = Charset.forName(charsetName);
                } catch (UnsupportedCharsetException e) {
                }
            }
            if (charset == null) {
                throw new WriterException(
                    "No support for any encoding: " + charsetNames
                );
            }
        }
        return s.getBytes(charset);
    }

}
