/*
 * Wraps drawables in a StateListDrawable that always shows the most recently added one and tints
 * it by view state. The tint is selectedColor when any current state is a key of stateMap,
 * otherwise normalColor once one has been set, otherwise no tint. isStateful always returns true,
 * so the host view passes each state change to onStateChange.
 */
package com.zaldelia.lib.ui.view;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.Hashtable;
import java.util.Map;

public class StateTintDrawable extends StateListDrawable {

    private Map<Integer, Integer> stateMap;
    private int selectedColor;
    private int normalColor;

    public StateTintDrawable(Drawable drawable) {
        stateMap = new Hashtable<>();
        normalColor = Integer.MIN_VALUE;
        addState(new int[0], drawable);
    }

    public void setNormalColor(int color) {
        // Integer.MAX_VALUE marks that a normal tint color has been set
        this.stateMap.put(Integer.MAX_VALUE, Integer.MAX_VALUE);
        this.normalColor = color;
        // Applies the tint for the current state at once instead of waiting for a state change.
        onStateChange(getState());
    }

    public void setStateDrawable(Drawable drawable, int normalColor) {
        this.stateMap.put(Integer.MAX_VALUE, Integer.MAX_VALUE);
        this.normalColor = normalColor;
        // The tint is not refreshed here; it follows on the next state change.
        addState(new int[0], drawable);
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean isStateful = false;
        for (int state : stateSet) {
            if (stateMap.containsKey(state)) {
                isStateful = true;
                break;
            }
        }
        if (isStateful) {
            // SRC_ATOP paints the colour only where the drawable is opaque, keeping its shape.
            super.setColorFilter(this.selectedColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            if (stateMap != null && stateMap.containsKey(Integer.MAX_VALUE)) {
                super.setColorFilter(this.normalColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                super.clearColorFilter();
            }
        }
        // Every drawable is added under the empty state, so the latest one added is shown.
        return super.onStateChange(stateSet) | selectDrawable(getStateCount() - 1);
    }

    @Override
    public boolean isStateful() {
        return true;
    }
}
