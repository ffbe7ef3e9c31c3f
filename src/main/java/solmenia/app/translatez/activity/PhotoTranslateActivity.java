/*
 * Photographs or loads an image, recognizes its text and lays a translation over each recognized
 * line or paragraph. Recognition goes through Cloud Vision when connected (CloudVisionTask) and
 * through ML Kit when offline or when the cloud request fails; one of four parsers then cuts the
 * result into numbered pieces and sends each to translateAndStoreBlock. Translations fill
 * blockResults by index and bump completedCount, and onBlockTranslated publishes once it reaches
 * pendingCount while detecting is true, then builds the overlay and saves a history record. The
 * last recognition result is kept in the app session, so mode and language changes reparse it
 * without a new request.
 */
package solmenia.app.translatez.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.vision.v1.Vision;
import com.google.api.services.vision.v1.VisionRequest;
import com.google.api.services.vision.v1.VisionRequestInitializer;
import com.google.api.services.vision.v1.model.AnnotateImageRequest;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesRequest;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse;
import com.google.api.services.vision.v1.model.Block;
import com.google.api.services.vision.v1.model.EntityAnnotation;
import com.google.api.services.vision.v1.model.Feature;
import com.google.api.services.vision.v1.model.Image;
import com.google.api.services.vision.v1.model.Page;
import com.google.api.services.vision.v1.model.Paragraph;
import com.google.api.services.vision.v1.model.Symbol;
import com.google.api.services.vision.v1.model.TextAnnotation;
import com.google.api.services.vision.v1.model.Vertex;
import com.google.api.services.vision.v1.model.Word;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import databinding.ActivityPhotoTranslateBinding;
import type.LanguageCode;
import solmenia.app.translatez.R;
import solmenia.app.translatez.application.MainApplication;
import solmenia.app.translatez.network.NetworkClient;
import solmenia.app.translatez.network.TranslationApi;
import solmenia.app.translatez.utils.ConnectivityReceiver;
import solmenia.app.translatez.utils.ImageUtils;
import solmenia.app.translatez.utils.PathUtils;
import solmenia.app.translatez.view.cameraview.CameraFlash;
import util.FileCleaner;
import helpers.Logger;
import helpers.PermissionUtils;
import helpers.SignatureUtils;
import app.ads.AdsManager;
import app.ads.DialogHelper;
import app.ads.SettingsManager;
import app.ads.SignInHelper;
import app.ads.TranslateRepository;
import model.HistoryItem;
import model.HistoryItem2;
import model.RecentLanguage;
import model.TranslatedBlock;
import views.ImageBlockOverlay;
import views.ImagePreview;
import views.TextBlockOverlay;

import io.realm.RealmList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Listens to displayModeGroup, registered in onCreate, to switch between line and block results.
 */
