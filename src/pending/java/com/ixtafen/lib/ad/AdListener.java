package com.ixtafen.lib.ad;

/**
 * Listener type handed to the adapter; T is the ad info type.
 */
public interface AdListener<T> {
}
