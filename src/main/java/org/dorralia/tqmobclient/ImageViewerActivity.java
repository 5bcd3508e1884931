/*
 * Shows one image, given by the img argument and loaded with Glide into a zoomable PhotoView, and
 * lets the user share it. Sharing writes the displayed drawable to a file named from the current
 * time. It then hands a share URI for that file to a chooser, and falls back to a plain
 * ACTION_SEND chooser if that fails.
 */
package org.dorralia.tqmobclient;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ShareCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.github.chrisbanes.photoview.PhotoView;

import app.grades.BaseQuizActivity;
import app.util.AppUtil;
import app.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Date;

public class ImageViewerActivity extends BaseQuizActivity {
    /**
     * Read from the MIME_TYPE argument only when img is set. The share action uses it to pick PNG,
     * GIF or JPEG output.
     */
    public String mimeType;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        String url = getStringArgument("img");
        // Without an img argument, nothing is loaded and mimeType stays null, so sharing falls
        // back to JPEG.
        if (StringUtils.isNotEmpty(url)) {
            mimeType = getStringArgument("MIME_TYPE");
            PhotoView imageView = findViewById(R.id.imageViewerImageView);
            Glide.with(this).load(url).into(imageView);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.menu_item_share) {
            ImageView imageView = (ImageView) findViewById(R.id.imageViewerImageView);
            if (imageView != null) {
                Drawable drawable = imageView.getDrawable();
                int quality = 90;
                String defaultImgFormat = "image/jpg";
                String mimeType = this.mimeType;
                String shareType = null;
                // PNG and GIF are kept as is, and every other or missing type is shared as
                // image/jpg.
                if (AppUtil.sameText(mimeType, "image/png")) shareType = "image/png";
                else if (AppUtil.sameText(mimeType, "image/gif")) shareType = "image/gif";
                else shareType = defaultImgFormat;
                StringBuilder imageNameBuilder = new StringBuilder();

                boolean hasPrefix = StringUtils.isNotEmpty("");
                // When no prefix is set, the name starts with the current time in yyyyMMddkkmmss
                // form, where kk is the hour from 1 to 24.
                if (!hasPrefix) imageNameBuilder.append(DateFormat.format("yyyyMMddkkmmss", new Date()).toString());
                imageNameBuilder.append(".");
                String extensionType = defaultImgFormat;
                if (AppUtil.sameText(shareType, "image/png")) extensionType = "image/png";
                else if (AppUtil.sameText(shareType, "image/gif")) extensionType = "image/gif";
                // the file extension is the tail of the mime type
                int mimeTypeSubStringOffset = AppUtil.sameText(extensionType, "image/webp")? 4 : 3;
                // The extension is the last three characters of the type. For example, "image/png"
                // has length 9, so substring(6) gives "png", and "image/jpg" gives "jpg".
                int offset = extensionType.length() - mimeTypeSubStringOffset;
                String mimeSubType = extensionType.substring(offset);
                imageNameBuilder.append(mimeSubType);
                String imageName = imageNameBuilder.toString();
                File file = AppUtil.createShareFile(this, imageName);
                Uri uri = null;

                if (AppUtil.sameText(shareType, "image/gif")) {
                    // A GIF is only written when Glide shows a GifDrawable. Otherwise uri stays
                    // null and nothing is shared.
                    if (drawable instanceof GifDrawable) {
                        boolean failed = false;
                        try (FileOutputStream ostream = new FileOutputStream(file)) {
                            GifDrawable gifDrawable = (GifDrawable) drawable;
                            // clear() resets the duplicate to position 0 and limit equal to
                            // capacity, so the full buffer is read without moving the drawable's
                            // own buffer.
                            ByteBuffer byteBuffer = (ByteBuffer) gifDrawable.getBuffer()
                                    .asReadOnlyBuffer().duplicate().clear();
                            int capacity = byteBuffer.capacity();
                            byte[] gifBytes = new byte[capacity];
                            byteBuffer.get(gifBytes);
                            ostream.write(gifBytes);
                        }
                        catch (Exception e) {
                            String message = e.getLocalizedMessage();
                            failed = true;
                        }
                        // The URI is only made when the write finished, so a partly written file
                        // is never shared.
                        if (!failed) uri = AppUtil.getShareUri(this, file);
                    }
                }
                else {
                    try (FileOutputStream ostream  = new FileOutputStream(file)) {
                        // The cast fails for drawables that are not BitmapDrawable. The exception
                        // is caught and uri stays null, so nothing is shared.
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                        Bitmap imgBitmap = bitmapDrawable.getBitmap();
                        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                        if (AppUtil.sameText(shareType, "image/png")) format = Bitmap.CompressFormat.PNG;
                        // Quality 90 affects JPEG output. PNG is lossless, and Android ignores the
                        // quality value for it.
                        imgBitmap.compress(format, quality, ostream);
                        uri = AppUtil.getShareUri(this, file);
                    }
                    catch (Exception e) {
                        String message = e.getLocalizedMessage();
                        e.printStackTrace();
                    }
                }

                if (uri != null) {
                    Intent sendIntent = null;
                    ShareCompat.IntentBuilder builder = new ShareCompat.IntentBuilder(ImageViewerActivity.this);
                    builder.setType(shareType);
                    builder.addStream(uri);
                    String title = StringUtils.getString("", R.string.label_share);
                    builder.setChooserTitle(title);
                    sendIntent = builder.createChooserIntent();
                    // The read grant lets the app picked in the chooser open the file URI.
                    sendIntent = sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        startActivity(sendIntent);
                    }
                    catch (Exception e) {
                        String message = e.getLocalizedMessage();
                        // The fallback builds the send intent by hand. The ClipData carries the
                        // URI so that the read-permission flag applies to it, and the chooser
                        // title is the file name.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setType(shareType);
                        intent.putExtra(Intent.EXTRA_SUBJECT, imageName);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        ClipData clipData = ClipData.newRawUri("", uri);
                        intent.setClipData(clipData);

                        Intent chooser = Intent.createChooser(intent, imageName);
                        try {
                            startActivity(chooser);
                        }
                        catch (Exception ex) {
                            String message2 = ex.getLocalizedMessage();
                        }
                    }
                }
            }

            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_viewer_menu, menu);
        return true;
    }
}
