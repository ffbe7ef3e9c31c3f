/*
 * Builds three kinds of AlertDialog from one shared instance: a non-cancelable confirm dialog, a
 * native-ad dialog with cancel and premium buttons, and a single-choice list. Small listener
 * classes forward each dialog event to a static method here. That method dismisses or cancels the
 * dialog, then calls the caller's callback if the callback is non-null. The choice dialog keeps
 * its pending selection in the shared selectedIndex field, and each showChoiceDialog call resets
 * that field.
 */
package app.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.google.android.ads.nativetemplates.TemplateView;

import solmenia.app.translatez.R;

public class DialogHelper {
    private static DialogHelper instance;
    /**
     * Pending choice-dialog selection. showChoiceDialog seeds it with the current index,
     * selectChoice overwrites it on each tap, and confirmChoice reads it when OK is pressed.
     */
    private int selectedIndex = 0;

    public interface ActionCallback {
        void onNegative();

        void onPositive();
    }

    public interface ChoiceCallback {
        void onSelected(int index);
    }

    private DialogHelper() {
    }

    /**
     * Returns true for every key, so the dialog's own key handling never runs. Back dismisses the
     * dialog and reports onPositive, not onNegative; any other key is swallowed with no effect.
     */
    public static boolean onAdKey(AlertDialog alertDialog, ActionCallback actionCallback, DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            alertDialog.dismiss();
            if (actionCallback != null) {
                actionCallback.onPositive();
            }
        }
        return true;
    }

    /**
     * Reached when the cancelable ad dialog is cancelled, for example by a touch outside it. Back
     * never gets here, because onAdKey consumes it first.
     */
    public static void onAdCancel(AlertDialog alertDialog, ActionCallback actionCallback, DialogInterface dialogInterface) {
        alertDialog.dismiss();
        if (actionCallback != null) {
            actionCallback.onNegative();
        }
    }

    /**
     * which is the position of the tapped row in the items array given to showChoiceDialog.
     */
    public static void selectChoice(DialogHelper helper, DialogInterface dialogInterface, int which) {
        helper.selectedIndex = which;
    }

    /**
     * Ignores which, since it is the OK button's id here. It reports the last tapped row, or
     * currentIndex if no row was tapped after the dialog opened.
     */
    public static void confirmChoice(DialogHelper helper, ChoiceCallback choiceCallback, DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        if (choiceCallback != null) {
            choiceCallback.onSelected(helper.selectedIndex);
        }
    }

    /**
     * Creates the instance lazily under the class lock, so concurrent first calls still get the
     * same object.
     */
    public static DialogHelper getInstance() {
        synchronized (DialogHelper.class) {
            if (instance == null) {
                instance = new DialogHelper();
            }
            return instance;
        }
    }

    /**
     * With setCancelable(false), Back and outside touches do not close this dialog. Only the two
     * buttons close it, each reporting its own callback method.
     */
    public void showConfirmDialog(Context context, String title, String message, String positiveText, String negativeText, ActionCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(positiveText, new PositiveClickListener(callback));
        builder.setNegativeButton(negativeText, new NegativeClickListener(callback));
        builder.create().show();
    }

    public static void onConfirmPositive(ActionCallback callback, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (callback != null) {
            callback.onPositive();
        }
    }

    /**
     * Uses cancel rather than dismiss. This dialog sets no cancel listener, so the visible effect
     * is the same dismissal.
     */
    public static void onConfirmNegative(ActionCallback callback, DialogInterface dialog, int which) {
        dialog.cancel();
        if (callback != null) {
            callback.onNegative();
        }
    }

    /**
     * Inflates the native-ad layout with no parent and fills its template with AdsManager's
     * current native ad. The cancel button reports onNegative and the premium button reports
     * onPositive. Back also reports onPositive through onAdKey.
     */
    public void showAdDialog(Context context, ActionCallback callback) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.dialog_native_ad, null);
        dialogBuilder.setView(dialogLayout);
        dialogBuilder.setCancelable(true);

        AlertDialog dialog = dialogBuilder.create();
        // A transparent window background leaves only the inflated layout's own background visible
        // around the ad.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TemplateView adLayout = dialogLayout.findViewById(R.id.ad_template);
        adLayout.setNativeAd(AdsManager.getInstance().getNativeAd());

        Button cancelButton = dialogLayout.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new NegativeViewClickListener(dialog, callback));

        Button premiumButton = dialogLayout.findViewById(R.id.premium_button);
        premiumButton.setOnClickListener(new PositiveViewClickListener(dialog, callback));

        dialog.setOnKeyListener(new DialogKeyListener(dialog, callback));
        dialog.setOnCancelListener(new DialogCancelListener(dialog, callback));
        dialog.show();
    }

    public static void onAdNegative(AlertDialog dialog, ActionCallback callback, View v) {
        dialog.dismiss();
        if (callback != null) {
            callback.onNegative();
        }
    }

    public static void onAdPositive(AlertDialog dialog, ActionCallback callback, View v) {
        dialog.dismiss();
        if (callback != null) {
            callback.onPositive();
        }
    }

    /**
     * Seeds selectedIndex with currentIndex, so pressing OK without tapping a row reports
     * currentIndex unchanged. Cancel closes through the shared DismissClickListener without
     * calling the callback.
     */
    public void showChoiceDialog(Context context, CharSequence[] items, int currentIndex, ChoiceCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.title_choose_text));
        selectedIndex = currentIndex;
        builder.setSingleChoiceItems(items, currentIndex, new ChoiceSelectListener(this));
        builder.setPositiveButton(context.getString(R.string.action_ok), new ChoiceOkListener(this, callback));
        builder.setNegativeButton(context.getString(R.string.action_cancel), DismissClickListener.instance);
        builder.create().show();
    }

    public static void dismissChoice(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
