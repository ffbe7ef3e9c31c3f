package listener;

/** Told when the offline language packs change. */
public interface LanguageChangeListener {
    void onLanguagesChanged();
}
