/*
 * Runs the photo translate screen end to end under Robolectric: pictures come from a file URI, the
 * gallery or a shadowed camera, and tests wait through TestSupport.await and by draining the main
 * looper until records appear in the repository before checking the overlay, buttons and saved
 * items. Later tests replace the Vision response stored on the session with hand-built annotations
 * and force a reparse by changing the target language or switching to block mode. This lets them
 * check how words are grouped into lines and blocks and how boxes are scaled back to the picture.
 * Network state is saved before each test and restored after it.
 */
package solmenia.app.translatez;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.api.services.vision.v1.model.AnnotateImageResponse;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse;
import com.google.api.services.vision.v1.model.Block;
import com.google.api.services.vision.v1.model.BoundingPoly;
import com.google.api.services.vision.v1.model.EntityAnnotation;
import com.google.api.services.vision.v1.model.Page;
import com.google.api.services.vision.v1.model.Paragraph;
import com.google.api.services.vision.v1.model.Symbol;
import com.google.api.services.vision.v1.model.TextAnnotation;
import com.google.api.services.vision.v1.model.Vertex;
import com.google.api.services.vision.v1.model.Word;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import app.ads.SettingsManager;
import app.ads.TranslateRepository;
import model.HistoryItem;
import model.RecentLanguage;
import model.TranslatedBlock;
import solmenia.app.translatez.activity.LanguageActivity;
import solmenia.app.translatez.activity.MainActivity;
import solmenia.app.translatez.activity.PhotoTranslateActivity;
import solmenia.app.translatez.activity.TextActivity;
import solmenia.app.translatez.application.MainApplication;
import type.LanguageCode;
import views.ImageBlockOverlay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The RealPictures shadow applies to every test here; the camera test adds PictureCamera on top.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.RealPictures.class)
public class PhotoTranslateTest {
    private ConnectivityManager network;
    /**
     * Taken in setUp and put back in online, since some tests clear the active network.
     */
    private NetworkInfo connected;

    /** A camera whose picture is a given image file's bytes. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * Set by the test before the capture button is clicked; static because Robolectric creates
         * the shadow itself.
         */
        static byte[] picture;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Hands the bytes straight to the JPEG callback; the shutter and raw callbacks are
            // never called.
            jpeg.onPictureTaken(picture, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        connected = network.getActiveNetworkInfo();
    }

    @After
    public void online() {
        shadowOf(network).setActiveNetworkInfo(connected);
    }

    /** The target language; English (the source) until a test picks another. */
    private static void target(String id) {
        // Saved as the latest target language, so a screen opened afterwards starts with it.
        TranslateRepository.getInstance().saveTypeLanguage(new RecentLanguage(id, "TO"));
    }

    private static PhotoTranslateActivity open(Intent intent) {
        return Robolectric.buildActivity(PhotoTranslateActivity.class, intent).setup().get();
    }

    private static Intent photo(File picture) {
        // The screen takes the picture's URI as a string extra.
        return new Intent().putExtra("uri_extra", Uri.fromFile(picture).toString());
    }

    /** Picks the picture from the gallery. */
    private static void gallery(PhotoTranslateActivity a, File picture) {
        // Permission is granted before the click, so the next started activity is the pick intent
        // the test checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        click(a, R.id.gallery_button);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    private static int starIcon(Activity a) {
        // Reads which resource the star drawable was made from, which tells filled and empty
        // apart.
        return shadowOf(((ImageButton) a.findViewById(R.id.star_button)).getDrawable()).getCreatedFromResId();
    }

    private static int starredCount() {
        return TranslateRepository.getInstance().getRecords(true).size();
    }

    /** Clicks a view the user can see. */
    private static void click(Activity a, int id) {
        View v = a.findViewById(id);
        // Failing on a hidden view catches controls that are laid out but not visible, which
        // performClick alone would still fire.
        assertTrue("shown: " + a.getResources().getResourceEntryName(id), v.isShown());
        v.performClick();
    }

    private static List<HistoryItem> records() {
        // Every translation adds to this list; awaitRecord reads index 0 as the newest.
        return TranslateRepository.getInstance().getRecords(false);
    }

