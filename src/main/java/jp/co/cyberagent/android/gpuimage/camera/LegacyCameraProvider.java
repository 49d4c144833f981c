/*
 * Camera backend for devices below Gingerbread that models at most one back-facing camera. It
 * opens that camera with the no-argument Camera.open and reports a count of 1 or 0 from the camera
 * system feature. It answers every front-facing query with false or null.
 */
package jp.co.cyberagent.android.gpuimage.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import jp.co.cyberagent.android.gpuimage.camera.CameraOrientation.CameraProvider;
import jp.co.cyberagent.android.gpuimage.camera.CameraOrientation.OrientationInfo;

public class LegacyCameraProvider implements CameraProvider {
	private final Context context;

	public LegacyCameraProvider(Context context) {
		this.context = context;
	}

	private boolean hasCameraFeature() {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	@Override
	public void fillCameraInfo(int id, OrientationInfo info) {
		// Any id gets the same back facing and 90-degree orientation, so computeDisplayOrientation
		// returns 90 at screen rotation 0.
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		info.orientation = 90;
	}

	@Override
	public boolean hasCamera(int facing) {
		return (facing == Camera.CameraInfo.CAMERA_FACING_BACK) ? hasCameraFeature() : false;
	}

	@Override
	public Camera openCameraById(int id) {
		// The id is not used; the no-argument open is always called.
		Camera camera = Camera.open();
		return camera;
	}

	@Override
	public Camera openCameraByFacing(int facing) {
		if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
			return Camera.open();
		} else {
			return null;
		}
	}

	@Override
	public Camera openDefaultCamera() {
		return Camera.open();
	}

	@Override
	public int getCameraCount() {
		return hasCameraFeature() ? 1 : 0;
	}

}
