package com.privotec.mobile.services.imagepicker;

/** Implemented in native code: hands the picked image, or a cancellation, to the game. */
public class ImagePickerWrapperJni {
	/**
	 * GalleryActivity passes scale 1, zero offsets, zero rotation and flag false.
	 */
	public native void notifySuccessfulPick(int[] pixels, int width, int height, float scale, float offsetX,
			float offsetY, float rotation, boolean flag);

	public native void notifyPickingCancelled();
}
