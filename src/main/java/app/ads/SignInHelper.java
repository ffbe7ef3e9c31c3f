/*
 * Holds the offline translation state in a lazily created singleton: two public code lists that
 * other code reads directly, a translator factory and a two-thread worker. translate() runs the
 * translator on the worker and hands the outcome to the callback through a Task. startDownload()
 * puts a code in downloadingLanguages and asks ML Kit's RemoteModelManager for the model.
 * onTaskComplete, cancelDownload and onDownloadFailed take the code out again and call
 * LanguageNotifier, so language lists can be redrawn.
 */
package app.ads;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.common.model.RemoteModelManager;
import com.google.mlkit.nl.translate.TranslateRemoteModel;
import com.google.mlkit.nl.translate.e_2;
import com.google.mlkit.nl.translate.internal.c_2;
import com.google.mlkit.nl.translate.internal.w_2;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.translate.jni.JniTranslatorFactory;
import models.ModelStore;
import notifier.LanguageNotifier;
import solmenia.app.translatez.application.MainApplication;

/** The offline translator and the offline language packs (language codes). */
public final class SignInHelper {
    private static SignInHelper instance;

    public final ArrayList<String> downloadingLanguages = new ArrayList<>();
    public final ArrayList<String> downloadedLanguages = new ArrayList<>();
    private final ModelStore modelStore = new ModelStore(downloadedLanguages);
    private final JniTranslatorFactory translators = new JniTranslatorFactory(new c_2(), modelStore, new w_2());
    /**
     * At most two translations run at once; further calls wait in the queue.
     */
    private final ExecutorService worker = Executors.newFixedThreadPool(2);

    /** Answers an offline translation on the main thread. */
    public interface TaskFailureCallback {
        void onSuccess(String output);

        void onFailure(Exception error);
    }

    private SignInHelper() {
        // English counts as downloaded from the start.
        downloadedLanguages.add("en");
    }

    public static synchronized SignInHelper getInstance() {
        if (instance == null) {
            instance = new SignInHelper();
        }
        return instance;
    }

    /** Translates offline; fails when a model of the pair is not downloaded. */
    public void translate(String text, String from, String to, TaskFailureCallback callback) {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        worker.execute(() -> {
            try {
                // Runs on a worker thread; any exception thrown while getting or running the
                // translator becomes the Task's failure.
                source.setResult(translators.get(new e_2(from, to)).translate(text));
            } catch (Exception e) {
                source.setException(e);
            }
        });
        // Listeners are attached after execute(), but a Task also calls listeners added after it
        // finished, so a fast result is not lost.
        source.getTask().addOnSuccessListener(callback::onSuccess).addOnFailureListener(new TaskFailureListener(callback));
    }

    /** Starts downloading a language pack. */
    public void startDownload(String code) {
        downloadingLanguages.add(code);
        RemoteModelManager.getInstance()
                .download(new TranslateRemoteModel.Builder(code).build(), new DownloadConditions.Builder().build())
                .addOnCompleteListener(new TaskCompleteListener(this, code));
    }

    /** Ends a download that was not cancelled meanwhile. */
    public static void onTaskComplete(SignInHelper helper, String code, Task task) {
        // remove returns false when cancelDownload already took the code out, so a cancelled
        // download is ignored even if it completed.
        if (!helper.downloadingLanguages.remove(code)) {
            return;
        }
        if (task.isSuccessful()) {
            // The check stops a code from being listed twice.
            if (!helper.downloadedLanguages.contains(code)) {
                helper.downloadedLanguages.add(code);
            }
        }
        // Sent on success and on failure, so the row leaves the downloading state either way.
        LanguageNotifier.getInstance().notifyChanged();
    }

    public void cancelDownload(String code) {
        downloadingLanguages.remove(code);
        LanguageNotifier.getInstance().notifyChanged();
    }

    public void onDownloadFailed(String code) {
        downloadingLanguages.remove(code);
        MainApplication.logEvent("download_language_failed", 1);
        LanguageNotifier.getInstance().notifyChanged();
    }
}
