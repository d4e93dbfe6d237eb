/*
 * A clickable row that shows a name and an icon, and opens an activity when tapped. Callers fill
 * it through setName, setIcon and setClass. The constructor inflates the row, finds both child
 * views and installs a click listener that builds an explicit intent from the stored class and
 * starts it.
 */
package com.ixtafen.lib.console.layout;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.ixtafen.lib.console.R;
import com.safedk.android.utils.Logger;

public class PluginLayout extends LinearLayoutCompat {
    private final TextView tvName;
    private final ImageView ivIcon;
    /**
     * Read only when the row is clicked, so setClass must run before the first tap; a later call
     * changes the target of the next click.
     */
    private Class<?> activityClass;

    public PluginLayout(@NonNull Context context) {
        this(context, null);
    }

    public PluginLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PluginLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.ixtafen_console_plugin_layout, this);
        tvName = findViewById(R.id.tvName);
        ivIcon = findViewById(R.id.ivIcon);

        // The listener keeps the constructor's context and uses it to start the activity.
        setOnClickListener(v -> launchActivity(context, v));
    }

    private void launchActivity(Context context, View view) {
        Intent intent = new Intent(context, activityClass);
        startActivityLogged(context, intent);
    }

    // Logs the call through SafeDK, then starts the activity unless the intent is null.
    public static void startActivityLogged(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    public void setClass(Class<?> cls) {
        activityClass = cls;
    }

    public void setIcon(@DrawableRes int iconId) {
        // Zero is never a valid resource id, so passing it keeps the image the icon already shows.
        if(iconId != 0) {
            ivIcon.setImageResource(iconId);
        }
    }

    public void setName(String name) {
        tvName.setText(name);
    }
}
