/*
 * A plain bean for one console service row: a name, a state code, a tip and content, each read and
 * written through its own accessor with no checks.
 */
package com.ixtafen.lib.console.info;

/**
 * Status of one service row. State: 0 none, 1 ok, 2 fail, 4 warn.
 */
public class ServiceStatus {

    private String name;
    /**
     * Starts at 0, so a row whose state is never set reads as none; setState takes any int.
     */
    private int state = 0;
    private String tip;
    private String content;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
