/*
 * Routes user actions on the line overlay of the photo detail screen back to DetailPhotoActivity.
 * A retranslate action opens the translation detail. Any other text action clears translationShown
 * and hides the overlay container. Selecting a line opens a choice dialog on its choices, with the
 * current index preselected, and passes the line and this view to the dialog's listener.
 */
package solmenia.app.translatez.activity;

import android.view.View;

import views.ImageBlockOverlay;

import app.ads.DialogHelper;

import listeners.BlockEditListener;

import model.TranslatedBlock;

class LineViewTouchListener implements BlockEditListener {
    final DetailPhotoActivity activity;
    final ImageBlockOverlay lineView;

    LineViewTouchListener(DetailPhotoActivity activity, ImageBlockOverlay lineView) {
        this.activity = activity;
        this.lineView = lineView;
    }

    /**
     * Stores the chosen index on the line and redraws the overlay, so the next draw shows the new
     * choice.
     */
    public static void selectChoice(TranslatedBlock item, ImageBlockOverlay view, int i) {
        applyChoice(item, view, i);
    }

    private static void applyChoice(TranslatedBlock item, ImageBlockOverlay view, int i) {
        item.selectedIndex = i;
        view.invalidate();
    }

    @Override
    public void onTextAction(String text, String translation, String languageCode, boolean isRetranslate) {
        if (isRetranslate) {
            activity.showTranslationDetail(text, translation, languageCode);
            return;
        }
        activity.translationShown = false;
        activity.overlayContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBlockSelected(TranslatedBlock entry) {
        // The dialog gets the tapped entry and this view, so a pick changes only that entry.
        DialogHelper.getInstance().showChoiceDialog(this.activity, entry.getChoices(), entry.selectedIndex, new PhotoActionListener(entry, this.lineView));
    }
}
