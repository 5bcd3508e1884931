/*
 * Lists arbitrary objects alongside a next offset, which starts at NONE, and a more-items flag
 * that starts true.
 */
package app.quiz;

import java.util.ArrayList;

public final class ItemList extends ArrayList<Object> {
    public static final int NONE = 0;

    public int nextOffset = NONE;
    public boolean hasMore = true;
}
