/*
 * View click listener for the ad dialog's premium button. It holds the dialog because a View click
 * carries no DialogInterface, and DialogHelper.onAdPositive dismisses that dialog before calling
 * onPositive.
 */
package app.ads;

import android.app.AlertDialog;
import android.view.View;

public final class PositiveViewClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final DialogHelper.ActionCallback callback;

    public PositiveViewClickListener(AlertDialog alertDialog, DialogHelper.ActionCallback actionCallback) {
        this.dialog = alertDialog;
        this.callback = actionCallback;
    }

    @Override
    public final void onClick(View view) {
        DialogHelper.onAdPositive(this.dialog, this.callback, view);
    }
}
