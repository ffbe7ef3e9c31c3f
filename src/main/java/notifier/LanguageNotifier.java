/*
 * Process-wide singleton that keeps the registered language listeners and, on notifyChanged, calls
 * each of them on the main thread. register and unregister lock the notifier, and the posted task
 * copies the list under the same lock before calling out, so a listener can unregister during its
 * callback without breaking the loop.
 */
package notifier;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import listener.LanguageChangeListener;

/** Tells the registered screens, on the main thread, that the offline language packs changed. */
public class LanguageNotifier {
    private static final LanguageNotifier instance = new LanguageNotifier();
    private final List<LanguageChangeListener> listeners = new ArrayList<>();

    public static LanguageNotifier getInstance() {
        return instance;
    }

    public synchronized void register(LanguageChangeListener listener) {
        // Duplicates are not checked; a listener added twice is called twice until removed twice.
        listeners.add(listener);
    }

    public synchronized void unregister(LanguageChangeListener listener) {
        listeners.remove(listener);
    }

    public void notifyChanged() {
        // Returns at once from any thread; the callbacks run later on the main looper.
        new Handler(Looper.getMainLooper()).post(() -> {
            List<LanguageChangeListener> copy;
            synchronized (this) {
                copy = new ArrayList<>(listeners);
            }
            for (LanguageChangeListener listener : copy) {
                listener.onLanguagesChanged();
            }
        });
    }
}
