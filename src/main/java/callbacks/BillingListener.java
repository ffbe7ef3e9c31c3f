package callbacks;

/** Told by analytics.Analytics.refresh() that billing or remote config changed. */
public interface BillingListener {
    void onBillingChanged();
}
