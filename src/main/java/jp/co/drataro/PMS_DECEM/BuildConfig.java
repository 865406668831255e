package jp.co.drataro.PMS_DECEM;

public final class BuildConfig {

    public static final boolean DEBUG = false;

    public static final String APPLICATION_ID = "jp.co.drataro.PMS_DECEM";

    public static final String BUILD_TYPE = "release";

    public static final String FLAVOR = "product";

    /**
     * デフォルトバージョンコード
     */
    public static final int VERSION_CODE = 102087;

    /**
     * デフォルトバージョン名
     */
    public static final String VERSION_NAME = "2.0.1";

    /**
     * OS種別
     */
    public static final String OS_CODE = "2";

    /**
     * デフォルトデータバージョン
     */
    public static final String DATA_VERSION = "1.0.0";

    /**
     * 接続先API
     */
    public static final String BASE_URL = "https://api.service.example";
}
