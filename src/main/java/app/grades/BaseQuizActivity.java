/*
 * Base activity for the quiz screens. On create it merges intent extras, then saved state, into
 * one arguments Bundle. The typed getters read that Bundle, and onSaveInstanceState writes it
 * back, so values survive recreation. It also handles status bars and insets on API 35+, menu icon
 * tinting, a progress dialog, a network check, action bar titles and a lazily loaded quiz list.
 * Server errors are routed to an update screen, an error screen or a toast. mergeAndSetResult
 * accumulates one result Intent across calls.
 */
package app.grades;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.db.QuizDatabase;
import app.quiz.Section;
import app.util.AppUtil;
import app.util.AppUtils;
import app.util.StringUtils;

import java.lang.reflect.Method;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashSet;

import org.dorralia.tqmobclient.EnrollStudentActivity;
import org.dorralia.tqmobclient.ErrorMessageActivity;
import org.dorralia.tqmobclient.R;
import org.dorralia.tqmobclient.UpdateRequiredActivity;

public abstract class BaseQuizActivity extends AppCompatActivity {

    /**
     * Keys from savedInstanceState overwrite intent extras with the same key, because they are
     * merged second in onCreate.
     */
    public final Bundle arguments = new Bundle();
    /**
     * Accumulates results across mergeAndSetResult calls; that method never sets it to null.
     */
    public Intent resultIntent = new Intent();
    /**
     * Raw list whose elements are cast to Section in findQuizById.
     */
    public ArrayList quizzes;
    public ActionBar actionBar;
    public WaitDialog progressDialog;
    /**
     * True only between onResume and onPause.
     */
    public boolean resumed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 35+ configure the system bars and apply window insets to the content
        if (Build.VERSION.SDK_INT >= 35) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            WindowInsetsControllerCompat appearanceController = WindowCompat.getInsetsController(window, decorView);
            // false asks for light status bar icons, meant for a dark bar background.
            appearanceController.setAppearanceLightStatusBars(false);

            // With the default isDarkStatusBar of false the status bar is shown; a subclass
            // returning true hides it.
            boolean showBars = !isDarkStatusBar();
            Window barsWindow = getWindow();
            View barsDecorView = barsWindow.getDecorView();
            WindowInsetsControllerCompat barsController = WindowCompat.getInsetsController(barsWindow, barsDecorView);
            if (showBars) {
                barsController.show(WindowInsetsCompat.Type.statusBars());
            } else {
                barsController.hide(WindowInsetsCompat.Type.statusBars());
            }

