package com.lanrenia.sdk.analy.cfg;

public class SdkConfig {
    public static final String EMPTY_STR_B = "";
    public static final String EMPTY_STR_C = "";

    /**
     * Stats server; the JVM property sdk7477.stats (e.g. http://host:port/mtj/index.php/) points it
     * elsewhere. Legal forward reference: HTTP_SCHEME and HOST_PATH are constant literals, inlined
     * at compile time. If either stopped being constant, BASE_URL would contain "null".
     */
    public static final String BASE_URL = System.getProperty("sdk7477.stats", SdkConfig.HTTP_SCHEME + SdkConfig.HOST_PATH);

    private static SdkConfig instance;

    private static final String HTTP_SCHEME = "https://";
    private static final String HOST_PATH = "analytics.example/mtj/index.php/";

    private static final String EMPTY_STR_J = "";

    public static boolean debugEnabled = false;
    public static int DEFAULT_PORT = 9000;

    public final String platform;

    public SdkConfig() {
        this.platform = "android";
    }

    /**
     * The second null check inside the lock stops two threads from both constructing.
     */
    public static SdkConfig getInstance() {
        if (instance == null) {
            synchronized (SdkConfig.class) {
                if (instance == null) {
                    instance = new SdkConfig();
                }
            }
        }
        return instance;
    }
}
