package com.ixtafen.feedback.view;

import android.view.View;
import android.view.ViewGroup;

import java.util.Objects;

/**
 * A base class for the holders view group.
 */
public abstract class ViewGroupHolder<T extends ViewGroup> {

    public final T rootView;

    protected ViewGroupHolder(T rootView) {
        this.rootView = rootView;
    }

    /**
     * Find a view by an id in the root view; throws if it is missing.
     */
    protected <TV extends View> TV findView(int id) {
        // A missing id throws NullPointerException with "View is null". The cast to TV is
        // unchecked.
        return Objects.requireNonNull(rootView.findViewById(id), "View is null");
    }
}
