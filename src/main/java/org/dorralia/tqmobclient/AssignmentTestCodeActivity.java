/*
 * Variant of AssignmentActivity that takes its session data from an argument instead of the
 * database. It titles the screen with the student's name and the test name.
 */
package org.dorralia.tqmobclient;

import android.os.Bundle;

import app.net.TagList;

import app.util.SqlBuilder;

import app.util.StringUtils;

import org.json.JSONException;

// Assignment whose session data comes ready-made in the "kei" argument.
public class AssignmentTestCodeActivity extends AssignmentActivity {

    @Override
    public final TagList buildSessionData() {
        String kei = getStringArgument("kei");

        TagList instructions = new TagList();
        if (kei != null) try {instructions = new TagList(kei);} catch (JSONException ex) {
            ex.getLocalizedMessage();
        }

        return instructions;
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String fname = getStringArgument("fnm");
        String lname = getStringArgument("lnm");
        String sname = StringUtils.fullName(fname, lname);

        String exname = getStringArgument("tnm");
        // The test name is appended after " : " only when it has content; otherwise the title is
        // just the full name.
        String atitle = SqlBuilder.start(sname).append(StringUtils.hasContent(exname) ? " : " + exname : "").toString();

        setActionBarTitle(atitle, false);
    }

}
