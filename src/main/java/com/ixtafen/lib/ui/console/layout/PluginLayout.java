/*
 * Clickable entry that shows a name and an icon and starts the activity class given to setClass
 * when tapped. The class is read at click time, so setClass can be called after construction but
 * has to happen before the first tap.
 */
package com.ixtafen.lib.ui.console.layout;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.ixtafen.lib.ui.console.R;

public class PluginLayout extends LinearLayoutCompat {
  private final TextView nameView;
  private final ImageView iconView;

  private Class<?> targetClass;

  public PluginLayout(Context context) {
    this(context, null);
  }

  public PluginLayout(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PluginLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    inflate(context, R.layout.ixtafen_console_plugin_layout, this);
    nameView = findViewById(R.id.tvName);
    iconView = findViewById(R.id.ivIcon);

    // The listener is attached to the whole row, so a tap anywhere on it, not only on the icon or
    // name, starts the target.
    setOnClickListener(v -> launchTarget(context, v));
  }

  private void launchTarget(Context context, View v) {
    context.startActivity(new Intent(context, targetClass));
  }

  public void setClass(Class<?> targetClass) {
    this.targetClass = targetClass;
  }

  public void setIcon(@DrawableRes int icon) {
    // A resource id of 0 means no icon, so the call returns early and keeps whatever image the
    // layout XML set.
    if (icon == 0) {
      return;
    }
    iconView.setImageResource(icon);
  }

  public void setName(String name) {
    nameView.setText(name);
  }
}
