package cn.ff.cloudphone.core;

/**
 * Per-product settings handed to XPhoneManager.init2. setCurrent picks the set for an app type and
 * getCurrent returns it.
 */
public class AppConfig {
    public enum AppType {
        Oem
    }

    private static AppConfig current;

    private final String flavor;     // business name sent on login/register
    private final String env;        // channel name sent on register, stats and push
    private final String channel;    // crash report channel
    private final String appId;      // statistics / push app key
    private final String appSecret;  // push secret
    private final String key;        // stream SDK app key
    private final boolean enabled;   // show the "add device" entry in the device list

    private AppConfig(String flavor, String env, String channel, String appId, String appSecret, String key, boolean enabled) {
        this.flavor = flavor;
        this.env = env;
        this.channel = channel;
        this.appId = appId;
        this.appSecret = appSecret;
        this.key = key;
        this.enabled = enabled;
    }

    public static void setCurrent(AppType type) {
        switch (type) {
            case Oem:
            default:
                current = new AppConfig("oem", "oem", "official", "UMENG_APP_KEY_PLACEHOLDER",
                        "UMENG_PUSH_SECRET_PLACEHOLDER", "QC_APP_KEY_PLACEHOLDER", true);
                break;
        }
    }

    public static AppConfig getCurrent() {
        return current;
    }

    public String getFlavor() {
        return flavor;
    }

    public String getEnv() {
        return env;
    }

    public String getChannel() {
        return channel;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getKey() {
        return key;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
