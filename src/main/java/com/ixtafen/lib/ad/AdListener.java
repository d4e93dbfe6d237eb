/*
 * Receives lifecycle events for an ad object. Every callback has an empty default body, so an
 * implementer overrides only the events it needs. onError also carries a code and description, and
 * onFailed carries no ad.
 */
package com.ixtafen.lib.ad;

public interface AdListener<T> {
    default void onLoaded(T adInfo) {
    }

    default void onImpression(T adInfo) {
    }

    default void onClick(T adInfo) {
    }

    default void onReward(T adInfo) {
    }

    default void onSkipped(T adInfo) {
    }

    default void onFinished(T adInfo) {
    }

    default void onClosed(T adInfo) {
    }

    default void onError(T adInfo, int error, String desc) {
    }

    default void onFailed() {
    }
}
