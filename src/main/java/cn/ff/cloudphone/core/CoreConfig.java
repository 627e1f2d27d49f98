package cn.ff.cloudphone.core;

import cn.ff.cloudphone.BuildConfig;

/**
 * Build-wide switches of the core module.
 */
public class CoreConfig {
    public static boolean isDebugMode() {
        return BuildConfig.DEBUG;
    }
}
