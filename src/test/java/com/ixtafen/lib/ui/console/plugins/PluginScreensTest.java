/*
 * Checks two console plugin screens that fill their lists in the background. The SDK version
 * screen is tested after console init in debug, waiting up to 8 s for Adjust's stored version. Its
 * list must open with a group header, place Adjust after the analysis group, and show Adjust as
 * "stored -> current", here the same value on both sides. The check list screen must order
 * failures first, then unchecked rows, then passed ones.
 */
package com.ixtafen.lib.ui.console.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.SdkVersions;
import com.ixtafen.lib.console.info.CheckStatus;
import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.ui.console.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginScreensTest {

    /** The screens fill their lists on SdkExecutor and refresh on the main thread. */
    private static RecyclerView listOf(Activity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        long end = System.currentTimeMillis() + 5000;
        // Waits on the adapter's item count, not on laid-out children as ConsoleTest does. A last
        // main looper pass after the loop lets the views bind before rows are read.
        while (list.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /**
     * The row argument is a child index, so only rows currently laid out can be read.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void sdkVersionScreenShowsStoredAgainstCurrentVersions() throws Exception {
        IxtafenSdk2.getConfig().setDebug(true);
        IxtafenConsole.init(RuntimeEnvironment.getApplication());
        long end = System.currentTimeMillis() + 8000;
        while (SdkVersions.getValue("Adjust") == null && System.currentTimeMillis() < end) Thread.sleep(50);
        String adjust = SdkVersions.getVersion("Adjust");
        // Both a real null and the text "null" are rejected, so an unset version cannot pass.
        assertTrue(adjust != null && !adjust.equals("null"));

        RecyclerView list = listOf(Robolectric.buildActivity(SdkVersionActivity.class).setup().get());
        assertEquals("风眼系列", text(list, 0, R.id.tvTitle));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list, i, R.id.tvTitle));
            if (text(list, i, R.id.tvTitle).equals("Adjust")) {
                // A version v is expected to read "v -> v", since the stored and current versions
                // are the same in this run.
                assertEquals(adjust + " -> " + adjust, text(list, i, R.id.tvVersion));
            }
        }
        assertTrue(rows.contains("分析系列"));
        assertTrue(rows.indexOf("Adjust") > rows.indexOf("分析系列"));
    }

    @Test
    public void checkListScreenPutsFailuresFirstThenUncheckedThenPassed() throws Exception {
        // The states are registered in the order 1, 0, 2, so the screen must reorder them for the
        // assertions below to pass.
        IxtafenConsole.registerCheckList(() -> Arrays.asList(status(1, "ok"), status(0, "unchecked"), status(2, "fail")));
        RecyclerView list = listOf(Robolectric.buildActivity(CheckListActivity.class).setup().get());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list, i, R.id.tvTitle));
        assertTrue(names.indexOf("fail") < names.indexOf("unchecked"));
        assertTrue(names.indexOf("unchecked") < names.indexOf("ok"));
        // The event-name column shows the status tag, which status() builds as "tag_" plus the
        // name.
        assertEquals("tag_fail", text(list, names.indexOf("fail"), R.id.tvEventName));
    }

    private static CheckStatus status(int state, String name) {
        CheckStatus status = new CheckStatus();
        status.setState(state);
        status.setName(name);
        status.setTag("tag_" + name);
        return status;
    }
}
