package solmenia.app.translatez.activity;

import app.ads.DialogHelper;

import model.TranslatedBlock;

import views.ImageBlockOverlay;

/**
 * Dialog choice callback. It passes the chosen index, with its photo item and cell, to
 * LineViewTouchListener.
 */
public final class PhotoActionListener implements DialogHelper.ChoiceCallback {
    public final TranslatedBlock photoItem;

    public final ImageBlockOverlay photoCell;

    public PhotoActionListener(final TranslatedBlock photoItem, final ImageBlockOverlay photoCell) {
        this.photoItem = photoItem;
        this.photoCell = photoCell;
    }

    @Override
    public final void onSelected(int index) {
        LineViewTouchListener.selectChoice(this.photoItem, this.photoCell, index);
    }
}
