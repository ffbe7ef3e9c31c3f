package solmenia.app.translatez.activity;

import app.ads.DialogHelper;

import model.TranslatedBlock;

import views.TextBlockOverlay;

/**
 * Dialog choice callback. It passes the chosen index, with its block and overlay, to
 * BlockViewTouchListener.
 */
public final class PhotoSelectListener implements DialogHelper.ChoiceCallback {
    public final TranslatedBlock block;

    public final TextBlockOverlay overlay;

    public PhotoSelectListener(final TranslatedBlock block, final TextBlockOverlay overlay) {
        this.block = block;
        this.overlay = overlay;
    }

    @Override
    public final void onSelected(int index) {
        BlockViewTouchListener.selectChoice(this.block, this.overlay, index);
    }
}
