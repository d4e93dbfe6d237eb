package com.ixtafen.lib.config.abtest.info;

/**
 * First and current app version, first launch time and date, and channel, as the A/B tests see
 * them.
 */
public class AppInfo {
    public int firstVerCode;
    public int nowVerCode;
    public String firstVerName;
    public String nowVerName;
    public String firstDate;
    public String channel;
    public long firstTime;
}
