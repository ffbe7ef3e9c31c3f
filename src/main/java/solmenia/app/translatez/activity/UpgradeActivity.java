package solmenia.app.translatez.activity;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.ads.AdView;

import app.ads.AdsManager;
import app.ads.SettingsManager;
import callbacks.ActionCallback;
import solmenia.app.translatez.R;
import solmenia.app.translatez.application.MainApplication;
import type.TabType;
import util.ClipboardUtils;

/** Base of the app's screens: the upgrade screen, the ad banner, copy and share. */
public class UpgradeActivity extends AppCompatActivity {
    private static final int REQUEST_UPGRADE = 1001;

    /** Where setupBottomLayout puts the banner. */
    protected ViewGroup bottomLayout;
    /** Where setupAds puts the banner. */
    protected ViewGroup contentContainer;
    private ActionCallback upgradeCallback;

    public void showUpgrade(boolean fromAds) {
        showUpgradeScreen(fromAds, 0, null);
    }

    /** Opens the upgrade screen; its close button shows after closeDelaySeconds; callback runs when it closes. */
    public void showUpgradeScreen(boolean fromAds, int closeDelaySeconds, ActionCallback callback) {
        MainApplication.logEvent(fromAds ? "upgrade_from_ads" : "upgrade_from_app", 1);
        upgradeCallback = callback;
        Intent intent = new Intent(this, UpgradePremiumActivity.class);
        intent.putExtra("close-delayed-seconds", closeDelaySeconds);
        startActivityForResult(intent, REQUEST_UPGRADE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UPGRADE && upgradeCallback != null) {
            ActionCallback callback = upgradeCallback;
            upgradeCallback = null;
            callback.onAction();
        }
    }

    protected void setupBottomLayout() {
        addBanner(bottomLayout);
    }

    protected void setupAds() {
        addBanner(contentContainer);
    }

    /** The one banner moves to this screen; premium users get none. */
    private void addBanner(ViewGroup container) {
        if (container == null || AdsManager.getInstance() == null || SettingsManager.getInstance().isEnabled()) {
            return;
        }
        AdView banner = AdsManager.getInstance().getBannerView(this);
        if (banner.getParent() != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        container.addView(banner);
    }

    public void copyText(String text) {
        ClipboardUtils.copyText(getApplicationContext(), text);
    }

    public void shareText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, null));
    }

    /** Colours the status bar for the tab the screen was opened from (TabType index). */
    protected void applyTabTheme(int tabIndex) {
        int color = tabIndex == TabType.Voice.getValue() ? R.color.colorVoiceToolbar : tabIndex == TabType.Image.getValue() ? R.color.colorImageToolbar : R.color.colorTextToolbar;
        getWindow().setStatusBarColor(ResourcesCompat.getColor(getResources(), color, getTheme()));
    }
}
