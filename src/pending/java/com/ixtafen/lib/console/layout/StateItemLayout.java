/*
 * A row with a title, a key text and a state indicator image, which also stores a free-form
 * message for MessageProvider callers. The title comes from android:text in XML or from setTitle,
 * and the key text comes from setContent. The indicator comes from setState, which uses the codes
 * defined in StateTagLayout.
 */
package com.ixtafen.lib.console.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.ixtafen.lib.console.R;

public class StateItemLayout extends LinearLayoutCompat implements MessageProvider {
    private final TextView tvTitle;
    private final TextView tvKey;
    private final ImageView ivState;
    /**
     * Held only for getMsg and shown in no view; it is null until setMsg is called.
     */
    private String msg;

    public StateItemLayout(@NonNull Context context) {
        this(context, null);
    }

    public StateItemLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateItemLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates into this view itself, so the three children found below exist before any
        // setter runs.
        inflate(context, R.layout.ixtafen_console_layout_state_item_layout, this);

        tvTitle = findViewById(R.id.tvTitle);
        tvKey = findViewById(R.id.tvKey);
        ivState = findViewById(R.id.ivState);

        // Only android:text is read from XML, a string resource resolved. If the attribute is
        // absent the title is set to null and shows empty.
        if(attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            tvTitle.setText(a.getText(0));
            a.recycle();
        }
    }

    /**
     * Replaces any title read from XML in the constructor.
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setContent(String key) {
        tvKey.setText(key);
    }

    public void setState(int state) {
        // 0 selects the empty indicator, while STATE_OK (1), STATE_WARN (4) and STATE_FAIL (2)
        // select their own images; any other value, STATE_EMPTY (3) included, leaves the current
        // image unchanged.
        switch (state) {
            case 0:
                ivState.setImageResource(R.drawable.ixtafen_console_state_indicator_empty);
                break;
            case StateTagLayout.STATE_OK:
                ivState.setImageResource(R.drawable.ixtafen_console_state_indicator_success);
                break;
            case StateTagLayout.STATE_WARN:
                ivState.setImageResource(R.drawable.ixtafen_console_state_indicator_warn);
                break;
            case StateTagLayout.STATE_FAIL:
                ivState.setImageResource(R.drawable.ixtafen_console_state_indicator_fail);
                break;
        }
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String getMsg() {
        return msg;
    }
}
