// Stand-in for ML Kit's TextRecognition (com.google.mlkit:text-recognition): recognizes with Debian's tesseract in process.
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import localserver.Ocr;

public final class TextRecognition {

    private TextRecognition() {
    }

    /**
     * The options are ignored, and every client runs the same recognition.
     */
    public static TextRecognizer getClient(TextRecognizerOptions options) {
        return new TextRecognizer() {
            @Override
            public Task<Text> process(InputImage image) {
                TaskCompletionSource<Text> source = new TaskCompletionSource<>();
                new Thread(() -> {
                    try {
                        // The InputImage's rotation is not applied here, while ML Kit turns the
                        // image by it before recognizing.
                        source.setResult(recognize(image.getBitmapInternal()));
                    } catch (Exception e) {
                        source.setException(e);
                    }
                }).start();
                return source.getTask();
            }

            // Frees nothing, unlike ML Kit's close.
            @Override
            public void close() {
            }
        };
    }

    /** One TextBlock per tesseract paragraph, one Line per tesseract line. */
    private static Text recognize(Bitmap bitmap) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        List<Text.TextBlock> blocks = new ArrayList<>();
        List<String> blockTexts = new ArrayList<>();
        for (List<Ocr.Word> paragraph : Ocr.split(Ocr.read(png.toByteArray()), 2)) {
            List<Text.Line> lines = new ArrayList<>();
            List<String> lineTexts = new ArrayList<>();
            for (List<Ocr.Word> line : Ocr.split(paragraph, 3)) {
                String text = Ocr.text(line);
                lineTexts.add(text);
                lines.add(new Text.Line(text, rect(line)));
            }
            String text = String.join("\n", lineTexts);
            blockTexts.add(text);
            blocks.add(new Text.TextBlock(text, rect(paragraph), lines));
        }
        return new Text(String.join("\n", blockTexts), blocks);
    }

    private static Rect rect(List<Ocr.Word> words) {
        int[] b = Ocr.box(words);
        return new Rect(b[0], b[1], b[2], b[3]);
    }
}
