/*
 * Stateless button listener shared through one static instance. Each click only dismisses the
 * dialog through DialogHelper.dismissChoice and reports nothing.
 */
package app.ads;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener instance = new DismissClickListener();

    private DismissClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DialogHelper.dismissChoice(dialogInterface, i);
    }
}
