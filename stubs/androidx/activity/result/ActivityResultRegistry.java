// Stand-in for androidx.activity.result.ActivityResultRegistry (AndroidX activity AAR): keeps the
// registered contracts by request code, starts them on the owning activity (an activity for result,
// or a permission request) and hands each result to its callback.
package androidx.activity.result;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import java.util.HashMap;
import java.util.Map;

public class ActivityResultRegistry {
    private final Activity activity;
    private final Map<Integer, Entry<?, ?>> entries = new HashMap<>();
    private int nextRequestCode = 0x1000;

    public ActivityResultRegistry(Activity activity) {
        this.activity = activity;
    }

    private static final class Entry<I, O> {
        final ActivityResultContract<I, O> contract;
        final ActivityResultCallback<O> callback;

        Entry(ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
            this.contract = contract;
            this.callback = callback;
        }

        void deliver(int resultCode, Intent data) {
            callback.onActivityResult(contract.parseResult(resultCode, data));
        }
    }

    /**
     * This stub ignores the key and gives each call the next counter code; AndroidX keeps one
     * request code per key, so registering a key again reuses its code.
     */
    public <I, O> ActivityResultLauncher<I> register(String key, ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        final int requestCode = nextRequestCode++;
        entries.put(requestCode, new Entry<>(contract, callback));
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                ActivityResultContract.SynchronousResult<O> now = contract.getSynchronousResult(activity, input);
                if (now != null) {
                    // Here a synchronous result reaches the callback at once; AndroidX posts it to
                    // the main looper instead.
                    callback.onActivityResult(now.getValue());
                    return;
                }
                Intent intent = contract.createIntent(activity, input);
                if (ActivityResultContract.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                    activity.requestPermissions(intent.getStringArrayExtra(ActivityResultContract.EXTRA_PERMISSIONS), requestCode);
                } else {
                    activity.startActivityForResult(intent, requestCode);
                }
            }

            @Override
            public void unregister() {
                entries.remove(requestCode);
            }
        };
    }

    /**
     * Returns false when no registration has this request code.
     */
    public final boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        Entry<?, ?> entry = entries.get(requestCode);
        if (entry == null) {
            return false;
        }
        entry.deliver(resultCode, data);
        return true;
    }
}
