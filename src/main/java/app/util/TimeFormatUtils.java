/*
 * Formats epoch seconds as locale dates and date-times, and turns second counts into clock-style
 * durations.
 */
package app.util;

import java.text.DateFormat;
import java.util.Date;

public abstract class TimeFormatUtils {
    /**
     * Both formats take the default locale and style in effect when the class loads.
     */
    public static final DateFormat dateTimeFormat = DateFormat.getDateTimeInstance();
    public static final DateFormat dateFormat = DateFormat.getDateInstance();

    public static String formatDateTime(int seconds) {
        // Multiplying by 1000L widens to long before the product, so large second counts do not
        // overflow int.
        return dateTimeFormat.format(new Date(seconds * 1000L));
    }

    public static String formatDate(int seconds) {
        return dateFormat.format(new Date(seconds * 1000L));
    }

    public static String formatDuration(int totalSeconds) {
        // 3725 seconds gives 1:02:05 and 125 gives 2:05; minutes are left unpadded when there are
        // no hours.
        int i = totalSeconds / 3600;
        int j = totalSeconds % 3600;
        int k = j / 60;
        int m = j % 60;
        if (i > 0) {
            String hours = Integer.toString(i);
            String time = padTwoDigits(k);
            String secondsText = padTwoDigits(m);
            return hours + ":" + time + ":" + secondsText;
        } else {
            String minutes = Integer.toString(k);
            String time = padTwoDigits(m);
            return minutes + ":" + time;
        }
    }

    public static String padTwoDigits(int value) {
        String str = Integer.toString(value);
        if (value <= 9) {
            str = "0" + str;
        }

        return str;
    }
}
