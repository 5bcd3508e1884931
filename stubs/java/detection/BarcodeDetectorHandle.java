package detection;

import android.content.Context;

/**
 * Stand-in for the Google Play services barcode detector handle (not on Maven Central): holds
 * the detector that does the decoding, here NativeBarcodeDetector on ZXing.
 */
public class BarcodeDetectorHandle {

	public final Context context;
	public final DetectorOptions options;
	private NativeBarcodeDetector nativeDetector;

	public BarcodeDetectorHandle(Context context, DetectorOptions options) {
		this.context = context;
		this.options = options;
	}

	public synchronized NativeBarcodeDetector getNativeDetector() {
		if (nativeDetector == null) {
			nativeDetector = new NativeBarcodeDetector(options);
		}
		return nativeDetector;
	}
}
