/*
 * A page of the feedback UI with its root view, layout and reset.
 */
package com.ixtafen.feedback.internal;

import android.view.View;

public interface ViewHolder<V extends View> {
    V getView();

    int getLayoutId();

    void reset();
}
