/*
 * Displays frames pushed from a TUTK Camera while it is registered as that camera's listener,
 * keeping only those of the attached channel. attachCamera and deattachCamera keep the
 * registration to at most one camera at a time. Touches only drive a pinch zoom that scales the
 * whole view between 1 and maxZoom.
 */
package com.zalnelin.ismartandroid2.ui.widge;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

/**
 * Shows the frames of one camera channel; two fingers zoom up to the maximum zoom.
 */
public class MyMonitor extends ImageView implements IRegisterIOTCListener {

	private Camera camera;
	private int avChannel;
	private float maxZoom = 1;
	private float zoom = 1;
	private final ScaleGestureDetector scaleDetector;

	public MyMonitor(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Zoom accumulates and is clamped: at 2 with factor 1.5 and maxZoom 2.5 it becomes
				// 2.5; a maxZoom below 1 keeps it at 1.
				zoom = Math.max(1, Math.min(maxZoom, zoom * detector.getScaleFactor()));
				setScaleX(zoom);
				setScaleY(zoom);
				return true;
			}
		});
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the pinch detector sees touches, and its result is what the view reports.
		return scaleDetector.onTouchEvent(event);
	}

	public void attachCamera(Camera camera, int avChannel) {
		// Unregisters from any earlier camera before registering with the new one.
		deattachCamera();
		this.camera = camera;
		this.avChannel = avChannel;
		camera.registerIOTCListener(this);
	}

	public void deattachCamera() {
		if (camera != null) {
			camera.unregisterIOTCListener(this);
			camera = null;
		}
	}

	@Override
	public void receiveFrameData(Camera camera, final int avChannel, final Bitmap bmp) {
		// post runs the update on the view's UI thread, where setImageBitmap must be called.
		post(new Runnable() {
			@Override
			public void run() {
				// Checked when the post runs, so frames queued before deattachCamera or from
				// another channel are dropped.
				if (MyMonitor.this.camera != null && avChannel == MyMonitor.this.avChannel) {
					setImageBitmap(bmp);
				}
			}
		});
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}
}
