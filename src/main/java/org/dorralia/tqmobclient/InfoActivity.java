/*
 * Shows the about screen. Its title combines the installed version name with a build year taken
 * from a fixed build number. One button sends feedback and one rates the app, and the reset item
 * opens a confirm dialog. On very narrow screens, both buttons get extra horizontal padding.
 */
package org.dorralia.tqmobclient;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.grades.BaseQuizActivity;
import app.grades.InfoActivityClickListener;
import app.grades.RemovableListItem;

import app.util.AppUtil;

import app.content.CallbackHandler;

import app.util.StringUtils;

public class InfoActivity extends BaseQuizActivity {
    public static final int MODE_INFO;

    static {
        MODE_INFO = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info);
        String buildDate = Integer.toString(20251031);
        // The year is the first four digits of the build number, and only when its text starts
        // with "20". Otherwise the title ends with an empty year.
        boolean startsWith = buildDate.startsWith("20");
        String version = "";
        String buildYear = startsWith && buildDate.length() >= 4 ? buildDate.substring(0, 4) : "";
        StringBuilder versionBuilder = new StringBuilder("v");
        try {
            // When the package lookup fails, version stays empty and the label shows just "v".
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionLabel = versionBuilder.append(version).toString();
        ((TextView)findViewById(R.id.infoTitleTextView)).setText("DorraLia " + versionLabel + " \u00a9 " + buildYear);

        Button emailButton = (Button) findViewById(R.id.infoEmailFeedbackButton);
        emailButton.setOnClickListener(new InfoActivityClickListener(this, 0));
        Button rateButton = (Button) findViewById(R.id.infoRateAppButton);
        rateButton.setOnClickListener(new InfoActivityClickListener(this, 1));

        // The screen width is turned from pixels into dp. For example, 720 px at density 2.25
        // gives 320 dp, which counts as narrow and gets the padding.
        int screenWidth = Math.round(AppUtil.getScreenWidth() / Resources.getSystem().getDisplayMetrics().density);
        if (screenWidth <= 320) {
            float padding = getResources().getDimension(R.dimen.standard_text_horizontal_padding);
            AppUtil.setHorizontalPadding(emailButton, padding);
            AppUtil.setHorizontalPadding(rateButton, padding);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.info_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        FragmentManager fm = getSupportFragmentManager();
        if (itemId == R.id.reset_menu_item) {
            // Reset goes through a confirm dialog. The CallbackHandler in it holds this activity
            // and the value 5, and it acts only if the dialog calls it.
            RemovableListItem dialog = new RemovableListItem();
            dialog.removeLabel = StringUtils.getString("", R.string.label_reset_app);
            dialog.removable = new CallbackHandler(5, this);
            dialog.show(fm, "ResetAppDialogFragmentTag");
        }
        else return super.onOptionsItemSelected(menuItem);

        return true;
    }
}
