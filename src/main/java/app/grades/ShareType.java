/*
 * Names the two kinds of sharing: an exam or a practice.
 */
package app.grades;

public enum ShareType {
    SHARE_EXAM,

    SHARE_PRACTICE;
}
