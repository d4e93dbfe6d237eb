/*
 * Receives the custom view of a tab whose selection state changed.
 */
package com.zaldelia.lib.ui.tab;

import android.view.View;

public interface TabCustomViewListener {
    void onTabReselected(View v);

    void onTabSelected(View v);

    void onTabUnselected(View v);
}
