/*
 * A labelled on/off switch bound to a SwitchCallback, which reads its initial state from the
 * callback and reports each toggle back to it.
 */
package com.ixtafen.lib.console.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;

import com.ixtafen.lib.console.R;
import com.ixtafen.lib.console.imp.SwitchCallback;

public class SwitchLayout extends LinearLayoutCompat {
    private final TextView tvName;
    private final SwitchCompat switchCompat;

    public SwitchLayout(@NonNull Context context) {
        this(context, null);
    }

    public SwitchLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.ixtafen_console_switch_layout, this);
        tvName = findViewById(R.id.tvName);
        switchCompat = findViewById(R.id.switchCompat);

        // The label comes from android:text, a string resource resolved, or null when it is not set.
        if(attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            tvName.setText(a.getText(0));
            a.recycle();
        }

    }

    public void setName(String name) {
        tvName.setText(name);
    }

    /**
     * The callback must not be null, because onGet is called on it immediately.
     */
    public void setSwitchCallback(SwitchCallback callback) {
        // The listener is attached before the initial setChecked. If onGet returns true while the
        // switch is off, onChange(true) fires at once; if the state already matches, no change
        // event is raised. Calling this again replaces the previous listener.
        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> callback.onChange(isChecked));
        switchCompat.setChecked(callback.onGet());
    }
}
