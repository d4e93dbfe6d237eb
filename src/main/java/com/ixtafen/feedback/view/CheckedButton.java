/*
 * A button that keeps a checked flag, adds the platform checked state to its drawable state so
 * state-list backgrounds can react, and shows white text while checked. When it is unchecked, the
 * text colors captured at construction come back.
 */
package com.ixtafen.feedback.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class CheckedButton extends AppCompatButton {

    private final static int[] CHECKED_STATE = new int[]{
        android.R.attr.state_checked,
    };

    private boolean checked = false;
    private ColorStateList defaultTextColors;

    public CheckedButton(Context context) {
        super(context);
        defaultTextColors = getTextColors();
    }

    public CheckedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultTextColors = getTextColors();
    }

    public CheckedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        defaultTextColors = getTextColors();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks the parent for one spare slot so the checked state can be merged into the array
        // without overflowing it.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        return checked ? mergeDrawableStates(drawableState, CHECKED_STATE) : drawableState;
    }

    public void setChecked(boolean checked) {
        // Returns early on an unchanged value, so the drawable state is not refreshed and the text
        // color is not reapplied.
        if (checked == this.checked) {
            return;
        }
        this.checked = checked;
        refreshDrawableState();
        if (checked) {
            setTextColor(Color.WHITE);
        } else {
            setTextColor(defaultTextColors);
        }
    }
}