    private static void settle() {
        // One second of looper time runs delayed UI work as well as posted tasks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps translate and waits for the n-th record. */
    private static HistoryItem translate(Activity a, int n) {
        click(a, R.id.translate_button);
        return awaitRecord(n);
    }

    private static HistoryItem awaitRecord(int n) {
        // Waits until there are n records, drains the looper so the UI catches up, then returns
        // index 0, the newest record.
        TestSupport.await(() -> records().size() == n);
        settle();
        return records().get(0);
    }

    private static View overlay(Activity a) {
        return ((ViewGroup) a.findViewById(R.id.overlay_container)).getChildAt(0);
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static List<String> texts(List<TranslatedBlock> blocks, boolean source) {
        // Translations are lowercased so records compare without depending on case: overlays draw
        // Hola Mundo where records are checked as hola mundo.
        return blocks.stream().map(b -> source ? b.getSourceText() : b.getTargetText().toLowerCase()).collect(Collectors.toList());
    }

    /** The texts a line overlay draws. */
    private static List<String> drawn(View overlay) {
        // Draws the overlay into a fresh bitmap and reads every drawText call back from the canvas
        // shadow, in draw order.
        Canvas canvas = new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888));
        overlay.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Dispatches through the view's own touch handling, so tap and long-press detection run as
        // they would for a finger.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains posted work so the choice takes effect before the test reads the overlay.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String box(TranslatedBlock b) {
        return b.getLeft() + "," + b.getTop() + "," + b.getRight() + "," + b.getBottom();
    }

    private static BoundingPoly box(int l, int t, int r, int b) {
        // Vertices go top-left, top-right, bottom-right, bottom-left.
        return new BoundingPoly().setVertices(List.of(new Vertex().setX(l).setY(t), new Vertex().setX(r).setY(t),
                new Vertex().setX(r).setY(b), new Vertex().setX(l).setY(b)));
    }

    private static EntityAnnotation annotation(String text, int l, int t, int r, int b) {
        return new EntityAnnotation().setDescription(text).setBoundingPoly(box(l, t, r, b));
    }

    /** A line's words, 48 px high, spread from left to right by their length. */
    private static void addLine(List<Word> words, String line, int left, int right, int top) {
        // Each word's x range is its character span scaled to the line width: for It is big from
        // 32 to 320, It spans 32 to 96, is 128 to 192 and big 224 to 320.
        int start = 0;
        for (String text : line.split(" ")) {
            int end = start + text.length();
            List<Symbol> symbols = new ArrayList<>();
            for (char c : text.toCharArray()) {
                symbols.add(new Symbol().setText(String.valueOf(c)));
            }
            words.add(new Word().setSymbols(symbols).setBoundingBox(box(left + (right - left) * start / line.length(), top,
                    left + (right - left) * end / line.length(), top + 48)));
            // Skips the single space between words.
            start = end + 1;
        }
    }

    private static void recognized(AnnotateImageResponse response) {
        // Replaces the stored recognition that the screen reparses when the target language or
        // mode changes, so the next parse reads these annotations instead.
        MainApplication.getSession().visionResponse = new BatchAnnotateImagesResponse().setResponses(List.of(response));
    }

