package com.ixtafen.lib.sdk.info;

/**
 * The user record stored as JSON under "user_info".
 */
public class UserInfo {
    public String uuid;
}
