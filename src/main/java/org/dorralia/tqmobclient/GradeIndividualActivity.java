package org.dorralia.tqmobclient;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import b.s.u;

import mobile.app.core.BaseActivity;
import mobile.app.core.db.CursorCallback;
import mobile.app.core.db.GradeTable;
import mobile.app.core.db.GroupTable;
import mobile.app.core.db.ItemTable;
import mobile.app.core.db.QueryRunner;
import mobile.app.core.db.SessionTable;
import mobile.app.core.db.UserTable;
import mobile.app.core.util.CursorReader;
import mobile.app.core.util.GradeFormatter;
import mobile.app.core.util.StringHelper;

import java.text.NumberFormat;

/**
 * Shows one student's result for one item. The query is built in onCreate, and the rows are added
 * only if loaded is already true once execute has returned.
 */
public class GradeIndividualActivity extends BaseActivity implements CursorCallback {

    /** Student and teacher variants */
    public static class Student extends GradeIndividualActivity { @Override public boolean isTeacherMode () { return false; } }
    public static class Teacher extends GradeIndividualActivity { @Override public boolean isTeacherMode () { return true; } }

    /**
     * Counts the rows added so far. Its parity picks each row's background, so changing it shifts
     * the striping.
     */
    public int rowCount;

    public GradeTable gradeTable;
    public ItemTable itemTable;
    public SessionTable sessionTable;
    public UserTable userTable;
    public GroupTable groupTable;

