/*
 * Builds a GradientDrawable with a fill, a stroke of strokeWidth pixels in strokeColor, and corner
 * radii given as eight values, an x/y pair per corner.
 */
package cn.ff.cloudphone.base.util;

import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;

public class DrawableUtils {
    private DrawableUtils() {}

    public static GradientDrawable createShape(@ColorInt int solidColor, @ColorInt int strokeColor, int strokeWidth, float... cornerRadii) {
        GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setColor(solidColor);
        shapeDrawable.setStroke(strokeWidth, strokeColor);
        shapeDrawable.setCornerRadii(cornerRadii);

        return shapeDrawable;
    }
}
