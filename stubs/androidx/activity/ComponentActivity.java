// Stand-in for androidx.activity.ComponentActivity (AndroidX activity AAR): an Activity that owns an
// ActivityResultRegistry and routes activity and permission results to it.
package androidx.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContract;

/**
 * Only the result registry is kept here; the AndroidX class also owns a lifecycle, saved state and
 * a back-press dispatcher, which this stub lacks.
 */
public class ComponentActivity extends Activity {
    private final ActivityResultRegistry activityResultRegistry = new ActivityResultRegistry(this);

    public final ActivityResultRegistry getActivityResultRegistry() {
        return activityResultRegistry;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!activityResultRegistry.dispatchResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intent data = new Intent(ActivityResultContract.ACTION_REQUEST_PERMISSIONS)
                .putExtra(ActivityResultContract.EXTRA_PERMISSIONS, permissions)
                .putExtra(ActivityResultContract.EXTRA_PERMISSION_GRANT_RESULTS, grantResults);
        if (!activityResultRegistry.dispatchResult(requestCode, Activity.RESULT_OK, data)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
