package com.zalnelin.ismartandroid2.camera;

/**
 * Hands out one shared camera per type.
 */
public class CameraFactory {

	public enum CameraType {
		TOTK
	}

	private static AbstractCamera totk;

	public static synchronized AbstractCamera getCamera(CameraType type) {
		if (totk == null) {
			totk = new TotkCamera();
		}
		return totk;
	}
}
