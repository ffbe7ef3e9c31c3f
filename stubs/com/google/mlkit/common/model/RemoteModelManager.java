// Stand-in for ML Kit's RemoteModelManager (com.google.mlkit:common): a download that completes at once.
package com.google.mlkit.common.model;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.nl.translate.TranslateRemoteModel;

public final class RemoteModelManager {
    private static final RemoteModelManager INSTANCE = new RemoteModelManager();

    private RemoteModelManager() {
    }

    public static RemoteModelManager getInstance() {
        return INSTANCE;
    }

    /**
     * Ignores both arguments and never fails, unlike ML Kit's download.
     */
    public Task<Void> download(TranslateRemoteModel model, DownloadConditions conditions) {
        return Tasks.forResult(null);
    }
}
