// Stand-in for ML Kit's on-device translator (TranslateJni, internal): translates with Debian's apertium in process.
package com.google.mlkit.nl.translate.internal;

import localserver.Apertium;
import models.ModelStore;

public final class TranslateJni {
    private final c_2 loader;
    private final String source;
    private final ModelStore store;
    private final String sourceModel;
    private final String targetModel;

    public TranslateJni(c_2 loader, String source, ModelStore store, String sourceModel, String targetModel) {
        this.loader = loader;
        this.source = source;
        this.store = store;
        this.sourceModel = sourceModel;
        this.targetModel = targetModel;
    }

    /** Translates text; refuses while a model of the pair is not downloaded. */
    public String translate(String text) throws Exception {
        for (String model : new String[] {sourceModel, targetModel}) {
            if (!store.isDownloaded(model)) {
                throw new IllegalStateException("Translation model not downloaded: " + model);
            }
        }
        if (source.equals(targetModel)) {
            return text;
        }
        loader.a();
        return Apertium.translate(source, targetModel, text, false);
    }
}
