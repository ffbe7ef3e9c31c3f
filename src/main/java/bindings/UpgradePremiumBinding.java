/*
 * Inflates the premium upgrade layout and caches its views in final fields. The root LinearLayout
 * doubles as contentLayout and is what getRoot() returns.
 */
package bindings;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import solmenia.app.translatez.R;

/** View binding for res/layout/upgrade_premium.xml, written by hand. */
public final class UpgradePremiumBinding {
    public final LinearLayout contentLayout;
    public final LinearLayout headerLayout;
    public final Button closeButton;
    public final LinearLayout plansView;
    public final TextView oneTimePriceView;
    public final TextView monthlyPriceView;
    public final LinearLayout trialView;
    public final TextView yearlyPriceView;
    public final LinearLayout buttonsLayout;
    public final LinearLayout footerLayout;

    private UpgradePremiumBinding(LinearLayout root) {
        // The root itself is the content layout, so it needs no lookup.
        contentLayout = root;
        headerLayout = root.findViewById(R.id.header_layout);
        closeButton = root.findViewById(R.id.close_button);
        plansView = root.findViewById(R.id.plans_view);
        oneTimePriceView = root.findViewById(R.id.one_time_price_view);
        monthlyPriceView = root.findViewById(R.id.monthly_price_view);
        trialView = root.findViewById(R.id.trial_view);
        yearlyPriceView = root.findViewById(R.id.yearly_price_view);
        buttonsLayout = root.findViewById(R.id.buttons_layout);
        footerLayout = root.findViewById(R.id.footer_layout);
    }

    public static UpgradePremiumBinding inflate(LayoutInflater inflater) {
        // No parent is passed, so the caller must attach getRoot(); a root that is not a
        // LinearLayout makes the cast throw.
        return new UpgradePremiumBinding((LinearLayout) inflater.inflate(R.layout.upgrade_premium, null, false));
    }

    public LinearLayout getRoot() {
        return contentLayout;
    }
}
