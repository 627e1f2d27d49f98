/*
 * Server environment with int codes -1, 0 and 1. valueOf(int) maps a code back to a constant, and
 * toString and getDesc give an English name and a Chinese label.
 */
package cn.ff.cloudphone.core.datadef;

public enum ServerType {
    Unknown(-1),
    Release(0), // 正式服
    Test(1);    // 测试服

    private int mValue = -1;

    ServerType(int flag) {
        this.mValue = flag;
    }

    public int value() {
        return mValue;
    }

    @Override
    public String toString() {
        // Compares codes, so Unknown falls through to "unknown".
        if (mValue == Release.value()) return "release";
        else if (mValue == Test.value()) return "test";
        else return "unknown";
    }

    public String getDesc() {
        if (mValue == Release.value()) return "正式服务器";
        else if (mValue == Test.value()) return "测试服务器";
        else return "未知";
    }

    /**
     * Overloads the built-in valueOf(String) with an int lookup. Any code other than 0 or 1, for
     * example 5, gives Unknown.
     */
    public static ServerType valueOf(int value) {
        if (value == Release.value()) return Release;
        else if (value == Test.value()) return Test;
        else return Unknown;
    }
}
