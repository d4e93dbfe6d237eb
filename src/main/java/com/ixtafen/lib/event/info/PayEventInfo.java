package com.ixtafen.lib.event.info;

import android.os.Bundle;

/**
 * Pay event parameters (the event schema's item_id), sent via toBundle.
 */
public class PayEventInfo {
    public final String eventName;
    final String itemId;

    public PayEventInfo(String eventName, String itemId) {
        this.eventName = eventName;
        this.itemId = itemId;
    }

    /**
     * A null or empty item id is left out, so the key is absent rather than blank.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        if (itemId != null && !itemId.isEmpty()) {
            bundle.putString("item_id", itemId);
        }
        return bundle;
    }
}
