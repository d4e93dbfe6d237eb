/*
 * Calls RateUtils.openMarket twice on one activity. With no handler for market links it must open
 * the store's web page. Once the shadow package manager resolves the market URI to an activity, it
 * must open the market link itself. getNextStartedActivity takes each started intent off the
 * queue, so each check reads the intent started by the call just before it.
 */
package com.zaldelia.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RateUtilsTest {
    @Test
    public void openMarketUsesTheMarketAppWhenOneIsThereElseTheWebPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RateUtils.openMarket(activity, "com.example.game");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Fake resolver entry that makes the market view intent count as handled by an installed
        // app.
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "com.android.vending";
        market.activityInfo.name = "Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.game")), market);
        RateUtils.openMarket(activity, "com.example.game");
        assertEquals("market://details?id=com.example.game", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
