/*
 * Listens on the sys.ad message namespace and turns each ad message into an AdEventInfo for
 * EventTracker. The message name becomes the event name. The ad id, provider, type, unit and flags
 * are copied across. hasAd is copied only when present, and revenue only for ad_revenue messages.
 */
package com.ixtafen.lib.status;

import com.ixtafen.lib.event.EventTracker;
import com.ixtafen.lib.event.info.AdEventInfo;
import com.ixtafen.lib.message.Message;
import com.ixtafen.lib.message.MessageKeys;
import com.ixtafen.lib.message.MessageListener;

public class AdStatusHandler extends MessageListener {

    @Override
    public String onGetNameSpace() {
        return "sys.ad";
    }

    private AdEventInfo buildAdEvent(Message message2) {
        AdEventInfo.Builder builder = new AdEventInfo.Builder(message2.getName())
                .setAdId(message2.getString(MessageKeys.adId))
                .setAdProvider(message2.getString(MessageKeys.adProvider))
                .setAdType(message2.getString(MessageKeys.adType))
                .setAdUnit(message2.getString(MessageKeys.adUnit));
        // When the key is missing, hasAd is left at the builder's default rather than read as
        // false.
        if (message2.has(MessageKeys.hasAd)) {
            builder.setHasAd(message2.getBoolean(MessageKeys.hasAd));
        }
        builder.setFlags(message2.getString(MessageKeys.flags));
        // Revenue is read only for ad_revenue; other event names never touch that key.
        if (message2.getName().equals("ad_revenue")) {
            builder.setRevenue(message2.getDouble(MessageKeys.revenue));
        }
        return builder.build();
    }

    @Override
    public void onReceive(Message message2) {
        // ad_call messages with the banner or other ad type are dropped. Every other message is
        // logged, including ad_call for any other type.
        if (message2.getName().equals("ad_call")) {
            if ("banner".equals(message2.getString(MessageKeys.adType)) ||
                    "other".equals(message2.getString(MessageKeys.adType))) {
                return;
            }
        }

        EventTracker.logAdEvent(buildAdEvent(message2));
    }
}