            View container = findViewById(android.R.id.content);
            ViewCompat.setOnApplyWindowInsetsListener(container, (v, insets) -> {
                // The action bar takes the top inset; the content keeps clear of the other bars.
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(bars.left, 0, bars.right, bars.bottom);
                // The insets are returned unconsumed, so child views still receive them.
                return insets;
            });
        }

        if ((this.getIntent() != null) && (this.getIntent().getExtras() != null)) {
            this.arguments.putAll(this.getIntent().getExtras());
        }

        if (savedInstanceState != null) {
            // Applied after the intent extras so restored values win on key clashes.
            this.arguments.putAll(savedInstanceState);
        }

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The mask limits the change to the home-as-up bit, leaving other display options as
            // they were.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        }
    }

    /**
     * Hook for subclasses; only read on API 35+ in onCreate.
     */
    public boolean isDarkStatusBar() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Show icons in the overflow menu
        if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
            // setOptionalIconsVisible is reached by reflection; any failure is swallowed, and the
            // menu then shows without overflow icons.
            try {
                Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                m.setAccessible(true);
                m.invoke(menu, true);
            } catch (Exception e) {}
        }

        // Every item with an icon is tinted the same dark gray; items without one are skipped.
        int iconColor = ContextCompat.getColor(this, R.color.iconDarkGrayColor);
        for (int i = 0, n = menu.size(); i < n; i++) {
            MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();
            if (icon != null) {
                // Wrap and tint the icon
                Drawable wrappedIcon = DrawableCompat.wrap(icon);
                DrawableCompat.setTint(wrappedIcon, iconColor);
                item.setIcon(wrappedIcon);
            }
        }

        super.onPrepareOptionsMenu(menu);
        // Always true, so the menu is displayed whatever the superclass returned.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writing arguments into outState lets onCreate read them back from savedInstanceState.
        outState.putAll(this.arguments);
        super.onSaveInstanceState(outState);
    }

    public final void showProgress(boolean progressUi) {
        // Any current dialog is dismissed before WaitDialog.showWaitDialog receives the previous
        // instance and returns the one to keep.
        dismissProgress();
        this.progressDialog = WaitDialog.showWaitDialog(this, this.progressDialog, progressUi);
    }

    /** True while the progress dialog is showing. */
    public boolean isBusy() {
        return WaitDialog.isDialogShowing(this.progressDialog);
    }

    /**
     * The field is not cleared here, so isBusy relies on WaitDialog.isDialogShowing rather than a
     * null check.
     */
    public final void dismissProgress() {
        Dialog dialog = this.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    /**
     * Returns true when the network is missing, after showing a long toast with an icon; returns
     * false when it is available.
     */
    public final boolean checkNetworkConnection() {
        // No network
        if (!AppUtil.isNetworkAvailable()) {
            final String noNetworkConnectivityMessage = StringUtils.getString("", R.string.message_no_network_connectivity);
            AppUtils.showToastWithIcon(this, noNetworkConnectivityMessage, R.drawable.ic_signal_wifi_off_white_24dp, android.widget.Toast.LENGTH_LONG, Typeface.DEFAULT, 18);
            return true;
        }

        return false;
    }

    public final void openPlayStoreListing() {
        // A market: URI for this app's own package name.
        final Uri playStoreUri = Uri.parse("market://details?id=" + this.getPackageName());
        final Intent gotoPlayStore = new Intent(Intent.ACTION_VIEW, playStoreUri);

        final int flags;
        // On API 22+ the listing also opens as a new document; both branches keep it out of
        // history and allow multiple tasks.
        if (android.os.Build.VERSION.SDK_INT >= 22) {
            //noinspection InlinedApi
            flags = android.content.Intent.FLAG_ACTIVITY_NO_HISTORY | android.content.Intent.FLAG_ACTIVITY_NEW_DOCUMENT | android.content.Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        } else {
            flags = android.content.Intent.FLAG_ACTIVITY_NO_HISTORY | android.content.Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        }

        gotoPlayStore.addFlags(flags);

        try {
            // When nothing can handle market: URIs the exception is swallowed and nothing is
            // shown.
            startActivity(gotoPlayStore);
        } catch (ActivityNotFoundException anfe) {
            // If Play Store is not installed
        }
    }

    public final void setTitleFromResource(int resourceId) {
        // Three leading spaces are prepended to the resource string, and the logo is shown.
        setActionBarTitle("   " + StringUtils.getString("", resourceId), true);
    }

    public final void setActionBarTitle(String title, boolean useLogo) {
        final ActionBar actionBar = getSupportActionBar();
        // A null or empty title leaves the action bar untouched.
        if (actionBar != null && StringUtils.isNotEmpty(title)) {
            actionBar.setTitle(title);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_TITLE);
            // Only the logo bit changes: useLogo true sets it, false clears it.
            actionBar.setDisplayOptions(useLogo ? ActionBar.DISPLAY_USE_LOGO : 0, ActionBar.DISPLAY_USE_LOGO);
        }
    }

    public final ArrayList getQuizzes() {
        if (quizzes == null) {
            quizzes = new ArrayList();
        }

        // The database is queried whenever the list is empty, so an empty result is queried again
        // on every call.
        if (quizzes.isEmpty()) {
            quizzes.addAll(QuizDatabase.getInstance().queryAvailableItems());
        }

        return quizzes;
    }

    /**
     * Returns a CatalogList with the first Section whose order equals classId, or an empty one
     * when none matches.
     */
    public final CatalogList findQuizById(int classId) {
        for (Object section : getQuizzes()) {
            if (((Section)section).order == classId) {
                Section oneClass[] = new Section[] {(Section)section};
                return new CatalogList(oneClass);
            }
        }

        Section allClasses[] = new Section[0];
        return new CatalogList(allClasses);
    }

    /**
     * Opens the update screen for an outdated app, otherwise shows the error message.
     */
    public void handleServerError(String message, int where) {
        // Code 9004 opens the update screen; only EnrollStudentActivity also finishes itself.
        if (where == 9004) {
            startActivity(new Intent(this, UpdateRequiredActivity.class));
            if (this instanceof EnrollStudentActivity) {
                finish();
            }
        } else if (StringUtils.isNotEmpty(message) && shouldShowError(where)) {
            if (this instanceof EnrollStudentActivity) {
                ErrorMessageActivity.show(this, message);
            } else {
                AppUtils.showToast(android.widget.Toast.LENGTH_LONG, this, message);
            }
        }
    }

    /**
     * Hook for subclasses to suppress errors for particular codes.
     */
    public boolean shouldShowError(int where) {
        return true;
    }

    /**
     * Returns true after the error has been handled, so callers can stop processing the result.
     */
    public final boolean handleResultError(Result r) {
        if (r.hasError()) {
            handleServerError(r.getErrorMessage(), r.errorCode);
            return true;
        }
        return false;
    }

    public final String getStringArgument(String key) {
        return arguments.containsKey(key) ? arguments.getString(key, "") : "";
    }

    public final QuizChooserItem getQuizChooserItem() {
        // Each missing key falls back to its default, e.g. a transparent icon, an empty string or
        // false.
        final int iconId = arguments.getInt("QuizChooserIconId", R.drawable.transparent);
        final String text = arguments.getString("QuizChooserText", "");
        final String config = arguments.getString("QuizChooserConfig", "");
        final String libraryName = arguments.getString("QuizChooserLibraryName", "");
        final String imageMapName = arguments.getString("QuizChooserImageMapName", "");
        final boolean isHeader = arguments.getBoolean("QuizChooserIsHeader", false);
        return new QuizChooserItem(text, iconId, config, libraryName, imageMapName, isHeader);
    }

    public final boolean getBooleanArgument(String key) {
        return arguments.getBoolean(key, false);
    }

    public final int getIntArgument(String key, int defValue) {
        return arguments.containsKey(key) ? arguments.getInt(key, defValue) : defValue;
    }

    /**
     * Merges other into the stored result intent before passing it to setResult. If other is null,
     * the stored intent is reused. If both exist, a copy of other is filled in with flags 0, so
     * its fields are set only where the copy has none, and extras are merged. Both "ktn" string
     * lists are then unioned through a HashSet, which drops duplicates without keeping order: [a,
     * b] and [b, c] give a, b and c.
     */
    public final void mergeAndSetResult(Intent other, int resultCode) {
        Intent currentIntent = this.resultIntent;
        Intent result = other;

        if ( (other == null) && (currentIntent == null) ) {
            result = new Intent();
        } else if (other == null) {
            result =  currentIntent;
        } else if (currentIntent != null) {
            result = new Intent(other);
            result.fillIn(currentIntent, 0);

            ArrayList<String> l = other.getStringArrayListExtra("ktn");
            ArrayList<String> r =     currentIntent.getStringArrayListExtra("ktn");
            if ( (l != null) && (r != null) ) {
                AbstractCollection<String> s = new HashSet<>();
                s.addAll(l);
                s.addAll(r);
                result.putStringArrayListExtra("ktn", new ArrayList<>(s));
            }
        }

        this.resultIntent = result;
        setResult(resultCode, result);
    }

    public final void hideKeyboard() {
        // Hiding the keyboard needs a focused view's window token; without focus nothing happens.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
