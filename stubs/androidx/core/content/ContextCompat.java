// Stand-in for androidx.core.content.ContextCompat (AndroidX core AAR, not served by a registry):
// the members the project calls, answered by the platform Context (API 23+ forms).
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {
    protected ContextCompat() {
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
