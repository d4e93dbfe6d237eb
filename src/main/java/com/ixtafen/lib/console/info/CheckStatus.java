/*
 * Mutable holder for one check item: an integer state starting at 0, a display name defaulting to
 * a fixed label, and a tag defaulting to empty.
 */
package com.ixtafen.lib.console.info;

public class CheckStatus {

    private int state = 0;
    private String name = "检查项";
    private String tag = "";

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    public String getTag() {
        return tag;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}
