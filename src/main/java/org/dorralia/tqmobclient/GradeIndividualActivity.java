package org.dorralia.tqmobclient;

/**
 * Shows one student's result for one item. The screen itself is app.grades.GradeIndividualActivity;
 * these are its student and teacher entries, which the manifest and the lists start.
 */
public class GradeIndividualActivity extends app.grades.GradeIndividualActivity {

    /** Student and teacher variants */
    public static class Student extends GradeIndividualActivity { @Override public boolean isTeacherMode () { return false; } }
    public static class Teacher extends GradeIndividualActivity { @Override public boolean isTeacherMode () { return true; } }

    /**
     * Whether the teacher's view is shown; it joins user and group data
     * and never hides the grade or the incorrect answers.
     */
    public boolean isTeacherMode () {
        return false;
    }

    /** The teacher's view is the exam mode of the grade screen. */
    @Override
    public final boolean isExamMode() {
        return isTeacherMode();
    }
}
