package models;

import java.util.List;

/** The translation models on the device: one per downloaded language code. */
public final class ModelStore {
    private final List<String> codes;

    /** codes is the live list of downloaded language codes. */
    public ModelStore(List<String> codes) {
        this.codes = codes;
    }

    public boolean isDownloaded(String code) {
        return codes.contains(code);
    }
}