    /**
     * Whether the teacher's view is shown; it joins user and group data
     * and never hides the grade or the incorrect answers.
     */
    public boolean isTeacherMode () {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        gradeTable = GradeTable.getInstance();
        itemTable = ItemTable.getInstance();
        sessionTable = SessionTable.getInstance();
        userTable = UserTable.getInstance();
        groupTable = GroupTable.getInstance();

        QueryRunner queryRunner = QueryRunner.create();

        int studentId = getIntArg(gradeTable.studentKeyColumn(), 0);
        int itemId = getIntArg(gradeTable.itemKeyColumn(), 0);
        int sessionId = getIntArg(sessionTable.idColumn(), 0);

        // Without both keys no query runs, loaded stays false and the screen is left empty.
        if (studentId != 0 && itemId != 0) {

            String where = new StringBuilder(" WHERE ")
                    .append(gradeTable.qualifyColumn(gradeTable.studentKeyColumn())).append(" = ? ")
                    .append(" AND ").append(gradeTable.itemKeyColumn()).append(" = ? ")
                    .toString();

            // The argument order must match the two placeholders in the WHERE clause.
            String[] whereArgs = { Integer.toString(studentId), Integer.toString(itemId) };

            // optional columns are only selected when the table has them
            StringBuilder sql = new StringBuilder("SELECT ")
                    .append(gradeTable.qualifyColumn(gradeTable.studentKeyColumn())).append(", ")
                    .append(gradeTable.itemKeyColumn()).append(", ")
                    .append(gradeTable.gradeColumn()).append(", ")
                    .append(gradeTable.percentColumn()).append(", ")
                    .append("CASE pgr WHEN 0 THEN 100 * grd ELSE pgr END AS pgr").append(", ")
                    .append(gradeTable.columns.contains("trg") ? "trg" : null).append(", ")
                    .append(gradeTable.completedColumn()).append(", ")
                    .append(gradeTable.rightColumn()).append(", ")
                    .append(gradeTable.columns.contains("wrg") ? "wrg" : null).append(", ")
                    .append(gradeTable.unansweredColumn()).append(", ")
                    .append(gradeTable.columns.contains("clk") ? "clk" : null).append(", ")
                    .append(gradeTable.columns.contains("avt") ? "avt" : null).append(", ")
                    .append(gradeTable.columns.contains("pnt") ? "pnt" : null).append(", ")
                    .append(gradeTable.columns.contains("mxp") ? "mxp" : null).append(", ")
                    .append(gradeTable.columns.contains("icr") ? "icr" : null).append(", ")
                    .append(gradeTable.savedColumn()).append(", ")
                    .append(sessionTable.nameColumn()).append(", ")
                    .append(sessionTable.columns.contains("top") ? "top" : null).append(", ");

            // Teachers get names from the user table plus a group join. Students get names and the
            // score code from the item table.
            if (isTeacherMode()) {
                sql.append(userTable.firstNameColumn()).append(", ")
                        .append(userTable.lastNameColumn()).append(", ")
                        .append(groupTable.columns.contains("gsc") ? "gsc" : null).append(", ")
                        .append(groupTable.columns.contains("glb") ? "glb" : null)
                        .append(" FROM ").append(gradeTable.tableName)
                        .append(" LEFT JOIN ").append(sessionTable.tableName)
                        .append(" USING (").append(gradeTable.sessionKeyColumn())
                        .append(")").append(" LEFT JOIN ").append(userTable.tableName)
                        .append(" USING (").append(gradeTable.subjectKeyColumn()).append(")")
                        .append(" LEFT JOIN ").append(groupTable.tableName)
                        .append(" USING (").append(gradeTable.groupKeyColumn());
            } else {
                sql.append(itemTable.firstNameColumn()).append(", ")
                        .append(itemTable.lastNameColumn()).append(", ")
                        .append(itemTable.scoreCodeColumn()).append(", ")
                        .append(itemTable.columns.contains("glb") ? "glb" : null)
                        .append(" FROM ").append(gradeTable.tableName)
                        .append(" LEFT JOIN ").append(sessionTable.tableName)
                        .append(" USING (").append(gradeTable.sessionKeyColumn()).append(")")
                        .append(" LEFT JOIN ").append(itemTable.tableName)
                        .append(" USING (").append(gradeTable.subjectKeyColumn());
            }

            // Closes the USING clause left open by whichever branch ran.
            sql.append(")").append(where);

            queryRunner.execute(this, sql.toString(), whereArgs);

        }

        if (loaded) {

            setContentView(R.layout.grade_individual);
            rowCount = 0;

            LinearLayout layout = (LinearLayout) findViewById(R.id.gradeIndividualLayout);

            LinearLayout strongView;

            strongView = addCenteredRow(layout, studentName);
            addTopPadding(strongView);

            strongView = addCenteredRow(layout, sessionName);

            if (savedIncomplete) {
                strongView = addCenteredRow(layout, getString(R.string.label_saved_incomplete));
                TextView warningView = (TextView) strongView.findViewById(R.id.textCenteredText);
                if (warningView != null) {
                    warningView.setTextColor(ContextCompat.getColor(this, R.color.textWarnBrownRed));
                }
            }

            strongView = addCenteredRow(layout, gradeText);
            addBottomPadding(strongView);
            // Advancing the count here makes the first grade row take the other stripe color.
            rowCount++;

            boolean showExplanations = true;

            // A hidden result shows only a placeholder and also suppresses the incorrect-answer
            // list.
            if (hidden) {

                strongView = addCenteredRow(layout, getString(R.string.label_grade));
                rowCount++;

                strongView = addCenteredRow(layout, getString(R.string.label_hidden));
                showExplanations = false;

            } else {

                addTitleValueRow(layout, getString(R.string.label_grade), gradeValue);

                // the score code is compared without its 0x40000000 flag bit
                if (!((scoreCode & 0xbfffffff) == 100 || (scoreCode & 0xbfffffff) == 0)) {

                    addTitleValueRow(layout, getString(R.string.label_percentage), percentText);

                    if (! adjustedPercent.equals(originalPercent)) {
                        addTitleValueRow(layout, getString(R.string.label_original_percenrage), adjustedPercent);
                    }

                }

                if (StringHelper.isNotEmpty(pointsText)) {
                    addTitleValueRow(layout, getString(R.string.label_points), pointsText);
                }

                addTitleValueRow(layout, getString(R.string.label_completed), completedCount);
                addTitleValueRow(layout, getString(R.string.label_unanswered), unansweredCount);
                addTitleValueRow(layout, getString(R.string.label_right), rightCount);
                addTitleValueRow(layout, getString(R.string.label_wrong), wrongCount);

                addTitleValueRow(layout, getString(R.string.label_elapsed_time), elapsedTime);
                addTitleValueRow(layout, getString(R.string.label_seconds_per_problem), secondsPerProblem);

            }

            if (showExplanations) {

                layout = (LinearLayout) findViewById(R.id.gradeIndividualLayout);

                if (incorrectAnswers.length() != 0) {

                    TextView textView = null;
                    // A string made only of "~" splits into an empty array, leaving textView null
                    // below.
                    String[] incorrectArray = incorrectAnswers.split("~");

                    String headLine = getString(R.string.label_incorrect_answers);
                    textView = addSpannedRow(layout, new SpannableString(headLine));
                    addTopPadding(textView);

                    if (hideIncorrect) {

                        String hiddenText = getString(R.string.label_hidden);
                        textView = addSpannedRow(layout, new SpannableString(hiddenText));
                        addBottomPadding(textView);

                    } else {

                        for (String item : incorrectArray) {

                            // Each "~"-separated entry is rendered as HTML.
                            textView = addSpannedRow(layout, Html.fromHtml(item));

                        }

                        if (textView != null) {
                            addBottomPadding(textView);
                        }

                    }

                }
            }

        }

    }

