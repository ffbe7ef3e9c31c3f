/*
 * Runs when a fetchAndActivate task ends, whether or not it succeeded, and hands the task to
 * RemoteConfigManager.handleFetchComplete for its owner.
 */
package app.ads;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class RemoteConfigCompleteListener
  implements OnCompleteListener {
  public final RemoteConfigManager owner;

  public RemoteConfigCompleteListener(RemoteConfigManager owner) {
    this.owner = owner;
  }

  @Override
  public final void onComplete(Task task) {
    RemoteConfigManager.handleFetchComplete(this.owner, task);
  }
}
