/*
 * Holds five fixed int constants named for native ad views; the private constructor blocks
 * instantiation.
 */
package com.ixtafen.nativead;

public final class R$id {
    public static final int native_ad_background = 2131362254;
    public static final int native_ad_brief = 2131362255;
    public static final int native_ad_button = 2131362256;
    public static final int native_ad_image = 2131362257;
    public static final int native_ad_title = 2131362258;

    private R$id() {
    }
}
