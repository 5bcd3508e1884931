package detection;

/**
 * Stand-in for the Google Play services frame description (not on Maven Central) passed with
 * each frame to the barcode detector.
 */
public class FrameMetadata {

	public int width;
	public int height;
	public int rotation;
	public int id;
	public long timestampMillis;
}
