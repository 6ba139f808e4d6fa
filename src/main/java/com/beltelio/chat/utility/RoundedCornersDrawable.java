/*
 * Draws a bitmap clipped to a rounded rectangle. The bitmap is painted through a BitmapShader
 * installed on the drawable's own Paint. The rectangle and corner radius are fixed from the
 * bitmap's size at construction, and draw only fills that rounded rectangle.
 */
package com.beltelio.chat.utility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

public class RoundedCornersDrawable extends BitmapDrawable {

    private final BitmapShader bitmapShader;
    private final Paint paint;
    private final float borderRadius;
    private final RectF rect;

    public RoundedCornersDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);

        Bitmap sourceBitmap = getBitmap();

        // CLAMP would repeat the edge pixels outside the bitmap. Since the drawn rectangle is
        // exactly the bitmap's size, no clamped area is ever painted.
        bitmapShader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        // getPaint returns the drawable's own Paint, so the shader and anti-aliasing set here also
        // apply to the paint BitmapDrawable uses.
        paint = getPaint();
        paint.setAntiAlias(true);
        paint.setShader(bitmapShader);
        // SRC_OVER draws the rounded bitmap over whatever is below it, transparent or not.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        rect = new RectF(0, 0, width, height);

        // The radius is a quarter of the shorter side. For example, a 200x120 bitmap gets a radius
        // of 0.25 * 120 = 30.
        borderRadius = .25f * Math.min(width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        // The rectangle sits at the origin with the bitmap's own size. Bounds later set on the
        // drawable do not move or scale what is drawn.
        canvas.drawRoundRect(rect, borderRadius, borderRadius, paint);
    }

}
