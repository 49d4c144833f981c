/*
 * Camera backend for Gingerbread and later that uses the platform's per-id camera APIs. Facing
 * lookups go through one linear scan of camera ids, and the result drives both hasCamera and
 * openCameraByFacing.
 */
package jp.co.cyberagent.android.gpuimage.camera;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;

import jp.co.cyberagent.android.gpuimage.camera.CameraOrientation.CameraProvider;
import jp.co.cyberagent.android.gpuimage.camera.CameraOrientation.OrientationInfo;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class ModernCameraProvider implements CameraProvider {
	/**
	 * Returns the first id whose facing matches, or -1 when none does. With the back camera at id
	 * 0 and the front at id 1, a front lookup returns 1.
	 */
	private int findCameraIdByFacing(int facing) {
		int count = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int id = 0; id < count; ++id) {
			Camera.getCameraInfo(id, info);
			if (info.facing == facing) {
				return id;
			}
		}
		return -1;
	}

	@Override
	public void fillCameraInfo(int id, OrientationInfo info) {
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(id, cameraInfo);
		info.facing = cameraInfo.facing;
		info.orientation = cameraInfo.orientation;
	}

	@Override
	public boolean hasCamera(int facing) {
		int cameraId = findCameraIdByFacing(facing);
		return cameraId != -1;
	}

	@Override
	public Camera openCameraById(int id) {
		Camera camera = Camera.open(id);
		return camera;
	}

	@Override
	public Camera openCameraByFacing(int facing) {
		int id = findCameraIdByFacing(facing);
		// A missing facing yields null instead of an open attempt.
		if (id == -1) {
			return null;
		}
		Camera camera = Camera.open(id);
		return camera;
	}

	@Override
	public Camera openDefaultCamera() {
		// Id 0 is opened whatever its facing.
		return Camera.open(0);
	}

	@Override
	public int getCameraCount() {
		return Camera.getNumberOfCameras();
	}
}
