/*
 * Mutable title and fragment pair for one page; the pager adapter may replace an empty title with
 * its generated fragment tag.
 */
package com.zaldelia.lib.ui.fragment;

public class PagerItem<T> {

    private String title;

    private T fragment;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public T getFragment() {
        return fragment;
    }

    public void setFragment(T fragment) {
        this.fragment = fragment;
    }
}
