/*
 * Reads a QR code with the back camera. The camera is opened in onResume and released in onPause,
 * and the preview starts once both the camera and the surface holder exist. Whichever of onResume
 * and surfaceCreated comes last starts it. Each preview frame goes through ZXing's QR reader; a
 * failed read waits for the next frame, and a success sets the result and finishes.
 */
package com.zalnelin.ismartandroid2.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * QR code scanner. Shows the camera preview and reads each preview frame until a code is found,
 * then returns RESULT_OK with "result" (the code's text) and "devicesType" (the "type" extra it
 * was started with).
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private SurfaceHolder holder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView preview = new SurfaceView(this);
		setContentView(preview);
		preview.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Camera.open() without an id opens the first back-facing camera.
		camera = Camera.open();
		// Rotates only the on-screen preview for portrait; the frame bytes handed to
		// onPreviewFrame are not rotated.
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(this);
		startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The callback is removed before stopping and releasing, so no frame arrives for a
		// released camera.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	private void startPreview() {
		// Covers both orders of onResume and surfaceCreated, since the preview needs the camera
		// and the holder together.
		if (camera == null || holder == null)
			return;
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			// If the display cannot be attached, the scanner closes without a result.
			finish();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		this.holder = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames already queued after finish() skip decoding, so the result is set only once.
		if (isFinishing())
			return;
		// The crop from (0,0) at the full preview size makes the source cover the whole frame.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The frame's first plane holds the brightness of each pixel.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		String text;
		try {
			text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			// ReaderException covers a missing code as well as checksum and format failures; every
			// case simply waits for the next frame.
			return;
		}
		Intent result = new Intent();
		result.putExtra("result", text);
		// Echoes the "type" extra, which is null if the caller gave none.
		result.putExtra("devicesType", getIntent().getStringExtra("type"));
		setResult(RESULT_OK, result);
		finish();
	}
}
