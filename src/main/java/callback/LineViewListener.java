package callback;

import solmenia.app.translatez.activity.DetailPhotoActivity;

/** Ready callback of the line overlay: shows the overlay. */
public final class LineViewListener implements Runnable {
    public final DetailPhotoActivity activity;

    public LineViewListener(DetailPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DetailPhotoActivity.showOverlayCallback(activity);
    }
}
