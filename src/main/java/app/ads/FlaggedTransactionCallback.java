package app.ads;

import io.realm.Realm;

import model.HistoryItem;

/** Realm writer delegate. */
public final class FlaggedTransactionCallback implements Realm.Transaction {
  /**
   * Applies the starred flag to the item through TranslateRepository inside the Realm transaction.
   */
  public final HistoryItem target;
  public final boolean starred;

  public FlaggedTransactionCallback(HistoryItem target, boolean starred) {
      this.target = target;
      this.starred = starred;
  }

  @Override
  public final void execute(Realm realm) {
    TranslateRepository.applyStarred(this.target, this.starred, realm);
  }
}