    /** 1600 px wide: Vision gets it scaled to 1024 px, so its boxes are in 0.64 of the picture's pixels. */
    private static PhotoTranslateActivity widePictureTranslated() throws Exception {
        // A real picture of one line, so the first translation gives the screen a record to
        // reparse.
        BufferedImage image = new BufferedImage(1600, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 1600, 400);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 96));
        g.drawString("Hello world", 100, 200);
        File file = File.createTempFile("wide", ".png");
        ImageIO.write(image, "png", file);
        PhotoTranslateActivity a = open(photo(file));
        translate(a, 1);
        return a;
    }

    /** Picks an option of the more menu (0 change target language, 1 crop). */
    private static void moreOption(Activity a, int which) {
        click(a, R.id.more_button);
        // The more button opens a list dialog whose items are clicked by index.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    private static void pickLanguage(Activity a, String id) {
        // Answers the language screen that the more option opened, as that screen would after a
        // pick.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("language_id_extra", id).putExtra("type_language_extra", LanguageCode.TO));
    }

    @Test
    public void pictureFromUriIsTranslatedShownAndSaved() throws Exception {
        target("3");
        PhotoTranslateActivity a = open(photo(TestSupport.picture("Hello world", "The red house")));
        HistoryItem item = translate(a, 1);
        // The source stays English and the target is the one saved beforehand.
        assertEquals("English Spanish", item.getSourceLanguage() + " " + item.getTargetLanguage());
        assertEquals("Hello world\nThe red house", item.getText());
        assertEquals(List.of("hola mundo", "la casa roja"), texts(item.getLineItems(), false));
        // The saved picture keeps the 900 px width of the test picture.
        assertEquals(900, BitmapFactory.decodeFile(item.getFilePath()).getWidth());
        assertTrue(overlay(a) instanceof ImageBlockOverlay);
        // The overlay draws the translations as returned, while the record check above lowercases
        // them.
        assertEquals(List.of("Hola Mundo", "La casa roja"), drawn(overlay(a)));
        assertEquals(View.VISIBLE, visibility(a, R.id.result_layout));
    }

    @Test
    public void pictureFromGalleryIsTranslated() throws Exception {
        PhotoTranslateActivity a = open(new Intent());
        gallery(a, TestSupport.picture("Good morning"));
        assertEquals("Good morning", translate(a, 1).getText());
    }

    @Test
    public void starFollowsTheRecordTheScreenHolds() throws Exception {
        target("3");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.photo_button);
        // Opened with the intent the main screen started, so the screen has the same extras as a
        // real launch.
        PhotoTranslateActivity a = open(shadowOf(main).getNextStartedActivity());
        gallery(a, TestSupport.picture("Hello world", "The red house"));
        translate(a, 1);
        click(a, R.id.star_button);
        TestSupport.await(() -> starredCount() == 1);
        click(a, R.id.block_radio_button);
        // Block mode fills the same record's blocks, and the star stays on.
        TestSupport.await(() -> records().get(0).getBlockItems() != null);
        assertTrue(records().get(0).isStarred());
        assertEquals(R.drawable.ic_star_filled, starIcon(a));

        moreOption(a, 0);
        pickLanguage(a, "2");
        awaitRecord(2);
        // A new target language adds a second record, which starts unstarred.
        assertEquals(R.drawable.ic_star_empty_white, starIcon(a));
        click(a, R.id.star_button);
        TestSupport.await(() -> starredCount() == 2);

        moreOption(a, 1);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("CROP_IMAGE_EXTRA_URI",
                Uri.fromFile(TestSupport.picture("Good morning"))));
        awaitRecord(3);
        // A crop adds a third, unstarred record; the two stars already set are kept.
        assertEquals(R.drawable.ic_star_empty_white, starIcon(a));
        assertEquals(2, starredCount());
    }

    @Test
    public void blockModeAndNewTargetLanguageReparseTheRecognition() throws Exception {
        target("3");
        PhotoTranslateActivity a = open(photo(TestSupport.picture("Hello world", "The red house")));
        translate(a, 1);
        click(a, R.id.block_radio_button);
        TestSupport.await(() -> records().get(0).getBlockItems() != null);
        // Switching to block mode updates the first record rather than adding one.
        assertEquals(1, records().size());
        assertEquals(List.of("hola mundo", "la casa roja"), texts(records().get(0).getBlockItems(), false));

        moreOption(a, 0);
        pickLanguage(a, "2");
        HistoryItem item = awaitRecord(2);
        assertEquals("English", item.getTargetLanguage());
        // The source texts come through unchanged as the record's blocks.
        assertEquals(List.of("Hello world", "The red house"), texts(item.getBlockItems(), true));
        assertEquals("English", ((TextView) a.findViewById(R.id.target_language_text)).getText().toString());
        // The picked language is also saved as the latest target.
        assertEquals("en", TranslateRepository.getInstance().findLatestByLanguage(LanguageCode.TO).getCode());
    }

    @Test
    public void detectionAgainInBlockModeGivesBlocks() throws Exception {
        target("3");
        // Two short lines that together make one sentence, so block mode should join them.
        PhotoTranslateActivity a = open(photo(TestSupport.picture(50, "The red house is on the", "hill near the river.")));
        translate(a, 1);
        click(a, R.id.block_radio_button);
        // Back while block detection runs should cancel it; the loop gives pending work two
        // seconds of looper and wall time to end.
        a.onBackPressed();
        for (int i = 0; i < 40; i++) {
            settle();
            Thread.sleep(50);
        }
        click(a, R.id.translate_button);
        TestSupport.await(() -> records().get(0).getBlockItems() != null);
        // After the retry, block mode joins both lines into a single block.
        assertEquals(List.of("The red house is on the hill near the river."), texts(records().get(0).getBlockItems(), true));
    }

    @Test
    public void resultActionsStarHideShowAndCrop() throws Exception {
        PhotoTranslateActivity a = open(photo(TestSupport.picture("Hello world", "The red house")));
        translate(a, 1);
        click(a, R.id.star_button);
        TestSupport.await(() -> TranslateRepository.getInstance().getRecords(true).size() == 1);
        click(a, R.id.hide_results_button);
        // Hiding the results sets the overlay container gone; showing them makes it visible again.
        assertEquals(View.GONE, visibility(a, R.id.overlay_container));
        click(a, R.id.show_results_button);
        assertEquals(View.VISIBLE, visibility(a, R.id.overlay_container));

        moreOption(a, 1);
        Intent crop = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("CROP_IMAGE_EXTRA_URI",
                Uri.fromFile(TestSupport.picture("Good morning"))));
        // The cropped picture is recognized anew as the second record.
        assertEquals("Good morning", awaitRecord(2).getText());
    }

    @Test
    public void backDuringDetectionCancelsItAndRetakeOpensTheCamera() throws Exception {
        PhotoTranslateActivity a = open(photo(TestSupport.picture("Hello world")));
        click(a, R.id.translate_button);
        a.onBackPressed();
        // Back during detection cancels it without leaving the screen.
        assertFalse(a.isFinishing());
        // Five seconds of looper turns and sleeps let cancelled work finish, so an empty record
        // list means nothing was saved late.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(records().isEmpty());
        assertEquals(View.GONE, visibility(a, R.id.loading_layout));
        click(a, R.id.retake_button);
        Intent retake = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoTranslateActivity.class.getName(), retake.getComponent().getClassName());
        // The retake restarts this screen without a picture URI and finishes the current one.
        assertFalse(retake.hasExtra("uri_extra"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void overlayBlockTapPicksChoiceLongPressOpensTranslationTapOutsideHides() throws Exception {
        target("3");
        PhotoTranslateActivity a = open(photo(TestSupport.picture("Hello world", "The red house")));
        TranslatedBlock block = translate(a, 1).getLineItems().get(0);
        View overlay = overlay(a);
        // Mirrors ImagePreview's fit for the 900 by 300 test picture: on a 1080 by 1920 overlay,
        // scale is 1.2 and the picture starts 780 px down, so the block's center lands at its
        // bitmap center times 1.2 plus that offset.
        float scale = Math.min(overlay.getWidth() / 900f, overlay.getHeight() / 300f);
        float x = (overlay.getWidth() - 900 * scale) / 2 + (block.getLeft() + block.getRight()) / 2f * scale;
        float y = (overlay.getHeight() - 300 * scale) / 2 + (block.getTop() + block.getBottom()) / 2f * scale;

        touch(overlay, MotionEvent.ACTION_DOWN, x, y);
        touch(overlay, MotionEvent.ACTION_UP, x, y);
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the tap's choices makes the first block show its source text, as the drawn
        // list then shows.
        shadowOf(choices).clickOnItem(1);
        press(choices);
        assertEquals(List.of("Hello world", "La casa roja"), drawn(overlay));

        touch(overlay, MotionEvent.ACTION_DOWN, x, y);
        // Holding for a second turns the same touch into a long press, which opens the text screen
        // with the translation as text and the source as title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(overlay, MotionEvent.ACTION_UP, x, y);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Hola Mundo", detail.getStringExtra("text_result_extra"));
        assertEquals("Hello world", detail.getStringExtra("text_title_extra"));

        // A tap at the corner misses every block and hides the overlay, leaving it invisible
        // rather than gone.
        touch(overlay, MotionEvent.ACTION_DOWN, 1, 1);
        touch(overlay, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(View.INVISIBLE, visibility(a, R.id.overlay_container));
    }

    @Test
    public void textModeReturnsTheRecognizedTextAndSavesNothing() throws Exception {
        PhotoTranslateActivity a = open(photo(TestSupport.picture("Hello world")).putExtra("from_tab_text_extra", true));
        click(a, R.id.translate_button);
        TestSupport.await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("Hello world", shadowOf(a).getResultIntent().getStringExtra("text_recognize_extra"));
        // Text mode finishes with the recognized text and writes no record.
        assertTrue(records().isEmpty());
    }

    @Test
    public void aRecreateKeepsTextModeAndSurvivesAnUnreadablePicture() throws Exception {
        // A screen whose picture file is absent must survive setup and a recreate without
        // throwing.
        Robolectric.buildActivity(PhotoTranslateActivity.class, photo(new File("missing.png"))).setup().recreate();
        ActivityController<PhotoTranslateActivity> c = Robolectric.buildActivity(PhotoTranslateActivity.class,
                photo(TestSupport.picture("Hello world")).putExtra("from_tab_text_extra", true)).setup();
        click(c.get(), R.id.translate_button);
        // Recreated while detecting, the new instance still works in text mode and answers the
        // caller.
        PhotoTranslateActivity a = c.recreate().get();
        TestSupport.await(a::isFinishing);
        assertEquals("Hello world", shadowOf(a).getResultIntent().getStringExtra("text_recognize_extra"));
        assertTrue(records().isEmpty());
    }

    @Test
    public void retakeKeepsTextModeAndAnswersTheCaller() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.photo_text_button);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        // Opened with the main screen's for-result intent, so this screen is in text mode.
        PhotoTranslateActivity first = open(asked.intent);
        gallery(first, TestSupport.picture("Hello world"));
        click(first, R.id.retake_button);
        Intent retake = shadowOf(first).getNextStartedActivity();
        assertTrue(first.isFinishing());
        // The retake forwards the result, so the second screen answers the main screen directly.
        assertTrue((retake.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        PhotoTranslateActivity second = open(retake);
        gallery(second, TestSupport.picture("Good morning"));
        click(second, R.id.translate_button);
        TestSupport.await(second::isFinishing);
        // Android hands the forwarded result to the screen that asked the first one.
        ReflectionHelpers.callInstanceMethod(main, "onActivityResult", ClassParameter.from(int.class, asked.requestCode),
                ClassParameter.from(int.class, shadowOf(second).getResultCode()), ClassParameter.from(Intent.class, shadowOf(second).getResultIntent()));
        // The main screen shows the text of the second picture, and text mode saves no record.
        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("Good morning", shown.getStringExtra("text_result_extra"));
        assertTrue(records().isEmpty());
    }

    @Test
    public void pictureWithoutTextShowsNoTextLayout() throws Exception {
        PhotoTranslateActivity a = open(photo(TestSupport.picture()));
        click(a, R.id.translate_button);
        TestSupport.await(() -> "No text recognized".equals(ShadowToast.getTextOfLatestToast()));
        // A picture without text shows the no-text layout and hides the photo actions.
        assertEquals(View.VISIBLE, visibility(a, R.id.no_text_layout));
        assertEquals(View.GONE, visibility(a, R.id.photo_actions));
    }

    @Test
    public void offlineWithoutThePairOffersPacksOrNamesTheLanguage() throws Exception {
        target("22");
        // No active network before opening, so the screen checks for an offline pair at once.
        shadowOf(network).setActiveNetworkInfo(null);
        PhotoTranslateActivity a = open(photo(TestSupport.picture("Hello world")));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No network connection", shadowOf(dialog).getTitle().toString());
        press(dialog);
        Intent packs = shadowOf(a).getNextStartedActivity();
        assertEquals(LanguageActivity.class.getName(), packs.getComponent().getClassName());
        // Pressing the dialog's button opens the language screen in pack mode.
        assertTrue(packs.getBooleanExtra("offline_mode_extra", false));

        SettingsManager.getInstance().setConsent(true);
        open(photo(TestSupport.picture("Hello world")));
        // With consent, the screen names the target language in a toast instead.
        assertEquals("Latin is not available offline", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = PictureCamera.class)
    public void cameraPictureIsTranslatedAndFlashToggles() throws Exception {
        // Registers camera 0 so the screen has a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        PictureCamera.picture = Files.readAllBytes(TestSupport.picture("Hello world").toPath());
        PhotoTranslateActivity a = open(new Intent());
        ImageButton flash = a.findViewById(R.id.flash_button);
        click(a, R.id.flash_button);
        // Each flash tap swaps the icon between on and off.
        assertEquals(R.drawable.ic_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        click(a, R.id.flash_button);
        assertEquals(R.drawable.ic_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
        click(a, R.id.capture_button);
        // PictureCamera returns the test picture's bytes, which go through recognition like any
        // other picture.
        settle();
        assertEquals("Hello world", awaitRecord(1).getText());
    }

    @Test
    public void lineModeMatchesWordsToLinesInOrderAndScalesBoxesBack() throws Exception {
        PhotoTranslateActivity a = widePictureTranslated();
        // Boxes are in the 1024 px space: the first annotation is the whole text with three lines,
        // and foo bar has no word annotations of its own.
        recognized(new AnnotateImageResponse().setTextAnnotations(List.of(
                annotation("Hello world\nfoo bar\nThe red house", 64, 32, 640, 224),
                annotation("Hello", 64, 32, 320, 96), annotation("world", 352, 32, 640, 96),
                annotation("The", 64, 160, 192, 224), annotation("red", 224, 160, 320, 224),
                annotation("house", 352, 160, 576, 224))));
        moreOption(a, 0);
        pickLanguage(a, "2");
        List<TranslatedBlock> lines = awaitRecord(2).getLineItems();
        // Lines keep the full text's order even when a line has no words.
        assertEquals(List.of("Hello world", "foo bar", "The red house"), texts(lines, true));
        // Hello and world span 64,32 to 640,96, which divided by 0.64 gives 100,50 to 1000,150.
        assertEquals("100,50,1000,150", box(lines.get(0)));
        assertEquals("100,250,900,350", box(lines.get(2)));
    }

    @Test
    public void blockModeJoinsContinuedLinesAndSplitsAtSentenceEndShortLineAndBullet() throws Exception {
        PhotoTranslateActivity a = widePictureTranslated();
        String[] lines = {"The red house is", "on the hill.", "It is big", "and it has", "\u2022 a garden"};
        // Right edge of each line's last word; line tops step by 64 from 32.
        int[] ends = {960, 976, 320, 976, 608};
        List<Word> words = new ArrayList<>();
        for (int i = 0; i < lines.length; i++) {
            addLine(words, lines[i], 32, ends[i], 32 + 64 * i);
        }
        Paragraph paragraph = new Paragraph().setWords(words).setBoundingBox(box(32, 32, 992, 336));
        recognized(new AnnotateImageResponse().setFullTextAnnotation(new TextAnnotation().setText(String.join("\n", lines))
                .setPages(List.of(new Page().setBlocks(List.of(new Block().setParagraphs(List.of(paragraph))))))));
        click(a, R.id.block_radio_button);
        TestSupport.await(() -> records().get(0).getBlockItems() != null);
        List<TranslatedBlock> blocks = records().get(0).getBlockItems();
        // The first line runs on into the second, which ends at a full stop; It is big ends at 320
        // of the paragraph's 992, so it stands alone, and the bullet starts its own block.
        assertEquals(List.of("The red house is on the hill.", "It is big", "and it has", "\u2022 a garden"), texts(blocks, true));
        // The first two lines span 32,32 to 976,144, and 976 / 0.64 = 1525, 144 / 0.64 = 225.
        assertEquals("50,50,1525,225", box(blocks.get(0)));
    }
}
