/*
 * Application mode with an int code; valueOf(int) maps a numeric code back to its constant.
 */
package cn.ff.cloudphone.core.datadef;

public enum AppMode
{
    Unknown(-1),
    Normal(0),
    Dev(1);

    private int mValue;

    private AppMode(int value)
    {
        this.mValue = value;
    }

    public int value()
    {
        return this.mValue;
    }

    /**
     * Lowercase name; Unknown gives "unknown".
     */
    @Override
    public String toString()
    {
        if (this.mValue == Normal.value())
        {
            return "normal";
        } else if (this.mValue == Dev.value())
        {
            return "dev";
        }
        return "unknown";
    }

    /**
     * Only 0 and 1 match; any other code, including -1, yields Unknown.
     */
    public static AppMode valueOf(int value)
    {
        AppMode result = Unknown;
        switch (value)
        {
            case 0:
                result = Normal;
                break;
            case 1:
                result = Dev;
                break;
        }
        return result;
    }
}
