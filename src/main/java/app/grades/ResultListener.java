/*
 * Callback that receives a quiz Section when a result is available.
 */
package app.grades;

import app.quiz.Section;

public interface ResultListener
{
    public void onResult(Section section);

}
