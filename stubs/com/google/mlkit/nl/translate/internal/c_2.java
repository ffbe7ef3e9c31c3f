// Stand-in for ML Kit's internal native-library loader (obfuscated name kept as JniTranslatorFactory calls it).
package com.google.mlkit.nl.translate.internal;

import localserver.Apertium;

/** Checks once that Debian's apertium runs and has language pairs. */
public final class c_2 {
    private boolean loaded;

    public synchronized void a() throws Exception {
        if (!loaded) {
            if (Apertium.modes().isEmpty()) {
                throw new IllegalStateException("apertium has no language pairs");
            }
            loaded = true;
        }
    }
}
