// Stand-in for androidx.core.view.ViewCompat (AndroidX core AAR, not served by a registry): the
// members the project calls, answered by the platform View (API 16+ forms).
package androidx.core.view;

import android.view.View;

public class ViewCompat {
    protected ViewCompat() {
    }

    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
