/*
 * Paints the view onto a circle. onDraw keeps a bitmap the size of the view, a canvas over that
 * bitmap, and a paint shader built from it in step with each other. It rebuilds all three only
 * when the view's size changes and reuses them on every other frame.
 */
package com.dalnobex.bengda.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn as a circle: the image is drawn as usual into an offscreen bitmap, which then
 * fills the largest circle centred in the view.
 */
public class RoundImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap buffer;
    private Canvas bufferCanvas;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Nothing is drawn without a drawable or before layout has given the view a size, since
        // Bitmap.createBitmap rejects a zero width or height.
        if (getDrawable() == null || width == 0 || height == 0) {
            return;
        }
        // The shader is bound to one bitmap, so it is replaced together with the bitmap on the
        // first draw or after a resize; otherwise the circle would keep showing the old bitmap.
        if (buffer == null || buffer.getWidth() != width || buffer.getHeight() != height) {
            buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(buffer);
            paint.setShader(new BitmapShader(buffer, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        // The bitmap is reused, so the previous frame's pixels are cleared before the image is
        // drawn again.
        buffer.eraseColor(Color.TRANSPARENT);
        super.onDraw(bufferCanvas);
        // The radius is half the shorter side: a 200x100 view gets a circle of radius 50 centred
        // at (100, 50). The bitmap matches the view, so the shader maps pixels one to one.
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
    }
}
