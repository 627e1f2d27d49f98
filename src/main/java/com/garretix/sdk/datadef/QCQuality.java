/*
 * Quality levels with integer codes 3, 2 and 1 and lowercase text forms. Unknown codes fall back
 * to Medium.
 */
package com.garretix.sdk.datadef;

public enum QCQuality {
    /**
     * 高
     */
    High(3),

    /**
     * 中
     */
    Medium(2),

    /**
     * 低
     */
    Low(1);

    private QCQuality(int value) {
        this.value = value;
    }

    /**
     * Unmatched codes such as 0 or 4 map to Medium rather than null, so callers always get a
     * usable level.
     */
    public static QCQuality valueOf(int value) {
        for (QCQuality item : values()) {
            if (item.value() == value) {
                return item;
            }
        }

        return Medium;
    }

    public int value() {
        return value;
    }

    /**
     * Returns the lowercase form, such as "high" for High, which differs from name().
     */
    @Override
    public String toString() {
        if (value == High.value) {
            return "high";
        }

        if (value == Medium.value) {
            return "medium";
        }

        if (value == Low.value) {
            return "low";
        }

        return "medium";
    }

    private int value;
}
