/*
 * A row list of exam statistics. The constructor loads every (eid, grd) pair for one dbn and cid
 * into per-exam counts and grade sums. Each row's value then reports the count and the rounded
 * average for the exam id in column 1. Row labels also gain a test type name from column 5 when
 * that column is present.
 */
package app.grades;

import android.database.Cursor;

import java.util.HashMap;
import java.util.List;

import org.dorralia.tqmobclient.R;

import app.db.QuizDatabase;
import app.util.AppUtils;
import app.util.StringUtils;

public final class GradeStatisticsCursorAdapter extends CursorRowList {
    /**
     * The label prefixes are resolved once per instance, each being a string followed by ": ".
     */
    public final String gradesLabel = StringUtils.concat(StringUtils.getString("", R.string.label_grades), ":", " ");
    public final String averageLabel = StringUtils.concat(StringUtils.getString("", R.string.label_average), ":", " ");
    public final HashMap gradeSums = new HashMap();
    public final HashMap gradeCounts = new HashMap();

    @Override
    public final String readLabel(Cursor cursor) {
        String value = super.readLabel(cursor);
        // Column 5 is read only when the cursor has more than five columns and that column holds
        // an integer; otherwise the base label is returned unchanged.
        if (cursor.getColumnCount() > 5 && cursor.getType(5) == Cursor.FIELD_TYPE_INTEGER) {
            value = value + "  " + AppUtils.getTestTypeName(cursor.getInt(5));
        }
        return value;
    }

    @Override
    public final String readValue(Cursor cursor) {
        String value = "";
        // A non-integer exam id column gives an empty value. An exam with no grades shows a count
        // of 0 and no average.
        if (cursor.getType(1) == Cursor.FIELD_TYPE_INTEGER) {
            int idx = cursor.getInt(1);
            int cnt = this.gradeCounts.containsKey(idx) ? (Integer)this.gradeCounts.get(idx) : 0;
            String value2 = StringUtils.concat(this.gradesLabel, Integer.toString(cnt));
            if (this.gradeSums.containsKey(idx)) {
                int sum = (Integer)this.gradeSums.get(idx);
                String avgText = "";
                if (cnt >= 1 && sum >= 0) {
                    // For example, a sum of 250 over a count of 3 gives 83.33, which rounds to
                    // "83%". A negative sum gives no average text.
                    avgText = Integer.toString(Math.round((float) sum / (float) cnt)) + "%";
                }
                if (StringUtils.isNotEmpty(avgText)) {
                    value2 = StringUtils.concat(value2, "  ", this.averageLabel, avgText);
                }
            }
            value = value2;
        }
        return value;
    }

    public GradeStatisticsCursorAdapter(int dbn, int cid) {
        List gradeDataList = QuizDatabase.getInstance().queryInts(
                                         "SELECT eid, grd FROM tre WHERE dbn = ? "
                                         + " AND cid = ? ", new String[] { Integer.toString(dbn), Integer.toString(cid) });

        for (Object rowObject : gradeDataList) {
            List row = (List)rowObject;
            // Rows that do not have exactly two columns are skipped.
            if (row.size() != 2) continue;
            Integer localExamId = (Integer)row.get(0);
            localExamId.getClass();
            int localGrade = (Integer)row.get(1);
            int count0 = this.gradeCounts.containsKey(localExamId) ? (Integer)this.gradeCounts.get(localExamId) : 0;
            int sum0 = this.gradeSums.containsKey(localExamId) ? (Integer)this.gradeSums.get(localExamId) : 0;
            this.gradeCounts.put(localExamId, count0 + 1);
            this.gradeSums.put(localExamId, sum0 + localGrade);
        }
    }
}
