/*
 * Starts the process-wide services once, when the application is created, and exposes them and
 * some shared mutable state through static getters. The getters read the static instance, so they
 * work only after onCreate has stored it. onCreate sets up storage, Firebase, ads, remote config,
 * sign-in and billing in that order. It then loads the shipped language list on the first start
 * only, and shows the quick-open notification when that preference is on. Session, config and
 * userProperties are single objects that every caller reads and changes in place.
 */
package solmenia.app.translatez.application;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse;
import com.google.firebase.FirebaseApp;
import com.google.mlkit.vision.text.Text;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.ads.AdsManager;
import app.ads.AppPrefs;
import app.ads.NotificationHelper;
import app.ads.RemoteConfigManager;
import app.ads.SignInHelper;
import app.ads.TranslateRepository;
import io.realm.Realm;
import model.HistoryItem2;
import solmenia.app.translatez.R;
import solmenia.app.translatez.billing.BillingClientLifecycle;

/** Creates the process-wide parts and holds the state the screens share. */
public class MainApplication extends Application {

    /** The photo screen's last recognition, reparsed when the mode or language changes. */
    public static class Session {
        /**
         * Both recognition results are kept, so the photo screen can reparse without recognizing
         * the picture again.
         */
        public BatchAnnotateImagesResponse visionResponse;
        public Text offlineResult;
        public int permissionRequestCount;
    }

    /** Language codes usable for offline translation (the downloaded packs). */
    public static class OfflineLanguages {
        public final ArrayList<String> codes;

        OfflineLanguages(ArrayList<String> codes) {
            this.codes = codes;
        }
    }

    /**
     * Assigned at the start of onCreate; stays null before that, so every static getter below
     * throws NullPointerException if called earlier.
     */
    private static MainApplication instance;
    private final Session session = new Session();
    /**
     * The same JSONObject is returned to every caller, so changes made through getConfig or
     * getUserProperties are seen by all of them.
     */
    private final JSONObject config = new JSONObject();
    private final JSONObject userProperties = new JSONObject();
    private BillingClientLifecycle billingLifecycle;
    public SignInHelper signInHelper;
    public OfflineLanguages offlineLanguages;
    public boolean resumeFromBackground;

    public static MainApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static Session getSession() {
        return instance.session;
    }

    public static JSONObject getConfig() {
        return instance.config;
    }

    public static JSONObject getUserProperties() {
        return instance.userProperties;
    }

    public static void setUserProperty(String name, Object value) {
        try {
            // A value JSONObject refuses, such as a NaN or infinite number, is logged here and
            // leaves the properties unchanged.
            instance.userProperties.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void logEvent(String name, float value) {
        // Only writes to logcat under the tag "Event"; for example, logEvent("upgrade_from_ads",
        // 1) prints "upgrade_from_ads 1.0".
        Log.d("Event", name + " " + value);
    }

    public BillingClientLifecycle getBillingLifecycle() {
        return billingLifecycle;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so that code run during the rest of onCreate can already use
        // the static getters.
        instance = this;
        Realm.init(this);
        FirebaseApp.initializeApp(this);
        AdsManager.init(this);
        RemoteConfigManager.getInstance().fetch();
        signInHelper = SignInHelper.getInstance();
        // OfflineLanguages keeps the reference it is given, so codes is the very list held in
        // signInHelper.downloadedLanguages, and changes to one show in the other.
        offlineLanguages = new OfflineLanguages(signInHelper.downloadedLanguages);
        billingLifecycle = new BillingClientLifecycle(this);
        billingLifecycle.create();

        // The flag is set only after loadLanguages returns, because any failure there throws out
        // of onCreate before this line is reached.
        if (!AppPrefs.isCreatedLanguages()) {
            loadLanguages();
            AppPrefs.setCreatedLanguages(true);
        }
        if (AppPrefs.isQuickOpenApp()) {
            NotificationHelper.showNotification(this);
        }
    }

    /** Stores the shipped language list (res/raw/languages.json). */
    public void loadLanguages() {
        // The stream is closed by try-with-resources whether parsing succeeds or fails.
        try (InputStream in = getResources().openRawResource(R.raw.languages)) {
            JSONArray array = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            ArrayList<HistoryItem2> languages = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // id, key, name and type are required, and a missing one fails the whole load;
                // offline defaults to false and alignment defaults to "left".
                languages.add(new HistoryItem2(o.getString("id"), o.getString("key"), o.getString("name"),
                        o.getInt("type"), o.optBoolean("offline"), o.optString("alignment", "left")));
            }
            TranslateRepository.getInstance().saveAll(languages);
        } catch (Exception e) {
            // Any read or parse error is rethrown unchecked, so nothing is saved when a single
            // entry is bad.
            throw new IllegalStateException("language list", e);
        }
    }
}
