/*
 * No argument is passed, so the screen reads its own typed code when onSubmit runs.
 */
package app.grades;

/**
 * A screen whose typed code is sent when the keyboard's Done action fires (EditorActionHandler
 * kind 0): CodeEntryFragment, EnrollTeacherActivity.
 */
public interface CodeResultListener
{
    void onSubmit();
}
