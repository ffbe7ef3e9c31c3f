/*
 * Builds a GET request from the text and language codes and runs it on NetworkClient's executor.
 * It parses the JSON array that comes back into a translation and an optional detected language.
 * Success or failure is wrapped in a Runnable, which NetworkClient posts to the main thread.
 */
package solmenia.app.translatez.network;

import org.json.JSONArray;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/** Translation through the Google-style server at NetworkClient.baseUrl(). */
public final class TranslationApi {

    /** Answers on the main thread; a cancelled call answers nothing. */
    public interface TranslationCallback {
        void onSuccess(String translatedText, String detectedLanguage);

        void onFailure(Throwable t);
    }

    private TranslationApi() {
    }

    /** Translates text from one language code ("auto" detects) to another. */
    public static void translate(String text, String from, String to, TranslationCallback callback) {
        // Every exception is caught inside the call and turned into an onFailure action, so the
        // callback hears about errors; only a cancelled call stays silent.
        NetworkClient.enqueue(() -> {
            try {
                JSONArray root = new JSONArray(get(NetworkClient.baseUrl() + "translate_a/single?client=gtx&sl="
                        + encode(from) + "&tl=" + encode(to) + "&dt=t&q=" + encode(text)));
                StringBuilder translated = new StringBuilder();
                // Element 0 of the answer holds the segments, and each segment's element 0 is a
                // piece of translated text. For example, two sentences come back as two segments,
                // which are joined with no separator.
                JSONArray segments = root.getJSONArray(0);
                for (int i = 0; i < segments.length(); i++) {
                    translated.append(segments.getJSONArray(i).optString(0));
                }
                // isNull is also true when the answer has fewer than three elements, so a short
                // answer gives a null detected language.
                String detected = root.isNull(2) ? null : root.getString(2);
                return () -> callback.onSuccess(translated.toString(), detected);
            } catch (Exception e) {
                return () -> callback.onFailure(e);
            }
        });
    }

    private static String encode(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(60000);
        try {
            int code = connection.getResponseCode();
            // Codes below 400 are read from the normal stream and 400 or above from the error
            // stream. Any code other than 200, including redirects and 204, then becomes an
            // IOException that carries the body.
            String body = read(code < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream());
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + ": " + body);
            }
            return body;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) {
        if (in == null) {
            return "";
        }
        // The "\\A" delimiter makes the whole stream a single token, and an empty stream gives "".
        try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }
}
