package app.ads;

import io.realm.Realm;

import java.util.Date;

import model.HistoryItem;

/**
 * Realm writer delegate.
 */
public final class DatedTransactionCallback implements Realm.Transaction {

    /**
     * The flag and date are fixed at construction and written together in one Realm transaction.
     */
    public final HistoryItem target;
    public final boolean flag;
    public final Date date;

    public DatedTransactionCallback(HistoryItem target, boolean flag, Date date) {
        this.target = target;
        this.flag = flag;
        this.date = date;
    }

    @Override
    public final void execute(Realm realm) {
        TranslateRepository.applyHistory(this.target, this.flag, this.date, realm);
    }
}
