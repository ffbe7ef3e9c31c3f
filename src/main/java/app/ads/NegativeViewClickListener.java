/*
 * View click listener for the ad dialog's cancel button. It holds the dialog because a plain View
 * click carries no DialogInterface, and DialogHelper.onAdNegative dismisses that dialog before
 * calling onNegative.
 */
package app.ads;

import android.app.AlertDialog;
import android.view.View;

public final class NegativeViewClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final DialogHelper.ActionCallback callback;

    public NegativeViewClickListener(AlertDialog alertDialog, DialogHelper.ActionCallback actionCallback) {
        this.dialog = alertDialog;
        this.callback = actionCallback;
    }

    @Override
    public final void onClick(View view) {
        DialogHelper.onAdNegative(this.dialog, this.callback, view);
    }
}
