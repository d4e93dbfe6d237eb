/*
 * Shared string keys for MessageData entries; the fields are public static but not final, so any
 * code can reassign them.
 */
package com.ixtafen.lib.message;

public class MessageKeys {

    public static String revenue = "revenue";
    public static String sceneId = "scene_id";
    public static String flags = "flags";
    public static String adType = "ad_type";
    public static String adUnit = "ad_unit";
    public static String adId = "ad_id";
    public static String hasAd = "has_ad";
    public static String adProvider = "ad_provider";
}
