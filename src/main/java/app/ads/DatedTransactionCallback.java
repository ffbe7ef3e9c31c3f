package app.ads;

import io.realm.Realm;

import java.util.Date;

import model.HistoryItem;

/**
 * Realm writer delegate.
 */
public final class DatedTransactionCallback implements Realm.Transaction {

    /**
     * The history flag and its date are fixed at construction and written together in one Realm transaction.
     */
    public final HistoryItem target;
    public final boolean isHistory;
    public final Date detectedAt;

    public DatedTransactionCallback(HistoryItem target, boolean isHistory, Date detectedAt) {
        this.target = target;
        this.isHistory = isHistory;
        this.detectedAt = detectedAt;
    }

    @Override
    public final void execute(Realm realm) {
        TranslateRepository.applyHistory(this.target, this.isHistory, this.detectedAt, realm);
    }
}
