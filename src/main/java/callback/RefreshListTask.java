/*
 * Wraps an activity so LanguageActivity.refreshListCallback can be posted as a Runnable; each run
 * calls it with that activity.
 */
package callback;

import solmenia.app.translatez.activity.LanguageActivity;

/** Redraws the language list after a pick. */
public final class RefreshListTask implements Runnable {
    public final LanguageActivity activity;

    public RefreshListTask(LanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LanguageActivity.refreshListCallback(activity);
    }
}
