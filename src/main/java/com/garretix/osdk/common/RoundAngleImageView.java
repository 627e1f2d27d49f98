/*
 * Shows an ImageView with rounded corners. It draws the normal view content into an offscreen
 * bitmap, erases a quarter-ellipse region at each of the four corners, then copies the result to
 * the real canvas. initPaints, called once from every constructor, scales the corner radii to
 * pixels and prepares an erasing paint and a plain copy paint. draw uses both paints on every
 * frame through the four corner helpers.
 */
package com.garretix.osdk.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

public class RoundAngleImageView extends ImageView {
	/**
	 * Radii start as dp values. initPaints multiplies them in place, so it must run exactly once
	 * per instance, which each constructor does.
	 */
	private int cornerRadiusX = 20;  
    private int cornerRadiusY = 20;  
  
    private Paint cornerPaint;  
  
    private Paint drawPaint;  
  
    public RoundAngleImageView(Context context) {  
        super(context);  
        initPaints(context, null);  
    }  
  
    public RoundAngleImageView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        initPaints(context, attrs);  
    }  
  
    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
        initPaints(context, attrs);  
    }  
  
      
  
    private void initPaints(Context context, AttributeSet attrs){  
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();  
        float density = metrics.density;  
  
        // Compound assignment casts back to int, so the pixel radius is truncated: density 1.5
        // gives 30, while density 2.625 gives 52 rather than 52.5.
        cornerRadiusX *= density;  
        cornerRadiusY *= density;  
  
        cornerPaint = new Paint();  
        cornerPaint.setColor(Color.WHITE);  
        cornerPaint.setAntiAlias(true);  
  
        // DST_OUT keeps the destination only where the source is transparent. Filling a corner
        // path with this opaque paint therefore clears those pixels completely, and the white
        // color itself never shows.
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));  
  
  
        drawPaint = new Paint();  
        // With no transfer mode, blending is ordinary source-over, so the cleared corners let
        // whatever lies beneath the view show through.
        drawPaint.setXfermode(null);  
    }  
  
    @Override
    public void draw(Canvas canvas) {  
  
        // A new bitmap the size of the view is allocated every frame. Bitmap.createBitmap rejects
        // a zero width or height, so this relies on the view having been laid out.
        Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);  
        Canvas tempCanvas = new Canvas(mask);  
  
        // Content is painted offscreen first. The erasures then act only on the view's own pixels;
        // on the window canvas, DST_OUT would also clear whatever was drawn beneath the view.
        super.draw(tempCanvas);  
        drawTopLeftCorner(tempCanvas);  
        drawTopRightCorner(tempCanvas);  
        drawBottomLeftCorner(tempCanvas);  
        drawBottomRightCorner(tempCanvas);  
  
        canvas.drawBitmap(mask, 0, 0, drawPaint);  
  
        // Freed at once because its pixels have already been copied and nothing keeps the bitmap.
        mask.recycle();  
    }  
  
    /**
     * The path goes from the left edge at the radius up to the corner, then along the top edge.
     * The arc then starts at -90 degrees, the top of the oval, and its negative sweep turns
     * counterclockwise to 180 degrees, the left point, enclosing the area between corner and
     * curve.
     */
    private void drawTopLeftCorner(Canvas canvas) {  
        Path path = new Path();  
  
        path.moveTo(0, cornerRadiusY);  
        path.lineTo(0, 0);  
        path.lineTo(cornerRadiusX, 0);  
        //这是一个弧线比如angle是正的角度而sweepAngle是负的角度话则是逆时针旋转再去和开始点比较如果角度小的话则画一个边框的弧线角度，而sweepAngle大于360就是整各弧线全画
        path.arcTo(new RectF(0, 0, cornerRadiusX*2, cornerRadiusY*2),-90f,-90f);  
        path.close();  
  
        canvas.drawPath(path, cornerPaint);  
    }  
  
    /**
     * The other three corners mirror this. Each arc starts where the last line ended, so arcTo
     * adds no joining segment; here it runs clockwise from 90 degrees (bottom) to 180 (left).
     */
    private void drawBottomLeftCorner(Canvas canvas) {  
        Path path = new Path();  
  
        path.moveTo(0, getHeight() - cornerRadiusY);  
        path.lineTo(0, getHeight());  
        path.lineTo(cornerRadiusX, getHeight());  
        path.arcTo(new RectF(0, getHeight() - 2 * cornerRadiusY,  
                cornerRadiusX * 2+0, getHeight()), 90f, 90f);
        path.close();  
  
        canvas.drawPath(path, cornerPaint);  
    }  
  
    private void drawBottomRightCorner(Canvas canvas) {  
        Path path = new Path();  
  
        path.moveTo(getWidth() - cornerRadiusX, getHeight());  
        path.lineTo(getWidth(), getHeight());  
        path.lineTo(getWidth(), getHeight() - cornerRadiusY);  
        path.arcTo(new RectF(getWidth() - 2 * cornerRadiusX, getHeight() - 2  
        * cornerRadiusY, getWidth(), getHeight()), 0f, 90f);
        path.close();  
  
        canvas.drawPath(path, cornerPaint);  
    }  
  
    private void drawTopRightCorner(Canvas canvas) {  
        Path path = new Path();  
  
        path.moveTo(getWidth(), cornerRadiusY);  
        path.lineTo(getWidth(), 0);  
        path.lineTo(getWidth() - cornerRadiusX, 0);  
         path.arcTo(new RectF(getWidth() - 2 * cornerRadiusX, 0, getWidth(),  
                cornerRadiusY * 2+0), -90f, 90f);
        path.close();  
  
        canvas.drawPath(path, cornerPaint);  
    }  
}
