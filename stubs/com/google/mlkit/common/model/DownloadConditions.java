// Stand-in for ML Kit's DownloadConditions (com.google.mlkit:common).
package com.google.mlkit.common.model;

public final class DownloadConditions {

    private DownloadConditions() {
    }

    /**
     * No requireWifi, unlike ML Kit.
     */
    public static final class Builder {
        public DownloadConditions build() {
            return new DownloadConditions();
        }
    }
}
