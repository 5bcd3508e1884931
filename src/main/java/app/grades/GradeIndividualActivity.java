/*
 * Shows a student's grade records for one exam as a vertical stack of inflated rows. It also
 * offers share, delete, accept-discard and retry actions from the options menu. onCreate reads the
 * launch arguments and calls queryGrades, which builds a SQL join and passes this activity to the
 * database as the CursorConsumer; accept turns each cursor row into a GradeEntry appended to
 * grades. onCreate then renders every entry, and each row helper also appends its text to that
 * entry's shareLines, which the share action later rebuilds into plain or HTML text. rowIndex is
 * shared by the row helpers and getRowBackgroundColor to alternate row colours, and subclasses
 * choose exam or student behaviour through isExamMode.
 */
package app.grades;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import app.data.CursorReader;
import app.db.CursorConsumer;
import app.db.Filter;
import app.db.QuizDatabase;
import app.db.Tables;
import app.net.IntJsonArray;
import app.net.RequestCallback;
import app.quiz.GradeEntry;
import app.util.AppUtil;
import app.util.AppUtils;
import app.util.StringUtils;
import app.util.TimeFormatUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.dorralia.tqmobclient.R;

/**
 * Subclasses only supply isExamMode; every other method is final, so rendering, querying and menu
 * handling are fixed here.
 */
public abstract class GradeIndividualActivity extends BaseQuizActivity implements CursorConsumer, RequestCallback
{
  /**
   * Decides whether the retry menu item is visible; it is computed once in onCreate and read in
   * onPrepareOptionsMenu.
   */
  public boolean canRetry = false;
  public Tables courseTable;
  public Tables studentTable;
  public Tables gradeTable;
  public Tables nonCourseStudentTable;
  public Tables discardTable;
  public Tables testTable;
  public Tables answerTable;
  /**
   * Share subject taken from the first rendered grade block; it stays empty if that grade is
   * hidden or there are no grades.
   */
  public String shareSubject = "";
  /**
   * While true, the delete item stays visible but is disabled; setSaving is the setter that also
   * refreshes the menu.
   */
  public boolean isSaving = false;

  public int databaseId;
  public int groupId;
  public int examId;
  public int studentId;
  public int courseId;
  public int testId;
  /**
   * Its parity picks the row background colour. It is reset to 0 for each grade block and advanced
   * by addTitleValueRow and by explicit increments.
   */
  public int rowIndex;
  public String authToken = "";
  public boolean isDiscarded = false;

  /**
   * Filled by accept in cursor order across one or two queries, so index 0 is the newest row of
   * the first query.
   */
  public final ArrayList<GradeEntry> grades = new ArrayList<GradeEntry>();

