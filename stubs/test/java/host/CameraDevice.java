/*
 * Device stand-in: the camera hardware. A Robolectric shadow of android.hardware.Camera, registered
 * in robolectric.properties, that keeps Robolectric's own camera (cameras added with
 * ShadowCamera.addCameraInfo) but hands takePicture's JPEG callback the bytes a caller set, where
 * Robolectric's own gives an empty array, and whose next open can fail as when another app holds
 * the camera.
 */
package host;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class CameraDevice extends ShadowCamera {
	private static volatile byte[] sJpeg = new byte[0];
	private static volatile boolean sHeldElsewhere;

	@RealObject
	private Camera mRealCamera;

	/** The JPEG the next pictures come out as. */
	public static void setJpeg(byte[] jpeg) {
		sJpeg = jpeg;
	}

	/** The next open fails, as it does while another app holds the camera. */
	public static void holdElsewhere() {
		sHeldElsewhere = true;
	}

	@Implementation
	protected static Camera open(int cameraId) {
		if (sHeldElsewhere) {
			sHeldElsewhere = false;
			throw new RuntimeException("Fail to connect to camera service");
		}
		return ShadowCamera.open(cameraId);
	}

	/**
	 * Unlike a real Camera, callbacks run at once on the caller's thread, and raw is never called.
	 */
	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		if (shutter != null) {
			shutter.onShutter();
		}
		if (jpeg != null) {
			jpeg.onPictureTaken(sJpeg, mRealCamera);
		}
	}
}
