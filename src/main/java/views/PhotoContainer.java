package views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Holds the photo below the screen's header. */
public class PhotoContainer extends FrameLayout {
    public PhotoContainer(Context context) {
        super(context);
    }

    public PhotoContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets the top padding, e.g. to the header's height. */
    public void setTopInset(int px) {
        setPadding(getPaddingLeft(), px, getPaddingRight(), getPaddingBottom());
    }
}
