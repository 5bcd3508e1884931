package org.dorralia.tqmobclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.StandInTest;
import app.db.Filter;
import app.db.QuizDatabase;
import app.db.Tables;
import app.grades.ApiRequests;
import app.grades.ListFragmentBase;
import app.grades.Result;
import app.grades.TestItem;
import app.grades.TestListLoader;
import app.grades.UpdateRecorder;
import app.net.JsonBase;
import app.net.RequestPayload;
import app.net.ResultItem;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ClassTest extends StandInTest {
    static final String CLASS_AUT = "46cc03e4337f845321d233102e947f4d3accf0d69349a436f7814352f45b";

    /** Puts a reply's rows of the named tables into the local tables (the app's own write path). */
    static void store(Result result, String tables) {
        Filter[] filters = {Tables.teachers(), Tables.classes(), Tables.students(), Tables.exams(), Tables.grades(),
                Tables.exemptionTable(), Tables.discard(), Tables.answerTable()};
        for (ResultItem item : result.response.items)
            for (Filter f : filters)
                if (tables.contains(f.tableName)) QuizDatabase.getInstance().insertJsonRows(f, item);
    }

    /** The class's rows as the stand-in holds them now, fetched as the class screen's refresh does. */
    static Result classReply(RequestPayload payload) {
        Reply reply = new Reply();
        new ApiRequests(reply, payload).requestGrades(CLASS_AUT, 1, 1);
        return reply.await();
    }

    static Result classReply() {
        return classReply(null);
    }

    /** Logs in, stores the teacher and class rows, and returns the intent the class list gives. */
    static Intent classIntent() {
        Reply reply = new Reply();
        ApiRequests.create(reply).requestLogin("teacher@school.example", "secret", null, null, null, null);
        store(reply.await(), "tis tps");
        TestListLoader classes = new TestListLoader();
        classes.runQuery(null, null);
        return ClassTabbedActivity.createIntent(TQApplication.appContext, (TestItem) classes.get(0));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible texts of each row of a list, rows joined by "|". */
    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts(list.getAdapter().getView(i, null, list), sb);
            sb.append('|');
        }
        return sb.toString();
    }

    static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).length() > 0)
            sb.append(((TextView) v).getText()).append(';');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }

    static ListFragmentBase tab(ClassTabbedActivity activity, int index) {
        activity.pager.setCurrentItem(index);
        idle();
        ListFragmentBase fragment = (ListFragmentBase) activity.getTabFragments().get(index);
        waitFor(() -> fragment.adapter != null && fragment.adapter.getCount() > 0);
        return fragment;
    }

    static AlertDialog dialog(FragmentActivity activity, String tag) {
        idle();
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    static void confirm(FragmentActivity activity, String tag) {
        dialog(activity, tag).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void choose(FragmentActivity activity, String tag, int position) {
        ListView list = dialog(activity, tag).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    static String clip() {
        ClipboardManager cm = (ClipboardManager) TQApplication.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    static Intent chosen(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** A grade for Alice on the assigned exam, sent as a submission is (tre insert). */
    static Result submitGrade(int grd) {
        JsonBase kcl = new JsonBase();
        kcl.putInt("eid", 2);
        kcl.putInt("sid", 1);
        kcl.putInt("grd", grd);
        kcl.putInt("pgr", grd * 100);
        kcl.putInt("com", 3);
        return classReply(new RequestPayload("tre", "kti", kcl, new JsonBase()));
    }

    @Test
    public void classTabsShowStudentsGradesAndQrCodesAndRefreshFromTheStandIn() {
        Intent intent = classIntent();
        // Rows with an exam type would stop the exams tab (AppUtils.getTestTypeName reads the
        // blank EMPTY_INTS), so the exams come in after the class screen has opened.
        store(classReply(), "tpt tre");
        ClassTabbedActivity activity = Robolectric.buildActivity(ClassTabbedActivity.class, intent).setup().get();
        assertEquals("Math 7A", activity.getSupportActionBar().getTitle());
        // Stale data starts a refresh that asks the stand-in for the class.
        waitFor(() -> !UpdateRecorder.getClassUpdater(1, 1).isStale());
        store(classReply(), "tas");
        assertEquals("Alice Brown;Grades: 0;|Ben Clark;Grades: 0;|", rows(tab(activity, 1).getListView()));
        String grades = rows(tab(activity, 2).getListView());
        assertTrue(grades, grades.startsWith("Fractions quiz;Brown Alice;") && grades.endsWith(";67%;|"));
        ListView qr = tab(activity, 3).getListView();
        // A hint header, then one code a student with the text of their token in six groups.
        assertEquals(3, qr.getAdapter().getCount());
        View alice = qr.getAdapter().getView(1, null, qr);
        assertTrue(rows(qr).contains("|Alice Brown;666601ada6 417529d618 c30c5d838a;f255283329 26f81ca6ad 5c14d18108;|"));
        assertNotNull(((android.widget.ImageView) alice.findViewById(R.id.qrCodeImageView)).getDrawable());
        alice.findViewById(R.id.qrCodeTextLayout).performLongClick();
        assertEquals("666601ada6 417529d618 c30c5d838a f255283329 26f81ca6ad 5c14d18108", clip());
    }
}
