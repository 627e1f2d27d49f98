/*
 * Builds a rounded card background with a drop shadow. setShadowDrawable creates one, switches the
 * view to a software layer and attaches it; Builder produces the same drawable from six values but
 * leaves both of those steps to the caller. setBounds works out the shape rectangle each time the
 * bounds change, and draw paints that rectangle twice. Alpha and colour filters go to both paints,
 * so the shadow and the fill always change together.
 */
package cn.ff.cloudphone.base.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * A rounded rectangle in bgColor with a shadow of shadowColor, blurred by shadowRadius and moved
 * by offsetX/offsetY. The shape is inset by the shadow radius so the shadow fits in the bounds.
 * The shadow is drawn only with software layers.
 */
public class ShadowDrawable extends Drawable {
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int shapeRadius;
    private final int shadowRadius;
    private final int offsetX;
    private final int offsetY;
    private final RectF rect = new RectF();

    private ShadowDrawable(int bgColor, int shapeRadius, int shadowColor, int shadowRadius, int offsetX, int offsetY) {
        this.shapeRadius = shapeRadius;
        this.shadowRadius = shadowRadius;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        shadowPaint.setColor(bgColor);
        // The shadow paint fills with bgColor as well; setShadowLayer makes it paint a blurred
        // copy of its own shape in shadowColor underneath, which is the visible shadow.
        shadowPaint.setShadowLayer(shadowRadius, offsetX, offsetY, shadowColor);
        bgPaint.setColor(bgColor);
    }

    /**
     * Puts the drawable behind the view and switches the view to a software layer, which the
     * shadow layer needs.
     */
    public static void setShadowDrawable(View view, int bgColor, int shapeRadius, int shadowColor,
                                         int shadowRadius, int offsetX, int offsetY) {
        ShadowDrawable drawable = new ShadowDrawable(bgColor, shapeRadius, shadowColor, shadowRadius, offsetX, offsetY);
        // The layer type is set before the background is attached.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, drawable);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // The shape is shrunk by the blur radius and shifted against the offset, so the shifted
        // blur ends exactly at the bounds. For example, bounds 0,0,200,100 with shadowRadius 10,
        // offsetX 0 and offsetY 4 give a rect of 10,6,190,86. The shadow then spans 10..94, and
        // adding 10 of blur reaches 0..104 minus the shift, which lands on 0..100.
        rect.set(left + shadowRadius - offsetX, top + shadowRadius - offsetY,
                right - shadowRadius - offsetX, bottom - shadowRadius - offsetY);
    }

    @Override
    public void draw(Canvas canvas) {
        // The shadow pass comes first. The plain fill is then drawn over the same rect, so only
        // the shadow shows outside the shape.
        canvas.drawRoundRect(rect, shapeRadius, shapeRadius, shadowPaint);
        canvas.drawRoundRect(rect, shapeRadius, shapeRadius, bgPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        shadowPaint.setAlpha(alpha);
        bgPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        shadowPaint.setColorFilter(colorFilter);
        bgPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The shadow blur and the rounded corners leave partly transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Unset fields stay 0. A colour of 0 is fully transparent, a shape radius of 0 gives square
     * corners, and a shadow radius of 0 passed to setShadowLayer removes the shadow.
     */
    public static class Builder {
        private int bgColor;
        private int shapeRadius;
        private int shadowColor;
        private int shadowRadius;
        private int offsetX;
        private int offsetY;

        public Builder setBgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public Builder setShapeRadius(int shapeRadius) {
            this.shapeRadius = shapeRadius;
            return this;
        }

        public Builder setShadowColor(int shadowColor) {
            this.shadowColor = shadowColor;
            return this;
        }

        public Builder setShadowRadius(int shadowRadius) {
            this.shadowRadius = shadowRadius;
            return this;
        }

        public Builder setOffsetX(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        public Builder setOffsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        /**
         * The view's layer type is not touched here, so the caller must set a software layer for
         * the shadow to appear.
         */
        public ShadowDrawable build() {
            return new ShadowDrawable(bgColor, shapeRadius, shadowColor, shadowRadius, offsetX, offsetY);
        }
    }
}
