package solmenia.app.translatez.activity;

import app.ads.DialogHelper;

import model.TranslatedBlock;

import views.ImageBlockOverlay;

/**
 * Dialog choice callback. It passes the chosen index, with its block and overlay, to
 * LineViewTouchListener.
 */
public final class PhotoActionListener implements DialogHelper.ChoiceCallback {
    public final TranslatedBlock block;

    public final ImageBlockOverlay overlay;

    public PhotoActionListener(final TranslatedBlock block, final ImageBlockOverlay overlay) {
        this.block = block;
        this.overlay = overlay;
    }

    @Override
    public final void onSelected(int index) {
        LineViewTouchListener.selectChoice(this.block, this.overlay, index);
    }
}
