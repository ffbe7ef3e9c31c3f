package app.ads;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Forwards task completion, with the stored tag, to SignInHelper.onTaskComplete.
 */
public final class TaskCompleteListener implements OnCompleteListener {
    public final SignInHelper helper;
    public final String tag;

    public TaskCompleteListener(SignInHelper signInHelper, String str) {
        this.helper = signInHelper;
        this.tag = str;
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public final void onComplete(Task task) {
        SignInHelper.onTaskComplete(this.helper, this.tag, task);
    }
}
