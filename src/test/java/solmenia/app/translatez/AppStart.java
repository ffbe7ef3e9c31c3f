/*
 * Runs in a fixed order: the activity is set up and the main looper drained before any view is
 * read, so texts set by posted work are printed. The screenshot step then sizes its bitmap from
 * the decor view, which has a size only after layout.
 */
package solmenia.app.translatez;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.FileOutputStream;

import solmenia.app.translatez.activity.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host (run by scripts/start.sh, not by the test suite): launches
 * MainApplication and MainActivity, prints the texts on screen and, where Robolectric draws
 * (native graphics), saves a screenshot of the window.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View window = activity.getWindow().getDecorView();
        printTexts(window);
        // Other graphics modes return here, before any bitmap work, so the run still ends
        // normally.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            System.out.println("No screenshot: Robolectric draws only with its native graphics (x86_64).");
            return;
        }
        // Sized from the laid-out decor view; ARGB_8888 keeps transparency for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-activity.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-activity.png");
    }

    private static void printTexts(View view) {
        // isShown also checks ancestors, so texts inside hidden groups are skipped; the recursion
        // is depth first, so texts print in child order.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
