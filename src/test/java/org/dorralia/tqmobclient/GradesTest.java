/*
 * Tests the grade screens: exam and student statistics read from the database, score scaling and
 * formatting on ScoreItem, the sort keys and comparator, CSV export from ResultList, and how
 * exemption ticks are tracked. Statistics queries run after the ClassTest helpers have stored
 * data, and the student list arrives through a callback, so the test waits on it with
 * StandInTest's waitFor. The other tests build their items in memory with the grade helper.
 */
package org.dorralia.tqmobclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import app.StandInTest;
import app.db.QuizDatabase;
import app.grades.CheckableListItem;
import app.grades.ExamRow;
import app.grades.GradeStatisticsCursorAdapter;
import app.grades.ResultList;
import app.grades.ScoreItem;
import app.grades.ServerSession;
import app.grades.StudentListFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The rules the class and grade screens rest on. */
public class GradesTest extends StandInTest {
    /**
     * Builds a ScoreItem with the given percent. The email goes into note, the scale into flags
     * and the letter table into remark. totalPoints is percent times 100, so 67 gives 6700, and
     * the weight of 1 leaves the score unchanged.
     */
    static ScoreItem grade(String first, String last, String email, int percent, int scale, String letters) {
        ScoreItem item = new ScoreItem();
        item.firstName = first;
        item.lastName = last;
        item.note = email;
        item.className = "Quiz";
        item.percent = percent;
        item.totalPoints = percent * 100;
        item.weight = 1f;
        item.flags = scale;
        item.remark = letters;
        return item;
    }

    @Test
    public void gradeCountsAveragesAndScaledPoints() {
        ClassTest.submitGrade(2, 50);
        ClassTest.store(ClassTest.classReply(), "tpt tas tre");
        // The exams tab: count and rounded average of the exam's grades (67 and 50 give 58.5).
        GradeStatisticsCursorAdapter exams = new GradeStatisticsCursorAdapter(1, 1);
        QuizDatabase.getInstance().consumeQuery(exams, "SELECT dbn, eid, tnm FROM tas WHERE eid = 2");
        // Two spaces separate count and average here, while the students tab below keeps them in
        // separate subtitle and detail fields.
        assertEquals("Grades: 2  Average: 59%", exams.get(0).subtitle);
        // The students tab: each student's count and average.
        StudentListFragment students = new StudentListFragment();
        students.arguments = new Bundle();
        students.arguments.putInt("dbn", 1);
        students.arguments.putInt("cid", 1);
        List<List<ExamRow>> loaded = new ArrayList<>();
        // postAction hands the rows to the callback later, so the test polls until a list has been
        // added; reading index 0 sooner would fail on an empty list.
        students.postAction(rows -> loaded.add((List<ExamRow>) rows));
        waitFor(() -> !loaded.isEmpty());
        assertEquals("Grades: 1 Average: 67%", loaded.get(0).get(0).subtitle + " " + loaded.get(0).get(0).detail);
        // Scaling multiplies the points, capped at 100%; a scale other than 0 or 100 adds points.
        ScoreItem item = grade("A", "B", "", 67, 20, "");
        // 6667 points read as 66.67% of 20, giving 13.33/20; times the weight of 1.2 that is 80.0,
        // shown as 80% and 16/20.
        item.totalPoints = 6667;
        item.weight = 1.2f;
        item.scored = true;
        assertEquals(80, item.getPercent());
        assertEquals("67% ➞ 80%  13.33/20 ➞ 16/20", item.formatScore());
        item.weight = 2f;
        // Weight 2 doubles 66.67 to 133.34, which the cap turns into 100%. The low bits give a
        // scale of 100, so no points part follows.
        item.flags = 0x40000000 | 100;
        assertEquals("67% ➞ 100%", item.formatScore());
    }

    @Test
    public void sortOrders() {
        ClassTabbedActivity activity = Robolectric.buildActivity(ClassTabbedActivity.class).get();
        // An unknown label such as "?" falls back to the same key as the date label.
        assertEquals("grd lnm fnm tnm gdt gdt", String.join(" ", activity.sortKeyFor(activity.gradeLabel),
                activity.sortKeyFor(activity.lastNameLabel), activity.sortKeyFor(activity.firstNameLabel),
                activity.sortKeyFor(activity.testNameLabel), activity.sortKeyFor(activity.dateLabel), activity.sortKeyFor("?")));
        List<ScoreItem> grades = Arrays.asList(grade("Ben", "Clark", "", 9, 0, ""), grade("Ann", "Zeta", "", 10, 0, ""),
                grade("Cy", "Adams", "", 9, 0, ""));
        // Grades compare as numbers (9 before 10); ties fall back to the name, last name first.
        grades.sort(ScoreItem.createComparator(new ServerSession("grd", false)));
        assertEquals("Adams Clark Zeta", grades.get(0).lastName + " " + grades.get(1).lastName + " " + grades.get(2).lastName);
        // With true the order is reversed: first names sort Cy, Ben, Ann.
        grades.sort(ScoreItem.createComparator(new ServerSession("fnm", true)));
        assertEquals("Cy Ben Ann", grades.get(0).firstName + " " + grades.get(1).firstName + " " + grades.get(2).firstName);
    }

    @Test
    public void csvTextDropsEmptyColumnsQuotesAndLetters() {
        ResultList list = new ResultList();
        // With scale 20 and letters "90|A~80|B", 85% gives 17/20 and letter B, while 50% below
        // gives 10/20 and an empty letter. The comma in "Lee, Jr." forces quotes.
        list.add(grade("Ann", "Lee, Jr.", "", 85, 20, "90|A~80|B"));
        list.add(grade("Bo", "Ng", "", 50, 20, "90|A~80|B"));
        list.showSecond = true;
        list.showThird = true;
        String csv = list.toCsv();
        assertTrue(csv, csv.matches("Ann,\"Lee, Jr\\.\",Quiz,.*,17/20,B\nBo,Ng,Quiz,.*,10/20,\n"));
        list.showThird = false;
        // Turning showThird off drops the last-name column, so Quiz follows the first name
        // directly.
        assertTrue(list.toCsv().startsWith("Ann,Quiz,"));
        // An empty list yields an empty string, with no header line.
        assertEquals("", new ResultList().toCsv());
    }

    @Test
    public void exemptionChangesAreKeptNet() {
        // Created with new rather than through Robolectric, so only the id bookkeeping in
        // toggleItem is exercised.
        ExemptionListActivity activity = new ExemptionListActivity();
        CheckableListItem loadedExempt = new CheckableListItem();
        loadedExempt.id = 1;
        loadedExempt.checked = true;
        CheckableListItem other = new CheckableListItem();
        other.id = 2;
        // Ticking and unticking the same student sends nothing for it.
        other.checked = true;
        activity.toggleItem(other);
        other.checked = false;
        activity.toggleItem(other);
        // This student was loaded as exempt, so unticking lists id 1 as a removal; ticking it
        // again below clears that entry.
        loadedExempt.checked = false;
        activity.toggleItem(loadedExempt);
        assertEquals("[] [1]", activity.exemptingIds + " " + activity.unexemptingIds);
        loadedExempt.checked = true;
        activity.toggleItem(loadedExempt);
        assertEquals("[] []", activity.exemptingIds + " " + activity.unexemptingIds);
    }
}
