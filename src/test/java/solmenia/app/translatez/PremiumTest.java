/*
 * Robolectric tests that drive the app's premium, ad, remote-config, dialog and notification code
 * through real activities and the main looper. Callbacks append to the calls list, and tests
 * compare that list with the expected order. Many tests check state both before and after idle()
 * to show which work runs at once and which is posted to the looper. Where a test needs the
 * AdsManager or SettingsManager singleton rebuilt, it clears the singleton by reflection. Purchase
 * outcomes are set with BillingClient.setTestPurchases before the code that reads them runs.
 */
package solmenia.app.translatez;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import analytics.Analytics;
import app.ads.AdsManager;
import app.ads.AppPrefs;
import app.ads.DialogHelper;
import app.ads.RemoteConfigManager;
import app.ads.SettingsManager;
import callbacks.BillingListener;
import listeners.AdCallback;
import solmenia.app.translatez.activity.MainActivity;
import solmenia.app.translatez.activity.TextActivity;
import solmenia.app.translatez.activity.UpgradePremiumActivity;
import solmenia.app.translatez.billing.BillingClientLifecycle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    /**
     * Event log shared by the callbacks below; it starts empty in every test, since JUnit builds a
     * new PremiumTest for each test method.
     */
    private final List<String> calls = new ArrayList<>();
    private final AdCallback dismissed = () -> calls.add("dismissed");
    /**
     * Logs which button path ran, so one list can check both the confirm dialog and the ad dialog.
     */
    private final DialogHelper.ActionCallback recorder = new DialogHelper.ActionCallback() {
        public void onPositive() {
            calls.add("positive");
        }

        public void onNegative() {
            calls.add("negative");
        }
    };

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted work such as ad loads and billing
        // results finishes before the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void pressOk() {
        // Clicks OK on the newest dialog, then drains the looper so any work the click posts has
        // run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** An AdsManager as at app start; its interstitial and native ad load on the next idle. */
    private static AdsManager freshAds() throws Exception {
        // Clearing the private static instance field by reflection lets init build a new manager
        // instead of keeping one from an earlier test.
        Field instance = AdsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AdsManager.init(RuntimeEnvironment.getApplication());
        return AdsManager.getInstance();
    }

    @Test
    public void upgradeScreenShowsPricesAndTrial() {
        ActivityController<UpgradePremiumActivity> c = Robolectric.buildActivity(UpgradePremiumActivity.class).create();
        UpgradePremiumActivity a = c.get();
        // Before start the prices are placeholders and no purchase flow is ready, so tapping
        // monthly only shows the failure toast.
        assertEquals("...", text(a, R.id.one_time_price_view));
        assertEquals("... / year", text(a, R.id.yearly_price_view));
        a.findViewById(R.id.monthly_button).performClick();
        assertEquals("Could not start the purchase", ShadowToast.getTextOfLatestToast());

        // Prices arrive only after start, resume and one idle; the one-time price is plain, while
        // the other two carry their period suffix.
        c.start().resume().visible();
        idle();
        assertEquals("$9.99", text(a, R.id.one_time_price_view));
        assertEquals("$4.99 / month", text(a, R.id.monthly_price_view));
        assertEquals("$4.99 / year", text(a, R.id.yearly_price_view));
        View trial = a.findViewById(R.id.trial_view);
        assertEquals(View.VISIBLE, trial.getVisibility());
        // Hiding the trial view by hand and then calling refresh shows that refresh sets its
        // visibility again.
        trial.setVisibility(View.GONE);
        Analytics.getInstance().refresh();
        assertEquals(View.VISIBLE, trial.getVisibility());
    }

    @Test
    public void upgradeScreenClosesOnlyByItsButtonAfterTheDelay() {
        // A delay of 2 keeps the close button INVISIBLE until 2 seconds of looper time have
        // passed.
        Intent intent = new Intent().putExtra("close-delayed-seconds", 2);
        UpgradePremiumActivity a = Robolectric.buildActivity(UpgradePremiumActivity.class, intent).setup().get();
        View close = a.findViewById(R.id.close_button);
        assertEquals(View.INVISIBLE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, close.getVisibility());

        // Back press is ignored; only the close button finishes the screen, and it finishes with
        // RESULT_OK.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        close.performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void purchaseOnTheUpgradeScreenMakesThePremium() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The premium button only starts the upgrade screen; the test then builds that screen from
        // the exact intent it captured.
        main.findViewById(R.id.premium_button).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(UpgradePremiumActivity.class.getName(), started.getComponent().getClassName());

        // Test purchases are set before setup, so the flow the one-time button starts finds that
        // product; after one idle the screen finishes with RESULT_OK and premium is on.
        BillingClient.setTestPurchases("onetime");
        UpgradePremiumActivity a = Robolectric.buildActivity(UpgradePremiumActivity.class, started).setup().get();
        assertFalse(SettingsManager.getInstance().isEnabled());
        a.findViewById(R.id.onetime_button).performClick();
        idle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(SettingsManager.getInstance().isEnabled());
    }

    @Test
    public void billingDecidesThePremium() {
        SettingsManager settings = SettingsManager.getInstance();
        // setConsent(true) turns premium on at once, but with no purchases set, the next idle
        // turns it off again.
        settings.setConsent(true);
        assertTrue(settings.isEnabled());
        idle();
        assertFalse(settings.isEnabled());

        // A monthly subscription found by a new BillingClientLifecycle turns premium on once its
        // posted result has run.
        BillingClient.setTestPurchases("sub.monthly");
        new BillingClientLifecycle(RuntimeEnvironment.getApplication()).create();
        idle();
        assertTrue(settings.isEnabled());
    }

    @Test
    public void startIsNotPremiumWhateverWasStored() throws Exception {
        // Even with the stored flag true, a rebuilt SettingsManager starts non-premium.
        AppPrefs.setPremiumUpdated(true);
        Field instance = SettingsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertFalse(SettingsManager.getInstance().isEnabled());
    }

    @Test
    public void premiumTurnsAdsOff() throws Exception {
        AdsManager ads = freshAds();
        idle();
        // Premium outweighs any action count: 50 actions still give no full ad.
        SettingsManager.getInstance().setConsent(true);
        ads.addActionCount(50);
        assertFalse(ads.shouldShowFullAds());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With premium, showInterstitial calls back at once and starts nothing, even with the last
        // flag set that opens the upgrade screen in another test; the text screen also gets no
        // banner.
        ads.showInterstitial(main, true, true, dismissed);
        assertEquals(List.of("dismissed"), calls);
        assertNull(shadowOf(main).getNextStartedActivity());
        TextActivity screen = Robolectric.buildActivity(TextActivity.class).setup().get();
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.bottom_layout)).getChildCount());
    }

    @Test
    public void fullAdsFollowActionsAndInterval() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdsManager ads = freshAds();
        idle();
        // The threshold is 10 actions: 9 is not enough, and the 10th makes full ads due.
        ads.addActionCount(9);
        assertFalse(ads.shouldShowFullAds());
        ads.addActionCount(1);
        assertTrue(ads.shouldShowFullAds());

        // With the ad loaded, the callback waits for the next idle; afterwards neither the count
        // nor the interval allows another full ad.
        ads.showInterstitial(main, false, false, dismissed);
        assertTrue(calls.isEmpty());
        idle();
        assertEquals(1, calls.size());
        assertFalse(ads.shouldShowFullAds());
        assertFalse(ads.isFullAdIntervalElapsed());

        // While nothing is due, the callback runs at once.
        ads.showInterstitial(main, false, false, dismissed);
        assertEquals(2, calls.size());
        ads.addActionCount(10);
        assertTrue(ads.shouldShowFullAds());

        // After 10 new actions, a call with the second flag true is again deferred to idle, and a
        // finishing activity still gets its callback.
        ads.showInterstitial(main, true, false, dismissed);
        assertEquals(2, calls.size());
        idle();
        assertEquals(3, calls.size());
        main.finish();
        ads.showInterstitial(main, true, false, dismissed);
        idle();
        assertEquals(4, calls.size());
    }

    @Test
    public void upgradeScreenStandsInForAMissingInterstitial() throws Exception {
        // There is no idle after freshAds, so no interstitial has loaded yet.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdsManager ads = freshAds();
        ads.addActionCount(10);
        // Without the last flag, a missing ad just calls back at once and starts nothing.
        ads.showInterstitial(main, true, false, dismissed);
        assertEquals(1, calls.size());
        assertNull(shadowOf(main).getNextStartedActivity());

        // With the last flag, the upgrade screen is started with a 2-second close delay, and the
        // callback is held until that screen returns RESULT_OK; then count and interval block full
        // ads as after a shown ad.
        ads.showInterstitial(main, true, true, dismissed);
        Intent upgrade = shadowOf(main).getNextStartedActivity();
        assertEquals(UpgradePremiumActivity.class.getName(), upgrade.getComponent().getClassName());
        assertEquals(2, upgrade.getIntExtra("close-delayed-seconds", 0));
        assertEquals(1, calls.size());
        shadowOf(main).receiveResult(upgrade, Activity.RESULT_OK, new Intent());
        assertEquals(2, calls.size());
        assertFalse(ads.shouldShowFullAds());
        assertFalse(ads.isFullAdIntervalElapsed());
    }

    @Test
    public void bannerShowsOnceLoaded() throws Exception {
        freshAds();
        // Only create is run; the banner is already the first child of bottom_layout but stays
        // GONE until its load completes on idle.
        TextActivity screen = Robolectric.buildActivity(TextActivity.class).create().get();
        View banner = ((ViewGroup) screen.findViewById(R.id.bottom_layout)).getChildAt(0);
        assertTrue(banner instanceof AdView);
        assertEquals(View.GONE, banner.getVisibility());
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void remoteConfigServesTheDefaultsAndTellsListeners() {
        // Drains pending startup work first, so only the fetch's change event reaches the
        // listener.
        idle();
        BillingListener listener = () -> calls.add("changed");
        Analytics.getInstance().register(listener);
        RemoteConfigManager config = RemoteConfigManager.getInstance();
        config.fetch();
        idle();
        assertEquals(List.of("changed"), calls);
        assertFalse(config.isSubscribeDisabled());
        assertTrue(config.isFreeTranslateFirst());
        assertEquals(30, config.getTimeBetweenFullAds());
        assertEquals("app-open-ad-unit", config.getAppOpenAdsId());
        assertEquals("sub.yearly.trial1", config.getTrialSubscriptionId());
        // Unregistering keeps this listener out of the shared Analytics instance once the test
        // ends.
        Analytics.getInstance().unregister(listener);
    }

    @Test
    public void dialogButtonsReachTheCallback() throws Exception {
        freshAds();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        DialogHelper dialogs = DialogHelper.getInstance();
        // The confirm dialog maps its positive and negative buttons directly to onPositive and
        // onNegative.
        dialogs.showConfirmDialog(a, "Delete", "Sure?", "Yes", "No", recorder);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialogs.showConfirmDialog(a, "Delete", "Sure?", "Yes", "No", recorder);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        dialogs.showAdDialog(a, recorder);
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        // Views are found by literal ids; the template's first child must be a TextView that reads
        // Ad.
        TemplateView template = ad.findViewById(0x7f0801f8);
        assertEquals("Ad", ((TextView) template.getChildAt(0)).getText().toString());
        // The view clicked first dismisses the dialog and reports negative; the view clicked in
        // the second ad dialog reports positive, which gives the last two entries.
        ad.findViewById(0x7f080085).performClick();
        assertFalse(ad.isShowing());
        dialogs.showAdDialog(a, recorder);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(0x7f080090).performClick();
        assertEquals(List.of("positive", "negative", "negative", "positive"), calls);
    }

    @Test
    public void choiceDialogReportsTheLastTappedOrCurrentRow() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        CharSequence[] rows = {"Hola", "Hello", "Salut"};
        DialogHelper.ChoiceCallback chosen = i -> calls.add("" + i);
        // OK with no tap reports the preselected row 1; tapping 2 and then 0 reports 0, the last
        // tap; preselecting 2 reports 2.
        DialogHelper.getInstance().showChoiceDialog(a, rows, 1, chosen);
        pressOk();
        DialogHelper.getInstance().showChoiceDialog(a, rows, 1, chosen);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        pressOk();
        DialogHelper.getInstance().showChoiceDialog(a, rows, 2, chosen);
        pressOk();
        assertEquals(List.of("1", "0", "2"), calls);
    }

    @Test
    public void quickOpenSwitchShowsAndCancelsTheNotification() {
        // Quick open starts off, so the first click turns it on.
        AppPrefs.setQuickOpenApp(false);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        NotificationManager manager = a.getSystemService(NotificationManager.class);
        View quickOpen = a.findViewById(R.id.quick_open_switch);
        quickOpen.performClick();
        assertTrue(AppPrefs.isQuickOpenApp());
        // The notification is ongoing, and its content intent reopens MainActivity with
        // from_notification set.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(0x7f0700c8, shown.getSmallIcon().getResId());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("from_notification", false));

        // A second click turns the setting off and removes the notification.
        quickOpen.performClick();
        assertFalse(AppPrefs.isQuickOpenApp());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
