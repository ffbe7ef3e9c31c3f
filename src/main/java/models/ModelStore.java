package models;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The language codes whose translation models are downloaded; English always is. */
public final class ModelStore {
    private final Set<String> codes = Collections.synchronizedSet(new HashSet<>());

    public boolean isDownloaded(String code) {
        return "en".equals(code) || codes.contains(code);
    }

    public void add(String code) {
        codes.add(code);
    }

    public void remove(String code) {
        codes.remove(code);
    }
}
