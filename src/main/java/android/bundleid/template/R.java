package android.bundleid.template;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon = 0x7f020000;
        public static final int image_picker_back = 0x7f020001;
        public static final int image_picker_bar = 0x7f020002;
        public static final int image_picker_close = 0x7f020003;
        public static final int image_picker_instructions = 0x7f020004;
        public static final int image_picker_instructions_text = 0x7f020005;
        public static final int image_picker_switch = 0x7f020006;
        public static final int image_picker_take = 0x7f020007;
    }
    public static final class id {
        public static final int action_settings = 0x7f06000f;
        public static final int btnBack = 0x7f060007;
        public static final int btnGallery = 0x7f06000a;
        public static final int btnInstructions = 0x7f06000c;
        public static final int btnRotate = 0x7f060009;
        public static final int btnTake = 0x7f060008;
        public static final int cameraPreview = 0x7f060004;
        public static final int closeButton = 0x7f060002;
        public static final int frmFlash = 0x7f06000b;
        public static final int imgBar = 0x7f060006;
        public static final int imgInstructionsText = 0x7f06000d;
        public static final int menu_settings = 0x7f06000e;
        public static final int overlayImageView = 0x7f060005;
        public static final int rootLayout = 0x7f060000;
        public static final int rootView = 0x7f060003;
        public static final int theWebView = 0x7f060001;
    }
    public static final class layout {
        public static final int activity_web_view = 0x7f030000;
        public static final int image_picker = 0x7f030001;
    }
    public static final class menu {
        public static final int activity_web_view = 0x7f050000;
        public static final int image_picker = 0x7f050001;
    }
    public static final class string {
        public static final int action_settings = 0x7f040007;
        public static final int app_name = 0x7f040000;
        public static final int hello_world = 0x7f040001;
        public static final int menu_settings = 0x7f040002;
        public static final int title_activity_camera = 0x7f040003;
        public static final int title_activity_gallery = 0x7f040004;
        public static final int title_activity_image_picker = 0x7f040006;
        public static final int title_activity_web_view = 0x7f040005;
    }
}
