/*
 * Button listener for the choice dialog's OK press. It passes its helper and callback to
 * DialogHelper.confirmChoice, which dismisses the dialog and reports the helper's stored
 * selection.
 */
package app.ads;

import android.content.DialogInterface;

public final class ChoiceOkListener implements DialogInterface.OnClickListener {
    public final DialogHelper helper;
    public final DialogHelper.ChoiceCallback callback;

    public ChoiceOkListener(DialogHelper dialogHelper, DialogHelper.ChoiceCallback choiceCallback) {
        this.helper = dialogHelper;
        this.callback = choiceCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DialogHelper.confirmChoice(this.helper, this.callback, dialogInterface, i);
    }
}
