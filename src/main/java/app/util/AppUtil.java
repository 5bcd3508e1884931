/*
 * Static helpers for the app's screens: a check that a network connection is up, reading a URL's
 * body as text, screen measurements, grade and percentage text, a picker dialog over sections, and
 * sharing plain text or a CSV file with other apps. Several public methods are aliases that only
 * delegate to one implementation, so changing that implementation changes all of them. The network
 * check reads the application context held in TQApplication.appContext, which must be set before
 * it is called. The sharing methods write under the activity's cache directory and hand out
 * content URIs under FILE_PROVIDER_AUTHORITY.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import app.grades.ResultListener;
import app.quiz.Section;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.dorralia.tqmobclient.TQApplication;

public abstract class AppUtil {
    /**
     * Must equal the authority of the FileProvider declared for the app; otherwise getUriForFile
     * throws and exportFile returns false.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "org.dorralia.tqmobclient.fileprovider";

    // Network

    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) TQApplication.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, so the null test comes first;
        // a network that is present but still connecting counts as not connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isNetworkConnected();
    }

    public static boolean isOnline() {
        return isNetworkConnected();
    }

    /**
     * Nothing is set on the connection, so GET and the URLConnection defaults apply; a URL that is
     * not HTTP makes the cast throw ClassCastException, which readUrl does not catch.
     */
    public static HttpURLConnection openConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }

    // The body as UTF-8 text, or "" when the request fails.
    public static String readUrl(URL url) {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                openConnection(url).getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line, the last one included, gets a '\n', so "\r\n" endings come back as
                // '\n' and a non-empty body always ends with a newline.
                text.append(line).append('\n');
            }
        } catch (IOException e) {
            // An HTTP error status also lands here, because getInputStream throws for it, so
            // callers cannot tell an empty body from a failed request.
            Log.e("tqmc.AppUtil", "Reading " + url + " failed", e);
            return "";
        }
        return text.toString();
    }

    // Screen

    // Width in pixels; callers divide by the density for dp.
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static boolean isWideScreen() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Measures the whole display through the system resources, not the activity's window; 1080
        // px at density 2.625 is about 411 dp, below 600, so the result is false.
        return metrics.widthPixels / metrics.density >= 600;
    }

    public static boolean isLargeScreen() {
        return isWideScreen();
    }

    public static int getDialogHeight() {
        // The multiplication runs before the integer division: a height of 1920 px gives 1920 * 2
        // / 3 = 1280.
        return Resources.getSystem().getDisplayMetrics().heightPixels * 2 / 3;
    }

    public static boolean usesDashSeparator() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR;
    }

    public static void setHorizontalPadding(Button button, float padding) {
        // The padding is already in pixels and is only rounded, so 12.5f gives 13; the top and
        // bottom padding stay as they were.
        int pixels = Math.round(padding);
        button.setPadding(pixels, button.getPaddingTop(), pixels, button.getPaddingBottom());
    }

    // Text

    public static boolean sameText(String first, String second) {
        // Two nulls match, a null and a non-null string never do, and otherwise case is ignored,
        // so "Abc" matches "aBC".
        return first == null ? second == null : first.equalsIgnoreCase(second);
    }

    public static int getInt(HashMap<?, ?> map, String key, int defaultValue) {
        Object value = map.get(key);
        // A Number is truncated, so 3.9 gives 3. Any other value goes through its text, so null
        // (text "null"), "3.5" or " 7" with a space all return defaultValue.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String getString(HashMap<?, ?> map, String key) {
        Object value = map.get(key);
        // Only a missing key or a null value gives ""; any other value uses toString, so an
        // Integer 5 becomes "5".
        return value == null ? "" : value.toString();
    }

    // Grades. The scale (tps.gsc) without its 0x40000000 bit is the top of the scale; 0 or 100
    // means a plain percentage. points is the percentage times 100 (0 = use percent).

    public static String formatGrade(int scale, int percent, int points) {
        // Clearing only that bit leaves the top of the scale: a scale of 0x40000014 gives a top of
        // 20.
        int top = scale & 0xbfffffff;
        if (top == 0 || top == 100) {
            return percent + "%";
        }
        // Example: scale 20, percent 75 and points 0 give 7500 hundredths, then 7500 * 20 / 10000
        // = 15, shown as "15/20"; points 8250 with the same scale give 16.5, shown as "16.5/20".
        int hundredths = points > 0 ? points : percent * 100;
        return formatNumber(hundredths * top / 10000f, 2, false) + "/" + top;
    }

    public static String formatRatio(int scale, int percent, int points) {
        return formatGrade(scale, percent, points);
    }

    public static String formatFlags(int scale, int percent, int points) {
        return formatGrade(scale, percent, points);
    }

    // The value kept within min..max, with at most the given decimals (always that many when
    // fixedDecimals), followed by "%".
    public static String formatPercent(float value, int min, int max, int decimals, boolean fixedDecimals) {
        // Example: 104.37f with min 0, max 100 and 1 decimal gives "100%"; 12f with 1 decimal
        // gives "12%", or "12.0%" when fixedDecimals is true.
        return formatNumber(Math.max(min, Math.min(max, value)), decimals, fixedDecimals) + "%";
    }

    private static String formatNumber(float value, int decimals, boolean fixedDecimals) {
        // Uses the default locale, so the decimal separator may be a comma. Grouping is off, so
        // 12345 stays "12345". Rounding follows NumberFormat's default half-even mode.
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setGroupingUsed(false);
        format.setMaximumFractionDigits(decimals);
        format.setMinimumFractionDigits(fixedDecimals ? decimals : 0);
        return format.format(value);
    }

    // Section pickers: a list of the section names; a tap hands that Section to the listener.

    public static AlertDialog.Builder sectionChooser(Activity activity, final ArrayList<Section> sections,
                                                     final ResultListener listener) {
        // Names are filled in list order, so the index the dialog reports for a tap is the index
        // of the same Section in sections.
        String[] names = new String[sections.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = sections.get(i).title;
        }
        // Only a builder is returned; the caller adds a title if it wants one and calls show.
        return new AlertDialog.Builder(activity)
                .setItems(names, (dialog, which) -> listener.onResult(sections.get(which)));
    }

    public static AlertDialog.Builder createClassPicker(Activity activity, ArrayList<Section> sections,
                                                        ResultListener listener) {
        return sectionChooser(activity, sections, listener);
    }

    public static AlertDialog.Builder showSectionPicker(Activity activity, ArrayList<Section> sections,
                                                        ResultListener listener) {
        return sectionChooser(activity, sections, listener);
    }

    // Sharing

    public static boolean shareText(Activity activity, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            // The chooser lets the user pick a target each time; false comes back only when no
            // activity can take the intent.
            activity.startActivity(Intent.createChooser(intent, subject));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    // A file in the cache folder "shared", which the FileProvider serves.
    public static File createShareFile(Activity activity, String name) {
        // An existing folder is kept as it is; only the file's path is built here, and nothing is
        // written.
        File dir = new File(activity.getCacheDir(), "shared");
        dir.mkdirs();
        return new File(dir, name);
    }

    public static Uri getShareUri(Activity activity, File file) {
        // getUriForFile throws IllegalArgumentException for a file outside the provider's
        // configured paths.
        return FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, file);
    }

    // Writes the text to "<name>.csv" and offers it to other apps.
    public static boolean exportFile(FragmentActivity activity, String name, String data) {
        try {
            // A file already there under the same name is overwritten.
            File file = createShareFile(activity, name + ".csv");
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                writer.write(data);
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/csv");
            intent.putExtra(Intent.EXTRA_SUBJECT, name);
            intent.putExtra(Intent.EXTRA_STREAM, getShareUri(activity, file));
            // The grant lets the receiving app read the content URI without any storage permission
            // of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(intent, name));
            return true;
        } catch (IOException | RuntimeException e) {
            // A write failure, a getUriForFile error and a missing target activity (the last two
            // are RuntimeExceptions) all give false.
            return false;
        }
    }
}
