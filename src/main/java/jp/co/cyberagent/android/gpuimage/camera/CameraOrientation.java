/*
 * Chooses a camera backend by API level and wraps it in one facade that opens cameras by id, by
 * facing or by default, counts them, and computes the rotation for Camera.setDisplayOrientation.
 * Every query and open call goes to the provider picked in the constructor. The orientation math
 * combines the screen rotation with the facing and sensor orientation that provider fills in.
 */
package jp.co.cyberagent.android.gpuimage.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;

/**
 * Camera orientation helper.
 */
public class CameraOrientation {

	/**
	 * Implemented by ModernCameraProvider and LegacyCameraProvider; the constructor picks one by
	 * SDK level.
	 */
	public interface CameraProvider {
		void fillCameraInfo(int id, OrientationInfo info);

		boolean hasCamera(int facing);

		Camera openCameraById(int id);

		Camera openCameraByFacing(int facing);

		Camera openDefaultCamera();

		int getCameraCount();
	}

	/**
	 * Mutable holder that fillCameraInfo writes into, so one call returns both facing and sensor
	 * orientation.
	 */
	public static class OrientationInfo {
		public int facing;
		public int orientation;
	}

	private final CameraProvider provider;

	public CameraOrientation(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			provider = new ModernCameraProvider();
		} else {
			provider = new LegacyCameraProvider(context);
		}
	}

	public int computeDisplayOrientation(Activity activity, int cameraId) {
		int degrees = 0;
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		// A rotation outside the four cases leaves degrees at 0.
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}

		int result;
		OrientationInfo info = new OrientationInfo();
		fillCameraInfo(cameraId, info);
		// Front example: sensor 270 and screen 90 give (270+90)%360=0, then (360-0)%360=0; the
		// outer modulo keeps 0 from becoming 360.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360; // compensate the mirror
		} else { // back-facing
			// Adding 360 keeps the left operand non-negative, since Java's % keeps the dividend's
			// sign; back example: sensor 90 and screen 270 give (90-270+360)%360=180.
			result = (info.orientation - degrees + 360) % 360;
		}
		return result;
	}

	public void fillCameraInfo(int id, OrientationInfo info) {
		provider.fillCameraInfo(id, info);
	}

	public int getCameraCount() {
		return provider.getCameraCount();
	}

	public boolean hasBackCamera() {
		return provider.hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	public boolean hasFrontCamera() {
		return provider.hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	public Camera openBackCamera() {
		return provider.openCameraByFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	public Camera openCameraById(int id) {
		return provider.openCameraById(id);
	}

	public Camera openDefaultCamera() {
		return provider.openDefaultCamera();
	}

	public Camera openFrontCamera() {
		return provider.openCameraByFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	public void setCameraDisplayOrientation(Activity activity, int cameraId, android.hardware.Camera camera) {
		camera.setDisplayOrientation(computeDisplayOrientation(activity, cameraId));
	}
}
