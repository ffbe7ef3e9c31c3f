package app.ads;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class DialogCancelListener
  implements DialogInterface.OnCancelListener {
  public final AlertDialog dialog;
  public final DialogHelper.ActionCallback listener;

  public DialogCancelListener(
    AlertDialog dialog,
    DialogHelper.ActionCallback listener
  ) {
    this.dialog = dialog;
    this.listener = listener;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    // Passes both the dialog captured at construction and the one being cancelled.
    DialogHelper.onAdCancel(this.dialog, this.listener, dialog);
  }
}
