package scan;

/**
 * Stand-in for the barcode result of the Google Play services barcode detector (not on Maven
 * Central): the value a detector read from a frame.
 */
public class ScannedBarcode {

	public String rawValue;

	public ScannedBarcode(String rawValue) {
		this.rawValue = rawValue;
	}
}
