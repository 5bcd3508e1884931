package detection;

/**
 * Stand-in for the Google Play services barcode detector options (not on Maven Central).
 * barcodeFormats is a bit set of formats; 256 is QR code.
 */
public class DetectorOptions {

	public static final int QR_CODE = 256;

	public int barcodeFormats;
}
