package callback;

import solmenia.app.translatez.activity.LanguageActivity;

/** Runs after the list was redrawn and returns the picked language. */
public final class ScrollListTask implements Runnable {
    public final LanguageActivity activity;

    public ScrollListTask(LanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LanguageActivity.confirmSelectionCallback(activity);
    }
}
