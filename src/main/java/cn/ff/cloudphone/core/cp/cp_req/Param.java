/*
 * Pairs a parameter name with a value; Requester uses these pairs to build query strings and JSON
 * bodies, and putInto copies one into an Intent extra.
 */
package cn.ff.cloudphone.core.cp.cp_req;

import android.content.Intent;
import android.text.TextUtils;

public class Param {
    public String name;
    public Object value;

    public Param(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public void putInto(Intent intentFrom) {
        // Only String, Integer, Float, Double, Boolean and Long values are put; any other type, or
        // null, adds no extra.
        if (value instanceof String) {
            intentFrom.putExtra(name, (String)value);
        } else if (value instanceof Integer) {
            intentFrom.putExtra(name, (int)value);
        } else if (value instanceof Float) {
            intentFrom.putExtra(name, (float)value);
        } else if (value instanceof Double) {
            intentFrom.putExtra(name, (double)value);
        } else if (value instanceof Boolean) {
            intentFrom.putExtra(name, (boolean)value);
        } else if (value instanceof Long) {
            intentFrom.putExtra(name, (long)value);
        }
    }

    public boolean isEmpty() {
        // True for an empty name, a null value or an empty string: ("a", "") is empty while ("a",
        // 0) is not; buildGetUrl skips empty params.
        if (TextUtils.isEmpty(name) || value == null)
            return true;
        if (value instanceof String) {
            return TextUtils.isEmpty((String) value);
        }
        return false;
    }
}
