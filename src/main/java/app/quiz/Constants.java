/*
 * Holds a shared, empty array of student icon identifiers.
 */
package app.quiz;

public abstract class Constants {
    public static final int[] STUDENT_ICONS = {};
}
