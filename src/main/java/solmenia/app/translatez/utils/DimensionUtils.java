/*
 * Converts density-independent pixels to pixels by multiplying by the display density.
 */
package solmenia.app.translatez.utils;

import android.content.Context;

public final class DimensionUtils {
    private DimensionUtils() {
    }

    /** At density 2.75, 25 dp is 68.75 px. */
    public static float dpToPx(Float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
