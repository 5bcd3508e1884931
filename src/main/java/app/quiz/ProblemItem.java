/*
 * Reads an item's fields from a map through the AppUtil getters, with index defaulting to 0. The
 * display name, sorting and toString all use name joined with subtitle, and compareTo ignores case
 * and expects another ProblemItem.
 */
package app.quiz;

import app.util.AppUtil;

import java.util.HashMap;

import app.util.StringUtils;

public final class ProblemItem extends AppUtil implements Comparable<Object> {

    public int index = 0;
    public String name = "";
    public String subtitle = "";
    public String code = "";
    public String category = "";
    public String note = "";
    public String extra = "";

    public ProblemItem(HashMap map) {
        index = getInt(map, "", 0);
        name = getString(map, "");
        subtitle = getString(map, "");
        code = getString(map, "");
        extra = getString(map, "");
        note = getString(map, "");
        category = getString(map, "");
    }

    public String buildDisplayName() {
        return StringUtils.join(name, subtitle);
    }

    /**
     * Hashes index followed by the given code, so index 7 and "ab" hash "7ab", and accepts when
     * that hash starts with the stored code.
     */
    public boolean matchesCode(String code) {
        return StringUtils.hash(Integer.toString(index).concat(code))
            .startsWith(this.code);
    }

    @Override
    public int compareTo(Object o) {
        return buildDisplayName().toLowerCase().compareTo(
            ((ProblemItem)o).buildDisplayName().toLowerCase()
        );
    }

    @Override
    public String toString() {
        return buildDisplayName();
    }

    public ProblemItem() {}

}
