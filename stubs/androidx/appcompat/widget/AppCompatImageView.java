// Stand-in for androidx.appcompat.widget.AppCompatImageView (AndroidX appcompat AAR, not served by a
// registry): the platform ImageView, which measures and draws for real; AppCompat's tinting is left
// to the platform.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AppCompatImageView extends ImageView {
    public AppCompatImageView(Context context) {
        this(context, null);
    }

    public AppCompatImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppCompatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
