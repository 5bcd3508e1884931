/*
 * Shows the start screen with three large buttons. Each button gets a HomeClickListener with its
 * own index (0, 1, 2) that handles the tap, and the info menu item opens InfoActivity.
 */
package org.dorralia.tqmobclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;

import app.grades.BaseQuizActivity;
import app.grades.HomeClickListener;

public class HomeActivity extends BaseQuizActivity {
    public static final int MODE_HOME;

    static {
        MODE_HOME = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mask is DISPLAY_HOME_AS_UP and the options are 0, so the up arrow is hidden while
        // other action bar display options stay unchanged.
        if (actionBar != null) actionBar.setDisplayOptions(0, ActionBar.DISPLAY_HOME_AS_UP);
        setContentView(R.layout.activity_home_chooser);
        ((LinearLayout)findViewById(R.id.homePagePracticeButton)).setOnClickListener(new HomeClickListener(this, 0));
        ((LinearLayout)findViewById(R.id.homePageStudentButton)).setOnClickListener(new HomeClickListener(this, 1));
        ((LinearLayout)findViewById(R.id.homePageTeacherButton)).setOnClickListener(new HomeClickListener(this, 2));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.home_info) {
            startActivity(new Intent(this, InfoActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
