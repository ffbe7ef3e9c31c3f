package solmenia.app.translatez.activity;

import managers.DialogHelper;

import models.PhotoItem;

import views.PhotoPage;

/**
 * Dialog choice callback. It passes the chosen index, with its photo item and page, to
 * DetailPhotoActivity.PhotoPageHandler.
 */
public final class PhotoSelectListener implements DialogHelper.ChoiceCallback {
    public final PhotoItem photoItem;

    public final PhotoPage photoPage;

    public PhotoSelectListener(final PhotoItem photoItem, final PhotoPage photoPage) {
        this.photoItem = photoItem;
        this.photoPage = photoPage;
    }

    @Override
    public final void onSelected(int index) {
        DetailPhotoActivity.PhotoPageHandler.handleChoice(this.photoItem, this.photoPage, index);
    }
}
