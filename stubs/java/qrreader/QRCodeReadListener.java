package qrreader;

/**
 * Stand-in for the listener of the QR code reader view library the app was built with (not on
 * Maven Central): receives the text of a QR code read from the camera preview.
 */
public interface QRCodeReadListener {

	void onQRCodeRead(String text);
}
