package callbacks;

/** Reports that a screen or action finished. */
public interface ActionCallback {
    void onAction();
}
