/*
 * Chooser list entry holding a title, an icon, a config name and optional library and image-map
 * names, exposed through IconTextItem and packed into a Bundle. text and configName are never
 * null, while libraryName and imageMapName are stored as given. buildPath derives a suffix of
 * dash-separated options from a level string, dropping the p option and, when configName contains
 * "-j", the j option.
 */
package app.grades;

import android.os.Bundle;

import app.util.StringUtils;

public final class QuizChooserItem implements IconTextItem {
    public final String text;
    public final int iconId;
    public final String configName;
    public final String libraryName;
    public final String imageMapName;
    public final boolean isHeader;

    public QuizChooserItem(String text, int iconId, String configName, String libraryName, String imageMapName, boolean isHeader) {
        this.text = StringUtils.nullToEmpty(text);
        this.iconId = iconId;
        this.configName = StringUtils.nullToEmpty(configName);
        this.libraryName = libraryName;
        this.imageMapName = imageMapName;
        this.isHeader = isHeader;
    }

    /**
     * Removes the first segment starting with "-" + param, up to the next dash: for "-a-p3-b" and
     * "p", "-p" is at 2, ret is "-a", the next dash is at 5, giving "-a-b". Matching is by prefix,
     * so "-px" would be removed too.
     */
    public static String stripParam(String s, String param) {
        int index;
        String ret;
        if (StringUtils.isEmpty(s)) {
            return "";
        }
        index = s.indexOf("-".concat(param));
        if (index == -1) return s;
        ret = s.substring(0, index);
        index = s.indexOf("-", index + 1);
        return index == -1 ? ret : ret + s.substring(index);
    }

    @Override // app.grades.IconTextItem
    public final String getTitle() {
        return this.text;
    }

    @Override // app.grades.IconTextItem
    public final boolean isSelected() {
        return this.isHeader;
    }

    @Override // app.grades.IconTextItem
    public final int getIconResource() {
        return this.iconId;
    }

    public final Bundle toBundle() {
        Bundle b = new Bundle();
        b.putInt("QuizChooserIconId", this.iconId);
        b.putString("QuizChooserText", this.text);
        b.putString("QuizChooserConfig", this.configName);
        b.putString("QuizChooserLibraryName", this.libraryName);
        b.putString("QuizChooserImageMapName", this.imageMapName);
        b.putBoolean("QuizChooserIsHeader", this.isHeader);
        return b;
    }

    /**
     * Keeps everything from the first dash of level: "x-a-p3" gives "-a-p3", then "-a". A level
     * without a dash, or one whose options are all stripped, yields "".
     */
    public final String buildPath(String level) {
        int index;
        String normalized = StringUtils.nullToEmpty(level);

        index = normalized.indexOf("-");
        String ret = index == -1 ? "" : normalized.substring(index);
        if (this.configName.contains("-j")) {
            ret = stripParam(ret, "j");
        }
        ret = stripParam(ret, "p");

        return ret.startsWith("-") ? ret : "";
    }

    @Override
    public final String toString() {
        return this.text;
    }
}
