/*
 * Checks the QR scanner screen with synthetic camera frames: frameWith draws text as a QR code in
 * a frame's brightness plane, and the test shows that a blank frame is ignored while a coded one
 * ends the screen with the text and the requested type.
 */
package com.zalnelin.ismartandroid2.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MipcaActivityCaptureTest {

	/** A preview frame of the camera's size whose brightness plane shows text as a QR code. */
	static byte[] frameWith(String text, Camera camera) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		// The NV21 preview layout: width times height brightness bytes, then half as many colour
		// bytes left at 0. A 4 by 2 preview gives 12 bytes, 8 of them brightness.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int i = 0; i < size.width * size.height; i++)
			frame[i] = (byte) (m.get(i % size.width, i / size.width) ? 0 : 255);
		return frame;
	}

	@Test
	public void aFrameWithACodeReturnsItsTextAndTheType() throws Exception {
		MipcaActivityCapture a = Robolectric.buildActivity(MipcaActivityCapture.class,
				new Intent().putExtra("type", "OUTLET")).setup().get();
		Camera camera = Camera.open();
		byte[] frame = frameWith("{\"tp\":\"OUTLET\"}", camera);
		// A frame without a code leaves the scanner looking.
		a.onPreviewFrame(new byte[frame.length], camera);
		assertFalse(a.isFinishing());
		a.onPreviewFrame(frame, camera);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals("{\"tp\":\"OUTLET\"}", result.getStringExtra("result"));
		assertEquals("OUTLET", result.getStringExtra("devicesType"));
	}
}
