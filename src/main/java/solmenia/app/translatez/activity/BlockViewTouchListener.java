package solmenia.app.translatez.activity;

import android.view.View;

import customview.BlockTranslationView;

import helper.DialogHelper;

import listener.OnViewTouchedListener;

import model.OptionItem;

/**
 * Touch handler for the block overlay. A changed text opens as a new translation; an unchanged one
 * hides the overlay and clears translationShown.
 */
class BlockViewTouchListener implements OnViewTouchedListener {
    final DetailPhotoActivity activity;
    final BlockTranslationView blockView;

    BlockViewTouchListener(DetailPhotoActivity activity, BlockTranslationView blockView) {
        this.activity = activity;
        this.blockView = blockView;
    }

    public static void selectChoice(OptionItem item, BlockTranslationView view, int i) {
        applyChoice(item, view, i);
    }

    /**
     * The selected index is stored on the item itself, then the view is invalidated so it redraws
     * with the chosen option.
     */
    private static void applyChoice(OptionItem item, BlockTranslationView blockView, int i) {
        item.selectedIndex = i;
        blockView.invalidate();
    }

    @Override
    public void onChosen(String text, String translate, String languageId, boolean isChanged) {
        if (isChanged) {
            activity.openTranslation(text, translate, languageId);
            return;
        }
        activity.translationShown = false;
        activity.overlayLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showChoices(OptionItem entry) {
        DialogHelper.getInstance().showChoiceDialog(this.activity, entry.getChoices(), entry.selectedIndex, new PhotoSelectListener(entry, this.blockView));
    }
}
