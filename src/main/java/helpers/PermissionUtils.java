/*
 * Checks and requests Android runtime permissions and opens the app's page in system settings. A
 * caller uses checkAndRequest before a feature and goes ahead only on true. On false the system
 * prompt has started, and its answer later reaches the activity's onRequestPermissionsResult,
 * where isGranted matches the request code and grant results. openAppSettings only opens the
 * system screen and returns nothing.
 */
package helpers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/** Runtime permission checks. */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    /** True when every permission is granted; otherwise asks for them with requestCode. */
    public static boolean checkAndRequest(Activity activity, int requestCode, String... permissions) {
        // Stops at the first permission not yet granted; an empty permissions list skips the loop
        // and returns true without asking.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // Asks for the whole list again, granted ones included, under one request code;
                // the answer comes later, so false here means pending, not refused.
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return false;
            }
        }
        return true;
    }

    /** True when the result belongs to expectedCode and every permission was granted. */
    public static boolean isGranted(int requestCode, int expectedCode, int[] grantResults) {
        // A result for another request is not ours, and an empty grantResults, as Android delivers
        // when the prompt is cancelled, counts as refused.
        if (requestCode != expectedCode || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void openAppSettings(Activity activity, String packageName) {
        // A "package:" URI built from packageName makes the intent open that app's details screen.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
        activity.startActivity(intent);
    }
}
