package com.privotec.mobile.services.imagepicker;

/** The image picker with a fixed overlay. */
public class ImagePickerActivity extends ImagePickerActivityBase {
}
