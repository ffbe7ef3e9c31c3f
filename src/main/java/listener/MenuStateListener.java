package listener;

/** The bookmark screen, as its list fragments see it. */
public interface MenuStateListener {
    void updateMenuVisibility(boolean visible, boolean fragmentForText);

    void enterEditMode();

    void returnTranslationId(String translationId, boolean isText);
}
