package listener;

/** The bookmark screen, as its list fragments see it. */
public interface MenuStateListener {
    void updateMenuVisibility(boolean current, boolean fragmentForText);

    void enterEditMode();

    void returnTranslationId(String historyId, boolean isText);
}
