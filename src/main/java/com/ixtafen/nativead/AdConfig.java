package com.ixtafen.nativead;

/**
 * The apps the native ad list items promote.
 */
public class AdConfig {
    public static class AdItem implements NativeAd {
        public String packageName;
        public String title;
        public String brief;
        public String imageUrl;
        public String deepLink;
        public int backgroundColor;
        public int titleColor;
        public int briefColor;
        public int buttonColor;
        // Raised each time the item is shown; a click reports the item only after a show.
        public int clicks;
    }
}
