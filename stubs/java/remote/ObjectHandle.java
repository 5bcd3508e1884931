package remote;

import android.graphics.Bitmap;

/**
 * Stand-in for the Google Play services object wrapper (not on Maven Central) that hands a
 * frame's bitmap to the barcode detector.
 */
public class ObjectHandle {

	public final Bitmap bitmap;

	public ObjectHandle(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
