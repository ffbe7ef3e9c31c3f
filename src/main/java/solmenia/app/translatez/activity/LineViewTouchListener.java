package solmenia.app.translatez.activity;

import android.view.View;

import customview.LineTranslationView;

import helper.DialogHelper;

import listener.OnViewTouchedListener;

import model.OptionItem;

/**
 * Touch handler for the line overlay. A changed text opens as a new translation; an unchanged one
 * hides the overlay and clears translationShown.
 */
class LineViewTouchListener implements OnViewTouchedListener {
    final DetailPhotoActivity activity;
    final LineTranslationView lineView;

    LineViewTouchListener(DetailPhotoActivity activity, LineTranslationView lineView) {
        this.activity = activity;
        this.lineView = lineView;
    }

    public static void selectChoice(OptionItem item, LineTranslationView view, int i) {
        applyChoice(item, view, i);
    }

    /**
     * The selected index is stored on the item itself, then the view is invalidated so it redraws
     * with the chosen option.
     */
    private static void applyChoice(OptionItem item, LineTranslationView view, int i) {
        item.selectedIndex = i;
        view.invalidate();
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
        DialogHelper.getInstance().showChoiceDialog(this.activity, entry.getChoices(), entry.selectedIndex, new PhotoActionListener(entry, this.lineView));
    }
}
