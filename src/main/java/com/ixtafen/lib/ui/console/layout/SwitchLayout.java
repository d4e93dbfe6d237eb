/*
 * Labeled switch row that mirrors a setting stored somewhere else. setSwitchCallback reads the
 * current value from the callback and then reports each toggle back to it.
 */
package com.ixtafen.lib.ui.console.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;

import com.ixtafen.lib.console.imp.SwitchCallback;
import com.ixtafen.lib.ui.console.R;

public class SwitchLayout extends LinearLayoutCompat {
  private final TextView nameView;
  private final SwitchCompat switchView;

  public SwitchLayout(Context context) {
    this(context, null);
  }

  public SwitchLayout(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SwitchLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    inflate(context, R.layout.ixtafen_console_switch_layout, this);
    nameView = findViewById(R.id.tvName);
    switchView = findViewById(R.id.switchCompat);

    if (attrs != null) {
      TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
      nameView.setText(a.getText(0));
      a.recycle();
    }
  }

  public void setName(String name) {
    nameView.setText(name);
  }

  public void setSwitchCallback(SwitchCallback callback) {
    // The checked state is set before the listener is attached, so this first sync does not call
    // onChange. Reversing the order would send the stored value straight back. A second call
    // replaces the earlier listener.
    switchView.setChecked(callback.onGet());
    switchView.setOnCheckedChangeListener((buttonView, isChecked) -> callback.onChange(isChecked));
  }
}
