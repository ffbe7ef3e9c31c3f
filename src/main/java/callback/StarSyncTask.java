/*
 * The flag is captured at construction, so a later run saves the value seen then, even if the star
 * changed meanwhile.
 */
package callback;

import solmenia.app.translatez.activity.DetailPhotoActivity;

/** Saves the record's starred flag off the UI thread. */
public final class StarSyncTask implements Runnable {
    public final DetailPhotoActivity activity;
    public final boolean starred;

    public StarSyncTask(DetailPhotoActivity activity, boolean starred) {
        this.activity = activity;
        this.starred = starred;
    }

    @Override
    public void run() {
        DetailPhotoActivity.saveStarredCallback(activity, starred);
    }
}
