/*
 * Positive-button listener for the confirm dialog. It passes its callback to
 * DialogHelper.onConfirmPositive, which dismisses the dialog and then calls onPositive if the
 * callback is non-null.
 */
package app.ads;

import android.content.DialogInterface;

public final class PositiveClickListener implements DialogInterface.OnClickListener {
    public final DialogHelper.ActionCallback callback;

    public PositiveClickListener(DialogHelper.ActionCallback actionCallback) {
        this.callback = actionCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DialogHelper.onConfirmPositive(this.callback, dialogInterface, i);
    }
}
