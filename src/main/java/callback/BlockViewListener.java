package callback;

import solmenia.app.translatez.activity.DetailPhotoActivity;

/** Ready callback of the block overlay: shows the panel. */
public final class BlockViewListener implements Runnable {
    public final DetailPhotoActivity activity;

    public BlockViewListener(DetailPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DetailPhotoActivity.showPanelCallback(activity);
    }
}
