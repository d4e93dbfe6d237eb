/*
 * A single text tag whose background drawable signals a state, plus a message string kept for
 * MessageProvider callers. The four STATE_ constants are the codes setState accepts, and
 * StateItemLayout uses them too. The text comes from android:text in XML or from setText.
 */
package com.ixtafen.lib.console.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.ixtafen.lib.console.R;

public class StateTagLayout extends LinearLayoutCompat implements MessageProvider {
    /**
     * Distinct codes 1 to 4. StateItemLayout reuses OK, FAIL and WARN, so changing a value here
     * changes how both views react.
     */
    public static final int STATE_OK = 1;
    public static final int STATE_FAIL = 2;
    public static final int STATE_EMPTY = 3;
    public static final int STATE_WARN = 4;

    private final TextView tvTag;
    /**
     * Not displayed; getMsg returns it unchanged, and it is null until setMsg runs.
     */
    private String msg;

    public StateTagLayout(@NonNull Context context) {
        this(context, null);
    }

    public StateTagLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateTagLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.ixtafen_console_layout_state_tag_layout, this);
        tvTag = findViewById(R.id.tvTag);

        // Only android:text is read, a string resource resolved. If it is absent the tag text
        // becomes null and shows empty.
        if(attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            tvTag.setText(a.getText(0));
            a.recycle();
        }

    }

    public void setText(String text) {
        tvTag.setText(text);
    }

    public void setState(int state) {
        // Only the background changes and the text stays as set. A value outside 1 to 4, such as
        // 0, matches no case and keeps the previous background.
        switch (state) {
            case STATE_OK:
                tvTag.setBackgroundResource(R.drawable.ixtafen_console_state_tag_success);
                break;
            case STATE_FAIL:
                tvTag.setBackgroundResource(R.drawable.ixtafen_console_state_tag_fail);
                break;
            case STATE_EMPTY:
                tvTag.setBackgroundResource(R.drawable.ixtafen_console_state_tag_empty);
                break;
            case STATE_WARN:
                tvTag.setBackgroundResource(R.drawable.ixtafen_console_state_tag_warn);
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
