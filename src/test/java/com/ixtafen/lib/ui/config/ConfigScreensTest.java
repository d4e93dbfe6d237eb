/*
 * Starts the config module in debug with Firebase mode and a server-side value for native_switch.
 * It then drives three things: the config viewer, the A/B admin entry and the A/B editor. The
 * screens are opened through the activity classes that IxtafenConfig registered as console
 * plugins, looked up by simple name. The editor test pins a fixed A/B value, edits it through the
 * dialog, and checks that IxtafenABTest, IxtafenConfig and the redrawn row all return the new
 * value.
 */
package com.ixtafen.lib.ui.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixtafen.lib.config.IxtafenABTest;
import com.ixtafen.lib.config.IxtafenConfig;
import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.info.PluginInfo;
import com.ixtafen.lib.core.IxtafenSdk2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ConfigScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startInDebugAsTheAppDoes() {
        // Channel, debug mode and the cloud plugin are set before IxtafenConfig.init, which runs
        // last in this setup.
        IxtafenSdk2.getConfig().setChannel("googleplay").setDebug(true).getPluginConfig().cloud(true);
        IxtafenSdk2.setConfigMode("firebase");
        // Seeds native_switch as "on" so the viewer test reads "on" instead of its "off" default.
        FirebaseRemoteConfig.putServerValue("native_switch", "on");
        IxtafenConfig.init(context, true);
    }

    /** The tiles IxtafenConfig registers open these screens. */
    private static Class<?> plugin(String simpleName) {
        // The plugin map is keyed by the activity's simple class name; assertNotNull's message
        // names the missing screen if it was never registered.
        PluginInfo info = IxtafenConsole.getAllPlugin().get(simpleName);
        assertNotNull(simpleName, info);
        return info.activityClass;
    }

    @Test
    public void configViewerShowsEachReadValueAndATapExpandsItsRow() {
        // Reading the key first is what the test name relies on: the viewer lists values that have
        // been read.
        assertEquals("on", IxtafenConfig.getConfig("native_switch", "off"));
        IIxtafenConfigActivity activity = (IIxtafenConfigActivity) Robolectric
                .buildActivity(plugin("IIxtafenConfigActivity").asSubclass(IIxtafenConfigActivity.class)).setup().get();
        View row = rowWithText(activity.findViewById(R.id.recyclerView), R.id.tvKey, "native_switch");
        // tvValue1 carries the key's description text and tvValue2 its value; the llValue details
        // panel starts collapsed as GONE.
        assertEquals("原生列表广告开关", ((TextView) row.findViewById(R.id.tvValue1)).getText().toString());
        assertEquals("on", ((TextView) row.findViewById(R.id.tvValue2)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.llValue).getVisibility());

        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The row is looked up again after the click because the list may have rebound its views.
        row = rowWithText(activity.findViewById(R.id.recyclerView), R.id.tvKey, "native_switch");
        assertEquals(View.VISIBLE, row.findViewById(R.id.llValue).getVisibility());
    }

    @Test
    public void adminEntryOpensTheAbTestEditor() {
        IxtafenABTest.showAdminActivity(context);
        // showAdminActivity was given the application context, so the started intent is taken from
        // the application's shadow.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Resolving through the package manager gives the activity the intent actually reaches,
        // whatever form the intent itself takes.
        assertEquals(IABTestActivity.class.getName(), context.getPackageManager().resolveActivity(open, 0).activityInfo.name);
    }

    @Test
    public void abTestEditorSavesAnEditedValueThatConfigReadsBack() {
        // a fixed test as MainActivity's 004: its map is read-only (Kotlin mapOf)
        IxtafenABTest.fixValue("console_ab", Collections.singletonMap("console_ab", "v0"), false);
        // After fixValue, getConfig returns the pinned "v0" instead of the "def" fallback.
        assertEquals("v0", IxtafenConfig.getConfig("console_ab", "def"));
        IABTestActivity activity = (IABTestActivity) Robolectric
                .buildActivity(plugin("IABTestActivity").asSubclass(IABTestActivity.class)).setup().get();
        View test = rowWithText(activity.findViewById(R.id.recyclerView), R.id.tvName, "console_ab");
        // The outer row for the test holds a nested list with one row per parameter, searched on
        // the next line.
        assertEquals("无效", ((TextView) test.findViewById(R.id.tvValid)).getText().toString());
        View parameter = rowWithText(test.findViewById(R.id.recyclerView), R.id.tvKey, "console_ab");
        assertEquals("v0", ((TextView) parameter.findViewById(R.id.tvValue)).getText().toString());

        // Tapping the parameter opens ABTestEditDialog with its current value pre-filled in
        // etData.
        parameter.findViewById(R.id.llParameter).performClick();
        ABTestEditDialog dialog = (ABTestEditDialog) ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.etData);
        assertEquals("v0", edit.getText().toString());
        edit.setText("v1");
        dialog.findViewById(R.id.btConfirm).performClick();
        // Confirming may post the save and the list refresh to the main looper, so the queue is
        // run before reading back.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("v1", IxtafenABTest.getString("console_ab", "def"));
        assertEquals("v1", IxtafenConfig.getConfig("console_ab", "def"));
        // Both rows are found again because the refresh may have replaced them.
        test = rowWithText(activity.findViewById(R.id.recyclerView), R.id.tvName, "console_ab");
        parameter = rowWithText(test.findViewById(R.id.recyclerView), R.id.tvKey, "console_ab");
        assertEquals("v1", ((TextView) parameter.findViewById(R.id.tvValue)).getText().toString());
    }

    /**
     * Only children currently laid out are searched; a missing row fails the test with an
     * AssertionError naming the text.
     */
    private static View rowWithText(RecyclerView list, int textId, String text) {
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(textId)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + text);
    }
}
