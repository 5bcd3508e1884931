/*
 * Parses an image reference string with PATTERN into a type, a path, two numbers and a suffix, and
 * rebuilds an HTTPS URI from them. The constructor fills every field and falls back to empty
 * strings and zeros when the string does not match. buildUri then reads type and path, and isValid
 * checks them.
 */
package app.quiz;

import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.StringUtils;

public final class ImageUrl {
    public String type;
    public String path;
    public int major;
    public int minor;
    public String suffix;

    public static final String[] PATH_SEGMENTS = new String[] {
        "", "images", "user"
    };
    public static final String[] EXTENSIONS = new String[] {
        "jpg", "png", "gif", "svg", ""
    };
    public static final Pattern PATTERN = Pattern.compile(
        ""
    );

    public ImageUrl(String urlString) {
        Matcher matcher = PATTERN.matcher(urlString);
        if (matcher.matches()) {
            // The type is the first three characters after skipping a leading "<", so "<img..."
            // and "img..." both give "img".
            type = urlString.startsWith("<") ?
                urlString.substring(1, 4) : urlString.substring(0, 3);
            path = groupOrEmpty(matcher, 1);
            String s = groupOrEmpty(matcher, 2);
            major = 0;
            // Non-numeric groups and values too large for an int both leave the number at 0.
            if (StringUtils.isNumeric(s)) {
                try {
                    major = Integer.parseInt(s);
                } catch (NumberFormatException e) {
                    major = 0;
                }
            }
            s = groupOrEmpty(matcher, 3);
            minor = 0;
            if (StringUtils.isNumeric(s)) {
                try {
                    minor = Integer.parseInt(s);
                } catch (NumberFormatException e) {
                    minor = 0;
                }
            }
            s = groupOrEmpty(matcher, 4);
            suffix = s;
        } else {
            type = "";
            path = "";
            major = 0;
            minor = 0;
            suffix = "";
        }
    }

    /**
     * Returns an empty string for a group index outside 0..groupCount, and substitutes an empty
     * string for any value StringUtils.isNotEmpty rejects.
     */
    public static String groupOrEmpty(Matcher matcher, int group) {
        String s = "";
        if (group >= 0 && group <= matcher.groupCount()) {
            s = matcher.group(group);
            if (!StringUtils.isNotEmpty(s)) {
                s = "";
                StringUtils.isNotEmpty(s);
            }
        }
        return s;
    }

    public Uri buildUri() {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https");
        uriBuilder.authority("acdn.content.example");
        for (int i = 0; i < 3; i++) {
            uriBuilder.appendPath(PATH_SEGMENTS[i]);
        }
        // A path longer than four characters has each of its first four characters appended as its
        // own segment, and the name then drops those four. The path therefore needs at least four
        // characters, or substring throws; for example, abcdefpng gives segments a, b, c, d and
        // the name efpng.
        String name = path;
        if (name.length() > 4) {
            for (int i = 0; i < 4; i++) {
                uriBuilder.appendPath(name.substring(i, i + 1));
            }
        }
        name = name.substring(4);
        // For img types a dot is inserted before a matching extension, so efpng becomes ef.png.
        if ("img".equals(type)) {
            for (int i = 0; i < 5; i++) {
                String extension = EXTENSIONS[i];
                if (name.endsWith(extension)) {
                    name = name.substring(
                        0, name.length() - extension.length()
                    ).concat(".").concat(extension);
                }
            }
        }
        uriBuilder.appendPath(name);
        return uriBuilder.build();
    }

    /**
     * Validity needs a non-empty path and a type of img or one of the other listed values.
     */
    public boolean isValid() {
        return StringUtils.isNotEmpty(path) && (
            "img".equals(type) || "".equals(type) || "".equals(type)
        );
    }

    public ImageUrl() {}

}