  @Override
  public final void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);

    // Missing arguments default to 0, and queryGrades and canDelete treat non-positive ids as
    // absent.
    databaseId = getIntArgument("dbn", 0);
    groupId = getIntArgument("gid", 0);
    examId = getIntArgument("eid", 0);
    studentId = getIntArgument("sid", 0);
    courseId = getIntArgument("cid", 0);
    testId = getIntArgument("tid", 0);
    authToken = getStringArgument("aut");
    isDiscarded = getBooleanArgument("IsDiscard");

    gradeTable = Tables.gradeTable();
    discardTable = Tables.discardTable();
    nonCourseStudentTable = Tables.nonCourseStudentTable();
    testTable = Tables.testTable();
    studentTable = Tables.studentTable();
    courseTable = Tables.courseTable();
    answerTable = Tables.answerTable();
    // Discarded grades are read from their own table. The grade query must run before
    // getCurrentGrade, which otherwise falls back to an empty entry.
    queryGrades(isDiscarded ? discardTable : gradeTable);

    // getCurrentGrade never returns null, so these field reads need no null check even when
    // nothing was found.
    GradeEntry currentGrade = getCurrentGrade();
    int gradeStudentId = currentGrade.studentId;
    int gradeExamId = currentGrade.examId;
    int allowedRetries = currentGrade.allowedRetries;

    // A retry is offered while fewer answer rows are stored than the test allows
    boolean canRetry = false;
    // Retry is considered only in student mode, with an auth token, and when the act argument is
    // not 4.
    if(gradeStudentId > 0 && gradeExamId > 0 && StringUtils.hasText(authToken)
        && !isExamMode() && getIntArgument("act", 0) != 4)
    {
      final QuizDatabase db = QuizDatabase.getInstance();
      final int dbn = databaseId;
      int remaining = 0;
      // The count query holds the shared database instance's monitor, so it does not interleave
      // with other code that locks the same object.
      synchronized(db)
      {
        if(dbn > 0 && gradeStudentId > 0 && gradeExamId > 0 && allowedRetries > 0)
        {
          // Example: allowedRetries 3 and 1 stored answer row give remaining 2, so retry is
          // offered. With 3 or more rows, Math.max clamps remaining to 0.
          remaining = Math.max(0,
              allowedRetries - db.queryInt("SELECT count(*) AS ROWCOUNT FROM " + Tables.answerTable().tableName
                  + " WHERE dbn = ? AND sid = ?  AND eid = ? ",
                  new String[]{Integer.toString(dbn), Integer.toString(gradeStudentId),
                      Integer.toString(gradeExamId)}));
        }
      }
      canRetry = remaining > 0;
    }
    // The local flag above shadows the field, and only this assignment publishes the result.
    this.canRetry = canRetry;

    GradeEntry grade1 = getCurrentGrade();
    // When retries are allowed, answer-table rows are appended after the grade rows, so each
    // stored attempt gets its own block below the current grade.
    if(!isDiscarded && grade1.allowedRetries > 0)
    {
      queryGrades(answerTable);
    }

    //If there is grade data to show, show it
    if(hasGrades())
    {
      // One layout is set, and every grade block appends its rows into the same
      // gradeIndividualLayout.
      setContentView(R.layout.grade_individual);
      int gradeIndex = 0;
      for(GradeEntry grade : grades)
      {
        int currentGradeIndex = gradeIndex++;
        rowIndex = 0;

        final Optional<Drawable> d;
        // The first block has no border and uses the alternating background. Later blocks use the
        // top-border drawable so they are visibly separated.
        if(currentGradeIndex == 0)
        {
          d = Optional.empty();
        }
        else
        {
          d = Optional.ofNullable(
              getResources().getDrawable(R.drawable.grade_header_top_border));
        }
        LinearLayout pp = findViewById(R.id.gradeIndividualLayout);
        LinearLayout l = addHeaderRow(pp, grade, grade.studentName, d);
        {
          // The header row gets extra top padding here. Blocks after the first receive the same
          // increment again below, so their header padding is doubled.
          int topPaddingPixels =
              (int) getResources().getDimension(R.dimen.standard_text_vertical_padding);
          int extraPadding = l.getPaddingTop() + topPaddingPixels;
          int myBottom = l.getPaddingBottom();
          int myRight = l.getPaddingRight();
          l.setPadding(l.getPaddingLeft(), extraPadding, myRight, myBottom);
        }
        if(currentGradeIndex > 0)
        {
          int topPaddingPixels =
              (int) getResources().getDimension(R.dimen.standard_text_vertical_padding);
          int extraPadding = l.getPaddingTop() + topPaddingPixels;
          int myBottom = l.getPaddingBottom();
          int myRight = l.getPaddingRight();
          l.setPadding(l.getPaddingLeft(), extraPadding, myRight, myBottom);
        }
        // Header, test name and date rows go through addRow, which does not advance rowIndex, so
        // they all share the rowIndex 0 colour.
        addRow(pp, grade, grade.testName);

        LinearLayout dateRow;
        // Bottom padding must go on the last date-related row. That is the grade-date row when
        // there is no edit time, otherwise the added edited row.
        if(grade.editedDate.isEmpty())
        {
          dateRow = addRow(pp, grade, grade.gradeDate);
        }
        else
        {
          addRow(pp, grade, grade.gradeDate);
          final String e = StringUtils.localized("", R.string.label_edited);
          dateRow = addRow(pp, grade, StringUtils.concat(e, ":", " ", grade.editedDate));
        }
        {
          int topPaddingPixels =
              (int) getResources().getDimension(R.dimen.standard_text_vertical_padding);
          int myTop = dateRow.getPaddingTop();
          int myBottom = dateRow.getPaddingBottom() + topPaddingPixels;
          int myRight = dateRow.getPaddingRight();
          dateRow.setPadding(dateRow.getPaddingLeft(), myTop, myRight, myBottom);
        }
        // Moves rowIndex from 0 to 1, so the first grade row switches to the other background
        // colour.
        ++rowIndex;

        // A hidden grade shows a label row and a hidden row on alternating colours, and it sets no
        // share subject.
        if(grade.gradeHidden)
        {
          addRow(pp, grade, getString(R.string.label_grade));
          ++rowIndex;
          addRow(pp, grade, getString(R.string.label_hidden));
        }
        else
        {
          final String gradeText = getString(R.string.label_grade);
          addTitleValueRow(pp, grade, gradeText, grade.gradeText);
          // Only the first block sets shareSubject, the grade whose lines the share body holds.
          final String shareSubject =
              StringUtils.concat(grade.testName, " - ", gradeText, " ", grade.gradeText);
          if(currentGradeIndex == 0)
            this.shareSubject = shareSubject;
          {
            // Masking clears bit 0x40000000 so a flagged scale still compares by its base value.
            // For example, 0x40000064 masks to 100 and no percentage row is added.
            final int gradePercentage = grade.gradeScale & 0xbfffffff;
            if(gradePercentage != 100 && gradePercentage != 0)
            {
              final String label = getString(R.string.label_percentage);
              addTitleValueRow(pp, grade, label, grade.displayPercent);
              // For discarded grades queryGrades aliases grd as trg, so the two texts match and
              // this row is not added.
              if(!grade.originalScore.equals(grade.score))
              {
                final String explanation =
                    getString(R.string.label_original_percentage);
                addTitleValueRow(pp, grade, explanation, grade.originalScore);
              }
            }
          }
          // points is non-empty only when accept found the point totals disagree with the
          // right-answer or question counts.
          if(StringUtils.isNotBlank(grade.points))
          {
            addTitleValueRow(
                pp, grade, getString(R.string.label_points), grade.points);
          }
          addTitleValueRow(
              pp, grade, getString(R.string.label_completed), grade.completed);
          addTitleValueRow(
              pp, grade, getString(R.string.label_unanswered), grade.unanswered);
          addTitleValueRow(pp, grade, getString(R.string.label_right), grade.right);
          addTitleValueRow(pp, grade, getString(R.string.label_wrong), grade.wrong);
          addTitleValueRow(
              pp, grade, getString(R.string.label_elapsed_time), grade.elapsedTime);
          // Kept as the fallback row for the block's bottom padding when no incorrect-answer rows
          // are added.
          final LinearLayout secondsPerProblemRow =
              addTitleValueRow(pp, grade, getString(R.string.label_seconds_per_problem), grade.secondsPerProblem);
          final String title =
              getString(R.string.label_incorrect_answers);
          final String p = grade.incorrectAnswers;
          ArrayList<String> myList = new ArrayList<>();
          boolean hasJson = false;
          // Bracketed text is parsed as JSON; anything else non-blank is split on '~'. For
          // example, "a~b" gives two rows.
          if(StringUtils.isNotBlank(p))
          {
            hasJson = p.startsWith("[") && p.endsWith("]");
          }
          if(!hasJson && StringUtils.isNotBlank(p))
          {
            myList.addAll(Arrays.asList(p.split("~")));
          }
          else
          {
            // Null or unparseable text leaves an empty IntJsonArray, so the loop below adds
            // nothing.
            JSONArray myJsonArray = null;
            if(p != null)
            {
              try
              {
                myJsonArray = new IntJsonArray(p);
              }
              catch(JSONException e)
              {
                e.getLocalizedMessage();
              }
            }
            if(myJsonArray == null)
            {
              myJsonArray = new IntJsonArray();
            }
            final int len = myJsonArray.length();
            for(int i = 0; i < len; ++i)
            {
              // Non-object entries and empty icr values are skipped.
              JSONObject myAnswerJson = myJsonArray.optJSONObject(i);
              if(myAnswerJson != null)
              {
                String intAnswer = myAnswerJson.optString("icr", "");
                if(StringUtils.isNotBlank(intAnswer))
                {
                  final int qnm = myAnswerJson.optInt("qnm", -1);
                  if(qnm >= 0)
                  {
                    // qnm is zero-based. For example, qnm 4 with icr "x~y" becomes "5. x" and "y"
                    // as two list items.
                    intAnswer = (qnm + 1) + ". " + intAnswer;
                  }
                  myList.addAll(Arrays.asList(intAnswer.split("~")));
                }
              }
            }
          }

          final Optional<View> anchor;
          if(myList.isEmpty())
          {
            anchor = Optional.empty();
          }
          else
          {
            final SpannableString styledTitleString = new SpannableString(title);
            addLeftTextRow(pp, styledTitleString);
            TextView anchor2 = null;
            // With answers hidden, only the title and a hidden label are shown, and nothing is
            // added to shareLines for this section.
            if(grade.answersHidden)
            {
              final String txt = getString(R.string.label_hidden);
              final SpannableString myMiniHeader = new SpannableString(txt);
              anchor2 = addLeftTextRow(pp, myMiniHeader);
            }
            else
            {
              // addLeftTextRow does not record share text, so the blank separator and the title
              // are added to shareLines here.
              grade.shareLines.add("");
              grade.shareLines.add(title);

              for(String str : myList)
              {
                // Adjacent intA/intB spans become a small subscript pair. For example, spans
                // holding 3 and -2 become "<small><sub>[3,-2]</sub></small> ". The regex accepts
                // optional quotes around the class and trailing whitespace before each closing
                // tag.
                if(str.contains("intA") && str.contains("intB"))
                {
                  final Pattern intPattern = Pattern.compile(
                      "<span class='?intA'?>(\\-?[0-9]+)\\s*</span>"
                          + "<span class='?intB'?>(\\-?[0-9]+)\\s*</span>");
                  final Matcher matcher = intPattern.matcher(str);
                  while(matcher.find())
                  {
                    final String s = "<small><sub>[" +
                        matcher.group(1) + "," + matcher.group(2) +
                        "]</sub></small> ";
                    str = str.replace(matcher.group(0), s);
                  }
                }
                // The share text keeps this HTML, and the display renders it through
                // Html.fromHtml.
                grade.shareLines.add(str);
                anchor2 = addLeftTextRow(pp, Html.fromHtml(str));
              }
            }
            anchor = Optional.ofNullable(anchor2);
          }
          // The last row of the block gets twice the standard bottom padding. That row is the last
          // answer row or hidden label, or else the seconds-per-problem row.
          final View anchor2 = anchor.orElse(secondsPerProblemRow);
          {
            int topPaddingPixels =
                2 * (int) getResources().getDimension(R.dimen.standard_text_vertical_padding);
            int myTop = anchor2.getPaddingTop();
            int myBottom = anchor2.getPaddingBottom() + topPaddingPixels;
            int myRight = anchor2.getPaddingRight();
            anchor2.setPadding(anchor2.getPaddingLeft(), myTop, myRight, myBottom);
          }
        }
      }
    }
    else
    {
      // With no grade rows, a centred not-found message replaces the grade layout.
      setContentView(R.layout.padded_text_message);
      {
        TextView textView = findViewById(R.id.textCenteredText);
        if(textView != null)
        {
          textView.setText(R.string.message_not_found);
        }
      }
    }
  }

  /**
   * Does nothing unless both examId and studentId are positive, leaving grades unchanged. Each
   * call appends to grades and never clears it.
   */
  public final void queryGrades(Filter g)
  {
    if(examId > 0 && studentId > 0)
    {
      final String[] fields = new String[]{g.qualifiedColumn("eid"), g.qualifiedColumn("sid")};
      final String[] values = new String[]{Integer.toString(examId), Integer.toString(studentId)};
      final QuizDatabase db = QuizDatabase.getInstance();
      // For discarded rows the original score is grd itself and the edit time is the constant 0.
      // Otherwise edt comes from the table or defaults to "0".
      final String originalScoreField = isDiscarded ? "grd" : "trg";
      final String editField = isDiscarded ? "0" : g.columnOrDefault("edt", "0");
      final StringBuilder whereClause = new StringBuilder();
      whereClause.append(" WHERE ");
      for(int i = 0; i < fields.length; ++i)
      {
        if(i > 0)
        {
          whereClause.append(" AND ");
        }
        // Builds the clause " WHERE <eid> = ? AND <sid> = ?", whose placeholders line up with
        // values in the same order.
        whereClause.append(fields[i]).append(" = ?");
      }

      // pgr is in hundredths, and accept divides it by 100. When the stored pgr is 0, the query
      // substitutes 100 times grd.
      final String cursorSql =
          "SELECT " +
              g.qualifiedColumn("dbn") + ", " +
              g.keyColumn + ", " +
              g.qualifiedColumn("sid") + ", " +
              g.qualifiedColumn("eid") + ", " +
              "gdt, grd, " +
              "CASE pgr WHEN 0 THEN 100 * grd ELSE pgr END AS pgr, " +
              originalScoreField + " AS trg, " +
              editField + " AS edt, " +
              "com, cor, wrg, una, clk, avt, pnt, mxp, icr, " +
              this.testTable.column("tnm") + ", " +
              this.testTable.column("top") + ", " +
              this.testTable.column("art") + ", ";
      final StringBuilder sql = new StringBuilder(cursorSql);
      // Exam mode takes name, scale and label from the student and course tables. Student mode
      // takes all four from the non-course student table.
      if(isExamMode())
      {
        sql.append(studentTable.column("fnm")).append(", ");
        sql.append(studentTable.column("lnm")).append(", ");
        sql.append(courseTable.column("gsc")).append(", ");
        sql.append(courseTable.column("glb"));
        sql.append(" FROM ").append(g.tableName);
        sql.append(" LEFT JOIN ").append(testTable.tableName);
        sql.append(" USING (eid)");
        sql.append(" LEFT JOIN ").append(studentTable.tableName);
        sql.append(" USING (sid)");
        sql.append(" LEFT JOIN ").append(courseTable.tableName);
        sql.append(" USING (cid)");
      }
      else
      {
        sql.append(nonCourseStudentTable.column("fnm")).append(", ");
        sql.append(nonCourseStudentTable.column("lnm")).append(", ");
        sql.append(nonCourseStudentTable.column("gsc")).append(", ");
        sql.append(nonCourseStudentTable.column("glb"));
        sql.append(" FROM ").append(g.tableName);
        sql.append(" LEFT JOIN ").append(testTable.tableName);
        sql.append(" USING (eid)");
        sql.append(" LEFT JOIN ").append(nonCourseStudentTable.tableName);
        sql.append(" USING (sid)");
      }
      sql.append(whereClause);
      // Newest first, so getCurrentGrade picks the most recent grade.
      sql.append(" ORDER BY gdt DESC ");
      // Rows of the table named "tre" are limited to the newest one.
      if("tre".equals(g.tableName))
      {
        sql.append(" LIMIT 1");
      }
      db.consumeQuery(this,
          sql.toString(), values);
    }
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    // The discard view uses its own menu and marks the screen with a discarded subtitle.
    if(isDiscarded)
    {
      inflater.inflate(R.menu.grade_individual_discard_menu, menu);
      final String subtitle = StringUtils.localized("", R.string.label_discarded);
      this.showSubtitle(subtitle, false);
    }
    else
    {
      inflater.inflate(R.menu.grade_individual_menu, menu);
    }
    return true;
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item)
  {
    final boolean hasGrades = hasGrades();
    // Without grades, no item is handled here and everything falls through to the superclass.
    if(hasGrades)
    {
      final int itemId = item.getItemId();
      final FragmentManager fm = getSupportFragmentManager();
      if(itemId == R.id.menu_item_delete)
      {
        // Deletion needs exam mode, positive ids and an auth token; otherwise only an error toast
        // is shown.
        if(!canDelete())
        {
          AppUtils.showErrorToast(this);
        }
        else
        {
          final String gradeText = this.getCurrentGrade().gradeText;
          final RemovableListItem removeDialog = new RemovableListItem();
          removeDialog.removeLabel = StringUtils.localized("", R.string.label_delete);
          removeDialog.value = StringUtils.labelWithValue(this.getString(R.string.label_grade), gradeText);
          // The confirm dialog calls back through an ItemToggler bound to this activity.
          removeDialog.removable =
              new ItemToggler(this);
          removeDialog.show(fm, "ConfirmRemoveGradeDialogFragmentTag");
        }
        return true;
      }
      else if(itemId == R.id.menu_item_share)
      {
        // Only the current (first) grade's lines are shared, matching shareSubject.
        final ArrayList<String> content =
            getCurrentGrade().shareLines;
        final ArrayList<String> htmlEntries = new ArrayList<>();
        for(String i : content)
        {
          // Replaces the named tokens comma, dot, f, si and ar with their characters or HTML
          // entities before any tag handling.
          i = StringUtils.replaceToken(StringUtils.replaceToken(StringUtils.replaceToken(StringUtils.replaceToken(StringUtils.replaceToken(i, "comma", ","), "dot", "."), "f", "f"), "si", "&int;"), "ar", "&harr;");
          if(i.contains("<sup>") || i.contains("<SUP>"))
          {
            final Pattern intPattern = Pattern.compile("<(sup|SUP)>(\\-?[0-9]+)</(sup|SUP)>");
            final Matcher matcher = intPattern.matcher(i);
            while(matcher.find())
            {
              // Numeric superscripts become Unicode superscript digits. For example,
              // "x<sup>-2</sup>" becomes "x⁻²".
              final String s = matcher.group(2)
                  .replace("-", "\u207b")
                  .replace("0", "\u2070")
                  .replace("1", "\u00b9")
                  .replace("2", "\u00b2")
                  .replace("3", "\u00b3")
                  .replace("4", "\u2074")
                  .replace("5", "\u2075")
                  .replace("6", "\u2076")
                  .replace("7", "\u2077")
                  .replace("8", "\u2078")
                  .replace("9", "\u2079");
              i = i.replace(matcher.group(0), s);
            }
          }
          if(i.contains("<sub>") || i.contains("<SUB>"))
          {
            final Pattern intPattern = Pattern.compile("<(sub|SUB)>(\\-?[0-9]+)</(sub|SUB)>");
            final Matcher matcher = intPattern.matcher(i);
            while(matcher.find())
            {
              // Numeric subscripts likewise become Unicode subscript digits, so a pair such as
              // "[3,-2]" survives in plain text.
              final String s = matcher.group(2)
                  .replace("-", "\u208b")
                  .replace("0", "\u2080")
                  .replace("1", "\u2081")
                  .replace("2", "\u2082")
                  .replace("3", "\u2083")
                  .replace("4", "\u2084")
                  .replace("5", "\u2085")
                  .replace("6", "\u2086")
                  .replace("7", "\u2087")
                  .replace("8", "\u2088")
                  .replace("9", "\u2089");
              i = i.replace(matcher.group(0), s);
            }
          }
          // Line breaks become newlines here. The HTML path turns them back into <br> after
          // joining.
          i = i.replace("<br>", "\n")
              .replace("<br/>", "\n");
          htmlEntries.add(i);
        }
        // Markup is present when a non-blank entry holds a '<' followed by a '>'
        boolean hasMarkup = false;
        // Blank entries are skipped. Markup is present when any entry still has a '<' with a '>'
        // after it, for example leftover <small> tags.
        for(String entry : htmlEntries)
        {
          if(StringUtils.isBlank(entry))
          {
            continue;
          }
          final int open = entry.indexOf("<");
          if(open >= 0 && entry.indexOf(">", open) >= 0)
          {
            hasMarkup = true;
            break;
          }
        }
        // A blank entry then the site URL closes the body. The URL becomes an anchor tag only in
        // HTML mode.
        htmlEntries.add("");
        final String url = StringUtils.siteUrl(false, false);
        if(hasMarkup)
        {
          htmlEntries.add(
              "<a href='" + url + "'>" + url + "</a>");
        }
        else
        {
          htmlEntries.add(url);
        }
        final String separator = hasMarkup ? "<br>" : "\n";
        final String body = StringUtils.join(htmlEntries, separator, false);
        final ShareCompat.IntentBuilder shareBuilder =
            new ShareCompat.IntentBuilder(this);
        final Intent shareIntent = shareBuilder.getIntent();
        // The MIME type follows the markup check: text/html with an HTML extra, otherwise
        // text/plain.
        shareIntent.setType(hasMarkup ? "text/html" : "text/plain");
        String subject = shareSubject;
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if(hasMarkup)
        {
          String htmlText = body.replace("\n",
              "<br>");
          shareIntent.putExtra(Intent.EXTRA_HTML_TEXT, htmlText);
          // EXTRA_TEXT is set from the rendered HTML only when the builder has not already put
          // one.
          if(!shareIntent.hasExtra(Intent.EXTRA_TEXT))
          {
            final Spanned form = Html.fromHtml(htmlText);
            shareIntent.putExtra(Intent.EXTRA_TEXT, form);
          }
        }
        else
        {
          // The plain body is passed through toPlainText before sharing.
          String text = StringUtils.toPlainText(body);
          shareIntent.putExtra(Intent.EXTRA_TEXT, (CharSequence) text);
        }
        startActivity(shareBuilder.createChooserIntent());
        return true;
      }
      else if(itemId == R.id.menu_item_accept)
      {
        // Accepting a discarded grade goes through a confirmation dialog whose callback is an
        // ItemToggler for this activity.
        final GradeAcceptDialogFragment confirmFragment =
            new GradeAcceptDialogFragment();
        confirmFragment.callback = new ItemToggler(this);
        confirmFragment.show(fm, "ConfirmAcceptDiscardDialogFragmentTag");
        return true;
      }
      else if(itemId == R.id.menu_item_retry)
      {
        // Retry likewise waits for confirmation; the dialog's owner is the ItemToggler.
        final ItemToggler listener = new ItemToggler(this);
        final RetryExamDialog retryDialogFragment = new RetryExamDialog();
        retryDialogFragment.owner = listener;
        retryDialogFragment.show(fm, "ConfirmRetryExamDialogFragmentTag");
        return true;
      }
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public final boolean onPrepareOptionsMenu(Menu menu)
  {
    super.onPrepareOptionsMenu(menu);
    final int itemCount = menu.size();
    final boolean hasGrades = hasGrades();
    final boolean canDelete = canDelete();
    // Every item is hidden when there are no grades. Delete and retry then get their visibility
    // from canDelete and canRetry alone.
    for(int i = 0; i < itemCount; ++i)
    {
      final MenuItem menuItem = menu.getItem(i);
      final int itemId = menuItem.getItemId();
      if(!hasGrades)
      {
        menuItem.setVisible(false);
      }
      if(itemId == R.id.menu_item_delete)
      {
        menuItem.setVisible(canDelete);
        if(canDelete)
        {
          // Delete stays visible but is disabled while a save is in progress.
          menuItem.setEnabled(!isSaving);
        }
      }
      else if(itemId == R.id.menu_item_retry)
      {
        menuItem.setVisible(canRetry);
      }
    }
    return true;
  }

  public final LinearLayout addRow(
      LinearLayout table, GradeEntry gradeEntry, String gradeData)
  {
    // Rows without a border take the alternating background colour.
    return this.addHeaderRow(table, gradeEntry, gradeData, Optional.empty());
  }

  /**
   * Appends a centred text row. A border drawable replaces the background colour when present. The
   * text is recorded in shareLines, and rowIndex is not changed.
   */
  public final LinearLayout addHeaderRow(
      LinearLayout table, GradeEntry gradeEntry, String gradeData,
      Optional<Drawable> border)
  {
    final LayoutInflater inflater = (LayoutInflater) getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    final LinearLayout inflatedLayout =
        (LinearLayout) inflater.inflate(R.layout.grade_text_centered, table, false);
    table.addView(inflatedLayout);
    if(border.isPresent())
    {
      inflatedLayout.setBackground(border.get());
    }
    else
    {
      inflatedLayout.setBackgroundColor(getRowBackgroundColor());
    }

    TextView textView = inflatedLayout.findViewById(
        R.id.textCenteredText);
    textView.setText(gradeData);
    gradeEntry.shareLines.add(gradeData);
    return inflatedLayout;
  }

  /**
   * Adds left-aligned styled text. Unlike the other helpers it records nothing in shareLines and
   * does not advance rowIndex.
   */
  public final TextView addLeftTextRow(LinearLayout table, Spanned gradeData)
  {
    final LayoutInflater inflater = (LayoutInflater) getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    final LinearLayout inflatedLayout =
        (LinearLayout) inflater.inflate(R.layout.grade_text_left, table, false);
    table.addView(inflatedLayout);
    inflatedLayout.setBackgroundColor(getRowBackgroundColor());

    final TextView textView = inflatedLayout.findViewById(
        R.id.textLeftText);
    textView.setText(gradeData);
    return textView;
  }

  /**
   * Adds a label/value row and records "label: value" in the entry's shareLines.
   */
  public final LinearLayout addTitleValueRow(
      LinearLayout table, GradeEntry gradeEntry, String label,
      String gradeData)
  {
    final LayoutInflater inflater = (LayoutInflater) getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    final LinearLayout inflatedLayout =
        (LinearLayout) inflater.inflate(
            R.layout.grade_title_value_row_layout, table, false);
    table.addView(inflatedLayout);
    inflatedLayout.setBackgroundColor(getRowBackgroundColor());
    final TextView titleTextView = inflatedLayout.findViewById(
        R.id.titleValueRowTitleText);
    final TextView valueTextView = inflatedLayout.findViewById(
        R.id.titleValueRowValueText);

    titleTextView.setText(label);
    valueTextView.setText(gradeData);
    final int maxTitleLen = 18;
    // Labels longer than 18 characters are squeezed horizontally. For example, a 24-character
    // label gets scale 18/24 = 0.75.
    if(label.length() > maxTitleLen)
    {
      titleTextView.setTextScaleX(
          (float) maxTitleLen / (float) label.length());
    }

    // Advanced after the colour is chosen, so the next row uses the other colour.
    ++rowIndex;
    String text = StringUtils.concat(label, ":", " ", gradeData);
    gradeEntry.shareLines.add(text);
    return inflatedLayout;
  }

  public final boolean hasGrades()
  {
    return !grades.isEmpty();
  }

  public final boolean canDelete()
  {
    // Deletion is limited to exam mode with found grades, positive database, test, group and
    // course ids, and a non-empty auth token.
    return isExamMode() && hasGrades()
        && databaseId > 0
        && testId > 0 && groupId > 0
        && courseId > 0 && StringUtils.hasText(authToken);
  }

  public final int getRowBackgroundColor()
  {
    // Odd indexes use backgroundLight and even indexes use backgroundLighter. For example,
    // rowIndex 0 gives the lighter colour.
    int rowColor =
        (rowIndex & 1) > 0 ? R.color.backgroundLight : R.color.backgroundLighter;
    return ContextCompat.getColor(this, rowColor);
  }

  public abstract boolean isExamMode();

  /**
   * Students only view their grades; accepting and deleting belong to the exam (teacher) view.
   */
  public final boolean isReadOnly()
  {
    return !isExamMode();
  }

  public final void showSubtitle(String subtitle, boolean useLogo)
  {
    final ActionBar actionBar = getSupportActionBar();
    if(actionBar != null)
    {
      actionBar.setSubtitle(subtitle);
      // The mask limits the change to the logo flag, so passing false clears it and leaves other
      // display options as they are.
      actionBar.setDisplayOptions(useLogo ? ActionBar.DISPLAY_USE_LOGO : 0, ActionBar.DISPLAY_USE_LOGO);
    }
  }

  public final void refreshMenu()
  {
    invalidateOptionsMenu();
  }

  /**
   * Refreshing the menu re-runs onPrepareOptionsMenu so the delete item's enabled state follows
   * the flag, and the progress layout is shown or hidden with it.
   */
  public final void setSaving(boolean saving)
  {
    isSaving = saving;
    refreshMenu();
    ((LinearLayout) findViewById(R.id.grade_individual_save_progress_layout))
        .setVisibility(saving ? View.VISIBLE : View.GONE);
  }

  /**
   * Returns the first loaded grade or a new empty entry, so callers never receive null.
   */
  public final GradeEntry getCurrentGrade()
  {
    GradeEntry selectedGrade = null;
    if(hasGrades())
    {
      selectedGrade = grades.get(0);
    }
    return selectedGrade != null ? selectedGrade : new GradeEntry();
  }

  @Override
  public final void onResult(Result result)
  {
    // Clears the saving state whether or not the request failed.
    setSaving(false);
    // Only an error with a non-blank message is reported. Otherwise the activity returns RESULT_OK
    // with the result's intent and closes.
    if(result.hasError() && StringUtils.isNotBlank(result.getErrorMessage()))
    {
      this.handleServerError(result.getErrorMessage(), result.errorCode);
    }
    else
    {
      setResult(RESULT_OK, result.buildResultIntent());
      finish();
    }
  }

  /**
   * Progress updates are ignored.
   */
  @Override
  public final void onProgress(Float score)
  {

  }

  @Override
  public final void accept(Cursor c)
  {
    // Columns are read by name through the reader, while the loop advances the cursor itself.
    CursorReader r = new CursorReader(23, c);

    // Each cursor row becomes a new GradeEntry appended to grades, after any rows from earlier
    // queries.
    while(c.moveToNext())
    {
      GradeEntry gradeEntry = new GradeEntry();
      grades.add(gradeEntry);

      String firstName = r.getString(nonCourseStudentTable.column("fnm"));
      String lastName = r.getString(nonCourseStudentTable.column("lnm"));
      // trim removes the joining space when one name part is empty. For example, "Ana" and "" give
      // "Ana".
      gradeEntry.studentName = firstName.concat(" ").concat(lastName).trim();
      gradeEntry.testName = r.getString(testTable.column("tnm"));

      final String gradeDate = "gdt";
      String tmp;
      // A missing grade date (default -1) leaves an empty string, while 0 is still formatted as a
      // date.
      int dateSeconds = r.getInt(this.gradeTable.column(gradeDate), -1);
      if(dateSeconds >= 0)
      {
        tmp = TimeFormatUtils.formatDate(dateSeconds);
      }
      else
      {
        tmp = "";
      }
      gradeEntry.gradeDate = tmp;
      dateSeconds = r.getInt("edt", -1);
      // The edit time must be strictly positive, so the constant 0 from discard queries leaves
      // editedDate empty and no edited row is shown.
      if(dateSeconds > 0)
      {
        tmp = TimeFormatUtils.formatDateTime(dateSeconds);
      }
      else
      {
        tmp = "";
      }
      gradeEntry.editedDate = tmp;

      gradeEntry.score = r.getNumberText(this.gradeTable.column("grd"));
      gradeEntry.originalScore = r.getNumberText(this.gradeTable.column("trg"));
      gradeEntry.gradeScale = r.getInt(this.nonCourseStudentTable.column("gsc"), -1);
      final int points = r.getInt(gradeTable.column("pnt"), -1);
      final int maxPoints = r.getInt(gradeTable.column("mxp"), -1);
      final int correctAmount = r.getInt(this.gradeTable.column("grd"), -1);
      final int percentScore100 = r.getInt(gradeTable.column("pgr"), -1);
      // pgr is stored in hundredths, so 7550 becomes 75.5 before formatting.
      gradeEntry.percent = AppUtil.formatPercent(
          (float) percentScore100 / 100.0f, 0, 100, 2, false);

      // Grade text needs a scale, a grd value and pgr all at least 0. A missing column falls back
      // to -1 and leaves the text empty.
      if(gradeEntry.gradeScale > -1 && correctAmount > -1
          && percentScore100 > -1)
      {
        gradeEntry.gradeText = AppUtil.formatGrade(gradeEntry.gradeScale, correctAmount,
            percentScore100);
      }
      else
      {
        gradeEntry.gradeText = "";
      }
      // With the 0x40000000 flag set in the scale, the percentage is shown instead of the score
      gradeEntry.displayPercent =
          (gradeEntry.gradeScale & 0xbfffffff) != gradeEntry.gradeScale
              ? gradeEntry.percent : gradeEntry.score;
      gradeEntry.right = r.getNumberText(this.gradeTable.column("cor"));
      gradeEntry.wrong = r.getNumberText(this.gradeTable.column("wrg"));
      gradeEntry.elapsedTime = r.getString(this.gradeTable.column("clk"));
      String avg = r.getString(this.gradeTable.column("avt"));
      // A numeric average is shown with at most two fraction digits in the default locale, for
      // example 12.3456 becomes 12.35. Non-numeric text is kept unchanged.
      try
      {
        float asNumber = Float.parseFloat(avg);
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(2);
        avg = format.format(asNumber);
      }
      catch(Exception ignored)
      {
        ignored.getMessage();
      }
      gradeEntry.secondsPerProblem = avg;

      final int completed = r.getInt(gradeTable.column("com"), -1);
      gradeEntry.completed = r.getNumberText(gradeTable.column("com"));
      final int unanswered = r.getInt(gradeTable.column("una"), -1);
      gradeEntry.unanswered = r.getNumberText(gradeTable.column("una"));
      gradeEntry.incorrectAnswers = r.getString(this.gradeTable.column("icr"));
      int topIndex = c.getColumnIndex("top");
      // The top column is used only when it holds an integer. Otherwise options is 0 and nothing
      // is hidden.
      if(topIndex < 0 || c.getType(topIndex) != Cursor.FIELD_TYPE_INTEGER)
      {
        topIndex = -1;
      }
      long options = topIndex > -1 ? r.getLong(topIndex, 0) : 0;
      // Hiding applies only in student mode. Bit 0x80 of the options hides answers and bit
      // 0x8000000 hides the grade.
      gradeEntry.answersHidden = !isExamMode() && (options
          & 0x80L) > 0L;
      gradeEntry.gradeHidden = !isExamMode() && (options
          & 0x8000000L) > 0L;
      gradeEntry.points = "";
      gradeEntry.studentId = r.getInt(this.gradeTable.column("sid"), 0);
      gradeEntry.examId = r.getInt(this.gradeTable.column("eid"), 0);
      gradeEntry.allowedRetries = r.getInt(this.testTable.column("art"), 0);

      final int right = r.getInt(gradeTable.column("cor"), -1);
      // Points are shown only when maxPoints is positive and either points differ from the right
      // count or maxPoints differs from completed plus unanswered. For example, pnt 8, cor 6, mxp
      // 10 gives "8/10". With pnt 5, cor 5, com 8, una 2 and mxp 10 the field stays empty.
      if(maxPoints > 0 && ((points >= 0 && points != right) || maxPoints != (completed + unanswered)))
      {
        gradeEntry.points = points + "/" + maxPoints;
      }
    }
  }
}
