/*
 * Draws the blocks over the picture that ImagePreview draws, in list order, so later blocks cover
 * earlier ones. Touches go first to a GestureDetector, which finds the block under the finger and
 * reports to a single BlockEditListener. Subclasses only decide how text fits into a box. The
 * block list is held by reference, so changes to the blocks or to their selectedIndex show on the
 * next draw.
 */
package views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.List;

import listeners.BlockEditListener;
import model.TranslatedBlock;

/**
 * The picture with each block's shown text drawn over its box on a light background. A tap on a
 * block selects it, a long press asks for its translation, a tap elsewhere leaves the overlay.
 */
public abstract class BlockOverlay extends ImagePreview {
    /**
     * Drawn first to last, while hit-testing runs last to first, so a tap reaches the block drawn
     * on top.
     */
    protected final List<TranslatedBlock> blocks;
    protected final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();
    private final RectF box = new RectF();
    private final GestureDetector detector;
    private Runnable onReady;
    private BlockEditListener listener;

    BlockOverlay(Context context, Bitmap bitmap, List<TranslatedBlock> blocks, Runnable onReady) {
        super(context, bitmap);
        this.blocks = blocks;
        this.onReady = onReady;
        // ARGB: alpha 0xEE (238 of 255) makes the white nearly opaque, so a little of the picture
        // shows through.
        backgroundPaint.setColor(0xEEFFFFFF);
        textPaint.setColor(Color.BLACK);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector claim the gesture, so the taps and long
                // presses that follow reach it.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                TranslatedBlock block = blockAt(e);
                // With no listener set, taps are still consumed but nothing is reported.
                if (listener != null) {
                    if (block != null) {
                        listener.onBlockSelected(block);
                    } else {
                        listener.onTextAction(null, null, null, false);
                    }
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                TranslatedBlock block = blockAt(e);
                if (block != null && listener != null) {
                    listener.onTextAction(block.getSourceText(), block.getTargetText(),
                            block.getLanguage(), true);
                }
            }
        });
    }

    public void setOnViewTouchedListener(BlockEditListener listener) {
        this.listener = listener;
    }

    /**
     * The same RectF is reused on every call, so each result must be used before boxOf is called
     * again.
     */
    private RectF boxOf(TranslatedBlock block) {
        return toView(block.getLeft(), block.getTop(), block.getRight(), block.getBottom(), box);
    }

    /** The top-most block under the touch, or null. */
    private TranslatedBlock blockAt(MotionEvent e) {
        for (int i = blocks.size() - 1; i >= 0; i--) {
            if (boxOf(blocks.get(i)).contains(e.getX(), e.getY())) {
                return blocks.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super.onTouchEvent is tried only when the detector does not handle the event.
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // onReady runs once, after the first layout; posting it lets it run after the layout pass,
        // when sizes are known, and clearing it stops it running on later layouts.
        if (onReady != null) {
            post(onReady);
            onReady = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (TranslatedBlock block : blocks) {
            CharSequence[] choices = block.getChoices();
            int i = block.selectedIndex;
            // An index outside the choices, such as -1, gives no text, so only the background box
            // is drawn.
            CharSequence text = i >= 0 && i < choices.length ? choices[i] : null;
            RectF r = boxOf(block);
            // A line the recognizer could not place has an empty box (left > right): nothing to draw.
            if (r.width() < 1 || r.height() < 1) {
                continue;
            }
            // The background is drawn even when there is no text, which hides the original text
            // under the box.
            canvas.drawRect(r, backgroundPaint);
            if (text != null && text.length() > 0) {
                drawText(canvas, text.toString(), r);
            }
        }
    }

    /** Draws the text fitted into the box (view coordinates, at least 1 px each way). */
    protected abstract void drawText(Canvas canvas, String text, RectF box);
}
