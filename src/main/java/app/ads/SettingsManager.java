/*
 * Shared holder of the premium flag, created lazily under the class lock. setConsent updates the
 * in-memory flag and also passes the same value to AppPrefs.setPremiumUpdated.
 */
package app.ads;

public class SettingsManager {
    private static SettingsManager instance;
    /**
     * Becomes true on the first setConsent call, whatever value that call passes, and nothing here
     * resets it.
     */
    private boolean consented = false;
    /** Not premium until billing reports a purchase through setConsent. */
    private boolean enabled = false;

    private SettingsManager() {
    }

    public static SettingsManager getInstance() {
        synchronized (SettingsManager.class) {
            if (instance == null) {
                instance = new SettingsManager();
            }
            return instance;
        }
    }

    /**
     * The premium state setConsent stored.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void setConsent(boolean value) {
        consented = true;
        enabled = value;

        AppPrefs.setPremiumUpdated(value);
    }
}
