package solmenia.app.translatez.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import solmenia.app.translatez.R;
import solmenia.app.translatez.application.MainApplication;

/** The server address and the executor that runs network calls. */
public final class NetworkClient {
    private static ExecutorService executor;

    private NetworkClient() {
    }

    /** The server base address, ending with '/': the system property translatez.server, else R.string.server_url. */
    public static String baseUrl() {
        String url = System.getProperty("translatez.server");
        if (url == null || url.isEmpty()) {
            url = MainApplication.getAppContext().getString(R.string.server_url);
        }
        return url.endsWith("/") ? url : url + "/";
    }

    /** Readies a fresh executor if there is none or the old one was cancelled. */
    public static synchronized void prepare() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(4);
        }
    }

    /** Cancels running and pending calls: none of them calls back. */
    public static synchronized void cancelAll() {
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    /**
     * Runs call in the background, then the action it returns on the main thread unless
     * cancelAll came in between.
     */
    static synchronized void enqueue(Callable<Runnable> call) {
        prepare();
        ExecutorService pool = executor;
        pool.execute(() -> {
            try {
                Runnable done = call.call();
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (!pool.isShutdown()) {
                        done.run();
                    }
                });
            } catch (Exception ignored) {
                // The call was cancelled.
            }
        });
    }
}
