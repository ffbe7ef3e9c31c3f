package solmenia.app.translatez.activity;

import app.ads.DialogHelper;

import model.TranslatedBlock;

import views.TextBlockOverlay;

/**
 * Dialog choice callback. It passes the chosen index, with its photo item and page, to
 * BlockViewTouchListener.
 */
public final class PhotoSelectListener implements DialogHelper.ChoiceCallback {
    public final TranslatedBlock photoItem;

    public final TextBlockOverlay photoPage;

    public PhotoSelectListener(final TranslatedBlock photoItem, final TextBlockOverlay photoPage) {
        this.photoItem = photoItem;
        this.photoPage = photoPage;
    }

    @Override
    public final void onSelected(int index) {
        BlockViewTouchListener.selectChoice(this.photoItem, this.photoPage, index);
    }
}
