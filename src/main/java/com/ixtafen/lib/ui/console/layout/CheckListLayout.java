/*
 * Check-list row view that inflates its item layout into itself and shows a title, an event name
 * and a state indicator. The three child views are looked up once in the constructor and reused by
 * every setter.
 */
package com.ixtafen.lib.ui.console.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.ixtafen.lib.ui.console.R;

public class CheckListLayout extends LinearLayoutCompat {

  private final TextView titleView;
  private final TextView eventNameView;
  private final ImageView stateView;

  public CheckListLayout(Context context) {
    this(context, null);
  }

  public CheckListLayout(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CheckListLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    inflate(context, R.layout.ixtafen_console_check_list_item_layout, this);
    titleView = findViewById(R.id.tvTitle);
    eventNameView = findViewById(R.id.tvEventName);
    stateView = findViewById(R.id.ivState);
  }

  public void setEventName(String key) {
    eventNameView.setText(key);
  }

  /**
   * 0 selects the empty indicator and 1 selects success. Every other value, including 2, 4 or a
   * negative, falls through to the fail indicator. The drawable is set as the background, while
   * StateItemLayout sets it as the image.
   */
  public void setState(int state) {
    if (state == 0) {
      stateView.setBackgroundResource(R.drawable.ixtafen_console_state_indicator_empty);
    } else if (state == 1) {
      stateView.setBackgroundResource(R.drawable.ixtafen_console_state_indicator_success);
    } else {
      stateView.setBackgroundResource(R.drawable.ixtafen_console_state_indicator_fail);
    }
  }

  public void setTitle(String title) {
    titleView.setText(title);
  }
}
