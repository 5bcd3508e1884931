package org.dorralia.tqmobclient;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import app.util.AppUtil;

import app.grades.BaseQuizActivity;

import qrreader.QRCodeReadListener;

import app.util.StringUtils;

/**
 * 
 * QRDecoderActivity.
 * Reads QR codes from the camera preview. When a code with a referrer is found,
 * starts the enrollment (or the network lost screen) with that referrer.
 * 
 *
 */
public class QRDecoderActivity extends BaseQuizActivity implements QRCodeReadListener {
	
	public TQQRCodeReaderView qrReaderView;
	public boolean handled;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_code_reader_view);
		this.qrReaderView = (TQQRCodeReaderView) findViewById(R.id.qrdecoderview);
		qrReaderView.setOnQRCodeReadListener(this);
		handled = false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		qrReaderView.cameraController.stopPreview();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			// If the preview cannot start, the activity closes rather than staying open with no
			// camera.
			qrReaderView.cameraController.startPreview();
		} catch (RuntimeException e) {
			finish();
		}
	}
	
	@Override
	public void onQRCodeRead(String text) {
		// The lock and the handled flag let only the first valid code start a screen and finish;
		// any read after that is ignored.
		synchronized(this) {
			if (! handled) {
				int referrerIndex = text.indexOf("referrer=");
				int siteIndex = text.indexOf("quizsite.example");
				// The site name must appear before "referrer=". Everything after "referrer="
				// becomes the code, including any parameters that follow it:
				// "…quizsite.example/x?referrer=ab12" gives "ab12".
				if (referrerIndex!=-1 && siteIndex!=-1 && referrerIndex>siteIndex) {
					String code = text.substring(referrerIndex+"referrer=".length());
					if (StringUtils.isValidCode(code)) {
						boolean online = AppUtil.isOnline();
						Intent registerIntent;
						if (online) {
							registerIntent = new Intent(this, EnrollStudentActivity.class);
						} else {
							registerIntent = new Intent(this, NetworkLostActivity.class);
						}
						Bundle paramBundle = new Bundle();
						paramBundle.putString("referrer", code);
						registerIntent.putExtras(paramBundle);
						// The sound plays only on the way to enrollment. A playback failure is
						// logged and does not stop the screen from starting.
						if (online) {
							// BELL DING DING!
							try {
								Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
								Ringtone ringtone = RingtoneManager.getRingtone(this, notification);
								ringtone.play();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						startActivity(registerIntent);
						handled = true;
						finish();
					}
				}
			}
		}
	}
}
