/*
 * Receives touch events from the TextBlockOverlay that showDetectedItems builds in block mode and
 * forwards them to the owning activity.
 */
package solmenia.app.translatez.activity;

import android.view.View;

import listeners.BlockEditListener;
import app.ads.DialogHelper;
import model.TranslatedBlock;
import views.TextBlockOverlay;

class TextBlockListener implements BlockEditListener {
    final PhotoTranslateActivity owner;
    final TextBlockOverlay blockView;

    TextBlockListener(PhotoTranslateActivity activity, TextBlockOverlay blockView) {
        this.owner = activity;
        this.blockView = blockView;
    }

    @Override
    public void onTextAction(String text, String translation, String languageCode, boolean isRetranslate) {
        if (isRetranslate) {
            this.owner.showTranslationDetail(text, translation, languageCode);
        } else {
            this.owner.translationShown = false;
            this.owner.overlayContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBlockSelected(TranslatedBlock editedBlock) {
        TextBlockOverlay overlay = this.blockView;
        // Offers the block's alternatives with its current choice preselected; the chosen index
        // goes into the block's selectedIndex and the overlay is redrawn.
        DialogHelper.getInstance().showChoiceDialog(this.owner, editedBlock.getChoices(), editedBlock.selectedIndex,
                selectedIndex -> applyListEdit(editedBlock, overlay, selectedIndex));
    }

    private static void applyListEdit(TranslatedBlock block,
            TextBlockOverlay overlay, int selectedIndex) {
        block.selectedIndex = selectedIndex;
        overlay.invalidate();
    }
}
