/*
 * Negative-button listener for the confirm dialog. It passes its callback to
 * DialogHelper.onConfirmNegative, which cancels the dialog and then calls onNegative if the
 * callback is non-null.
 */
package app.ads;

import android.content.DialogInterface;

public final class NegativeClickListener implements DialogInterface.OnClickListener {
    public final DialogHelper.ActionCallback callback;

    public NegativeClickListener(DialogHelper.ActionCallback actionCallback) {
        this.callback = actionCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DialogHelper.onConfirmNegative(this.callback, dialogInterface, i);
    }
}
