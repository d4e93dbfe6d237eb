/*
 * Logs events through each EventTracker channel, waits until they reach the SDK call records and
 * the collected list, then opens two screens. The event screen is found through the console
 * plugins, and the checked-events screen is built directly. On the event screen, each group row is
 * labelled as passing, failing or unknown against the rules. The test also checks how nested
 * parameter lists expand, and that the checked screen reports the same pass and fail results.
 */
package com.ixtafen.lib.ui.event;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.adjust.sdk.Adjust;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.event.EventTracker;
import com.ixtafen.lib.event.EventTrackerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventScreensTest {

    /**
     * A fixed 1080 × 4000 px exact measure and layout makes the lists create their child views for
     * reading.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    /** The events logged in this run, each labelled against the rules of "<EAS_APP_ID>.json". */
    @Test
    public void eventScreensLabelCollectedEventsAgainstTheRules() throws Exception {
        EventTrackerTest.startTracking();
        EventTracker.logItemEvent("pay_start", "gem_pack", null);
        Map<String, Object> click = new HashMap<>();
        click.put("adEvent", "AdClick");
        // ad_click is given the same map as level_start: ad_click must fail the rules, while
        // level_start, absent from them, reads as unknown.
        EventTracker.logYifanEvent("ad_click", click);
        EventTracker.logYifanEvent("level_start", click);
        EventTracker.logFirebaseEvent(null, "app_open", new Bundle());
        EventTracker.logAdjustEvent("sync");
        // Waits until the recorded SDK calls include these exact strings before reading the
        // collected events.
        EventTrackerTest.await(Adjust.CALLS, "trackEvent sync");
        EventTrackerTest.await(FirebaseAnalytics.CALLS, "logEvent app_open {}");
        // the worker thread collects the Firebase event just after handing it to Firebase
        for (int i = 0; i < 500; i++) {
            synchronized (EventTracker.class) {
                if (EventTracker.getCollectInfo().eventInfoList.stream().anyMatch(e -> e.name.equals("app_open"))) {
                    break;
                }
            }
            Thread.sleep(10);
        }

        Class<?> screen = IxtafenConsole.getAllPlugin().get("IIxtafenEventActivity").activityClass;
        IIxtafenEventActivity activity = Robolectric.buildActivity(screen.asSubclass(IIxtafenEventActivity.class)).setup().get();
        ExpandableListView list = activity.findViewById(R.id.lisViewParent);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        Map<String, String> states = new HashMap<>();
        int appOpen = -1;
        int adClick = -1;
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each group.
            View row = adapter.getGroupView(i, false, null, list);
            String name = ((TextView) row.findViewById(R.id.tvName)).getText().toString();
            states.put(name, ((TextView) row.findViewById(R.id.tvState)).getText().toString());
            if (name.equals("app_open")) {
                appOpen = i;
            }
            if (name.equals("ad_click")) {
                adClick = i;
            }
        }
        assertEquals("通过", states.get("pay_start"));
        assertEquals("不通过", states.get("ad_click"));
        assertEquals("未知埋点", states.get("level_start"));
        // an event without parameters opens to an empty parameter list
        list.expandGroup(appOpen);
        layOut(activity.getWindow().getDecorView());
        // app_open was logged with an empty Bundle, so its child holds a parameter list with zero
        // groups.
        View child = adapter.getChildView(appOpen, 0, true, null, list);
        assertEquals(0, ((ExpandableListView) child.findViewById(R.id.listView)).getExpandableListAdapter().getGroupCount());
        // opening a parameter makes room for its values
        ExpandableListView parameters = adapter.getChildView(adClick, 0, true, null, list).findViewById(R.id.listView);
        // Expanding a parameter adds dpToPx(60 × value count) to the list's height; for example, 2
        // values add dpToPx(120).
        int closed = parameters.getLayoutParams().height;
        parameters.expandGroup(0);
        assertEquals(closed + activity.dpToPx(60 * parameters.getExpandableListAdapter().getChildrenCount(0)), parameters.getLayoutParams().height);

        IIxtafenEventCheckedActivity checked = Robolectric.buildActivity(IIxtafenEventCheckedActivity.class).setup().get();
        RecyclerView rows = checked.findViewById(R.id.recyclerView);
        // The checked screen is laid out before its rows are read, for the same reason as layOut
        // above.
        layOut(checked.getWindow().getDecorView());
        Map<String, String> checks = new HashMap<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            checks.put(((TextView) row.findViewById(R.id.tvTitle)).getText().toString(),
                    ((TextView) row.findViewById(R.id.tvState)).getText().toString());
        }
        // Rows are keyed by title, so repeated titles collapse; the size counts the distinct
        // titles shown.
        assertEquals(4, checks.size());
        assertEquals("通过", checks.get("pay_start"));
        assertEquals("不通过", checks.get("ad_click"));
    }
}
