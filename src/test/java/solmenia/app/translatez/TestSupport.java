package solmenia.app.translatez;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import com.android.billingclient.api.BillingClient;

import app.ads.SettingsManager;
import io.realm.Realm;
import localserver.LocalServer;
import solmenia.app.translatez.application.MainApplication;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: a clean state, the local server, waiting, and pictures of words. */
public final class TestSupport {
    private static LocalServer server;

    private TestSupport() {
    }

    /**
     * Empties storage and reloads the shipped languages, keeps only the English pack, makes billing
     * and the app unpaid, and points the app at the local stand-in server (started once).
     */
    public static void reset() throws IOException {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.deleteAll();
        realm.commitTransaction();
        realm.close();
        MainApplication.getInstance().loadLanguages();
        MainApplication.getInstance().signInHelper.downloadedLanguages.retainAll(List.of("en"));
        BillingClient.setTestPurchases();
        SettingsManager.getInstance().setConsent(false);
        if (server == null) {
            server = LocalServer.start(0);
            System.setProperty("translatez.server", server.url());
        }
    }

    /** Runs the main looper until done holds; fails after 60 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A PNG file of black lines of text on white. */
    public static File picture(String... lines) throws IOException {
        return picture(90, lines);
    }

    /** The same with the lines a given number of pixels apart. */
    public static File picture(int step, String... lines) throws IOException {
        BufferedImage image = new BufferedImage(900, 120 + step * lines.length, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 48));
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 60, 120 + step * i);
        }
        g.dispose();
        File file = File.createTempFile("picture", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Robolectric's MediaStore hands back a blank bitmap; this one reads the file for real. */
    @Implements(MediaStore.Images.Media.class)
    public static class RealPictures {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            new FileInputStream(uri.getPath()).close();
            return BitmapFactory.decodeFile(uri.getPath());
        }
    }
}
