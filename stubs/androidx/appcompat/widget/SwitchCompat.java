// Stand-in for androidx.appcompat.widget.SwitchCompat (AndroidX appcompat AAR, not served by a
// registry): the platform Switch (a CompoundButton that keeps its checked state and tells its
// OnCheckedChangeListener).
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class SwitchCompat extends Switch {
    public SwitchCompat(Context context) {
        this(context, null);
    }

    public SwitchCompat(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.switchStyle);
    }

    public SwitchCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
