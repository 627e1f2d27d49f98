/*
 * Picasso passes each decoded bitmap to transform and caches the result under key(). The output is
 * a new bitmap with rounded corners.
 */
package cn.ff.cloudphone.product.oem;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Rounds the corners of a device screenshot, for the loaded frames and the placeholder alike.
 */
public class PicassoTransformation implements Transformation {
    private static final float RADIUS_DP = 8f;

    @Override
    public Bitmap transform(Bitmap source) {
        // Converts dp to pixels using the system display density; at density 3 the radius is 24
        // px.
        float radius = RADIUS_DP * Resources.getSystem().getDisplayMetrics().density;
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        // The output is always a new bitmap, so the source is always recycled, as Picasso expects
        // when a different bitmap is returned.
        if (output != source) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        // Gives "rounded(8.0)"; including the radius keeps the cache entries separate if the
        // radius changes.
        return "rounded(" + RADIUS_DP + ")";
    }
}
