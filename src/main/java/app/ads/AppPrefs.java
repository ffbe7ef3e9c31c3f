/*
 * Static accessors over the default SharedPreferences, each reading or writing one fixed key for
 * an app flag or for the selected history tab.
 */
package app.ads;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import solmenia.app.translatez.application.MainApplication;

public class AppPrefs {

    /**
     * Filled on first use and shared by every accessor afterwards.
     */
    private static SharedPreferences prefsCache = null;

    /**
     * Synchronized so concurrent first calls build one cached instance;
     * MainApplication.getAppContext must already be available by then.
     */
    private static SharedPreferences prefs() {
        synchronized (AppPrefs.class) {
            if (prefsCache == null) {
                prefsCache = PreferenceManager.getDefaultSharedPreferences(MainApplication.getAppContext());
            }
            return prefsCache;
        }
    }

    public static boolean isQuickOpenApp() {
        return prefs().getBoolean("quick_open_app", false);
    }

    public static int getHistoryTabSelected() {
        // Returns 1 when no tab has been stored yet.
        return prefs().getInt("history_tab_selected", 1);
    }

    public static boolean isCreatedLanguages() {
        return prefs().getBoolean("created_languages", false);
    }

    public static boolean isRecentLanguageUpdated() {
        return prefs().getBoolean("updated_recent_language", false);
    }

    public static boolean isPremiumUpdated() {
        return prefs().getBoolean("updated_premium", false);
    }

    public static void setHistoryTabSelected(int value) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putInt("history_tab_selected", value);
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    public static void setCreatedLanguages(boolean value) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("created_languages", value);
        editor.apply();
    }

    public static void setQuickOpenApp(boolean value) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("quick_open_app", value);
        editor.apply();
    }

    public static void setPremiumUpdated(boolean value) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("updated_premium", value);
        editor.apply();
    }

    /**
     * Can only set the flag to true; nothing in this class clears it.
     */
    public static void markRecentLanguageUpdated() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("updated_recent_language", true);
        editor.apply();
    }
}
