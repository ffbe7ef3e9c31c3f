/*
 * Keeps one process-wide set of BillingListener, created lazily under a lock, and refresh() calls
 * each listener in turn.
 */
package analytics;

import callbacks.BillingListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The app's one change notifier: refresh() tells each registered listener that billing or remote
 * config changed.
 */
public class Analytics {
    private static Analytics instance;
    /**
     * A listener may register or unregister during refresh() without an exception, and a duplicate
     * registration is ignored.
     */
    private final Set<BillingListener> listeners = new CopyOnWriteArraySet<>();

    private Analytics() {
    }

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void register(BillingListener listener) {
        listeners.add(listener);
    }

    public void unregister(BillingListener listener) {
        listeners.remove(listener);
    }

    public void refresh() {
        for (BillingListener listener : listeners) {
            listener.onBillingChanged();
        }
    }
}
