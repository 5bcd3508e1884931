package detection;

import android.graphics.Bitmap;
import android.os.RemoteException;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import remote.ObjectHandle;
import scan.ScannedBarcode;

/**
 * Stand-in for the Google Play services native barcode detector (not on Maven Central): reads
 * QR codes from the frame's bitmap with ZXing's QRCodeReader.
 */
public class NativeBarcodeDetector {

	public final DetectorOptions options;

	public NativeBarcodeDetector(DetectorOptions options) {
		this.options = options;
	}

	public ScannedBarcode[] detect(ObjectHandle frame, FrameMetadata metadata) throws RemoteException {
		if ((options.barcodeFormats & DetectorOptions.QR_CODE) == 0) {
			return new ScannedBarcode[0];
		}
		Bitmap bitmap = frame.bitmap;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		try {
			// Reads only QR codes, one per frame at most; the Play services detector returns every
			// barcode of every format asked for.
			return new ScannedBarcode[] { new ScannedBarcode(new QRCodeReader().decode(image).getText()) };
		} catch (ReaderException e) {
			// no QR code in this frame
			return new ScannedBarcode[0];
		}
	}
}
