/*
 * String names for the ad types. As an annotation it marks parameters, fields and methods that
 * take one, and with SOURCE retention it is dropped at compile time, so it checks nothing at run
 * time.
 */
package com.ixtafen.lib.ad.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The ad type names the ad module passes around as strings.
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
public @interface AdType {
    String SPLASH = "splash";
    String BANNER = "banner";
    String INTERSTITIAL = "interstitial";
    String INTERSTITIAL_VIDEO = "interstitial_video";
    String VIDEO = "video";
    String NATIVE = "native";
}