    /**
     * Like addCenteredRow, this striped row does not advance rowCount.
     */
    public final TextView addSpannedRow(LinearLayout layout, Spanned spanned) {
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout rowLayout = (LinearLayout) inflater.inflate(R.layout.text_left, layout, false);
        layout.addView(rowLayout);
        rowLayout.setBackgroundColor(getRowColor());
        TextView text = (TextView) rowLayout.findViewById(R.id.textLeftText);
        text.setText(spanned);
        return text;
    }

    public final LinearLayout addCenteredRow(LinearLayout layout, String string) {
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout rowLayout = (LinearLayout) inflater.inflate(R.layout.text_centered, layout, false);
        layout.addView(rowLayout);
        rowLayout.setBackgroundColor(getRowColor());
        TextView text = (TextView) rowLayout.findViewById(R.id.textCenteredText);
        text.setText(string);
        return rowLayout;
    }

    public final View addTitleValueRow(LinearLayout layout, String title, String value) {

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout rowLayout = (LinearLayout) inflater.inflate(R.layout.title_value_row_layout, layout, false);
        layout.addView(rowLayout);
        rowLayout.setBackgroundColor(getRowColor());

        TextView titleText = (TextView) rowLayout.findViewById(R.id.titleValueRowTitleText);
        TextView valueText = (TextView) rowLayout.findViewById(R.id.titleValueRowValueText);

        titleText.setText(title);
        valueText.setText(value);

        // Titles longer than 14 characters are squeezed horizontally, e.g. 20 characters gives a
        // scale of 0.7.
        int shrinkLimit = 14;
        if (title.length() > shrinkLimit) {
            titleText.setTextScaleX((float)shrinkLimit / title.length());
        }

        rowCount++;

        return rowLayout;
    }

