package app.ads;

import io.realm.Realm;

import model.HistoryItem;

/** Realm writer delegate. */
public final class FlaggedTransactionCallback implements Realm.Transaction {
  /**
   * Applies the flag to the item through TranslateRepository inside the Realm transaction.
   */
  public final HistoryItem target;
  public final boolean enabled;

  public FlaggedTransactionCallback(HistoryItem target, boolean enabled) {
      this.target = target;
      this.enabled = enabled;
  }

  @Override
  public final void execute(Realm realm) {
    TranslateRepository.applyStarred(this.target, this.enabled, realm);
  }
}
