/*
 * Draws a bitmap fitted and centered in the view: onSizeChanged computes one scale and two
 * centering offsets, and toView applies them to any box given in bitmap pixels. toView is
 * protected, so subclasses can map their own boxes the same way.
 */
package views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/** Draws a picture scaled to fit the view, keeping its aspect ratio, centered. */
public class ImagePreview extends View {
    protected final Bitmap bitmap;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Stays 1 with zero offsets until the first size change, so boxes map unscaled before layout.
     */
    private float scale = 1f;
    private float offsetX;
    private float offsetY;

    public ImagePreview(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return;
        }
        // The smaller ratio fits both sides: a 900 by 300 bitmap in a 1080 by 1920 view gives
        // scale 1.2, offsetX 0 and offsetY 780.
        scale = Math.min(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
        offsetX = (w - bitmap.getWidth() * scale) / 2f;
        offsetY = (h - bitmap.getHeight() * scale) / 2f;
    }

    /** Maps a box in bitmap pixels to view coordinates, into {@code out}. */
    protected RectF toView(float left, float top, float right, float bottom, RectF out) {
        out.set(offsetX + left * scale, offsetY + top * scale,
                offsetX + right * scale, offsetY + bottom * scale);
        return out;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null,
                    toView(0, 0, bitmap.getWidth(), bitmap.getHeight(), new RectF()), bitmapPaint);
        }
    }
}
