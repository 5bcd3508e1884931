/*
 * Draws one row per student with a name, the student's key as grouped hex text, and a QR code
 * built from that key. getQrBitmap renders the codes and keeps them in a synchronized map keyed by
 * the row subtitle. notifyDataSetChanged pre-renders every row's code on the background executor,
 * so getView usually finds it already cached. A long click on the text area copies the hex text
 * through ClipboardCopyListener.
 */
package app.grades;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.concurrent.Executor;

import app.util.AppUtil;
import app.util.AppUtils;
import app.util.StringUtils;

public final class QrCodeListAdapter extends TripleTextRowAdapter {
    public static final int VIEW_TYPE = 0;

    /**
     * Maps a row subtitle to its unscaled QR bitmap. It is read and written only while holding
     * this adapter's lock, and nothing here ever empties it.
     */
    public final HashMap bitmapCache = new HashMap();
    /**
     * The target edge length of the displayed code, before getView takes off the margins.
     */
    public final int qrSize = AppUtil.getScreenWidth();
    public final boolean wideScreen = AppUtil.isWideScreen();
    public final String hintText = StringUtils.getResString("", org.dorralia.tqmobclient.R.string.label_qr_code_text);
    public final ClipboardManager clipboard;
    public final Context context;

    public QrCodeListAdapter(Context context) {
        super(context, org.dorralia.tqmobclient.R.layout.qr_code_row_layout);
        this.clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        this.context = context;
    }

    /**
     * The lock covers only the lookup and the store. Two threads that miss the same key at once
     * both render it, and the later store replaces the earlier one. A null render is not cached,
     * so the next call tries again.
     */
    public final Bitmap getQrBitmap(String hexData) {
        Bitmap bmp = null;
        synchronized (this) {
            if (bitmapCache.containsKey(hexData)) {
                bmp = (Bitmap) bitmapCache.get(hexData);
            }
        }
        if (bmp != null) return bmp;
        // The key is appended to a fixed web address as a query value, and that address is what
        // the code encodes.
        String url = "https://quizsite.example/docs/mobile-app.html?referrer=" + hexData;
        bmp = AppUtils.createQrBitmap(url);
        if (bmp != null) {
            cacheBitmap(hexData, bmp);
        }
        return bmp;
    }

    public final synchronized void cacheBitmap(String key, Bitmap bitmap) {
        bitmapCache.put(key, bitmap);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(org.dorralia.tqmobclient.R.layout.qr_code_row_layout, null);
        }
        ExamRow item = (ExamRow) getItem(position);
        TextView titleView = (TextView) convertView.findViewById(org.dorralia.tqmobclient.R.id.qrCodeTitleText);
        TextView hexView1 = (TextView) convertView.findViewById(org.dorralia.tqmobclient.R.id.qrCodeHexTextLineOne);
        TextView hexView2 = (TextView) convertView.findViewById(org.dorralia.tqmobclient.R.id.qrCodeHexTextLineTwo);
        ImageView imageView = (ImageView) convertView.findViewById(org.dorralia.tqmobclient.R.id.qrCodeImageView);
        LinearLayout textLayout = (LinearLayout) convertView.findViewById(org.dorralia.tqmobclient.R.id.qrCodeTextLayout);

        String hex = "";
        if (item != null) {
            // The hex text must be at least 60 characters long or substring throws. It is split
            // into six groups of ten separated by spaces, 65 characters in all.
            String data = StringUtils.toHexString(item.subtitle);
            hex = data.substring(0, 10) + " "
                    + data.substring(10, 20) + " "
                    + data.substring(20, 30) + " "
                    + data.substring(30, 40) + " "
                    + data.substring(40, 50) + " "
                    + data.substring(50, 60);
        }
        // A new listener is attached on every bind, so a recycled view copies the current row's
        // text.
        ClipboardCopyListener longClickListener = new ClipboardCopyListener(this, hex);
        textLayout.setLongClickable(true);
        textLayout.setOnLongClickListener(longClickListener);

        if (wideScreen) {
            setTextIfPresent(hexView1, hex);
            hexView2.setVisibility(View.GONE);
        } else {
            // On narrow screens the first three groups fill line one. Ten plus one plus ten plus
            // one plus ten covers indexes 0 to 31, index 32 is the separating space, and line two
            // starts at 33 with the last three groups.
            setTextIfPresent(hexView1, hex.isEmpty() ? hex : hex.substring(0, 32));
            setTextIfPresent(hexView2, hex.isEmpty() ? hex : hex.substring(33));
        }
        setTextIfPresent(titleView, item == null ? null : item.title);
        if (imageView != null && item != null && item.subtitle != null) {
            Bitmap original = getQrBitmap(item.subtitle);
            if (original != null) {
                // The code is scaled to the screen width minus a margin on each side; for example,
                // a width of 1080 and a margin of 48 give a 984 by 984 image.
                int border = (int) getContext().getResources().getDimension(org.dorralia.tqmobclient.R.dimen.activity_horizontal_margin);
                int size = qrSize - (2 * border);
                // A new scaled copy is made on each bind; only the unscaled bitmap is cached.
                Bitmap scaled = Bitmap.createScaledBitmap(original, size, size, false);
                imageView.setImageBitmap(scaled);
            } else {
                // An error icon is shown when rendering returns null.
                imageView.setImageResource(org.dorralia.tqmobclient.R.drawable.ic_error_outline_black_48dp);
            }
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        String msg = Integer.toString(getCount());
        int size = getCount();
        String[] items = null;
        // Nothing is pre-rendered when the list is empty.
        if (size != 0) {
            items = new String[size];
            for (int cnt = 0; cnt < size; cnt++) {
                ExamRow row = (ExamRow) getItem(cnt);
                // A null row contributes an empty string, which is rendered like any other key.
                items[cnt] = (row != null) ? row.subtitle : "";
            }
            Executor executor = BackgroundTask.executor;
            final String[] subtitles = items;
            // Renders the codes ahead, so getView finds them in the cache.
            executor.execute(() -> {
                for (String subtitle : subtitles) {
                    getQrBitmap(subtitle);
                }
            });
        }
    }
}
