/*
 * Key listener for the native-ad dialog. It forwards every key event, with its dialog and
 * callback, to DialogHelper.onAdKey, and the true returned there marks each key as consumed.
 */
package app.ads;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    public final AlertDialog dialog;
    public final DialogHelper.ActionCallback callback;

    public DialogKeyListener(AlertDialog alertDialog, DialogHelper.ActionCallback actionCallback) {
        this.dialog = alertDialog;
        this.callback = actionCallback;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        return DialogHelper.onAdKey(this.dialog, this.callback, dialogInterface, i, keyEvent);
    }
}
