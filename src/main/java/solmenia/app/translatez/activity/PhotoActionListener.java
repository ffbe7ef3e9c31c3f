package solmenia.app.translatez.activity;

import managers.DialogHelper;

import models.PhotoItem;

import views.PhotoCell;

/**
 * Dialog choice callback. It passes the chosen index, with its photo item and cell, to
 * DetailPhotoActivity.PhotoCellHandler.
 */
public final class PhotoActionListener implements DialogHelper.ChoiceCallback {
    public final PhotoItem photoItem;

    public final PhotoCell photoCell;

    public PhotoActionListener(final PhotoItem photoItem, final PhotoCell photoCell) {
        this.photoItem = photoItem;
        this.photoCell = photoCell;
    }

    @Override
    public final void onSelected(int index) {
        DetailPhotoActivity.PhotoCellHandler.handleChoice(this.photoItem, this.photoCell, index);
    }
}
