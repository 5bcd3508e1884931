/*
 * Base for tests that talk to a stub server under Robolectric: the server starts once per test
 * class and stops after it, while every test reseeds it and clears the app's static database
 * instance, update recorder maps and FileProvider roots. Requests answer off the main thread, so
 * waitFor and Reply.await run the main looper until a result arrives, failing after 20 seconds.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import app.db.QuizDatabase;
import app.grades.Result;
import app.grades.UpdateRecorder;
import app.net.ResultItem;
import app.net.RequestCallback;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/** Runs each test class against a freshly seeded stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** Each test starts as a fresh install with a freshly seeded server: the database and the sync times outlive a test. */
    @Before
    public void reseed() throws Exception {
        StubServer.reset();
        // Static fields survive from one test to the next in the same JVM, so each one is emptied
        // here.
        QuizDatabase.instance = null;
        UpdateRecorder.sidUpdaters.clear();
        UpdateRecorder.cidUpdaters.clear();
        UpdateRecorder.cidUpdatersByClass.clear();
        UpdateRecorder.instructorUpdaters.clear();
        UpdateRecorder.instructorKeyUpdaters.clear();
        // FileProvider keeps the roots it resolved, and each test's app has other folders.
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field of FileProvider, so reflection is needed to reach and
        // clear it.
        roots.setAccessible(true);
        ((java.util.Map) roots.get(null)).clear();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /** Lets the main looper run until the condition holds; requests answer on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is fixed once; the condition is checked before each looper pass, so one
        // already true returns at once.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Running pending main-looper tasks lets callbacks posted there fire.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Returns the first reply item whose ktn equals table, or null when none does.
     */
    public static ResultItem item(Result result, String table) {
        for (ResultItem item : result.response.items) {
            if (item.json.optString("ktn").equals(table)) return item;
        }
        return null;
    }

    /** Keeps the reply a request hands to its callback. */
    public static final class Reply implements RequestCallback {
        /**
         * Null until onResult runs; await polls it.
         */
        public Result result;

        @Override
        public void onResult(Result result) {
            this.result = result;
        }

        @Override
        public void onProgress(Float value) {
        }

        /**
         * Returns once the callback has fired, or throws when waitFor times out.
         */
        public Result await() {
            waitFor(() -> result != null);
            return result;
        }
    }
}
