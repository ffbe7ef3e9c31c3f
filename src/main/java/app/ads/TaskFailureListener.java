/*
 * Failure listener that hands the task's exception straight to a SignInHelper.TaskFailureCallback.
 * The callback must be non-null, because it is called without a check.
 */
package app.ads;

import com.google.android.gms.tasks.OnFailureListener;

public final class TaskFailureListener implements OnFailureListener {
    public final SignInHelper.TaskFailureCallback callback;

    public TaskFailureListener(SignInHelper.TaskFailureCallback taskFailureCallback) {
        this.callback = taskFailureCallback;
    }

    @Override
    public final void onFailure(Exception error) {
        this.callback.onFailure(error);
    }
}
