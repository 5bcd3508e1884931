/*
 * start only delegates to of; each call returns a new builder that the caller appends to.
 */
package app.util;

/** Starts a StringBuilder on a piece of text, such as the head of an SQL query. */
public final class SqlBuilder {
    public static StringBuilder of(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder start(String text) {
        return of(text);
    }
}
