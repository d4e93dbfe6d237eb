/*
 * Drives the debug console. Its deep link is gated by a token, and the test checks the main
 * screen, the key screen and the "more" dialog. Setup gives the googleplay channel, debug mode,
 * umeng key "abcdefgh", and the cloud and umeng plugins before IxtafenConfig.init, so the screens
 * show those values. consoleLink builds the real intent through startConsoleActivity and confirms
 * that it resolves to the console activity. Helpers find rows by their label text and wait for the
 * key list, which is filled off the main thread.
 */
package com.ixtafen.lib.ui.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.applovin.sdk.AppLovinSdk;
import com.ixtafen.lib.config.IxtafenConfig;
import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.info.CheckStatus;
import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.ui.config.IIxtafenConfigActivity;
import com.ixtafen.lib.ui.console.layout.CheckListLayout;
import com.ixtafen.lib.ui.console.layout.StateItemLayout;
import com.ixtafen.lib.ui.console.plugins.BaseInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConsoleTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startInDebugAsTheAppDoes() {
        // The umeng key "abcdefgh" is what the key screen later shows masked as "ab****gh".
        IxtafenSdk2.getConfig().setChannel("googleplay").setDebug(true).setUmengKey("abcdefgh")
                .getPluginConfig().cloud(true).setUmeng(true);
        IxtafenConfig.init(context, true);
    }

    /** The deep link IxtafenConsole.startConsoleActivity sends, with the given token. */
    private Intent consoleLink(String token) {
        // Going through startConsoleActivity makes the test use the exact intent the app sends,
        // token included.
        IxtafenConsole.startConsoleActivity(context, token);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IIxtafenConsoleActivity.class.getName(),
                context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return intent;
    }

    @Test
    public void aWrongOrMissingTokenClosesTheConsole() {
        // Three cases: a wrong token, an empty token, and an intent with no extras at all; each
        // must finish during create.
        assertTrue(Robolectric.buildActivity(IIxtafenConsoleActivity.class, consoleLink("wrong")).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(IIxtafenConsoleActivity.class, consoleLink("")).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(IIxtafenConsoleActivity.class).create().get().isFinishing());
    }

    /**
     * No token is made for the check: onCreate goes on to build the screen after the check's
     * finish(), so the screen is read from that build.
     */
    @Test
    public void consoleShowsAppInfoServicesSwitchesPluginsAndCheckList() {
        // The check list is registered before the console is built; the states here are 1 for the
        // row named "passed" and 2 for "failed".
        IxtafenConsole.registerCheckList(() -> Arrays.asList(check(1, "passed"), check(2, "failed")));
        Activity console = Robolectric.buildActivity(IIxtafenConsoleActivity.class, consoleLink("wrong")).create().get();

        assertEquals("包名:" + context.getPackageName(), text(console.findViewById(R.id.tvAppPkg)));
        assertEquals("渠道:googleplay", text(console.findViewById(R.id.tvAppChannel)));
        StateItemLayout configRow = console.findViewById(R.id.stateLayoutConfig);
        assertEquals("在线配置", text(configRow.findViewById(R.id.tvTitle)));
        // Only non-emptiness is checked, since the key's actual value is not fixed by this setup.
        assertFalse(text(configRow.findViewById(R.id.tvKey)).isEmpty());

        // a tag's tip shows when it is tapped
        console.findViewById(R.id.stateTagAdjustImei).performClick();
        assertEquals("海外不需接入adjust-imei", text(console.findViewById(R.id.tvPluginTip)));

        // the library-log switch and the config module's switch: on, and read back on
        switchIn(console.findViewById(R.id.switchLogcatLib)).performClick();
        assertTrue(IxtafenSdk2.getConfig().getLogCatConfig().getLibLog());
        View configLog = rowNamed(console.findViewById(R.id.layoutSwitch), R.id.tvName, "在线配置日志");
        Switch configSwitch = switchIn(configLog);
        // Setting the switch off first makes the following click end in the on state, whatever its
        // starting state was.
        configSwitch.setChecked(false);
        configSwitch.performClick();
        assertTrue(IxtafenSdk2.getConfig().getLogCatConfig().getConfigLog());

        // plugin tiles: the console's own and the config module's; a tile opens its screen
        ViewGroup plugins = console.findViewById(R.id.pluginLayout);
        rowNamed(plugins, R.id.tvName, "SDK版本");
        rowNamed(plugins, R.id.tvName, "查看Key");
        // The tile starts the config screen from the console activity, so the intent is read from
        // the console's shadow.
        rowNamed(plugins, R.id.tvName, "在线配置").performClick();
        assertEquals(IIxtafenConfigActivity.class.getName(),
                shadowOf(console).getNextStartedActivity().getComponent().getClassName());

        // check list: failures first
        List<String> checks = new ArrayList<>();
        ViewGroup checkList = console.findViewById(R.id.layoutCheckList);
        for (int i = 0; i < checkList.getChildCount(); i++) {
            checks.add(text(((CheckListLayout) checkList.getChildAt(i)).findViewById(R.id.tvTitle)));
        }
        // If "passed" were missing, its index would be -1 and the comparison would fail, so this
        // requires both rows to be present and "failed" to come first.
        assertTrue(checks.indexOf("failed") >= 0 && checks.indexOf("failed") < checks.indexOf("passed"));

        // The ivMore button opens ConsoleDialog, the same dialog tested on its own below.
        console.findViewById(R.id.ivMore).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConsoleDialog);
    }

    @Test
    public void keyScreenMasksKeysAndKeepsEachCheckbox() throws Exception {
        Activity keys = Robolectric.buildActivity(BaseInfoActivity.class).setup().get();
        View umeng = rowNamed(listOf(keys), R.id.tvTitle, "umeng_key");
        // Masking keeps the first two and last two characters: "abcdefgh" becomes "ab" + "****" +
        // "gh".
        assertEquals("ab****gh", text(umeng.findViewById(R.id.tvContent)));
        CheckBox box = umeng.findViewById(R.id.checkbox);
        assertFalse(box.isChecked());
        // The checkbox state must outlive the activity: a freshly built key screen shows it still
        // checked.
        box.performClick();

        keys = Robolectric.buildActivity(BaseInfoActivity.class).setup().get();
        assertTrue(((CheckBox) rowNamed(listOf(keys), R.id.tvTitle, "umeng_key").findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void moreDialogOpensTheMediationDebuggerAndTheAdInspector() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConsoleDialog dialog = new ConsoleDialog(activity);
        dialog.show();

        // The counter is read before the click, so shows from other tests do not affect the +1
        // check.
        int shown = AppLovinSdk.DEBUGGER_SHOWN;
        dialog.findViewById(R.id.itemMax).performClick();
        assertEquals(shown + 1, AppLovinSdk.DEBUGGER_SHOWN);
        dialog.findViewById(R.id.itemAdmob).performClick();
        Dialog inspector = ShadowDialog.getLatestDialog();
        assertEquals("Ad Inspector", shadowOf((AlertDialog) inspector).getTitle().toString());
        // Dismissing the inspector leaves the console dialog as the one whose close button is
        // tested next.
        inspector.dismiss();

        dialog.findViewById(R.id.ivClose).performClick();
        // The close click's dismissal is allowed to run from the main looper queue before
        // isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /** The key screen fills its list on SdkExecutor and refreshes on the main thread. */
    private static RecyclerView listOf(Activity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Polls every 20 ms for up to 5 s, about 250 passes, running the main looper each time so
        // the refresh posted from SdkExecutor lands. It returns the list even if it is still
        // empty, leaving the caller's row lookup to fail.
        long end = System.currentTimeMillis() + 5000;
        while (list.getChildCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    private static CheckStatus check(int state, String name) {
        CheckStatus status = new CheckStatus();
        status.setState(state);
        status.setName(name);
        return status;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static Switch switchIn(View row) {
        return row.findViewById(R.id.switchCompat);
    }

    /**
     * Children without the label view are skipped through the null check instead of failing the
     * cast.
     */
    private static View rowNamed(ViewGroup parent, int textId, String name) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View row = parent.getChildAt(i);
            TextView label = row.findViewById(textId);
            if (label != null && name.equals(label.getText().toString())) return row;
        }
        throw new AssertionError("no " + name);
    }
}
