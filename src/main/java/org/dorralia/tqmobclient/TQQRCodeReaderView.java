/*
 * Camera preview view that decodes QR codes from preview frames with a native barcode detector and
 * passes the decoded text to the registered QRCodeReadListener. The constructor checks for a
 * camera, creates the CameraController, wires the preview and surface callbacks, and then enables
 * scanning only when the installed Google Play services version reaches a threshold. Each frame
 * goes to decodeFrame while scanning is enabled. Once decoding reports no detector or throws,
 * scanEnabled becomes false and this and every later frame go to the superclass handler instead.
 */
package org.dorralia.tqmobclient;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.SparseArray;

import camera.CameraController;

import detection.BarcodeDetectorHandle;
import detection.DetectorOptions;
import detection.FrameMetadata;

import java.io.ByteArrayOutputStream;

import qrreader.CameraPreviewView;
import qrreader.QRCodeReadListener;

import remote.ObjectHandle;

import scan.ScannedBarcode;

import app.util.StringUtils;

public class TQQRCodeReaderView extends CameraPreviewView {
	
	public final BarcodeDetectorHandle barcodeDetector;
	public QRCodeReadListener qrReadListener;
	
	public boolean scanEnabled;
	
    // Constructor
    public TQQRCodeReaderView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	turnToLandscape = true;
    	
    	// Skipped in layout editor previews, so no camera check or controller setup happens there.
    	if (!isInEditMode()) {
	    	if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) && 
	        	    !getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) && 
	        	    !getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
	            throw new RuntimeException("Error: Camera not found");
	        }
	    
	    	cameraController = new CameraController(getContext());
		    cameraController.setPreviewCallback(this);
	
			getHolder().addCallback(this);
			
			setPreviewCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
	    }
    	
		this.scanEnabled = true;
    	
    	// the barcode detector needs a recent Google Play services version
    	int gms = 0;
    	try {
	        // A missing package throws and leaves gms at 0, which also disables scanning.
	        gms = context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
	    } catch (Exception e) {
	        // Do nothing.
	    }
	    if (gms < 10084000) {
	        Integer.toString(gms);
	        Integer.toString(10084000);
	    	this.scanEnabled = false;
	    	barcodeDetector = null;
	    } else {
	    	DetectorOptions detectorOptions = new DetectorOptions();
	    	detectorOptions.barcodeFormats = DetectorOptions.QR_CODE;
	    	barcodeDetector = new BarcodeDetectorHandle(context, detectorOptions);
	    }
		
    	
    }
    
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		boolean done = false;
		// decodeFrame returning true, even when no code was found, keeps the frame from the
		// superclass; false or any exception falls through.
		if (scanEnabled) {
			try {
				done = decodeFrame(data, camera);
				if (done) {
					return;
				}
			} catch (Exception e) {}
		}
		// Nothing in this class sets scanEnabled back to true, so decodeFrame is not tried on
		// later frames.
		scanEnabled = false;
		super.onPreviewFrame(data, camera);
	}
	
	@Override
    public void setOnQRCodeReadListener(QRCodeReadListener qrReadListener) {
        super.setOnQRCodeReadListener(qrReadListener);
        this.qrReadListener = qrReadListener;
    }
    
    public boolean decodeFrame(byte[] data, Camera camera) {
		int width = camera.getParameters().getPreviewSize().width;
		int height = camera.getParameters().getPreviewSize().height;
		int format = camera.getParameters().getPreviewFormat();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		Rect area = new Rect(0, 0, width, height);
    	Integer.toString(data.length);
		// The raw preview bytes are rebuilt as a full-frame JPEG at quality 100 and decoded to a
		// Bitmap, the form wrapped in ObjectHandle for the detector.
		YuvImage yuvImage = new YuvImage(data, format, width, height, null);
		yuvImage.compressToJpeg(area, 100, bos);
		byte[] frameBytes = bos.toByteArray();
		Bitmap bitmap = BitmapFactory.decodeByteArray(frameBytes, 0, frameBytes.length);
		int bitmapBytes = bitmap.getByteCount();
		Integer.toString(bitmapBytes);
		
		if (barcodeDetector!=null) {
			try {
				// A missing native detector returns false, which makes onPreviewFrame turn
				// scanning off.
				if (barcodeDetector.getNativeDetector() == null) {
					return false;
				}
			} catch (Exception e) {
			   	e.getMessage();
			   	return false;
			}
			
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			int orientation = 0;
			FrameMetadata frame = new FrameMetadata();
			frame.width = width;
			frame.height = height;
			frame.rotation = orientation;
			frame.id = 0;
			frame.timestampMillis = 0;
			
			BarcodeDetectorHandle detectorHandle = barcodeDetector;
			ScannedBarcode[] detected;
			detect: {
				if (detectorHandle.getNativeDetector() != null) {
					try {
						ObjectHandle wrappedBitmap = new ObjectHandle(bitmap);
						detected = detectorHandle.getNativeDetector().detect(wrappedBitmap, frame);
						break detect;
					} catch (RemoteException e) {}
				}
				// no detector or remote call failed: nothing found
				detected = new ScannedBarcode[0];
			}
			// This exception is caught in onPreviewFrame and also turns scanning off.
			if (detected == null) {
				throw new IllegalArgumentException("Internal barcode detector error; check logcat output.");
			}
			
			SparseArray<ScannedBarcode> barcodes = new SparseArray<ScannedBarcode>(detected.length);
			for (ScannedBarcode barcode : detected) {
				// Keyed by the hash of the raw value, so equal texts collapse into one entry.
				// SparseArray keeps keys sorted, so valueAt(0) is the code with the lowest hash,
				// not the first one detected.
				barcodes.append(barcode.rawValue.hashCode(), barcode);
			}
			
			if (barcodes.size() > 0) {
				String text = barcodes.valueAt(0).rawValue;
				if (StringUtils.isNotEmpty(text)) {
					qrReadListener.onQRCodeRead(text);
				}
			}
			
			// True means a detector ran, whether or not a code was found.
			return true;
		}
                
        return false;
    }

}
