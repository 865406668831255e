package jp.co.drataro.PMS_DECEM;

public final class R {

    private R() {
    }

    public static final class anim {

        private anim() {
        }

        public static int fade_in = 2130771996;

        public static int fade_out = 2130771997;
    }

    public static final class array {

        private array() {
        }

        public static int stage_codes = 2130903040;
    }

    public static final class color {

        private color() {
        }

        public static int background = 2131099677;

        public static int black = 2131099682;

        public static int progress = 2131100419;

        public static int white = 2131100434;
    }

    public static final class drawable {

        private drawable() {
        }

        public static int ic_launcher_background = 2131230887;

        public static int ic_launcher_foreground = 2131230888;
    }

    public static final class id {

        private id() {
        }

        public static int defaultUrlText = 2131296404;

        public static int imageView = 2131296487;

        public static int invokeNativeButton = 2131296493;

        public static int navWebViewFragment = 2131296573;

        public static int nav_graph = 2131296575;

        public static int nav_host_fragment = 2131296576;

        public static int nextButton = 2131296588;

        public static int progressBar = 2131296637;

        public static int spinner = 2131296697;

        public static int stagingSelectTitleText = 2131296707;

        public static int web_view = 2131296783;
    }

    public static final class layout {

        private layout() {
        }

        public static int activity_debug = 2131492892;

        public static int activity_main = 2131492893;

        public static int activity_splash = 2131492894;

        public static int fragment_web_view = 2131492912;
    }

    public static final class mipmap {

        private mipmap() {
        }

        public static int app_icon = 2131623936;

        public static int ic_launcher = 2131623937;

        public static int ic_launcher_round = 2131623938;

        public static int ic_notification = 2131623939;

        public static int splash = 2131623940;
    }

    public static final class navigation {

        private navigation() {
        }

        public static int nav_graph = 2131689472;
    }

    public static final class string {

        private string() {
        }

        public static int app_name = 2131886108;

        public static int com_google_firebase_crashlytics_mapping_file_id = 2131886127;

        public static int common_ok = 2131886143;

        public static int debug_button_invoke_native = 2131886148;

        public static int debug_next = 2131886149;

        public static int debug_placeholder = 2131886150;

        public static int debug_test_environment = 2131886151;

        public static int dialog_external_message = 2131886153;

        public static int dialog_external_title = 2131886154;

        public static int dialog_force_update_message = 2131886155;

        public static int dialog_network_error_message = 2131886156;

        public static int gcm_defaultSenderId = 2131886164;

        public static int google_api_key = 2131886165;

        public static int google_app_id = 2131886166;

        public static int google_crash_reporting_api_key = 2131886167;

        public static int google_storage_bucket = 2131886168;

        public static int project_id = 2131886281;

        public static int shared_preferences_key = 2131886286;
    }

    public static final class style {

        private style() {
        }

        public static int Base_Theme_PMS_DECEM = 2131951736;

        public static int Theme_PMS_DECEM = 2131952279;
    }

    public static final class xml {

        private xml() {
        }

        public static int backup_rules = 2132082688;

        public static int data_extraction_rules = 2132082689;
    }
}
