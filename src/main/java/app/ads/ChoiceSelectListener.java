/*
 * Records each row tap in the choice dialog by passing the tapped position to
 * DialogHelper.selectChoice, which stores it on the given helper.
 */
package app.ads;

import android.content.DialogInterface;

public final class ChoiceSelectListener implements DialogInterface.OnClickListener {
    public final DialogHelper helper;

    public ChoiceSelectListener(DialogHelper dialogHelper) {
        this.helper = dialogHelper;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DialogHelper.selectChoice(this.helper, dialogInterface, i);
    }
}
