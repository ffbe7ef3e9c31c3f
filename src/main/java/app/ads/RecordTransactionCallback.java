/*
 * Realm transaction body that passes the item given at construction, along with the transaction's
 * Realm, to TranslateRepository.insertRecord.
 */
package app.ads;

import io.realm.Realm;

import model.HistoryItem;

/** Realm writer delegate. */
public final class RecordTransactionCallback implements Realm.Transaction {
  public final HistoryItem target;

  public RecordTransactionCallback(HistoryItem target) {
      this.target = target;
  }

  @Override
  public final void execute(Realm realm) {
    TranslateRepository.insertRecord(this.target, realm);
  }
}
