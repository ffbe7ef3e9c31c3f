package views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;

import java.util.List;

import model.TranslatedBlock;

/**
 * Block mode: each block's text wrapped inside its box, shrunk until it fits. Vertical blocks are
 * drawn horizontally too.
 */
public class TextBlockOverlay extends BlockOverlay {
    private static final float MIN_TEXT_SIZE = 6f;

    public TextBlockOverlay(Context context, Bitmap bitmap, List<TranslatedBlock> blocks, Runnable onReady) {
        super(context, bitmap, blocks, onReady);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void drawText(Canvas canvas, String text, RectF box) {
        int width = (int) box.width();
        // Start from the size at which the text would just fill the box's area.
        float size = Math.min(box.height(), (float) Math.sqrt(box.width() * box.height() / text.length()) * 1.5f);
        StaticLayout layout;
        do {
            textPaint.setTextSize(Math.max(size, MIN_TEXT_SIZE));
            layout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            size *= 0.9f;
        } while (layout.getHeight() > box.height() && size > MIN_TEXT_SIZE);
        canvas.save();
        canvas.clipRect(box);
        canvas.translate(box.left, box.top);
        layout.draw(canvas);
        canvas.restore();
    }
}
