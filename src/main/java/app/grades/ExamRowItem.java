/*
 * Exam row that adds course, auth, stage and page fields. The constructor sets none of them, so
 * callers fill them after construction.
 */
package app.grades;

public final class ExamRowItem extends ExamRow
{
    public int    courseId;
    public String classAuth;
    public String authCode;
    public String stage;
    public int     pageNumber;

    public ExamRowItem(int dbn, int rowId, String title, String description, String logo)
    {
        super(dbn, rowId, title, description, logo);
    }

}