public class PhotoTranslateActivity extends TranslateBaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Package-visible so CameraCaptureListener can stop the camera view.
     */
    ActivityPhotoTranslateBinding binding;

    /**
     * Source and target languages, loaded in onCreate from the repository and replaced by language
     * picker results; every translation and offline check reads their codes.
     */
    private HistoryItem2 detectLanguage;
    private HistoryItem2 toLanguage;
    /**
     * Analytics timestamps: detection start, recognition parsed, and all translations done;
     * onBlockTranslated turns the gaps into bucketed events.
     */
    Date detectStartTime;
    Date detectEndTime;
    Date translateEndTime;

    /**
     * originalBitmap is what the crop screen starts from; croppedBitmap is what gets recognized,
     * shown and saved in history.
     */
    Bitmap originalBitmap = null;
    Bitmap croppedBitmap = null;
    /**
     * The image actually sent to Cloud Vision; its width over croppedBitmap's width gives ratioX
     * for mapping response coordinates back.
     */
    private Bitmap scaledBitmap = null;
    /**
     * The running cloud request, kept so a new detection, a back press or onDestroy can cancel it.
     */
    private CloudVisionTask cloudTask = null;

    /**
     * Result slots indexed by piece number, so translations that finish out of order are still
     * published in reading order; set to null once published.
     */
    private TranslatedBlock[] blockResults;
    /**
     * Published blocks for the current mode, shown by showDetectedItems and stored in the history
     * record.
     */
    private RealmList<TranslatedBlock> translatedBlocks;
    /**
     * Whole recognized text, stored with the history record and across recreation.
     */
    private String detectedText = "";

    /**
     * completedCount counts finished translations and pendingCount the translations the current
     * parse requests; the parsers raise pendingCount before each extra translateAndStoreBlock call
     * so the total is not reached before the last call.
     */
    private int completedCount = 0;
    private int pendingCount = 0;
    /**
     * resultsShown gates the show-results button; it is set when results publish and cleared by
     * showNoTextRecognized.
     */
    private boolean resultsShown = false;
    /**
     * Set from the launching intent; recognized text is then returned to the caller and nothing is
     * translated.
     */
    private boolean fromTextTab = false;
    private boolean starred = false;

    /**
     * Selects camera mode or photo mode for layout and lifecycle; package-visible for the capture
     * listener.
     */
    boolean showCamera = true;
    /**
     * True between onResume and onPause in camera mode, and cleared as soon as a capture starts so
     * repeated taps take one picture.
     */
    private boolean cameraRunning = false;
    private boolean flashOn = false;
    /**
     * True while recognition or translation is under way; onBlockTranslated only publishes while
     * it holds, and a back press clears it so late results are dropped. Saved across recreation.
     */
    private boolean detecting = false;
    /**
     * Set when the target picker is opened from onChangeTargetLanguage; the next language result
     * then retranslates the stored recognition.
     */
    private boolean languageChanged = false;
    /**
     * Set by an ML Kit run so finishTranslation shows the offline-recognition toast once.
     */
    private boolean offlineToastPending = false;

    /**
     * Runs the prebuilt Cloud Vision request off the main thread and hands the response to the
     * parser for the current mode, falling back to ML Kit on null. The activity is held through a
     * WeakReference so a pending request does not keep a closed activity reachable.
     */
    private static class CloudVisionTask extends AsyncTask<Void, Void, BatchAnnotateImagesResponse> {
        private final WeakReference<PhotoTranslateActivity> activityRef;
        private final Vision.Images.Annotate visionRequest;

        CloudVisionTask(PhotoTranslateActivity activity, Vision.Images.Annotate request) {
            this.activityRef = new WeakReference<>(activity);
            this.visionRequest = request;
        }

        @Override
        protected BatchAnnotateImagesResponse doInBackground(Void... params) {
            // Every failure, including non-IO exceptions, ends in null, which onPostExecute treats
            // as a failed request.
            try {
                Logger.info("PhotoTranslateApi", "created Cloud Vision request object, sending request");
                return this.visionRequest.execute();
            } catch (GoogleJsonResponseException e) {
                Logger.info("PhotoTranslateApi", "failed to make API request because " + e.getDetails());
            } catch (IOException e) {
                Logger.info("PhotoTranslateApi", "failed to make API request because of other IOException " +
                        e.getMessage());
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(BatchAnnotateImagesResponse response) {
            super.onPostExecute(response);
            PhotoTranslateActivity activity = activityRef.get();
            // Drops the response once the activity is gone or finishing, since the parsers touch
            // its views.
            if (activity == null ||  activity.isFinishing()) {
                return;
            }
            // Storing the cloud response and clearing the offline one makes later mode switches
            // and language changes reparse this response.
            MainApplication.getSession().visionResponse = response;
            MainApplication.getSession().offlineResult = null;

            if (response != null) {
                MainApplication.logEvent("cloudvision_succeeded", 1);
                // The parser follows the current mode, as for offline results.
                if (activity.isLineMode) {
                    activity.parseCloudTextAnnotations(response);
                } else {
                    activity.parseFullTextResponse(response);
                }
            } else {
                // A failed request falls back to ML Kit on the same croppedBitmap.
                activity.startOfflineRecognition();
                MainApplication.logEvent("cloudvision_failed_try_offline", 1);
            }
        }
    }

    /**
     * No-op without a cropped bitmap. detecting must be true, or onBlockTranslated never
     * publishes.
     */
    private void startDetection() {
        if (croppedBitmap == null) {
            return;
        }

        detecting = true;
        binding.progressIndicator.setIndicatorColor(Color.BLUE);

        detectStartTime = new Date();
        // Online recognition starts with Cloud Vision; offline goes straight to ML Kit.
        if (ConnectivityReceiver.isConnected()) {
            startCloudVision();
        } else {
            startOfflineRecognition();
        }
    }

    private void startCloudVision() {
        MainApplication.logEvent("cloud_vision_and_photo", 1);
        // Cancels the previous request and queued network calls so only one response reaches the
        // parsers.
        if (this.cloudTask != null) {
            NetworkClient.cancelAll();
            this.cloudTask.cancel(true);
            this.cloudTask = null;
        }

        try {
            // Any exception while building or starting the request falls back to ML Kit.
            this.cloudTask = new CloudVisionTask(this, buildVisionRequest());
            this.cloudTask.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
            startOfflineRecognition();
            MainApplication.logEvent("cloudvision_failed_try_offline", 1);
        }
    }

    private Vision.Images.Annotate buildVisionRequest() throws IOException {
        String apiKeySaved = "YOUR_CLOUD_VISION_API_KEY_GOES_HERE_0000".substring(0, 39);
        NetHttpTransport apiHttpTransport = new NetHttpTransport();
        GsonFactory jsonFactory = GsonFactory.getDefaultInstance();

        // Adds the app's package name and signing certificate to every request's headers, the pair
        // an Android-restricted Google API key checks.
        VisionRequestInitializer requestInitializer = new VisionRequestInitializer(apiKeySaved) {
            @Override
            protected void initializeVisionRequest(VisionRequest<?> visionRequest) throws IOException {
                super.initializeVisionRequest(visionRequest);
                final String packageName = PhotoTranslateActivity.this.getPackageName();
                visionRequest.getRequestHeaders().set("X-Android-Package", packageName);
                final String sig = SignatureUtils.getSignature(PhotoTranslateActivity.this.getPackageManager(), packageName);
                visionRequest.getRequestHeaders().set("X-Android-Cert", sig);
            }
        };

        Vision.Builder builder = new Vision.Builder(apiHttpTransport, jsonFactory, null);
        // The root URL comes from NetworkClient instead of the library default.
        builder.setRootUrl(NetworkClient.baseUrl());
        builder.setVisionRequestInitializer(requestInitializer);
        Vision vision = builder.build();

        BatchAnnotateImagesRequest batchAnnotateImagesRequest = new BatchAnnotateImagesRequest();
        // One image request with one DOCUMENT_TEXT_DETECTION feature; that type fills both
        // textAnnotations, read by line mode, and fullTextAnnotation, read by block mode.
        batchAnnotateImagesRequest.setRequests(new ArrayList<AnnotateImageRequest>() {
            {
                AnnotateImageRequest annotateImageRequest = new AnnotateImageRequest();
                annotateImageRequest.setImage(buildImageContent());
                annotateImageRequest.setFeatures(new ArrayList<Feature>() {
                    {
                        Feature textDetection = new Feature();
                        textDetection.setType("DOCUMENT_TEXT_DETECTION");
                        textDetection.setMaxResults(10);
                        add(textDetection);
                    }
                });
                add(annotateImageRequest);
            }
        });
        Vision.Images.Annotate annotateRequest = vision.images().annotate(batchAnnotateImagesRequest);
        // The request body is sent uncompressed.
        annotateRequest.setDisableGZipContent(true);
        return annotateRequest;
    }

    private Image buildImageContent() {
        Image inputImage = new Image();
        // Downscales by the longest side: over 1024 and under 3000 targets 1024, 3000 or more
        // targets 2048, anything else is sent as is. A 4000x3000 photo targets 2048, a 1500x1000
        // one 1024, an 800x600 one stays.
        int input = Math.max(this.croppedBitmap.getWidth(), this.croppedBitmap.getHeight());
        if (input > 1024) {
            if (input >= 3000) {
                this.scaledBitmap = ImageUtils.resize(this.croppedBitmap, 2048);
            } else {
                this.scaledBitmap = ImageUtils.resize(this.croppedBitmap, 1024);
            }
        } else {
            this.scaledBitmap = croppedBitmap;
        }

        ByteArrayOutputStream byteOS = new ByteArrayOutputStream();
        // JPEG at quality 90; encodeContent stores the bytes base64-encoded in the request.
        this.scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteOS);
        inputImage.encodeContent(byteOS.toByteArray());
        return inputImage;
    }

    private void startOfflineRecognition() {
        // ML Kit is started from a new thread; parsing happens in its result listeners.
        new Thread(() -> requestOfflineVision()).start();
    }

    private void requestOfflineVision() {
        // Marks this run as offline so the result toast says so.
        this.offlineToastPending = true;
        MainApplication.logEvent("offline_vision_and_photo", 1);
        // Rotation 0: the bitmap is read exactly as stored.
        InputImage frame = InputImage.fromBitmap(croppedBitmap, 0);
        TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
                .process(frame)
                .addOnSuccessListener(result -> parseOfflineResponse(result))
                .addOnFailureListener(error -> reportError(error));
    }

    private void showPendingToast() {
        // Shows the offline toast at most once per ML Kit run.
        if (!this.offlineToastPending) {
            return;
        }
        this.offlineToastPending = false;
        Toast.makeText(getApplicationContext(), getString(R.string.message_offline_recognition), Toast.LENGTH_LONG).show();
    }

    private void parseOfflineResponse(Text result) {
        // A parse exception is shown on the UI thread as no text.
        try {
            if (this.isLineMode) {
                parseOfflineBlocks(result);
            } else {
                parseOfflineResult(result);
            }
        } catch (Exception ex) {
            runOnUiThread(() -> showOfflineParseError());
            ex.printStackTrace();
        }
    }

    private void showOfflineParseError() {
        showNoTextRecognized();
        MainApplication.logEvent("offline_vision_parse_failed", 1);
    }

    /**
     * Line-mode parse of a cloud response: one translation per newline-separated line of the full
     * text, each boxed by the word annotations matched to it in order.
     */
    private void parseCloudTextAnnotations(BatchAnnotateImagesResponse response) {

        // White marks the switch from recognition to translation; startDetection set the indicator
        // blue.
        binding.progressIndicator.setIndicatorColor(Color.WHITE);

        detectEndTime = new Date();

        // Cloud Vision's first text annotation is the whole text and the rest are single words, so
        // fewer than two entries means no words.
        final List<EntityAnnotation> annotations = response.getResponses().get(0).getTextAnnotations();
        if (annotations == null || annotations.size() <= 1) {
            showNoTextRecognized();
            return;
        }
        try {
            detectedText = annotations.get(0).getDescription();
            if (fromTextTab) {
                returnTextResult(detectedText);
                return;
            }
            Logger.debug("PhotoTranslateApi", detectedText);

            // pendingCount is fixed up front at one translation per line, blank inner lines
            // included.
            String[] textArray = this.detectedText.split("\\n");
            pendingCount = textArray.length;
            completedCount = 0;
            blockResults = new TranslatedBlock[pendingCount];

            // Scaled width over cropped width, e.g. 1024 / 2000 = 0.512; computeBoundingRect
            // divides response coordinates by it to get croppedBitmap pixels.
            float ratioX = (float) scaledBitmap.getWidth() / croppedBitmap.getWidth();

            // Shared across lines: words are consumed in order and each line resumes where the
            // previous one stopped.
            int annotationIndex = 1;
            for (int i = 0; i < textArray.length; i++) {
                // blockText is what gets translated; tmpBlockText is eaten word by word while
                // matching annotations.
                String blockText = textArray[i].trim();
                String tmpBlockText = textArray[i].trim();
                // The box grows with each matched word; a line with no match keeps left and top at
                // Integer.MAX_VALUE and right and bottom at 0.
                int startBlockX = Integer.MAX_VALUE;
                int startBlockY = Integer.MAX_VALUE;
                int endBlockX = 0;
                int endBlockY = 0;
                // Matches the line's remaining text case-insensitively against the next word. For
                // "Hello world" with words "Hello" and "world", the first match leaves "world" and
                // the second leaves "", ending the loop; a mismatch ends the line and leaves that
                // word for the next line.
                while (!tmpBlockText.trim().equals("") && annotationIndex < annotations.size()) {
                    String tmpWordText = annotations.get(annotationIndex).getDescription();
                    if (tmpBlockText.toLowerCase().startsWith(tmpWordText.toLowerCase())) {
                        Rect r = computeBoundingRect(annotations.get(annotationIndex).getBoundingPoly().getVertices(), ratioX);
                        startBlockX = Math.min(r.left, startBlockX);
                        startBlockY = Math.min(r.top, startBlockY);
                        endBlockX = Math.max(r.right, endBlockX);
                        endBlockY = Math.max(r.bottom, endBlockY);

                        if (tmpWordText.length() < tmpBlockText.length()) {
                            tmpBlockText = tmpBlockText.substring(tmpWordText.length()).trim();
                        } else {
                            tmpBlockText = "";
                        }

                        annotationIndex++;
                    } else {
                        break;
                    }
                }

                // Line mode always passes new-line and horizontal as true.
                translateAndStoreBlock(startBlockX, startBlockY, endBlockX, endBlockY, blockText, i, true, true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
            showNoTextRecognized();
            MainApplication.logEvent("cloudvision_parse_exception", 1);
        }
    }

    /**
     * Block-mode parse of a cloud response: walks the pages, blocks, paragraphs and words of
     * fullTextAnnotation, recovers the spaces and line breaks between words from the plain text,
     * and within each paragraph either joins a wrapped line or splits where a line looks like a
     * new paragraph. Each resulting piece is translated with its own box.
     */
    private void parseFullTextResponse(BatchAnnotateImagesResponse response) {

        binding.progressIndicator.setIndicatorColor(Color.WHITE);

        detectEndTime = new Date();

        TextAnnotation fullTextAnnotation = response.getResponses().get(0).getFullTextAnnotation();
        if (fullTextAnnotation == null) {
            showNoTextRecognized();
            return;
        }

        try {
            List<Page> pages = fullTextAnnotation.getPages();
            // tmp is consumed as symbols are matched, so its next character shows which separator
            // followed each word.
            String tmp = fullTextAnnotation.getText().trim();
            detectedText = tmp;
            if (this.fromTextTab) {
                returnTextResult(tmp);
                return;
            }
            float ratioX = (float) scaledBitmap.getWidth() / croppedBitmap.getWidth();
            Logger.debug("PhotoTranslateApi", tmp);
            if (pages.size() > 0) {
                // Counts paragraphs: pages, plus blocks minus one per page, plus paragraphs minus
                // one per block. One page with blocks of 3 and 1 paragraphs gives 1 + 1 + 2 + 0 =
                // 4; each split inside a paragraph adds one more below.
                pendingCount = pages.size();
                completedCount = 0;
                blockResults = new TranslatedBlock[1000];
                // Set once any line of the document has been found horizontal
                boolean hasHorizontalLine = false;
                int blockIndex = 0;
                for (Page page : pages) {
                    pendingCount += page.getBlocks().size() - 1;
                    for (Block block : page.getBlocks()) {
                        pendingCount += block.getParagraphs().size() - 1;
                        for (Paragraph paragraph : block.getParagraphs()) {
                            StringBuilder paragraphText = new StringBuilder();

                            // vOldWord collects the vertices of the piece being built, which
                            // become its translation box; vBlockWord holds only the current line,
                            // for the orientation and layout checks.
                            List<Vertex> vOldWord = new ArrayList<>();
                            List<Vertex> vBlockWord = new ArrayList<>();

                            // isHorizontalText turns false once a line of the current piece is
                            // vertical; isNewLine turns false once the piece spans a line break;
                            // previousSymbol holds the last character before a line break for the
                            // sentence-end test.
                            boolean isHorizontalText = true;
                            char previousSymbolSeparator = ' ';
                            char previousSymbol = ' ';
                            boolean isNewLine = true;

                            for (Word realWord : paragraph.getWords()) {
                                StringBuilder realText = new StringBuilder();
                                for (Symbol symbol : realWord.getSymbols()) {
                                    // Skips plain-text characters that are not this symbol:
                                    // skipped line breaks mark the piece as multi-line, other
                                    // skipped characters go into the text. Only the symbol's first
                                    // character is then consumed from tmp.
                                    while (tmp.length() > 0 && tmp.charAt(0) != symbol.getText().charAt(0)) {
                                        if (tmp.charAt(0) == '\n') {
                                            isNewLine = false;
                                        } else {
                                            paragraphText.append(tmp.charAt(0));
                                        }
                                        tmp = tmp.substring(1);
                                    }
                                    realText.append(symbol.getText());
                                    tmp = tmp.substring(1);
                                    // Inside a line the last symbol is tracked; on the first word
                                    // after a line break it is left for the join or split
                                    // decision.
                                    if (previousSymbolSeparator != '\n') {
                                        previousSymbol = symbol.getText().charAt(0);
                                    }
                                }

                                // Word vertices join the current line's box unless the word starts
                                // a new line, which the branch below handles.
                                if (previousSymbolSeparator != '\n') {
                                    vBlockWord.addAll(realWord.getBoundingBox().getVertices());
                                }

                                // new line
                                if (previousSymbolSeparator == '\n') {

                                    // Check vertical/horizontal
                                    Rect rectWord = computeBoundingRect(realWord.getBoundingBox().getVertices(), ratioX);
                                    // rectWord is the new line's first word, rectVBlockWord the
                                    // previous line, rectBlock the whole paragraph.
                                    Rect rectVBlockWord = computeBoundingRect(vBlockWord, ratioX);
                                    Rect rectBlock = computeBoundingRect(paragraph.getBoundingBox().getVertices(), ratioX);

                                    // Horizontal when the previous line is wider than tall; once
                                    // any horizontal line has been seen, a line up to 29 px taller
                                    // than wide also counts, e.g. a single letter 20 wide and 40
                                    // tall.
                                    boolean isHorizontalLine = rectVBlockWord.width() > rectVBlockWord.height()
                                            || (hasHorizontalLine && rectVBlockWord.height() - rectVBlockWord.width() < 30);

                                    if (!isHorizontalLine) {
                                        isHorizontalText = false;
                                    } else {
                                        hasHorizontalLine = true;
                                    }

                                    // Measures along the reading direction: for horizontal text x
                                    // means left and width and y means bottom and height; for
                                    // vertical text the axes swap.
                                    float actualODiffX = isHorizontalLine ? rectVBlockWord.left : rectVBlockWord.top;
                                    float actualODiffY = isHorizontalLine ? rectVBlockWord.bottom : rectVBlockWord.left;
                                    float actualNDiffX = isHorizontalLine ? rectVBlockWord.width() : rectVBlockWord.height();
                                    float actualNDiffY = isHorizontalLine ? rectVBlockWord.height() : rectVBlockWord.width();

                                    float blockDiffX = isHorizontalLine ? rectBlock.left : rectBlock.top;
                                    float blockDiffY = isHorizontalLine ? rectBlock.width() : rectBlock.height();

                                    float realRatioY = isHorizontalLine ? rectWord.top : rectWord.right;

                                    float realNewDiffY = isHorizontalLine ? rectWord.width() : rectWord.height();

                                    // A paragraph more than twice as long as the previous line
                                    // along the reading axis is never joined: isOldIndent stays
                                    // false, so the break starts a new piece. A 1000-long
                                    // paragraph with a 400-long line gives 2.5.
                                    boolean needSplitArticle = blockDiffY / actualNDiffX > 2;

                                    boolean isOldIndent = false;
                                    if (!needSplitArticle) {
                                        // diffX is the previous line's indent from the paragraph
                                        // start and diffYOrig where that line ends, both compared
                                        // with the paragraph length below.
                                        float diffX = actualODiffX - blockDiffX;
                                        float diffYOrig = actualNDiffX + diffX;
                                        // The line counts as wrapped unless it ends before 92% of
                                        // the paragraph and is either indented over 9% or left
                                        // room for the new word before 96%. With a paragraph of
                                        // 1000, a line from 0 to 950 is wrapped; a line from 0 to
                                        // 500 followed by a 100-wide word gives 0.5 and 0.6, so it
                                        // ends the piece.
                                        isOldIndent = !(diffYOrig / blockDiffY < 0.92 && (diffX / blockDiffY > 0.09 || (diffYOrig + realNewDiffY) / blockDiffY < 0.96));

                                        // Checking if new or not
                                        if (isOldIndent && Math.abs(realRatioY - actualODiffY) > actualNDiffY / 2) {
                                            // A new line offset across the reading axis from the
                                            // previous one by more than half its thickness is not
                                            // a wrap: previous bottom 200, height 40 and new top
                                            // 230 give 30 > 20.
                                            isOldIndent = false;
                                        }
                                    }

                                    // As the sentence-end test must be false, this joins only when
                                    // isOldIndent holds, the previous line does not end in
                                    // sentence punctuation and the new line does not start with a
                                    // bullet.
                                    if (!isSentenceEnd(previousSymbol) && (isOldIndent || isSentenceEnd(previousSymbol)) && !realText.toString().startsWith("\u2022")) {
                                        // concat
                                        final String fixedRealText = realText.toString().trim();
                                        paragraphText.append(" ");
                                        paragraphText.append(fixedRealText);

                                        // The joined line extends the piece's box and becomes the
                                        // current line for the next check.
                                        vOldWord.addAll(realWord.getBoundingBox().getVertices());
                                        vBlockWord.clear();
                                        vBlockWord.addAll(realWord.getBoundingBox().getVertices());
                                        previousSymbol = fixedRealText.charAt(fixedRealText.length() - 1);
                                        isNewLine = false;
                                    } else {
                                        // Next
                                        pendingCount++;

                                        // The split adds one translation to pendingCount, then
                                        // flushes the piece built so far with its box; the new
                                        // line's first word seeds the next piece.
                                        Rect rect = computeBoundingRect(vOldWord, ratioX);
                                        translateAndStoreBlock(rect.left, rect.top, rect.right, rect.bottom,
                                                paragraphText.toString().trim(), blockIndex++, isNewLine, isHorizontalText);

                                        paragraphText = new StringBuilder();
                                        paragraphText.append(realText.toString().trim());

                                        vOldWord.clear();
                                        vOldWord.addAll(realWord.getBoundingBox().getVertices());
                                        vBlockWord.clear();
                                        vBlockWord.addAll(realWord.getBoundingBox().getVertices());

                                        // Fresh piece state: horizontal, single-line, no previous
                                        // symbol.
                                        isHorizontalText = true;
                                        isNewLine = true;
                                        previousSymbol = ' ';
                                    }
                                } else {
                                    // A word on the same line grows the text and the box with no
                                    // decision.
                                    paragraphText.append(realText.toString().trim());
                                    vOldWord.addAll(realWord.getBoundingBox().getVertices());
                                }
                                // After the final word a space closes the text; a following space
                                // or line break is recorded and consumed, and continue keeps it
                                // for the next word, while any other character resets the
                                // separator to a space.
                                if (tmp.length() == 0) {
                                    paragraphText.append(" ");
                                } else if (tmp.charAt(0) == ' ' || tmp.charAt(0) == '\n') {
                                    previousSymbolSeparator = tmp.charAt(0);
                                    tmp = tmp.substring(1);
                                    if (previousSymbolSeparator == ' ') {
                                        paragraphText.append(" ");
                                    }
                                    continue;
                                }
                                previousSymbolSeparator = ' ';
                            }
                            // End of paragraph
                            Logger.debug("PhotoTranslateApi", paragraphText.toString().trim());

                            // Orientation of the final piece: the last line's box must pass the
                            // same horizontal test, with the 30 px allowance, and no earlier line
                            // of the piece may be vertical.
                            Rect rect = computeBoundingRect(vBlockWord, ratioX);
                            boolean isRealHorizontal = rect.width() > rect.height() || (hasHorizontalLine && rect.height() - rect.width() < 30);
                            boolean isParagraphHorizontal = isRealHorizontal && isHorizontalText;

                            // The piece's own box, from all its words, positions the translation.
                            rect = computeBoundingRect(vOldWord, ratioX);
                            translateAndStoreBlock(rect.left, rect.top, rect.right, rect.bottom, paragraphText.toString().trim(), blockIndex++, isNewLine, isParagraphHorizontal);
                        }
                    }
                }
            } else {
                showNoTextRecognized();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception ends the whole parse as no text.
            showNoTextRecognized();
            MainApplication.logEvent("parse_document_failed", 1);
        }
    }

    /**
     * Latin sentence punctuation plus the ideographic full stop and comma.
     */
    private boolean isSentenceEnd(char c) {
        return c == '.' || c == '?' || c == '!' || c == ';' || c == ':' || c == '\u3002' || c == '\u3001';
    }

    /**
     * Bounding rectangle of the vertices in croppedBitmap pixels: each coordinate is divided by
     * ratioX and clamped at 0, and a missing x or y counts as 0. With ratio 0.5, vertex (100, 40)
     * maps to (200, 80). An empty list gives left and top Integer.MAX_VALUE, right and bottom 0.
     */
    private Rect computeBoundingRect(List<Vertex> poly, float ratioX) {
        int left = Integer.MAX_VALUE;
        int top = Integer.MAX_VALUE;
        int right = 0;
        int bottom = 0;
        for (Vertex v : poly) {
            if (v != null) {
                int x = v.getX() != null ? v.getX() : 0;
                int y = (int) ((v.getY() != null ? v.getY() : 0) / ratioX);

                int realX = Math.max((int) (x / ratioX), 0);
                int realY = Math.max(y, 0);

                left = Math.min(realX, left);
                top = Math.min(realY, top);

                right = Math.max(realX, right);
                bottom = Math.max(realY, bottom);
            } else {
                // A null vertex pins left and top to 0, and later vertices cannot raise them.
                left = 0;
                top = 0;
            }
        }
        return new Rect(left, top, right, bottom);
    }

    /**
     * Stores one TranslatedBlock at blockResults[index], then calls onBlockTranslated. With
     * the same source and target, the text is copied without a request. Online failures keep the
     * source text as the translation; an online failure after results were published writes
     * nothing. Offline results are always marked new-line and horizontal.
     */
    private void translateAndStoreBlock(int left, int top, int right, int bottom,
            String sourceText, int index, boolean isNewLine, boolean isHorizontal) {
        // The codes are read once; the callbacks capture them together with the box and the index.
        String sourceCode = this.detectLanguage.getCode();
        String targetCode = this.toLanguage.getCode();

        // With the same language on both sides the block completes synchronously, inside the
        // caller's loop.
        if (this.detectLanguage.getCode().equals(this.toLanguage.getCode())) {
            this.blockResults[index] = new TranslatedBlock(sourceText, sourceText, null,
                    left, top, right, bottom,
                    isNewLine, isHorizontal);
            onBlockTranslated();
        } else if (ConnectivityReceiver.isConnected()) {
            try {
                // Online: both callbacks fill this block's slot and count it complete, whether the
                // request succeeds or fails.
                TranslationApi.translate(sourceText, sourceCode, targetCode, new TranslationApi.TranslationCallback() {
                    @Override
                    public void onSuccess(String translatedText, String detectLang) {
                        blockResults[index] = new TranslatedBlock(sourceText,
                                translatedText, detectLang,
                                left, top, right, bottom,
                                isNewLine, isHorizontal);
                        onBlockTranslated();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        if (blockResults != null) {
                            blockResults[index] = new TranslatedBlock(sourceText, sourceText, null,
                                    left, top, right, bottom,
                                    isNewLine, isHorizontal);
                            onBlockTranslated();
                        }
                        MainApplication.logEvent("translate_online_failed", 1);
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
                // A synchronous failure to start the request also counts the block as done, with
                // the source text kept.
                this.blockResults[index] = new TranslatedBlock(sourceText, sourceText, null,
                        left, top, right, bottom,
                        isNewLine, isHorizontal);
                onBlockTranslated();
                MainApplication.logEvent("translate_online_failed", 1);
            }
        } else {
            // Offline translation takes the base language code: "pt-BR" becomes "pt", and a code
            // without a hyphen is kept.
            final String fixedSource = sourceCode.contains("-") ? sourceCode.substring(0, sourceCode.indexOf("-")) : sourceCode;
            final String fixedTarget = targetCode.contains("-") ? targetCode.substring(0, targetCode.indexOf("-")) : targetCode;

            SignInHelper.getInstance().translate(sourceText, fixedSource, fixedTarget, new SignInHelper.TaskFailureCallback() {
                @Override
                public void onSuccess(String output) {
                    blockResults[index] = new TranslatedBlock(sourceText, output, null,
                            left, top, right, bottom,
                            true, true);
                    onBlockTranslated();
                }

                @Override
                public void onFailure(Exception error) {
                    blockResults[index] = new TranslatedBlock(sourceText, sourceText, null,
                            left, top, right, bottom,
                            true, true);
                    onBlockTranslated();
                    MainApplication.logEvent("translate_offline_failed", 1);
                }
            });
        }
    }

    /**
     * Each path of translateAndStoreBlock calls this once. Below pendingCount, or when detection
     * was cancelled, it only counts; at the total it collects the filled slots and publishes.
     */
    private void onBlockTranslated() {
        this.completedCount++;
        if (this.completedCount >= this.pendingCount && this.detecting) {
            this.translateEndTime = new Date();
            if (this.detectStartTime != null && this.detectEndTime != null) {
                long detectTimeInMs = this.detectEndTime.getTime() - this.detectStartTime.getTime();
                long translateTimeInMs = this.translateEndTime.getTime() - this.detectEndTime.getTime();
                // Buckets the time as whole seconds plus one, so 3.4 s gives "lessthan_4_s" and
                // 13 s "lessthan_14_s". Over 20 s or negative gives greaterthan_20.
                String detectTimeInEvent = String.format("adetecttime_lessthan_%s_s", (detectTimeInMs / 1000) + 1L);
                if (detectTimeInMs > 20000 || detectTimeInMs < 0) {
                    detectTimeInEvent = "adetecttime_greaterthan_20";
                }
                String translateTimeInEvent = String.format("atranslatetime_lessthan_%s_s", (translateTimeInMs / 1000) + 1L);
                if (translateTimeInMs > 20000 || translateTimeInMs < 0) {
                    translateTimeInEvent = "atranslatetime_greaterthan_20";
                }
                MainApplication.logEvent(detectTimeInEvent, 1);
                MainApplication.logEvent(translateTimeInEvent, 1);
            }

            this.resultsShown = true;
            this.translatedBlocks = new RealmList<>();
            // Slots are read in index order up to pendingCount and empty ones skipped, so the list
            // keeps reading order.
            for (int i = 0; i < this.pendingCount; i++) {
                if (this.blockResults[i] != null) {
                    this.translatedBlocks.add(this.blockResults[i]);
                }
            }
            // The overlay is built on the UI thread while the history record is saved on its own
            // thread.
            runOnUiThread(() -> finishTranslation());
            saveHistoryInBackground();
            // Marks the batch as published; the next parse allocates a new array.
            blockResults = null;
        }
    }

    private void saveHistoryInBackground() {
        // The image file and database writes happen off the UI thread.
        new Thread(() -> saveTranslationCache()).start();
    }

    /**
     * Callback handed to the line-mode overlay; besides revealing the results it redraws the
     * preview from croppedBitmap.
     */
    private void showPhotoResult() {
        this.binding.loadingLayout.setVisibility(View.GONE);
        this.resultLayout.setVisibility(View.VISIBLE);
        this.binding.displayModeGroup.setVisibility(View.VISIBLE);
        setPreviewBitmap(this.croppedBitmap);
    }

    /**
     * Callback for the block-mode overlay; the same as showPhotoResult without resetting the
     * preview.
     */
    private void showResultLayout() {
        this.binding.loadingLayout.setVisibility(View.GONE);
        this.resultLayout.setVisibility(View.VISIBLE);
        this.binding.displayModeGroup.setVisibility(View.VISIBLE);
    }

    private void finishTranslation() {
        // Builds the overlay first, then shows the offline toast if one is pending.
        showDetectedItems();
        showPendingToast();
    }

    /**
     * Ends detection with nothing published: clears detecting and resultsShown so the show button
     * does nothing, hides the controls and results, and shows the no-text layout.
     */
    private void showNoTextRecognized() {
        Toast.makeText(getApplicationContext(), "No text recognized", Toast.LENGTH_SHORT).show();
        this.detecting = false;
        this.resultsShown = false;
        this.binding.loadingLayout.setVisibility(View.GONE);
        this.binding.overlayContainer.removeAllViewsInLayout();
        this.binding.photoActions.setVisibility(View.GONE);
        this.binding.languageLayout.setVisibility(View.GONE);
        this.binding.actionBar.setVisibility(View.GONE);
        this.binding.resultLayout.setVisibility(View.GONE);
        this.binding.overlayContainer.setVisibility(View.GONE);
        this.binding.displayModeGroup.setVisibility(View.GONE);
        this.binding.noTextLayout.setVisibility(View.VISIBLE);
        MainApplication.logEvent("vision_failed_no_text", 1);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (checkedId == R.id.line_radio_button) {
            this.isLineMode = true;
            if (this.historyItem == null || this.historyItem.getLineItems() == null) {
                if (MainApplication.getSession().visionResponse == null && MainApplication.getSession().offlineResult == null) {
                    return;
                }
                this.overlayContainer.removeAllViewsInLayout();
                this.overlayContainer.setVisibility(View.INVISIBLE);
                this.resultLayout.setVisibility(View.INVISIBLE);
                this.binding.loadingLayout.setVisibility(View.VISIBLE);

                // Needed for the reparse to publish through onBlockTranslated.
                this.detecting = true;
                if (MainApplication.getSession().visionResponse != null) {
                    parseCloudTextAnnotations(MainApplication.getSession().visionResponse);
                } else {
                    parseOfflineBlocks(MainApplication.getSession().offlineResult);
                }
            } else {
                this.translatedBlocks = this.historyItem.getLineItems();
                this.overlayContainer.removeAllViewsInLayout();
                this.overlayContainer.setVisibility(View.VISIBLE);
                showDetectedItems();
            }
            MainApplication.logEvent("show_line_type", 1);
        } else if (checkedId == R.id.block_radio_button) {
            this.isLineMode = false;
            if (this.historyItem == null || this.historyItem.getBlockItems() == null) {
                if (MainApplication.getSession().visionResponse == null && MainApplication.getSession().offlineResult == null) {
                    return;
                }
                this.overlayContainer.removeAllViewsInLayout();
                this.overlayContainer.setVisibility(View.INVISIBLE);
                this.resultLayout.setVisibility(View.INVISIBLE);
                this.binding.loadingLayout.setVisibility(View.VISIBLE);

                this.detecting = true;
                if (MainApplication.getSession().visionResponse != null) {
                    parseFullTextResponse(MainApplication.getSession().visionResponse);
                } else {
                    parseOfflineResult(MainApplication.getSession().offlineResult);
                }
            } else {
                this.translatedBlocks = this.historyItem.getBlockItems();
                this.overlayContainer.removeAllViewsInLayout();
                this.overlayContainer.setVisibility(View.VISIBLE);
                showDetectedItems();
            }
            MainApplication.logEvent("show_block_type", 1);
        }
    }

    /**
     * Ends detection and adds the overlay for the current mode. Each block goes through
     * TranslatedBlock's copy constructor, so the overlay works on its own objects rather than
     * those in translatedBlocks.
     */
    private void showDetectedItems() {
        this.detecting = false;
        this.overlayContainer.setVisibility(View.VISIBLE);

        List<TranslatedBlock> cloneBlocks = new ArrayList<>();
        for (TranslatedBlock block : this.translatedBlocks) {
            cloneBlocks.add(new TranslatedBlock(block));
        }

        if (this.isLineMode) {
            ImageBlockOverlay overlay = new ImageBlockOverlay(getApplicationContext(),
                    this.croppedBitmap, cloneBlocks, () -> showPhotoResult());
            // Weight 17, the same layout params the photo preview uses.
            overlay.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 17.0f));
            overlay.setOnViewTouchedListener(new ImageBlockListener(this, overlay));
            this.overlayContainer.addView(overlay);
        } else {
            TextBlockOverlay overlay = new TextBlockOverlay(getApplicationContext(),
                    this.croppedBitmap, cloneBlocks, () -> showResultLayout());
            overlay.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 17.0f));
            overlay.setOnViewTouchedListener(new TextBlockListener(this, overlay));
            this.overlayContainer.addView(overlay);
        }

        // Counts every shown result in the translate-count user property, starting from 0.
        MainApplication.setUserProperty("translate-count", MainApplication.getUserProperties().optInt("translate-count", 0) + 1);
    }

    /**
     * Text-tab mode: hands the recognized text back under text_recognize_extra and closes without
     * translating.
     */
    private void returnTextResult(String text) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("text_recognize_extra", text);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Dispatches the screen's buttons by view id.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.capture_button) {
            toggleCameraCapture();
        } else if (id == R.id.flash_button) {
            toggleFlash();
        } else if (id == R.id.gallery_button) {
            // The gallery needs storage read permission; when it is not yet granted, request code
            // 101 asks for it and onRequestPermissionsResult opens the gallery on grant.
            if (PermissionUtils.checkAndRequest(this, 101, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                openGallery();
            } else {
                MainApplication.getSession().permissionRequestCount++;
            }
        } else if (id == R.id.hide_results_button) {
            // Hiding only changes visibility; showing again needs published results.
            this.overlayContainer.setVisibility(View.GONE);
            this.resultLayout.setVisibility(View.GONE);
        } else if (id == R.id.show_results_button) {
            if (this.resultsShown) {
                this.overlayContainer.setVisibility(View.VISIBLE);
                this.resultLayout.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.crop_button) {
            MainApplication.logEvent("crop_image", 1);
            cropImage();
        } else if (id == R.id.translate_button) {
            // Translate reruns recognition from scratch, with an interstitial.
            restartDetection(true);
        } else if (id == R.id.retake_button) {
            retakePhoto();
        } else if (id == R.id.star_button) {
            toggleStar();
        } else if (id == R.id.more_button) {
            showMoreOptions();
        } else if (id == R.id.close_button) {
            finish();
        } else if (id == R.id.source_language_text) {
            // Both language pickers use request code 2, handled in onActivityResult.
            openLanguagePicker(this.detectLanguage.getId(), LanguageCode.DETECT, 2, false);
        } else if (id == R.id.target_language_text) {
            openLanguagePicker(this.toLanguage.getId(), LanguageCode.TO, 2, false);
        }
    }

    /**
     * Flips the star and its icon; the change is written off the UI thread only when a history
     * record exists.
     */
    private void toggleStar() {
        this.starred = !this.starred;

        this.binding.starButton.setImageResource(starred
                ? R.drawable.ic_star_filled
                : R.drawable.ic_star_empty_white);

        if (this.historyItem != null) {
            new Thread(() -> saveStarState()).start();
            if (starred) {
                MainApplication.logEvent("starred_translation", 1);
            }
        }
    }

    private void saveStarState() {
        TranslateRepository.getInstance().updateStarred(this.historyItem, this.starred);
    }

    private void toggleCameraCapture() {
        // Acts only while the camera runs; the flag is cleared first so further taps do nothing
        // until the camera restarts. The picture arrives in CameraCaptureListener.onPictureTaken.
        if (this.cameraRunning) {
            this.cameraRunning = false;
            if (this.flashOn) {
                this.binding.cameraView.takePictureWithFlash();
            } else {
                this.binding.cameraView.takePicture();
            }
        }
    }

    private void toggleFlash() {
        // Flash state sets both the icon and which capture call toggleCameraCapture makes.
        this.flashOn = !this.flashOn;
        updateFlashIcon();
        this.binding.cameraView.setFlash(this.flashOn ? CameraFlash.ON : CameraFlash.OFF);
    }

    /**
     * Sets up a full-screen layout and the base class's view fields, restores state from the saved
     * bundle or takes an image from the intent, then loads the languages and either resumes
     * detection or warns about offline limits.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.binding = ActivityPhotoTranslateBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRoot());

        // The base class's view fields point into this binding.
        this.resultLayout = this.binding.resultLayout;
        this.bottomLayout = this.binding.bottomLayout;
        this.overlayContainer = this.binding.overlayContainer;
        this.contentLayout = this.binding.contentLayout;
        this.headerView = this.binding.headerLayout;

        this.fromTextTab = getIntent().getBooleanExtra("from_tab_text_extra", false);
        // Recreation: reload the history record and flags, and in photo mode the temp images saved
        // by onSaveInstanceState.
        if (bundle != null) {
            if (bundle.containsKey("detectObjectId")) {
                String detectObjectId = bundle.getString("detectObjectId");
                this.historyItem = TranslateRepository.getInstance().findRecord(detectObjectId);
            }

            this.detecting = bundle.getBoolean("isDetecting");
            this.showCamera = bundle.getBoolean("enableShowCamera");

            if (!this.showCamera) {
                this.detectedText = bundle.getString("textDescription");
                this.languageChanged = bundle.getBoolean("useChangedLanguage");

                String originalUriString = bundle.getString("originalUriString");
                String croppedUriString = bundle.getString("croppedUriString");

                if (originalUriString != null) {
                    // The original is loaded without touching the crop; the cropped image comes
                    // from its own temp file.
                    loadSourceImage(Uri.parse(originalUriString), false);
                    loadBitmapFromUri(Uri.parse(croppedUriString));
                }
            }
        } else {
            try {
                Bundle intentBundle = getIntent().getExtras();
                // An image passed as uri_extra skips the camera and becomes both original and
                // cropped bitmap.
                if (intentBundle != null && intentBundle.containsKey("uri_extra")) {
                    this.showCamera = false;
                    loadSourceImage(Uri.parse(intentBundle.getString("uri_extra")), true);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (this.showCamera) {
            // Camera mode needs hardware acceleration and the capture callback.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            setupCameraCallback();
            updateFlashIcon();
        }

        this.binding.displayModeGroup.setOnCheckedChangeListener(this);

        updateCameraLayout();

        this.loadLanguagePair();
        this.updateLanguageLabels();
        this.setupBaseViews();

        // Detection interrupted by recreation restarts without an ad; otherwise, when offline, the
        // user is warned if either language is missing from the offline list.
        if (this.detecting && this.croppedBitmap != null) {
            restartDetection(false);
        } else {
            if (!ConnectivityReceiver.isConnected()) {
                ArrayList<String> supportedLanguages = MainApplication.getInstance()
                        .offlineLanguages.codes;
                String targetCode = this.toLanguage.getCode();
                String fixedCode = targetCode.contains("-") ? targetCode.substring(0, targetCode.indexOf("-")) : targetCode;
                boolean isTargetSupported = supportedLanguages.contains(fixedCode);
                boolean isSourceSupported = supportedLanguages.contains(this.detectLanguage.getCode());

                if (!isTargetSupported || !isSourceSupported) {
                    showNetworkDialog();
                }
            }
        }
    }

    private void setupCameraCallback() {
        this.binding.cameraView.addCallback(new CameraCaptureListener(this));
    }

    private void updateFlashIcon() {
        binding.flashButton.setImageResource(flashOn
                ? R.drawable.ic_flash_on
                : R.drawable.ic_flash_off);
    }

    /**
     * Shows camera or photo controls according to showCamera and always hides results, the mode
     * selector and loading. Called after capture, gallery pick and crop, before detection starts.
     */
    final void updateCameraLayout() {
        this.resultLayout.setVisibility(View.GONE);
        this.binding.photoContainer.setVisibility(this.showCamera ? View.GONE : View.VISIBLE);
        this.binding.cameraView.setVisibility(this.showCamera ? View.VISIBLE : View.GONE);
        this.binding.cameraControls.setVisibility(this.showCamera ? View.VISIBLE : View.GONE);
        this.binding.photoActions.setVisibility(this.showCamera ? View.GONE : View.VISIBLE);
        this.binding.languageLayout.setVisibility(this.showCamera ? View.GONE : View.VISIBLE);
        this.binding.actionBar.setVisibility(View.VISIBLE);
        this.binding.displayModeGroup.setVisibility(View.GONE);
        this.binding.loadingLayout.setVisibility(View.GONE);
    }

    private void updateLanguageLabels() {
        this.binding.sourceLanguageText.setText(this.detectLanguage.getName());
        this.binding.targetLanguageText.setText(this.toLanguage.getName());
    }

    private void showNetworkDialog() {
        // Offline with an unusable pair. With SettingsManager enabled only a toast appears: a
        // download hint when both languages support offline, else the name of the unsupported one,
        // source checked first. Otherwise a dialog offers the offline-languages screen.
        if (SettingsManager.getInstance().isEnabled()) {
            if (this.detectLanguage.isOfflineSupported() && this.toLanguage.isOfflineSupported()) {
                Toast.makeText(this, getString(R.string.message_offline_download_packs), Toast.LENGTH_SHORT).show();
                return;
            }
            HistoryItem2 unsupportedLanguage = detectLanguage.isOfflineSupported() ? toLanguage : detectLanguage;
            Toast.makeText(this, getString(R.string.x_not_available_offline, unsupportedLanguage.getName()), Toast.LENGTH_SHORT).show();
        } else {
            DialogHelper.getInstance().showConfirmDialog(this,
                    getString(R.string.title_no_network),
                    getString(R.string.message_no_network),
                    getString(R.string.action_offline_languages),
                    getString(R.string.action_cancel),
                    new DialogHelper.ActionCallback() {
                        @Override
                        public void onPositive() {
                            openOfflineLanguages(false);
                        }

                        @Override
                        public void onNegative() {

                        }
                    });
        }
    }

    private void loadLanguagePair() {
        // Latest source and target picks from the repository.
        this.detectLanguage = TranslateRepository.getInstance().findLatestByLanguage(LanguageCode.DETECT);
        this.toLanguage = TranslateRepository.getInstance().findLatestByLanguage(LanguageCode.TO);
    }

    /**
     * Adds a preview of croppedBitmap without clearing the container first.
     */
    final void addPhotoPreview() {
        View v = new ImagePreview(getApplicationContext(), this.croppedBitmap);
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 17.0f));
        this.binding.photoPreviewContainer.addView(v);
        this.binding.photoPreviewContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);
        if (requestCode == 3 && resultCode == Activity.RESULT_OK && returnIntent != null) {
            Uri uri = returnIntent.getData();
            if (uri != null) {
                this.showCamera = false;
                loadSourceImage(uri, true);
                updateCameraLayout();
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                handleCropResult(returnIntent);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                handleCropError(returnIntent);
            }
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK && returnIntent != null) {
            final String languageId = returnIntent.getExtras().getString("language_id_extra");
            LanguageCode languageType = (LanguageCode) returnIntent.getExtras()
                    .getSerializable("type_language_extra");

            HistoryItem2 selected = TranslateRepository.getInstance().findLanguageById(languageId);
            if (selected != null) {
                if (languageType == LanguageCode.DETECT) {
                    detectLanguage = selected;
                } else {
                    toLanguage = selected;
                }

                // The pick is saved through the repository together with its type.
                RecentLanguage recent = new RecentLanguage(languageId, languageType.toString());
                TranslateRepository.getInstance().saveTypeLanguage(recent);

                updateLanguageLabels();

                // Only a pick opened from onChangeTargetLanguage retranslates, and only once.
                if (languageChanged) {
                    languageChanged = false;
                    reloadDetection();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            if (PermissionUtils.isGranted(requestCode, 101, grantResults)) {
                openGallery();
            } else {
                // When a permission was denied and Android will no longer show a rationale, as
                // after choosing not to be asked again, the dialog offers the app settings.
                boolean shouldGoToSetting = false;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                            && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        shouldGoToSetting = true;
                        break;
                    }
                }
                if (shouldGoToSetting) {
                    DialogHelper.getInstance().showConfirmDialog(this, getString(R.string.title_permission_required),
                            getString(R.string.message_storage_permission_denied),
                            getString(R.string.action_open_settings),
                            getString(R.string.action_cancel),
                            new DialogHelper.ActionCallback() {
                                @Override
                                public void onPositive() {
                                    PermissionUtils.openAppSettings(PhotoTranslateActivity.this, getPackageName());
                                }

                                @Override
                                public void onNegative() {

                                }
                            });
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        overridePendingTransition(2130771981, 2130771983);
        if (this.detecting) {
            this.detecting = false;
            this.binding.overlayContainer.removeAllViewsInLayout();
            this.binding.photoActions.setVisibility(View.VISIBLE);
            this.binding.languageLayout.setVisibility(View.VISIBLE);
            this.binding.actionBar.setVisibility(View.VISIBLE);
            this.binding.resultLayout.setVisibility(View.GONE);
            this.binding.displayModeGroup.setVisibility(View.GONE);
            this.binding.overlayContainer.setVisibility(View.GONE);
            this.binding.loadingLayout.setVisibility(View.GONE);

            // Cancel current job
            NetworkClient.cancelAll();
            if (cloudTask != null) {
                cloudTask.cancel(true);
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.showCamera) {
            this.binding.cameraView.destroy();
        }
        if (cloudTask != null) {
            cloudTask.cancel(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.showCamera) {
            this.binding.cameraView.stop();
            this.cameraRunning = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.showCamera) {
            this.binding.cameraView.start();
            this.cameraRunning = true;
        }
        // Keeps the photo below the header.
        this.binding.photoContainer.setTopInset(this.headerView.getHeight());
        MainApplication.getInstance().resumeFromBackground = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("isDetecting", this.detecting);
        bundle.putBoolean("enableShowCamera", this.showCamera);
        if (this.originalBitmap != null && this.croppedBitmap != null) {
            if (!this.showCamera) {
                Uri originalUri = saveTempBitmapUri(this.originalBitmap, "temp.png");
                Uri croppedUri = saveTempBitmapUri(this.croppedBitmap, "temp1.png");

                bundle.putString("originalUriString", originalUri.toString());
                bundle.putString("croppedUriString", croppedUri.toString());
                bundle.putString("textDescription", this.detectedText);
                bundle.putBoolean("useChangedLanguage", this.languageChanged);
            }
        }
        if (this.historyItem != null) {
            bundle.putString("detectObjectId", this.historyItem.getId());
        }
    }

    /**
     * Decodes the image at uri into originalBitmap, applies the file's orientation when a path
     * resolves, and caps the longest side: over 5500 targets 3000, over 1928 targets 1928. A 6000
     * px photo targets 3000, a 4000 px one 1928, a 1500 px one is kept. With isLoadCrop it also
     * becomes croppedBitmap and the preview.
     */
    private void loadSourceImage(Uri uri, Boolean isLoadCrop) {
        try {
            this.originalBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            if (this.originalBitmap == null) {
                ImageDecoder.Source source = ImageDecoder.createSource(getContentResolver(), uri);
                this.originalBitmap = ImageDecoder.decodeBitmap(source);
            }

            // An orientation failure keeps the unrotated bitmap.
            try {
                String path = PathUtils.getPath(this.getApplicationContext(), uri);
                if (path != null) {
                    this.originalBitmap = ImageUtils.fixOrientation(this.originalBitmap, path);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            int size = Math.max(this.originalBitmap.getWidth(), this.originalBitmap.getHeight());
            if (size > 1928) {
                if (size > 5500) {
                    this.originalBitmap = ImageUtils.resize(this.originalBitmap, 3000);
                } else {
                    this.originalBitmap = ImageUtils.resize(this.originalBitmap, 1928);
                }
            }

            if (isLoadCrop) {
                this.croppedBitmap = this.originalBitmap;

                setPreviewBitmap(croppedBitmap);
                addPhotoPreview();
            }
        } catch (Exception e) {
            // Any other exception leaves the fields as they stood at that point.
            e.printStackTrace();
        }
    }

    /**
     * Loads the cropped image and replaces the preview. When photoActions is hidden, as after
     * restartDetection or showNoTextRecognized, the old result is discarded and recognition reruns
     * in line mode on the crop.
     */
    private void handleCropResult(Intent returnIntent) {
        Uri uri = CropImage.getActivityResult(returnIntent).getUri();
        if (uri == null) {
            Toast.makeText(this, R.string.message_no_image_cropped, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            croppedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            if (croppedBitmap != null) {
                setPreviewBitmap(croppedBitmap);

                binding.photoPreviewContainer.removeAllViews();
                View v = new ImagePreview(this, croppedBitmap);
                v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 17.0f));
                binding.photoPreviewContainer.addView(v);

                if (binding.photoActions.getVisibility() == View.GONE) {
                    this.updateCameraLayout();
                    this.isLineMode = true;
                    this.historyItem = null;
                    // The new record starts unstarred; with no record, toggleStar only turns the star off.
                    if (this.starred) {
                        toggleStar();
                    }
                    // Clearing the stored results forces a fresh recognition instead of a reparse.
                    MainApplication.getSession().visionResponse = null;
                    MainApplication.getSession().offlineResult = null;
                    this.binding.lineRadioButton.setChecked(true);
                    this.restartDetection(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the crop library's error message, or a generic one when it gives none.
     */
    private void handleCropError(Intent data) {
        Exception error = CropImage.getActivityResult(data).getError();

        if (error != null) {
            Log.e("Crop", "handleCropError: ", error);
            Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.message_crop_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts a fresh recognition when translation is possible: online always, offline only when
     * both languages are in the offline list. Package-visible for the capture listener; returns
     * early before the binding exists.
     */
    final void restartDetection(boolean showAd) {
        if (binding == null) {
            return;
        }

        ArrayList<String> supportedLanguages = new ArrayList<>();
        // Without an offline language list, the offline check fails and the dialog shows.
        if (MainApplication.getInstance().offlineLanguages != null) {
            supportedLanguages = MainApplication.getInstance().offlineLanguages.codes;
        }

        String targetCode = this.toLanguage.getCode();
        // The target code is matched without its region suffix: offline, "pt-BR" passes when the
        // list holds "pt".
        String fixedCode = targetCode.contains("-") ?
                targetCode.substring(0, targetCode.indexOf("-")) : targetCode;
        boolean isTargetSupported = supportedLanguages.contains(fixedCode);
        boolean isSourceSupported = supportedLanguages.contains(detectLanguage.getCode());

        boolean canTranslate = true;
        if (!ConnectivityReceiver.isConnected() && (!isTargetSupported || !isSourceSupported)) {
            canTranslate = false;
            showNetworkDialog();
        }

        if (canTranslate) {
            this.overlayContainer.removeAllViews();
            this.overlayContainer.setVisibility(View.VISIBLE);
            this.binding.loadingLayout.setVisibility(View.VISIBLE);
            this.binding.photoActions.setVisibility(View.GONE);
            this.binding.languageLayout.setVisibility(View.GONE);
            this.binding.actionBar.setVisibility(View.GONE);
            if (showAd) {
                if (AdsManager.getInstance() != null) {
                    AdsManager.getInstance().showInterstitial(this, true, true, null);
                }
            }
            startDetection();
        }
    }

    @Override
    protected void onChangeTargetLanguage() {
        this.languageChanged = true;
        openLanguagePicker(this.toLanguage.getId(), LanguageCode.TO, 2, false);
    }

    @Override
    protected void cropImage() {
        if (this.originalBitmap != null) {
            try {
                CropImage.activity(saveTempBitmapUri(this.originalBitmap, "temp.png"))
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Retranslates the stored recognition into the new language without a new recognition request.
     * The history record is dropped so a new one is saved, and the star is cleared; offline with
     * unsupported languages the dialog shows instead.
     */
    private void reloadDetection() {
        if (MainApplication.getSession().visionResponse == null && MainApplication.getSession().offlineResult == null) {
            return;
        }

        ArrayList<String> supportedLanguages = MainApplication.getInstance().offlineLanguages.codes;

        String targetCode = this.toLanguage.getCode();
        String fixedCode = targetCode.contains("-") ?
                targetCode.substring(0, targetCode.indexOf("-")) : targetCode;
        boolean isTargetSupported = supportedLanguages.contains(fixedCode);
        boolean isSourceSupported = supportedLanguages.contains(detectLanguage.getCode());

        boolean canTranslate = true;
        if (!ConnectivityReceiver.isConnected() && (!isTargetSupported || !isSourceSupported)) {
            canTranslate = false;
            showNetworkDialog();
        }

        if (canTranslate) {
            this.overlayContainer.removeAllViewsInLayout();
            this.overlayContainer.setVisibility(View.INVISIBLE);
            this.resultLayout.setVisibility(View.INVISIBLE);
            this.binding.displayModeGroup.setVisibility(View.GONE);
            this.binding.loadingLayout.setVisibility(View.VISIBLE);
            if (!SettingsManager.getInstance().isEnabled()) {
                AdsManager.getInstance().showInterstitial(this, true, true, null);
            }

            // Needed for the reparse to publish through onBlockTranslated.
            this.detecting = true;
            this.historyItem = null;
            if (this.starred) {
                toggleStar();
            }
            if (MainApplication.getSession().visionResponse != null) {
                if (this.isLineMode) {
                    parseCloudTextAnnotations(MainApplication.getSession().visionResponse);
                } else {
                    parseFullTextResponse(MainApplication.getSession().visionResponse);
                }
            } else {
                if (this.isLineMode) {
                    parseOfflineBlocks(MainApplication.getSession().offlineResult);
                } else {
                    parseOfflineResult(MainApplication.getSession().offlineResult);
                }
            }
        }
    }

    /**
     * Restores croppedBitmap from a temp file on recreation, applying the file's orientation and
     * adding the preview.
     */
    private void loadBitmapFromUri(Uri uri) {
        try {
            this.croppedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            String path = PathUtils.getPath(this.getApplicationContext(), uri);
            if (path != null) {
                this.croppedBitmap = ImageUtils.fixOrientation(croppedBitmap, path);
            }

            setPreviewBitmap(croppedBitmap);

            addPhotoPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Block-mode parse of an offline result: one translation per entry of result.getTextBlocks(), with
     * orientation from the rectangle's aspect. It replaces any stored cloud response. Text-tab
     * callers get the entries joined by newlines, or "" when empty, and nothing is translated.
     */
    private void parseOfflineResult(Text result) {
        binding.progressIndicator.setIndicatorColor(Color.WHITE);

        detectEndTime = new Date();
        MainApplication.getSession().visionResponse = null;
        MainApplication.getSession().offlineResult = result;

        // pendingCount is the block count, fixed before the loop.
        this.pendingCount = result.getTextBlocks().size();
        if (this.pendingCount > 0) {
            this.completedCount = 0;
            this.blockResults = new TranslatedBlock[1000];
            StringBuilder resultText = new StringBuilder();
            int blockIndex = 0;
            for (int i = 0; i < result.getTextBlocks().size(); i++) {
                Text.TextBlock text = result.getTextBlocks().get(i);
                String str = text.getText();
                resultText.append(str);
                resultText.append("\n");
                if (!this.fromTextTab) {
                    Rect rect = text.getBoundingBox();
                    // Wider than tall means horizontal; every block here passes new-line as false.
                    boolean isHorizontal = (rect.right - rect.left) > (rect.bottom - rect.top);
                    translateAndStoreBlock(rect.left, rect.top, rect.right, rect.bottom, str, blockIndex++, false, isHorizontal);
                }
            }
            detectedText = resultText.toString().trim();
            // Text-tab callers get the text only after the loop; no translation was requested.
            if (this.fromTextTab) {
                returnTextResult(detectedText);
            }
        } else {
            if (this.fromTextTab) {
                returnTextResult("");
            } else {
                showNoTextRecognized();
            }
        }
    }

    /**
     * Line-mode parse of an offline result. An entry with a non-empty getLines() list gives one
     * translation per item; otherwise the entry itself gives one. For example, entries with 3 and
     * 0 items give 2 + (3-1) = 4.
     */
    private void parseOfflineBlocks(Text result) {
        binding.progressIndicator.setIndicatorColor(Color.WHITE);

        detectEndTime = new Date();
        MainApplication.getSession().visionResponse = null;
        MainApplication.getSession().offlineResult = result;

        this.pendingCount = result.getTextBlocks().size();
        if (this.pendingCount > 0) {
            this.completedCount = 0;
            detectedText = "";
            this.blockResults = new TranslatedBlock[1000];

            // Clears any old overlay on the UI thread before the new results arrive.
            runOnUiThread(() -> clearResultViews());

            StringBuilder resultText = new StringBuilder();
            int blockIndex = 0;

            for (int i = 0; i < result.getTextBlocks().size(); i++) {
                Text.TextBlock text = result.getTextBlocks().get(i);
                if (text.getLines().size() > 0) {
                    pendingCount += text.getLines().size() - 1;

                    for (Text.Line line : text.getLines()) {
                        String str = line.getText();
                        resultText.append(str);
                        resultText.append("\n");
                        if (!this.fromTextTab) {
                            Rect rect = line.getBoundingBox();
                            translateAndStoreBlock(rect.left, rect.top, rect.right, rect.bottom, str, blockIndex++, true, true);
                        }
                    }
                } else {
                    String str = text.getText();
                    resultText.append(str);
                    resultText.append("\n");
                    if (!this.fromTextTab) {
                        Rect rect = text.getBoundingBox();
                        translateAndStoreBlock(rect.left, rect.top, rect.right, rect.bottom, str, blockIndex++, true, true);
                    }
                }
            }
            // Lines and item-less entries are joined in order, one per line.
            detectedText = resultText.toString().trim();
            if (this.fromTextTab) {
                returnTextResult(detectedText);
            }
        } else {
            if (this.fromTextTab) {
                returnTextResult("");
            } else {
                showNoTextRecognized();
            }
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100 under the given name through FileCleaner and
     * returns a file Uri; used for crop input and saved state.
     */
    private Uri saveTempBitmapUri(Bitmap bitmap, String name) {
        ByteArrayOutputStream byteOS = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteOS);
        byte[] bytes = byteOS.toByteArray();

        File tempFile = FileCleaner.saveToFile(getApplicationContext(), bytes, name);
        return Uri.fromFile(tempFile);
    }

    /**
     * An ML Kit failure is shown as no text on the UI thread.
     */
    private void reportError(Exception e) {
        runOnUiThread(() -> showOfflineParseFailure());
        e.printStackTrace();
    }

    private void showOfflineParseFailure() {
        showNoTextRecognized();
        MainApplication.logEvent("offline_vision_parse_failed", 1);
    }

    /**
     * Runs on its own thread after publishing. Without a record it saves croppedBitmap as a JPEG
     * at quality 70 under a random name and creates a record with the blocks in the slot for the
     * current mode; with one it sets that mode's slot on the stored copy.
     */
    private void saveTranslationCache() {
        if (this.historyItem == null) {
            ByteArrayOutputStream byteOS = null;
            try {
                byteOS = new ByteArrayOutputStream();
                this.croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteOS);
                byte[] bytes = byteOS.toByteArray();

                File f = FileCleaner.saveToFile(getApplicationContext(), bytes, UUID.randomUUID().toString() + ".png");
                // The constructor takes line items directly; block items are set after
                // construction.
                if (this.isLineMode) {
                    this.historyItem = new HistoryItem(this.detectLanguage.getName(), this.toLanguage.getName(),
                            f.getPath(), this.translatedBlocks, this.detectedText);
                } else {
                    this.historyItem = new HistoryItem(this.detectLanguage.getName(), this.toLanguage.getName(),
                            f.getPath(), null, this.detectedText);
                    this.historyItem.setBlockItems(this.translatedBlocks);
                }
                TranslateRepository.getInstance().saveRecord(this.historyItem);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (byteOS != null) {
                    try {
                        byteOS.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // The stored record, so its star and dates stay.
            this.historyItem = TranslateRepository.getInstance().findRecord(this.historyItem.getId());
            if (this.isLineMode) {
                this.historyItem.setLineItems(this.translatedBlocks);
            } else {
                this.historyItem.setBlockItems(this.translatedBlocks);
            }

            TranslateRepository.getInstance().updateRecord(this.historyItem);
        }
    }

    private void clearResultViews() {
        // Posted to the UI thread by parseOfflineBlocks.
        this.overlayContainer.removeAllViews();
    }
}
