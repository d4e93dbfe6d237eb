/*
 * A relative layout whose background is either a plain colour or a drawable resource tinted by a
 * StateTintDrawable. During inflation the MultiLayout attributes resId and normalColor select one
 * of the two. Afterwards setBackgroundColor follows the stored resource id: a non-zero id creates
 * or updates a single StateTintDrawable, while 0 falls through to the plain colour.
 */
package com.zaldelia.lib.ui.view.multiview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zaldelia.lib.ui.R;
import com.zaldelia.lib.ui.view.StateTintDrawable;

public class MultiRelativeLayout extends RelativeLayout {

    private int backgroundResId = 0;
    private StateTintDrawable stateDrawable;

    public MultiRelativeLayout(Context context) {
        super(context);
        initAttributes(null);
    }

    public MultiRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public MultiRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    @SuppressLint("CustomViewStyleable")
    private void initAttributes(AttributeSet attrs) {
        if (null != attrs) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MultiLayout);
            if (typedArray.hasValue(R.styleable.MultiLayout_resId)) {
                // 0 is kept to mean no resource, so later colours go to the plain background.
                backgroundResId = typedArray.getResourceId(R.styleable.MultiLayout_resId, 0);
            }
            if (typedArray.hasValue(R.styleable.MultiLayout_normalColor)) {
                setBackgroundColor(typedArray.getColor(R.styleable.MultiLayout_normalColor, Color.WHITE));
            } else if (backgroundResId != 0){
                // A resource without a colour attribute is shown with no tint.
                setBackgroundResource(backgroundResId);
            }
            typedArray.recycle();
        }
    }

    public void setBackgroundColor(int backgroundResId, int backgroundColor) {
        // Set the id before delegating, so that the override below takes the tinted branch.
        this.backgroundResId = backgroundResId;
        setBackgroundColor(backgroundColor);
    }

    @Override
    public void setBackgroundColor(int color) {
        if (backgroundResId != 0) {
            if (stateDrawable == null) {
                stateDrawable = new StateTintDrawable(getContext().getResources().getDrawable(backgroundResId));
                // setNormalColor reapplies the current state, so the first tint shows at once.
                stateDrawable.setNormalColor(color);
            } else {
                // Each later call reloads the resource as the newest entry, which is the one
                // displayed, and stores the new colour.
                stateDrawable.setStateDrawable(getContext().getResources().getDrawable(backgroundResId), color);
            }
            setBackground(stateDrawable);
        } else {
            super.setBackgroundColor(color);
        }
    }
}
