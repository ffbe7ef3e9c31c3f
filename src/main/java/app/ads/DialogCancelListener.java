/*
 * Forwards a cancel event to DialogHelper.onAdCancel, together with the dialog and callback
 * captured at construction.
 */
package app.ads;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class DialogCancelListener
  implements DialogInterface.OnCancelListener {
  public final AlertDialog dialog;
  public final DialogHelper.ActionCallback callback;

  public DialogCancelListener(
    AlertDialog dialog,
    DialogHelper.ActionCallback callback
  ) {
    this.dialog = dialog;
    this.callback = callback;
  }

  @Override
  public final void onCancel(DialogInterface dialogInterface) {
    DialogHelper.onAdCancel(this.dialog, this.callback, dialogInterface);
  }
}
