/*
 * Draws each block's text as a single line inside its box, picking a size from the box's height
 * first and then from its width.
 */
package views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.List;

import model.TranslatedBlock;

/** Line mode: each block's text on one line, its size shrunk to the box's height and width. */
public class ImageBlockOverlay extends BlockOverlay {
    public ImageBlockOverlay(Context context, Bitmap bitmap, List<TranslatedBlock> blocks, Runnable onReady) {
        super(context, bitmap, blocks, onReady);
    }

    @Override
    protected void drawText(Canvas canvas, String text, RectF box) {
        text = text.replace('\n', ' ');
        textPaint.setTextSize(box.height() * 0.8f);
        float width = textPaint.measureText(text);
        if (width > box.width()) {
            // Shrinks by the overflow ratio: a 50 px high box starts at size 40, and text
            // measuring 300 in a 200 wide box drops to about 26.7.
            textPaint.setTextSize(textPaint.getTextSize() * box.width() / width);
        }
        float y = box.centerY() - (textPaint.ascent() + textPaint.descent()) / 2f;
        canvas.drawText(text, box.left, y, textPaint);
    }
}
