package utilities;

import android.widget.TextView;

/** Helpers for the translator's text views. */
public final class EditTextUtils {
    private EditTextUtils() {
    }

    /** Shows new text from its start. */
    public static void refresh(TextView view) {
        view.scrollTo(0, 0);
        view.requestLayout();
    }
}
