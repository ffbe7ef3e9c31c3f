/*
 * Puts the given text on the system clipboard as a plain-text clip labelled "text", replacing the
 * current clip.
 */
package util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/** Clipboard access. */
public final class ClipboardUtils {
    private ClipboardUtils() {
    }

    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
