package app.grades;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Task to load an image from a URL and set it into a view.
 *
 */
public final class ImageLoadTask
	extends BackgroundTask
{
	/**
	 * Save image view so that we can set image as soon as
	 * it's loaded.
	 */
	public ImageView imageView;

	/**
	 * Load image from URL in the background.
	 *
	 * @param argument URL from which to load picture. Must include protocol.
	 * @return bitmap, or null if loading failed.
	 */
	@Override
	public final Object doInBackground(final Object argument)
	{
		final String url = (String) argument;
		Bitmap bitmap = null;
		try (final InputStream stream = new URL(url).openStream()) {
			// Any failure, such as a malformed URL or a network error, yields null instead of
			// throwing. decodeStream also returns null for data it cannot decode.
			bitmap = BitmapFactory.decodeStream(stream);
		}
		catch (final Exception ex) {
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Set image into view.
	 *
	 * @param object Binary image.
	 */
	@Override
	public final void onPostExecute(final Object object)
	{
		final Bitmap bitmap = (Bitmap) object;
		// A null bitmap leaves the view's current image. imageView must be set before the task
		// runs.
		if (bitmap != null) {
			this.imageView.setImageBitmap(bitmap);
		}
	}
}
