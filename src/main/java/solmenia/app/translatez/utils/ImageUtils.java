/*
 * Scales a Bitmap to a maximum side length and turns it upright according to the EXIF orientation
 * stored in its file. Both methods return a new Bitmap or the input unchanged.
 */
package solmenia.app.translatez.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/** Picture scaling and rotation. */
public final class ImageUtils {
    private ImageUtils() {
    }

    /** Scales so that the longest side is maxSize, keeping the aspect ratio. */
    public static Bitmap resize(Bitmap bitmap, int maxSize) {
        // The scale can exceed 1, so small pictures are enlarged. For example, 4000×3000 with
        // maxSize 1000 gives a scale of 0.25 and a result of 1000×750.
        float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    /** Turns the picture upright as the file's EXIF orientation says. */
    public static Bitmap fixOrientation(Bitmap bitmap, String path) throws IOException {
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        // Mirrored and transposed orientations fall through to 0 and are left as they are.
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Builds a new rotated bitmap; the input bitmap is left as it was.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
