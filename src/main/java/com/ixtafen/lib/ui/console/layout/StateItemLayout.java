/*
 * Row view with a title, a key text and a state icon that also holds a message string for
 * MessageProvider. The title can come from android:text at inflation and can be replaced later
 * through setTitle. The message is only stored and returned, and this view never displays it.
 */
package com.ixtafen.lib.ui.console.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.ixtafen.lib.ui.console.R;

public class StateItemLayout extends LinearLayoutCompat implements MessageProvider {

  private final TextView titleView;
  private final TextView keyView;
  private final ImageView stateIcon;

  private String msg;

  public StateItemLayout(Context context) {
    this(context, null);
  }

  public StateItemLayout(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public StateItemLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    inflate(context, R.layout.ixtafen_console_layout_state_item_layout, this);
    titleView = findViewById(R.id.tvTitle);
    keyView = findViewById(R.id.tvKey);
    stateIcon = findViewById(R.id.ivState);

    // android:text on the XML tag sets the initial title; a string resource is resolved.
    if (attrs != null) {
      // Only android.R.attr.text is requested, so index 0 refers to it. If the attribute is
      // absent, getText returns null and the title is left empty.
      TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
      titleView.setText(a.getText(0));
      // recycle hands the TypedArray back to the framework, so it must not be read afterwards; the
      // text was already passed to the view above.
      a.recycle();
    }
  }

  @Override
  public String getMsg() {
    return msg;
  }

  public void setContent(String key) {
    keyView.setText(key);
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  public void setState(int state) {
    // 0 shows empty, 1 success, 2 fail and 4 warn. Any other value, including 3, leaves the
    // current icon unchanged.
    switch (state) {
      case 0:
        stateIcon.setImageResource(R.drawable.ixtafen_console_state_indicator_empty);
        break;
      case 1:
        stateIcon.setImageResource(R.drawable.ixtafen_console_state_indicator_success);
        break;
      case 2:
        stateIcon.setImageResource(R.drawable.ixtafen_console_state_indicator_fail);
        break;
      case 4:
        stateIcon.setImageResource(R.drawable.ixtafen_console_state_indicator_warn);
        break;
    }
  }

  public void setTitle(String title) {
    titleView.setText(title);
  }
}
