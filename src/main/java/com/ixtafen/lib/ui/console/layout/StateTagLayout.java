/*
 * Colored tag whose background reflects a state code and whose text comes from XML android:text or
 * from setText. Like StateItemLayout, it stores a message for MessageProvider without displaying
 * it.
 */
package com.ixtafen.lib.ui.console.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.ixtafen.lib.ui.console.R;

public class StateTagLayout extends LinearLayoutCompat implements MessageProvider {
  private final TextView tagView;
  private String msg;

  public StateTagLayout(Context context) {
    this(context, null);
  }

  public StateTagLayout(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public StateTagLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    inflate(context, R.layout.ixtafen_console_layout_state_tag_layout, this);
    tagView = findViewById(R.id.tvTag);

    if (attrs != null) {
      TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
      CharSequence text = a.getText(0);
      a.recycle();
      // A null text is skipped, so a tag without android:text keeps whatever text its inflated
      // layout already set.
      if (text != null) {
        tagView.setText(text);
      }
    }
  }

  @Override
  public String getMsg() {
    return msg;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  public void setState(int state) {
    // The codes differ from StateItemLayout: 3, not 0, selects the empty style. A value of 0 or
    // any other unlisted value leaves the background unchanged.
    switch (state) {
      case 1:
        tagView.setBackgroundResource(R.drawable.ixtafen_console_state_tag_success);
        break;
      case 2:
        tagView.setBackgroundResource(R.drawable.ixtafen_console_state_tag_fail);
        break;
      case 3:
        tagView.setBackgroundResource(R.drawable.ixtafen_console_state_tag_empty);
        break;
      case 4:
        tagView.setBackgroundResource(R.drawable.ixtafen_console_state_tag_warn);
        break;
    }
  }

  public void setText(String text) {
    tagView.setText(text);
  }
}
