/*
 * OnCompleteListener fires for successful and failed tasks alike. It passes the raw Task, together
 * with the helper and code captured at construction, to the static handler.
 */
package app.ads;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Forwards task completion, with the language code, to SignInHelper.onTaskComplete.
 */
public final class TaskCompleteListener implements OnCompleteListener {
    public final SignInHelper helper;
    public final String code;

    public TaskCompleteListener(SignInHelper signInHelper, String code) {
        this.helper = signInHelper;
        this.code = code;
    }

    @Override
    public final void onComplete(Task task) {
        SignInHelper.onTaskComplete(this.helper, this.code, task);
    }
}
