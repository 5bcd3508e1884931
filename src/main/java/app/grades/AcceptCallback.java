/*
 * A no-argument hook; whoever implements it decides what acceptance does.
 */
package app.grades;

/** Told when the user accepts in GradeAcceptDialogFragment. */
public interface AcceptCallback {
    void onAccept();
}
