package util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The app's picture files. */
public final class FileCleaner {
    private FileCleaner() {
    }

    /** Deletes the file at path, if any. */
    public static void clean(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    /** Writes bytes to name in the app's files folder, replacing it. */
    public static File saveToFile(Context context, byte[] bytes, String name) {
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }
}
