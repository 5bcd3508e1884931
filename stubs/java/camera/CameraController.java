package camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Stand-in for the camera manager of the QR code reader view library the app was built with (not
 * on Maven Central): opens an android.hardware.Camera, shows its preview on a surface and hands
 * the preview frames to the callback.
 */
public class CameraController {

	public final Context context;
	public Camera camera;
	public int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
	public int displayOrientation;
	public SurfaceHolder holder;
	public Camera.PreviewCallback previewCallback;
	public boolean previewing;

	public CameraController(Context context) {
		this.context = context;
	}

	public void setPreviewCallback(Camera.PreviewCallback previewCallback) {
		this.previewCallback = previewCallback;
		if (camera != null) {
			camera.setPreviewCallback(previewCallback);
		}
	}

	public void setPreviewCameraId(int cameraId) {
		if (cameraId != this.cameraId) {
			stopPreview();
			this.cameraId = cameraId;
		}
	}

	public void setDisplayOrientation(int degrees) {
		displayOrientation = degrees;
		if (camera != null) {
			camera.setDisplayOrientation(degrees);
		}
	}

	public void setPreviewDisplay(SurfaceHolder holder) {
		this.holder = holder;
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Opens the camera if needed and starts the preview; throws RuntimeException when the camera can't be had. */
	public synchronized void startPreview() {
		if (camera == null) {
			camera = Camera.open(cameraId);
			camera.setDisplayOrientation(displayOrientation);
			setPreviewDisplay(holder);
		}
		camera.setPreviewCallback(previewCallback);
		if (!previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public synchronized void stopPreview() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		previewing = false;
	}
}
