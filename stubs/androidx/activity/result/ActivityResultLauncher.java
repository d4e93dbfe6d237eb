// Stand-in for androidx.activity.result.ActivityResultLauncher (AndroidX activity AAR): starts the
// request registered under one key; unregister drops the registration.
package androidx.activity.result;

public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);

    public abstract void unregister();
}