    /**
     * Adds to the existing padding, so calling it twice doubles the extra space.
     */
    public final void addBottomPadding (View view) {
        Resources resources = getResources();
        int extraPadding = (int) resources.getDimension(R.dimen.standard_text_vertical_padding);
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(),
                view.getPaddingRight(), view.getPaddingBottom() + extraPadding);
    }

    public final void addTopPadding (View view) {
        Resources resources = getResources();
        int extraPadding = (int) resources.getDimension(R.dimen.standard_text_vertical_padding);
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + extraPadding,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    public boolean loaded;

    public String studentName;
    public String sessionName;

    public String gradeText;
    public String gradeValue;
    public String originalPercent;
    public String adjustedPercent;
    public String calculatedPercent;
    public String percentText;
    public String completedCount;
    public String unansweredCount;
    public String rightCount;
    public String wrongCount;
    public String elapsedTime;
    public String secondsPerProblem;
    public String incorrectAnswers;


    public boolean savedIncomplete;

    public int scoreCode;
    public boolean hideIncorrect;
    public boolean hidden;
    public String pointsText;

    /**
     * Obtain the result
     * @param cursor with the result
     */
    @Override
    public void onCursorLoaded(Cursor cursor) {

        // Only the first row is used. With no rows, loaded stays false and nothing is drawn.
        loaded = cursor.moveToFirst();

        if (loaded) {

            CursorReader reader = new CursorReader(cursor);

            String firstName = reader.getString(itemTable.firstNameColumn());
            String lastName = reader.getString(itemTable.lastNameColumn());

            // The trim drops the separating space when either name is empty.
            studentName = firstName.concat(" ").concat(lastName).trim();
            sessionName = reader.getString(sessionTable.nameColumn());

            int grade = reader.getInt(gradeTable.gradeColumn());
            // A negative grade leaves the grade text empty.
            gradeText = (grade >= 0) ? GradeFormatter.format(grade) : "";
            originalPercent = reader.getDisplayString(gradeTable.percentColumn());
            adjustedPercent = reader.getDisplayString(gradeTable.columns.contains("trg") ? "trg" : null);
            scoreCode = reader.getInt(itemTable.scoreCodeColumn());
            int calculatedPoints = reader.getInt(gradeTable.columns.contains("pnt") ? "pnt" : null);
            int participantPoints= reader.getInt(gradeTable.columns.contains("mxp") ? "mxp" : null);

            int originalPercentage = reader.getInt(gradeTable.percentColumn());
            int scaledPercentage = reader.getInt(gradeTable.columns.contains("pgr") ? "pgr" : null);
            calculatedPercent = u.T((float)scaledPercentage / 100, 0, 100, 2, false);
            // The grade value stays empty unless the score code and both percentages are
            // non-negative.
            gradeValue = scoreCode > -1 && originalPercentage > -1 && scaledPercentage > -1 ? u.X(scoreCode, originalPercentage, scaledPercentage) : "";

            // with the 0x40000000 flag bit set, the calculated percentage is shown
            percentText = ((scoreCode & 0xbfffffff) != scoreCode) ? calculatedPercent : originalPercent;

            rightCount = reader.getDisplayString(gradeTable.rightColumn());
            wrongCount = reader.getDisplayString(gradeTable.columns.contains("wrg") ? "wrg" : null);
            elapsedTime = reader.getString(gradeTable.columns.contains("clk") ? "clk" : null);
            String secondsPerProblem = reader.getString(gradeTable.columns.contains("avt") ? "avt" : null);
            // A value that does not parse is shown as it was read.
            try
            {
                float secondsPerProblemFloat = Float.parseFloat(secondsPerProblem);
                // Formats per locale with at most two fraction digits, e.g. 12.3456 becomes 12.35.
                NumberFormat nf = NumberFormat.getNumberInstance();
                nf.setMaximumFractionDigits(2);
                secondsPerProblem = nf.format(secondsPerProblemFloat);
            }
            catch (Exception ex)
            {
                ex.getMessage();
            }
            this.secondsPerProblem = secondsPerProblem;
            int completed = reader.getInt(gradeTable.completedColumn());
            completedCount = reader.getDisplayString(gradeTable.completedColumn());
            int unanswered = reader.getInt(gradeTable.unansweredColumn());
            unansweredCount = reader.getDisplayString(gradeTable.unansweredColumn());

            incorrectAnswers = reader.getString(gradeTable.columns.contains("icr") ? "icr" : null);

            savedIncomplete =  reader.getInt(gradeTable.savedColumn()) > 0;

            // Without a "top" value nothing is hidden.
            int clearMask = reader.getIntOrDefault("top", 0);

            // Bits 0x80 and 0x8000000 apply only in student mode, so teachers always see
            // everything.
            hideIncorrect = ! isTeacherMode() && (clearMask & 0x80) > 0;
            hidden = ! isTeacherMode() && (clearMask & 0x8000000) > 0;

            pointsText = "";
            int numRight = reader.getInt(gradeTable.rightColumn());
            // Points are shown only when mxp is positive and they differ from the plain counts.
            // With pnt 7, right 7, completed 8 and unanswered 2, an mxp of 10 shows nothing, while
            // 12 shows "7/12".
            if (participantPoints > 0 &&
                    (
                            calculatedPoints >= 0 && calculatedPoints != numRight
                                    || participantPoints != (completed + unanswered))) {
                pointsText = Integer.toString(calculatedPoints) + "/" + Integer.toString(participantPoints);
            }

        }

    }

    /**
     * Even counts use backgroundLighter and odd counts use backgroundLight.
     */
    public int getRowColor() {
        int colorResourceId = (rowCount & 1) > 0
                ? R.color.backgroundLight
                : R.color.backgroundLighter;
        return ContextCompat.getColor(this, colorResourceId);
    }

}
