// Stand-in for the Adjust SDK's event (com.adjust.sdk, not served here): an event token to track.
package com.adjust.sdk;

public class AdjustEvent {
    final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }
}
