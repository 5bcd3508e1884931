/*
 * Holds score rows read from a database cursor and exports them as CSV. accept() appends one
 * ScoreItem per cursor row and records whether any row carries a note, a first name or a last
 * name. toCsv() then writes one line per item and drops each of those three columns when no row
 * filled it. Grades come from ScoreTableParser instances kept per remark text in a shared static
 * cache.
 */
package app.grades;

import android.database.Cursor;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import app.util.AppUtil;
import app.data.CursorReader;
import app.db.CursorConsumer;
import app.util.StringUtils;

public final class ResultList extends ArrayList implements CursorConsumer {
    /**
     * showFirst covers the note column, showSecond the first name and showThird the last name.
     * accept() only ever turns them on, so they reflect every cursor fed to this list since
     * construction.
     */
    public boolean showFirst;
    public boolean showSecond;
    public boolean showThird;

    public ResultList() {
        this.showFirst = false;
        this.showThird = false;
        this.showSecond = false;
    }

    public final String toCsv() {
        // An empty list yields an empty string rather than a lone newline.
        if (this.isEmpty()) {
            return "";
        }
        ArrayList rows = new ArrayList();
        for (Object obj : this) {
            ScoreItem item = (ScoreItem) obj;
            int percent = item.getPercent();
            ConcurrentHashMap cache = ScoreTableParser.cache;
            String remark = item.remark;
            // A parser is built once per distinct remark and then reused from the shared cache.
            // The remark must be non-null, since ConcurrentHashMap rejects null keys.
            if (!cache.containsKey(remark)) {
                cache.put(remark, new ScoreTableParser(remark));
            }
            ScoreTableParser parser = (ScoreTableParser) cache.get(remark);
            Iterator iterator = parser.entries.iterator();
            // First entry whose threshold the percentage reaches gives the grade
            String grade = "";
            while (true) {
                if (iterator.hasNext()) {
                    ObjectPair param = (ObjectPair) iterator.next();
                    // Entries are checked in list order, so the grade depends on how the parser
                    // orders its thresholds. When no threshold is reached, the grade stays empty.
                    if (percent >= (Float) param.first) {
                        grade = (String) param.second;
                        break;
                    }
                } else {
                    break;
                }
            }
            // The columns are note, first name, last name, class, formatted score, flags text and
            // grade.
            String[] row = new String[7];
            row[0] = StringUtils.escapeCsv(item.note);
            row[1] = StringUtils.escapeCsv(item.firstName);
            row[2] = StringUtils.escapeCsv(item.lastName);
            row[3] = StringUtils.escapeCsv(item.className);
            row[4] = StringUtils.escapeCsv(item.formatScore());
            row[5] = StringUtils.escapeCsv(AppUtil.formatFlags(item.flags, item.getPercent(), item.getPoints()));
            row[6] = StringUtils.escapeCsv(grade);
            rows.add(new ArrayList(Arrays.asList(row)));
        }
        ArrayList lines = new ArrayList();
        for (Object rowObj : rows) {
            ArrayList row = (ArrayList) rowObj;
            // Removal runs from the highest index down so the lower indexes stay valid. For
            // example, with no last names and no first names, remove(2) and then remove(1) leave
            // note, class, score, flags and grade.
            if (!this.showThird) {
                row.remove(2);
            }
            if (!this.showSecond) {
                row.remove(1);
            }
            if (!this.showFirst) {
                row.remove(0);
            }
            lines.add(StringUtils.join(row, ",", false));
        }
        // Lines are joined with newlines and a final newline is appended, so non-empty output
        // always ends with one.
        return StringUtils.join(lines, "\n", false) + "\n";
    }

    @Override
    public final void accept(Cursor cursor) {
        cursor.moveToFirst();
        // Nothing is added when the cursor is empty or has fewer than eight columns.
        if (!cursor.moveToFirst() || cursor.getColumnCount() < 8) {
            return;
        }
        CursorReader reader = new CursorReader(23, cursor);
        do {
            int dbn = reader.readInt(0, -1);
            int gid = reader.readInt(1, -1);
            int eid = reader.readInt(2, -1);
            int sid = reader.readInt(3, -1);
            int sc = reader.readInt(4, -1);
            String cn = reader.readString(5);
            String fn = reader.readString(7);
            String ln = reader.readString(6);
            String no = reader.readString(8);
            int pc = reader.readInt(9, -1);
            int fl = reader.readInt(10, -1);
            String rem = reader.readString(11);
            int tp = reader.readInt(12, -1);
            this.showFirst = this.showFirst || StringUtils.isNotEmpty(no);
            this.showThird = this.showThird || StringUtils.isNotEmpty(ln);
            this.showSecond = this.showSecond || StringUtils.isNotEmpty(fn);
            ScoreItem item = new ScoreItem();
            item.weight = 1.0f;
            item.scored = false;
            item.dbn = dbn;
            item.gid = gid;
            item.eid = eid;
            item.sid = sid;
            item.className = cn;
            item.firstName = fn;
            item.lastName = ln;
            item.note = no;
            item.statusCode = sc;
            item.percent = pc;
            item.flags = fl;
            item.remark = rem;
            // A zero total falls back to the percent times 100. For example, pc 85 with tp 0 gives
            // 8500, while any non-zero tp is kept as read.
            item.totalPoints = tp == 0 ? pc * 100 : tp;
            this.add(item);
        } while (cursor.moveToNext());
    }
}
