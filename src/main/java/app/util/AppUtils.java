/*
 * Static helpers for the app's UI and data: a start-of-day timestamp, test type labels, custom
 * toasts and QR code bitmaps. Every toast goes through showToastWithIcon, which inflates
 * toast_image_layout, fills in its icon and text, and places it at the top of the screen just
 * below the action bar height. createQrBitmap encodes text with ZXing and copies the module matrix
 * into an ARGB bitmap.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Calendar;
import java.util.EnumMap;

import org.dorralia.tqmobclient.R;

public abstract class AppUtils {
    public static final int[] TEST_TYPE_NAMES = {

    };

    /**
     * Returns today's local midnight in epoch seconds. Milliseconds are not cleared, but dividing
     * by 1000 drops them.
     */
    public static long getStartOfDaySeconds() {
        Calendar calendar = Calendar.getInstance();
        calendar.setLenient(true);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    public static String getTestTypeName(int testType) {
        // Indexes outside TEST_TYPE_NAMES fall back to R.string.testtype_test.
        return StringUtils.getString("", (testType >= 0 && testType < TEST_TYPE_NAMES.length) ? TEST_TYPE_NAMES[testType] : R.string.testtype_test);
    }

    public static void showErrorToast(Context context) {
        // A duration of 1 equals Toast.LENGTH_LONG.
        showToast(1, context, StringUtils.getString("", R.string.message_dorralia_error));
    }

    /**
     * Returns true only when the no-network toast was shown; a fragment with no activity yields
     * false without any check.
     */
    public static boolean checkNetworkAndToast(Fragment fragment) {
        Context context = fragment.getActivity();
        boolean shown = false;
        if (context != null && !AppUtil.isNetworkConnected()) {
            showToastWithIcon(context, StringUtils.getString("", R.string.message_no_network_connectivity),
                    R.drawable.ic_signal_wifi_off_white_24dp, 1, Typeface.DEFAULT, 18);
            shown = true;
        }
        return shown;
    }

    public static void showToast(int duration, Context context, String message) {
        showToastWithIcon(context, message, R.drawable.fish_right_24dp,
                duration, Typeface.DEFAULT, 18);
    }

    /**
     * Returns without showing anything when context is null, the message is empty, or the layout
     * has no toast_text view. A missing icon view is tolerated.
     */
    public static void showToastWithIcon(Context context, String message,
                                         int iconRes, int duration,
                                         Typeface typeface, int textSize) {
        if (context != null) {
            if (StringUtils.isEmpty(message)) {
                return;
            }
            LayoutInflater inflater = LayoutInflater.from(context);
            if (inflater == null) {
                return;
            }
            View layout = inflater.inflate(R.layout.toast_image_layout, null);
            ImageView image = layout.findViewById(R.id.toast_image);
            if (image != null) {
                image.setImageResource(iconRes);
            }
            TextView label = layout.findViewById(R.id.toast_text);
            if (label == null) {
                return;
            }
            label.setText(message);
            // textSize is in sp; a value of zero or less keeps the layout's own size.
            if (textSize > 0) {
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
            if (typeface != Typeface.DEFAULT) {
                label.setTypeface(typeface);
            }
            TypedValue tv = new TypedValue();
            int i = 0;
            // The offset is the action bar height in pixels plus 10, or 25 when it cannot be
            // resolved. At 56dp and density 2 that is 112 + 10 = 122.
            if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                float dimension = TypedValue.complexToDimension(tv.data, context.getResources()
                        .getDisplayMetrics());
                i = Math.round(dimension);
            }
            if (i > 0) {
                i += 10;
            } else {
                i = 25;
            }
            Toast toast = new Toast(context);
            toast.setGravity(Gravity.TOP, 0, i);
            toast.setDuration(duration);
            toast.setView(layout);
            toast.show();
        }
    }

    public static Bitmap createQrBitmap(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        BitMatrix result;
        try {
            EnumMap enumMap = new EnumMap(EncodeHintType.class);
            enumMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
            enumMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            QRCodeWriter writer = new QRCodeWriter();
            // Sizes of 0 let QRCodeWriter render at its minimal size: one pixel per module plus
            // its default quiet zone.
            result = writer.encode(text, BarcodeFormat.QR_CODE, 0, 0, enumMap);
        } catch (IllegalArgumentException | WriterException ex) {
            ex.printStackTrace();
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Set modules become opaque black and all others fully transparent.
                pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0;
            }
        }
        Integer.toString(width);
        Integer.toString(height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
