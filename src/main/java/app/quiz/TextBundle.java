/*
 * Groups a mutable title, body and caption, all null until set.
 */
package app.quiz;

public final class TextBundle {
    public String title;
    public String body;
    public String caption;
}
