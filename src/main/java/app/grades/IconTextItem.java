/*
 * The contract for a list row: a title, a selected flag and an icon resource.
 */
package app.grades;

public interface IconTextItem {
    public abstract String getTitle();

    public abstract boolean isSelected();
    
    public abstract int getIconResource();

}
