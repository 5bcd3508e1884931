/*
 * Describes a section by id, order, top, title and subtitle. It is built either from values, with
 * title and subtitle normalized, or from a map, read as is. Sections sort by order. Equality needs
 * every field equal, and hashCode uses order alone, which equal sections always share.
 */
package app.quiz;

import app.util.AppUtil;

import java.util.HashMap;

import app.util.StringUtils;

public final class Section extends AppUtil implements Comparable<Object> {

    public final int sectionId;
    public final int order;
    public final String title;
    public final String subtitle;
    public final int top;

    public Section(
        int sectionId, int order, int top,
        String title, String subtitle) {
        this.sectionId = sectionId;
        this.order = order;
        this.title = StringUtils.normalize(title);
        this.subtitle = StringUtils.normalize(subtitle);
        this.top = top;
    }

    /**
     * A map missing the id or order gives -1 or 0, so such a section fails this check.
     */
    public boolean isValid() {
        return (sectionId > 0) && (order > 0) &&
            StringUtils.isNotEmpty(title) && StringUtils.isValid(subtitle);
    }

    @Override
    public int compareTo(Object o) {
        return Integer.valueOf(order).compareTo(((Section)o).order);
    }

    @Override
    public boolean equals(Object o) {
        return (o != null) && (o.getClass() == Section.class) &&
            ((o == this) || ((((Section)o).sectionId == sectionId) &&
                ((Section)o).order == order &&
                ((Section)o).top == top &&
                ((Section)o).title.equals(title) &&
                ((Section)o).subtitle.equals(subtitle)));
    }

    @Override
    public int hashCode() {
        return order;
    }

    public Section(HashMap map) {
        sectionId = getInt(map, "", -1);
        order = getInt(map, "", 0);
        title = getString(map, "");
        subtitle = getString(map, "");
        top = getInt(map, "top", 0);
    }

}
