/*
 * Stand-in for the outside QR scanner library's CaptureActivity, which needs a camera: in place of
 * the camera it reads one frame from the image file that the setting (system property)
 * "capture.frame" names, decodes it with zxing and returns RESULT_OK with the text in the extra
 * "result". No frame, or no code found in it: RESULT_CANCELED.
 */
package com.linc.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.IOException;

public class CaptureActivity extends Activity {

	public static final String FRAME_SETTING = "capture.frame";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String result = decode(System.getProperty(FRAME_SETTING));
		if (result != null) {
			setResult(RESULT_OK, new Intent().putExtra("result", result));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private String decode(String framePath) {
		if (framePath == null) {
			return null;
		}
		Bitmap frame;
		try (FileInputStream in = new FileInputStream(framePath)) {
			frame = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
		if (frame == null) {
			return null;
		}
		int width = frame.getWidth();
		int height = frame.getHeight();
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)))).getText();
		} catch (Exception e) {
			return null;
		}
	}
}
