package com.ixtafen.lib.config.abtest.config;

/**
 * Online switch of a test: a test whose ctrl is off takes no new users.
 */
public class ABCtrl {
    public boolean enable = true;

    public boolean check() {
        return enable;
    }
}
