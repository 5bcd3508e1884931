/*
 * A mutable holder for one grade row, with its ids, its display texts, two hide flags and the
 * lines collected for sharing. Its fields are public and are set directly by whoever fills the
 * row.
 */
package app.quiz;

import java.util.ArrayList;

/** One grade row of the grade screen, as its texts are shown and shared. */
public final class GradeEntry {
    /**
     * All four numbers start at 0 until they are set.
     */
    public int examId;
    public int studentId;
    public int allowedRetries;
    public int gradeScale;

    /**
     * Every text field starts as "" rather than null.
     */
    public String studentName = "";
    public String testName = "";
    public String gradeDate = "";
    public String editedDate = "";
    public String gradeText = "";
    public String percent = "";
    public String displayPercent = "";
    public String score = "";
    public String originalScore = "";
    public String points = "";
    public String completed = "";
    public String unanswered = "";
    public String right = "";
    public String wrong = "";
    public String elapsedTime = "";
    public String secondsPerProblem = "";
    public String incorrectAnswers = "";

    /**
     * Both flags start false.
     */
    public boolean gradeHidden;
    public boolean answersHidden;

    /** The lines of the shared text, added as the rows are drawn. */
    public final ArrayList<String> shareLines = new ArrayList<>();
}
