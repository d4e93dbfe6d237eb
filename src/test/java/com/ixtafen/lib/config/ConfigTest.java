/*
 * Tests how config reads are resolved and kept. Each read checks A/B values first, then the remote
 * source chosen by the config mode, then the caller's default. Before each test the SDK config and
 * server values are set, then IxtafenConfig is initialised and a Firebase fetch runs. Later steps
 * add fixed values, console edits, other remote sources and console registrations. A simulated
 * restart clears the A/B module's static state through reflection, to show that assignments and
 * edits come back from storage.
 */
package com.ixtafen.lib.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.huawei.agconnect.remoteconfig.AGConnectConfig;
import com.ixtafen.lib.config.abtest.config.ABTestConfig;
import com.ixtafen.lib.config.remote.FirebaseConfig;
import com.ixtafen.lib.config.remote.HuaweiConfig;
import com.ixtafen.lib.config.remote.UmengConfig;
import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.imp.ServiceImp;
import com.ixtafen.lib.console.info.ServiceStatus;
import com.ixtafen.lib.console.info.SwitchInfo;
import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.core.util.ToastHelper;
import com.umeng.cconfig.UMRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    /**
     * One test, t1, open to old users and to any version, whose data maps plan_key to p1 and
     * edit_key to e1.
     */
    private static final String AB_CONFIG = "{\"abList\":[{\"name\":\"t1\",\"desc\":\"plan test\","
            + "\"isOnlyNew\":false,\"isOnlyEqualVer\":false,\"data\":[{\"plan_key\":\"p1\",\"edit_key\":\"e1\"}]}]}";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * An array so the fetch lambda can store whether this was the first fetch.
     */
    private final boolean[] fetched = new boolean[1];

    @Before
    public void startAsTheAppDoes() {
        IxtafenSdk2.getConfig().setChannel("googleplay").setDebug(true).setUmengKey("umeng-key").getPluginConfig().cloud(true);
        IxtafenSdk2.setConfigMode("firebase");
        // Server values are set before init and fetch, so the first fetch already returns them.
        FirebaseRemoteConfig.putServerValue("remote_key", "remote");
        FirebaseRemoteConfig.putServerValue("ab_key", "remote");
        FirebaseRemoteConfig.putServerValue("src_key", "from firebase");
        FirebaseRemoteConfig.putServerValue("ABTest", AB_CONFIG);
        IxtafenConfig.init(context, true);
        FirebaseConfig.fetchConfig(true, firstTime -> fetched[0] = firstTime);
    }

    /** A/B values first, then the remote source, then the caller's default. */
    @Test
    public void readsAnswerAbValueThenRemoteThenDefault() {
        assertTrue(fetched[0]);
        assertEquals("remote", IxtafenConfig.getConfig("remote_key", "def"));
        assertEquals("def", IxtafenConfig.getConfig("missing_key", "def"));

        // A fixed value overrides the remote ab_key value.
        IxtafenABTest.fixValue("fx", Collections.singletonMap("ab_key", "fixed"), false);
        assertEquals("fixed", IxtafenConfig.getConfig("ab_key", "def"));

        // plan_key exists only in t1's data, so this value comes from the drawn plan.
        assertEquals("p1", IxtafenConfig.getConfig("plan_key", "def"));
        assertTrue(IxtafenABTest.canTest("t1"));
        // The full name is the test name, an underscore and the plan name: t1 and A give t1_A.
        assertEquals("t1_A", IxtafenABTest.getPlanFullName("t1"));
    }

    /** MainActivity fixes test 004 to "b"; an empty fixed entry met first must not end the scan. */
    @Test
    public void fixedValueAsMainActivitySetsItIsRead() {
        IxtafenABTest.fixValue("a", new HashMap<>(), true);
        IxtafenABTest.fixValue("004", Collections.singletonMap("004", "b"), true);
        // The default "a" would be returned if the scan stopped at the empty entry fixed under
        // "a".
        assertEquals("b", IxtafenConfig.getConfig("004", "a"));
    }

    /** Each config mode reads its own remote source, whose fetch is reported to the listener. */
    @Test
    public void eachConfigModeReadsItsOwnSource() {
        boolean[] told = new boolean[2];
        UMRemoteConfig.putServerValue("src_key", "from umeng");
        UmengConfig.initUmeng(isUpdate -> told[0] = isUpdate);
        AGConnectConfig.putServerValue("src_key", "from huawei");
        HuaweiConfig.fetchConfig(true, ok -> told[1] = ok);
        assertTrue(told[0] && told[1]);
        try {
            assertEquals("from firebase", IxtafenConfig.getConfig("src_key", "def"));
            IxtafenSdk2.setConfigMode("umeng");
            assertEquals("from umeng", IxtafenConfig.getConfig("src_key", "def"));
            IxtafenSdk2.setConfigMode("huawei");
            assertEquals("from huawei", IxtafenConfig.getConfig("src_key", "def"));
        } finally {
            IxtafenSdk2.setConfigMode("firebase");
        }
    }

    /** The plan drawn, fixed values read and values edited in the console survive a restart. */
    @Test
    public void assignmentsFixedAndEditedValuesSurviveARestart() throws Exception {
        assertEquals("e1", IxtafenConfig.getConfig("edit_key", "def"));
        IxtafenABTest.fixValue("fx2", Collections.singletonMap("fixed_key", "kept"), false);
        assertEquals("kept", IxtafenConfig.getConfig("fixed_key", "def"));
        // The pauses come before the simulated restart, which then sees only values that reached
        // storage.
        Thread.sleep(200);
        ABTestBridge.setTestValue("t1", "edit_key", "edited");
        assertEquals("edited", IxtafenConfig.getConfig("edit_key", "def"));
        Thread.sleep(500);

        // Init runs on the context saved by restart, with the module's in-memory state already
        // cleared.
        IxtafenABTest.init(restart(), true);
        assertTrue(IxtafenABTest.canTest("t1"));
        assertEquals("A", IxtafenABTest.getPlanName("t1"));
        assertEquals("p1", IxtafenConfig.getConfig("plan_key", "def"));
        assertEquals("edited", IxtafenConfig.getConfig("edit_key", "def"));
        assertEquals("kept", IxtafenConfig.getConfig("fixed_key", "def"));
    }

    /** In debug, init registers the config service and its log switch; plugins take any class. */
    @Test
    public void debugInitRegistersTheConsoleEntries() {
        // State 1 and content Firebase match the mode set in setUp.
        ServiceImp service = IxtafenConsole.getAllSystemService().get("config");
        ServiceStatus status = service.onGetStatus();
        assertEquals(1, status.getState());
        assertEquals("Firebase", status.getContent());

        SwitchInfo logSwitch = null;
        for (SwitchInfo info : IxtafenConsole.getAllSwitch()) {
            // Picked out by its display name; if no switch has that name, the next line throws a
            // NullPointerException.
            if (info.name.equals("在线配置日志")) logSwitch = info;
        }
        // Turning the switch on must read back as true through the same callback.
        logSwitch.callback.onChange(true);
        assertTrue(logSwitch.callback.onGet());

        Class<?> screen = ToastHelper.loadClass("android.app.Activity");
        IxtafenConsole.registerPlugin("screen", R.drawable.ixtafen_config_plugin_icon, screen);
        // The plugin is stored under the class's simple name, Activity, not under the name passed
        // in.
        assertEquals(screen, IxtafenConsole.getAllPlugin().get("Activity").activityClass);
    }

    /** Drops what the A/B module holds in memory, as a new process would start; gives its context. */
    private static Context restart() throws Exception {
        Field app = IxtafenABTest.class.getDeclaredField("appContext");
        app.setAccessible(true);
        Context appContext = (Context) app.get(null);
        for (Field field : IxtafenABTest.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) continue;
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof Map) ((Map<?, ?>) value).clear();
            else if (value instanceof Collection && !(value instanceof List && field.getName().equals("listeners"))) ((Collection<?>) value).clear();
            else if (value instanceof AtomicBoolean) ((AtomicBoolean) value).set(false);
            else if (value instanceof ABTestConfig) {
                ((ABTestConfig) value).fixed.clear();
                ((ABTestConfig) value).abList.clear();
            } else if (field.getType() == boolean.class) field.setBoolean(null, false);
        }
        Field cache = PrefsCache.class.getDeclaredField("memoryCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        return appContext;
    }
}
