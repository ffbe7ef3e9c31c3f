package listeners;

/** Reports that a full-screen ad, or what stood in for it, is gone. */
public interface AdCallback {
    void onDismissed();
}
