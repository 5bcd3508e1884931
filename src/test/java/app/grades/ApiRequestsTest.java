/*
 * Exercises the request layer against the stub server: log-in and class requests go through
 * ApiRequests, and each reply is awaited through Reply before its items are checked or written
 * with insertJsonRows. Other tests check the error-code messages, the query string ListQuery
 * builds, the form-field encoding SearchFetchTask writes, and that stored rows replace rows with
 * the same key. The seeded server's data, class Math 7A and student Alice, is what the assertions
 * expect.
 */
package app.grades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import app.StandInTest;
import app.db.QuizDatabase;
import app.db.Tables;
import app.net.ApiResponse;
import app.net.JsonBase;
import app.net.ListQuery;
import app.net.RequestPayload;
import app.net.ResultItem;

import java.io.BufferedWriter;
import java.io.StringWriter;

import org.dorralia.tqmobclient.R;
import org.dorralia.tqmobclient.TQApplication;
import org.junit.Test;

public class ApiRequestsTest extends StandInTest {
    /**
     * Class auth passed to requestGrades; StringUtilsTest accepts this same value as a valid auth.
     */
    static final String CLASS_AUT = "46cc03e4337f845321d233102e947f4d3accf0d69349a436f7814352f45b";

    @Test
    public void teacherLogInAnswersWithTheClassesThatStoreIntoTheTables() {
        Reply reply = new Reply();
        ApiRequests.create(reply).requestLogin("teacher@school.example", "secret", null, null, null, null);
        Result result = reply.await();
        assertFalse(result.getErrorMessage(), result.hasError());
        ResultItem classes = item(result, "tps");
        assertEquals("Math 7A", classes.getValue("cln"));
        QuizDatabase db = QuizDatabase.getInstance();
        // The seeded log-in returns one class row, which is then read back by name through
        // loadCategoryNames.
        assertEquals(1, db.insertJsonRows(Tables.classes(), classes));
        assertEquals(1, db.insertJsonRows(Tables.teachers(), item(result, "tis")));
        assertEquals("Math 7A", db.loadCategoryNames().get(1));
    }

    @Test
    public void classRequestSendsItsScopeAndPayload() {
        JsonBase values = new JsonBase();
        values.putString("cln", "Math 7B");
        JsonBase keys = new JsonBase();
        keys.putInt("tid", 1);
        keys.putInt("cid", 1);
        Reply reply = new Reply();
        // Recorders were cleared by reseed, so this one starts stale and the later check shows the
        // request itself updated it.
        UpdateRecorder recorder = UpdateRecorder.getClassUpdater(1, 1);
        assertTrue(recorder.isStale());
        // The payload carries new values and keys for table tps; the reply shows the class renamed
        // to Math 7B along with its student.
        new ApiRequests(reply, new RequestPayload("tps", "ktu", values, keys)).requestGrades(CLASS_AUT, 1, 1);
        Result result = reply.await();
        assertFalse(result.getErrorMessage(), result.hasError());
        assertEquals("Math 7B", item(result, "tps").getValue("cln"));
        assertEquals("Alice", item(result, "tpt").getValue("fnm"));
        // A request that succeeded records when its scope was brought up to date.
        assertFalse(recorder.isStale());
    }

    @Test
    public void errorCodesMapToTheirMessages() {
        Reply reply = new Reply();
        ApiRequests.create(reply).requestLogin("teacher@school.example", "wrong", null, null, null, null);
        Result result = reply.await();
        assertEquals(9002, result.errorCode);
        assertEquals(TQApplication.appContext.getString(R.string.err_invalid_login), result.getErrorMessage());
        // A truncated JSON body parses to error code 8006 instead of throwing.
        assertEquals(8006, ApiResponse.parse("{\"error\":").getErrorCode());
        assertEquals(TQApplication.appContext.getString(R.string.err_login_exists), ApiResponse.errorMessage(9006));
        // A code with no message maps to an empty string.
        assertEquals("", ApiResponse.errorMessage(1234));
    }

    @Test
    public void queryStringNamesTablesScopesAndAuth() {
        ListQuery query = new ListQuery();
        query.addFilter(Tables.grades(), 1, 7, "cid");
        query.addFilter(Tables.students(), 1, 7, "cid");
        query.auth = "abc";
        // Table names are joined by a comma, %2C, in ktn, and each table gets its own filter
        // parameter, cid:7 with the colon as %3A.
        assertEquals("ktn=tre%2Ctpt&dbn=1&aut=abc&tre=cid%3A7&tpt=cid%3A7&ver=630", query.toString());
    }

    @Test
    public void longPayloadsGoCompressedAndShortOnesPlain() throws Exception {
        StringWriter out = new StringWriter();
        BufferedWriter writer = new BufferedWriter(out);
        // A short value stays under its own name, percent-encoded.
        SearchFetchTask.writeFormField(writer, "kup", "[{\"ktn\":\"tps\"}]");
        // Repeated 40 times, this value is long enough to be written under kuz instead of kup.
        SearchFetchTask.writeFormField(writer, "kup", "[" + "{\"ktn\":\"tpt\",\"kut\":\"kti\"},".repeat(40) + "{}]");
        writer.flush();
        // Fields are split on &, so the first is the short value and the second the long one.
        String[] fields = out.toString().split("&");
        assertEquals("kup=%5B%7B%22ktn%22%3A%22tps%22%7D%5D", fields[0]);
        assertTrue(fields[1].startsWith("kuz="));
    }

    @Test
    public void storedRowsReplaceThoseWithTheSameKey() {
        QuizDatabase db = QuizDatabase.getInstance();
        // The reply lists the rows first and the column names last, dbn, sid and fnm, so Ann has
        // sid 5 and Bo has sid 6.
        String reply = "{\"\":[{\"ktn\":\"tpt\",\"\":[[null,null,1,5,\"Ann\"],[null,null,1,6,\"Bo\"],\"dbn\",\"sid\",\"fnm\"]}]}";
        assertEquals(2, db.insertJsonRows(Tables.students(), ApiResponse.parse(reply).items.get(0)));
        reply = reply.replace("\"Ann\"", "\"Anna\"");
        // The same two keys again: 2 rows are written, yet the table still holds two rows rather
        // than four.
        assertEquals(2, db.insertJsonRows(Tables.students(), ApiResponse.parse(reply).items.get(0)));
        assertEquals(2, db.queryInt("SELECT COUNT(*) FROM tpt", QuizDatabase.EMPTY_ARGS));
        assertEquals("Anna", db.queryStrings("SELECT fnm FROM tpt WHERE sid = ?", new String[]{"5"}).get(0));
        // A reply for another table is not written here.
        assertEquals(0, db.insertJsonRows(Tables.grades(), ApiResponse.parse(reply).items.get(0)));
    }
}
