package com.ixtafen.nativead;

/**
 * An app promoted in a native ad list item (AdImageView reports it when its view is shown).
 */
public interface NativeAd {
}
