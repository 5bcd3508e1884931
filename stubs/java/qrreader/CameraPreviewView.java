package qrreader;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import camera.CameraController;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Stand-in for the QR code reader view of the library the app was built with (not on Maven
 * Central): a SurfaceView that shows the camera preview of its CameraController and decodes each
 * preview frame (NV21, luminance plane first) with ZXing's QRCodeReader, reporting the text to
 * the QRCodeReadListener. Subclasses create the controller and register the surface callback.
 */
public class CameraPreviewView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

	public CameraController cameraController;
	/** When set, the preview is shown in landscape orientation, else turned to portrait. */
	public boolean turnToLandscape;
	public QRCodeReadListener listener;

	public CameraPreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnQRCodeReadListener(QRCodeReadListener listener) {
		this.listener = listener;
	}

	public void setPreviewCameraId(int cameraId) {
		cameraController.setPreviewCameraId(cameraId);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (listener == null || data == null) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		if (data.length < size.width * size.height) {
			return;
		}
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
		try {
			String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			listener.onQRCodeRead(text);
		} catch (ReaderException e) {
			// no QR code in this frame
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		cameraController.setDisplayOrientation(turnToLandscape ? 0 : 90);
		cameraController.setPreviewDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (holder.getSurface() != null) {
			cameraController.setPreviewDisplay(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		cameraController.stopPreview();
	}
}
