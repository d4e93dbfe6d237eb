/*
 * An Android screen that shows the integration status of an app built on the Ixtafen SDK. onCreate
 * first looks up the container views. It then runs the "token" check on the launching URI, calls
 * every registered launcher callback, and fills the sections in order: app info, service list,
 * per-library status tags, debug switches, the top check-list entries, and the plugin grid. The
 * status methods and the switch callbacks all read the single SdkLocalConfig held in switchConfig.
 * Every status tag and service row shares one click listener type that writes its message into the
 * shared tip view.
 */
package com.ixtafen.lib.ui.console;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.imp.CheckImp;
import com.ixtafen.lib.console.imp.LauncherCallback;
import com.ixtafen.lib.console.imp.ServiceImp;
import com.ixtafen.lib.console.imp.SwitchCallback;
import com.ixtafen.lib.console.info.CheckStatus;
import com.ixtafen.lib.console.info.PluginInfo;
import com.ixtafen.lib.console.info.ServiceStatus;
import com.ixtafen.lib.console.info.SwitchInfo;
import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.core.config.SdkLocalConfig;
import com.ixtafen.lib.core.sdk.SdkAvailability;
import com.ixtafen.lib.ui.console.layout.CheckListLayout;
import com.ixtafen.lib.ui.console.layout.MessageProvider;
import com.ixtafen.lib.ui.console.layout.PluginLayout;
import com.ixtafen.lib.ui.console.layout.StateItemLayout;
import com.ixtafen.lib.ui.console.layout.StateTagLayout;
import com.ixtafen.lib.ui.console.layout.SwitchLayout;
import com.ixtafen.lib.ui.console.plugins.BaseInfoActivity;
import com.ixtafen.lib.ui.console.plugins.CheckListActivity;
import com.ixtafen.lib.ui.console.plugins.SdkVersionActivity;
import com.google.android.flexbox.FlexboxLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * The activity holds no data of its own beyond the view references and the config. Each section is
 * built once, in onCreate, from whatever IxtafenConsole and SdkAvailability report at that moment,
 * so nothing refreshes until the activity is recreated.
 */
public class IIxtafenConsoleActivity extends AppCompatActivity {
    /**
     * This is the single tip area that every StateTagClickListener writes into. Clicking any
     * status tag or service row replaces its text, so only the last clicked item's message is
     * visible.
     */
    private TextView pluginTipView;
    /**
     * The config is fetched once, when the instance is constructed, and reused by every status
     * method and switch callback. Writes from the switches go through this same object before
     * saveToAdmin is called.
     */
    private final SdkLocalConfig switchConfig = IxtafenSdk2.getConfig();
    /**
     * These containers are assigned in onCreate before addServiceItem, addSwitchView and
     * loadCheckList run. Those methods append child views to them and would fail on a null field
     * if called earlier.
     */
    private LinearLayoutCompat serviceLayout;
    private LinearLayoutCompat switchLayout;
    private LinearLayoutCompat checkListLayout;

    /**
     * The SDK check takes priority over the config. State 1 if the Adjust library reports enabled,
     * state 2 with a message if only the plugin config turns Adjust on, otherwise state 3 with no
     * message, so a click shows the default tip.
     */
    private void initAdjustState() {
        StateTagLayout tagLayout = findViewById(R.id.stateTagAdjust);
        tagLayout.setOnClickListener(new StateTagClickListener(tagLayout));
        if (SdkAvailability.isAdjustEnabled()) {
            tagLayout.setState(1);
        } else if (switchConfig.getPluginConfig().isAdjustEnabled()) {
            tagLayout.setMsg("已开启Adjust，但未接入Adjust库");
            tagLayout.setState(2);
        } else {
            tagLayout.setState(3);
        }
    }

    /**
     * The order of checks is the same as for Adjust: library first, then the plugin config flag.
     * Unlike Adjust, the fallback state 3 also gets a message saying the Billing library is
     * optional.
     */
    private void initBillingState() {
        StateTagLayout tagLayout = findViewById(R.id.stateTagBilling);
        tagLayout.setOnClickListener(new StateTagClickListener(tagLayout));
        if (SdkAvailability.isBillingEnabled()) {
            tagLayout.setState(1);
        } else if (switchConfig.getPluginConfig().isBillingEnabled()) {
            tagLayout.setState(2);
            tagLayout.setMsg("已开启该功能，但未引入Billing库");
        } else {
            tagLayout.setState(3);
            tagLayout.setMsg("Billing是可选库，可以不引用");
        }
    }

    /**
     * The result depends on the config mode string as well as the library. With mode "firebase",
     * state 1 needs the remote config library, and without it the tag gets state 2 and a message.
     * Objects.equals treats a null mode as not "firebase".
     */
    private void initFirebaseConfigState() {
        StateTagLayout tagLayout = findViewById(R.id.stateTagFirebaseConfig);
        tagLayout.setOnClickListener(new StateTagClickListener(tagLayout));
        if (Objects.equals(switchConfig.getConfigMode(), "firebase")) {
            if (SdkAvailability.isFirebaseRemoteConfigEnabled()) {
                tagLayout.setState(1);
            } else {
                tagLayout.setMsg("已开启Firebase在线配置，但未接入Firebase在线配置库");
                tagLayout.setState(2);
            }
        } else {
            // Outside "firebase" mode the library's presence still gives state 1, and its absence
            // gives only state 3. So the mode decides whether a missing library counts as 2 or 3.
            if (SdkAvailability.isFirebaseRemoteConfigEnabled()) {
                tagLayout.setState(1);
            } else {
                tagLayout.setState(3);
            }
        }
    }

    /**
     * Region is checked first. In China both branches carry the same message saying domestic apps
     * need no Crashlytics, and presence gives state 2 while absence gives 3. Outside China
     * presence gives state 1.
     */
    private void initFirebaseCrashlyticsState() {
        StateTagLayout tagLayout = findViewById(R.id.stateTagFirebaseCrashlytics);
        tagLayout.setOnClickListener(new StateTagClickListener(tagLayout));
        if (IxtafenSdk2.isInChina()) {
            if (SdkAvailability.isFirebaseCrashlyticsAvailable()) {
                tagLayout.setMsg("国内应用不需要接入Firebase崩溃统计");
                tagLayout.setState(2);
            } else {
                tagLayout.setMsg("国内应用不需要接入Firebase崩溃统计");
                tagLayout.setState(3);
            }
        } else {
            if (SdkAvailability.isFirebaseCrashlyticsAvailable()) {
                tagLayout.setState(1);
            } else {
                // This applies only outside China with Crashlytics absent. The channel decides the
                // result: any channel other than "huawei", including null, gives state 2 with a
                // message that overseas apps must integrate it, while "huawei" gives state 3.
                if (!Objects.equals(IxtafenSdk2.getChannel(), "huawei")) {
                    tagLayout.setMsg("海外应用必须接入Firebase崩溃统计");
                    tagLayout.setState(2);
                } else {
                    tagLayout.setMsg("华为应用不一定需要接入Firebase崩溃统计");
                    tagLayout.setState(3);
                }
            }
        }
    }

    /**
     * This follows the same pattern as Adjust and Umeng. The analytics library gives state 1, the
     * plugin config flag alone gives state 2 with a message, and neither gives state 3.
     */
    private void initFirebaseState() {
        StateTagLayout tagLayout = findViewById(R.id.stateTagFirebase);
        tagLayout.setOnClickListener(new StateTagClickListener(tagLayout));
        if (SdkAvailability.isFirebaseAnalyticsEnabled()) {
            tagLayout.setState(1);
        } else if (switchConfig.getPluginConfig().isFirebaseEnabled()) {
            tagLayout.setState(2);
            tagLayout.setMsg("已开启Firebase分析，但未接入Firebase分析库");
        } else {
            tagLayout.setState(3);
        }
    }

    /**
     * Region inverts the meaning of presence. In China, Umeng ready gives 1 and not ready gives 2.
     * Overseas, Umeng ready gives 2 with a message forbidding Umeng APM there, and not ready gives
     * 3.
     */
    private void initUmengApmState() {
        StateTagLayout tagLayout = findViewById(R.id.stateTagUmengApm);
        tagLayout.setOnClickListener(new StateTagClickListener(tagLayout));
        if (IxtafenSdk2.isInChina()) {
            if (SdkAvailability.isUmengReady()) {
                tagLayout.setState(1);
            } else {
                tagLayout.setState(2);
                tagLayout.setMsg("国内必须接入APM");
            }
        } else {
            // This is the overseas branch, where having Umeng ready is what triggers the state 2
            // message, not its absence.
            if (SdkAvailability.isUmengReady()) {
                tagLayout.setState(2);
                tagLayout.setMsg("海外禁止接入友盟APM");
            } else {
                tagLayout.setState(3);
            }
        }
    }

    /**
     * The plugin config's Taichi flag gates everything, and with it off the tag is state 3
     * whatever else is present. With it on, Firebase analytics gives state 1. Without analytics,
     * China gives 3 and overseas gives 2, each with its message.
     */
    private void initTaichiState() {
        StateTagLayout tagLayout = findViewById(R.id.stateTagTaichi);
        tagLayout.setOnClickListener(new StateTagClickListener(tagLayout));
        if (IxtafenSdk2.getConfig().getPluginConfig().getTaichi()) {
            if (SdkAvailability.isFirebaseAnalyticsEnabled()) {
                tagLayout.setState(1);
            } else {
                if (IxtafenSdk2.isInChina()) {
                    tagLayout.setState(3);
                    tagLayout.setMsg("国内不需要开启太极埋点");
                } else {
                    tagLayout.setState(2);
                    tagLayout.setMsg("已开启太极埋点，但未接入Firebase");
                }
            }
        } else {
            tagLayout.setState(3);
        }
    }

    /**
     * There are only two outcomes. State 1 when Umeng config is enabled; otherwise state 3 with a
     * message that overseas apps can rely on Firebase config instead.
     */
    private void initUmengConfigState() {
        StateTagLayout tagLayout = findViewById(R.id.stateTagUmengConfig);
        tagLayout.setOnClickListener(new StateTagClickListener(tagLayout));
        if (SdkAvailability.isUmengConfigEnabled()) {
            tagLayout.setState(1);
        } else {
            tagLayout.setState(3);
            tagLayout.setMsg("海外不需接入umeng-config，有Firebase-config即可");
        }
    }

    /**
     * The analytics library gives state 1. If the library is absent but the plugin config enables
     * Umeng, the tag gets state 2 and a message; otherwise state 3.
     */
    private void initUmengState() {
        StateTagLayout tagLayout = findViewById(R.id.stateTagUmeng);
        tagLayout.setOnClickListener(new StateTagClickListener(tagLayout));
        if (SdkAvailability.isUmengAnalyticsEnabled()) {
            tagLayout.setState(1);
        } else if (switchConfig.getPluginConfig().isUmengEnabled()) {
            tagLayout.setState(2);
            tagLayout.setMsg("已开启友盟分析，但未接入友盟分析库");
        } else {
            tagLayout.setState(3);
        }
    }

    /**
     * With the data agent present, the result hinges on the config's autoEvent flag: state 1 when
     * it is on, and state 4 with a reminder when it is off. Without the agent, the plugin config
     * flag chooses between state 2 and an optional-library state 3.
     */
    private void initYFanEventState() {
        StateTagLayout tagLayout = findViewById(R.id.stateTagYFanEvent);
        tagLayout.setOnClickListener(new StateTagClickListener(tagLayout));
        if (SdkAvailability.isYfDataAgentEnabled()) {
            if (switchConfig.isAutoEvent()) {
                tagLayout.setState(1);
            } else {
                tagLayout.setState(4);
                tagLayout.setMsg("未打开自动埋点功能，请注意检查");
            }
        } else if (switchConfig.getPluginConfig().isYfDataEnabled()) {
            tagLayout.setState(2);
            tagLayout.setMsg("已开启该功能，但未引入YFanEvent库");
        } else {
            tagLayout.setState(3);
            tagLayout.setMsg("YFanEvent是可选库，可以不引用");
        }
    }

    /**
     * The result depends on three inputs: library presence, region and the verify flag. Example:
     * library present, overseas, verify enabled, autoEvent off gives state 4 with the auto-event
     * reminder. The same case with verify disabled also gives state 4, but with a message that
     * purchase verification is turned off.
     */
    private void initYFanVerifyState() {
        StateTagLayout tagLayout = findViewById(R.id.stateTagYFanVerify);
        tagLayout.setOnClickListener(new StateTagClickListener(tagLayout));
        // With the library present, China short-circuits to state 2, and the verify and autoEvent
        // flags are read only for overseas apps.
        if (SdkAvailability.isVerifyHelperAvailable()) {
            if (switchConfig.isInChina()) {
                tagLayout.setState(2);
                tagLayout.setMsg("国内无需引入YFanVerify库");
            } else {
                boolean bindEnabled = IxtafenSdk2.getConfig().getPluginConfig().isVerifyEnabled();
                if (bindEnabled) {
                    if (switchConfig.isAutoEvent()) {
                        tagLayout.setState(1);
                    } else {
                        tagLayout.setState(4);
                        tagLayout.setMsg("未打开自动埋点功能，请注意检查");
                    }
                } else {
                    tagLayout.setState(4);
                    tagLayout.setMsg("已关闭内购验证(ARS)功能，请注意检查");
                }
            }
        } else {
            // With the library absent, an enabled verify flag gives state 2 whatever the region.
            // Otherwise China gives state 3 and overseas gives state 4, because most overseas apps
            // are expected to include the library.
            boolean bindEnabled = switchConfig.getPluginConfig().isVerifyEnabled();
            if (bindEnabled) {
                tagLayout.setState(2);
                tagLayout.setMsg("已开启该功能，但未引入YFanVerify库");
            } else {
                if (switchConfig.isInChina()) {
                    tagLayout.setState(3);
                    tagLayout.setMsg("国内无需引入YFanVerify库");
                } else {
                    tagLayout.setState(4);
                    tagLayout.setMsg("海外应用大多需要引入YFanVerify库，请检查");
                }
            }
        }
    }

    /**
     * With adjust-oaid present, China also requires the MSA helper reported by isMiitAvailable:
     * state 1 with it, state 2 without. Overseas presence gives state 4. With it absent, China
     * gives state 2 and overseas gives state 3.
     */
    private void initAdjustOaidState() {
        StateTagLayout tagLayout = findViewById(R.id.stateTagAdjustOaid);
        tagLayout.setOnClickListener(new StateTagClickListener(tagLayout));
        if (SdkAvailability.isAdjustOaidEnabled()) {
            if (switchConfig.isInChina()) {
                if (SdkAvailability.isMiitAvailable()) {
                    tagLayout.setState(1);
                } else {
                    tagLayout.setState(2);
                    tagLayout.setMsg("未接入MSA");
                }
            } else {
                tagLayout.setState(4);
                tagLayout.setMsg("海外不需接入adjust-oaid");
            }
        } else {
            if (switchConfig.isInChina()) {
                tagLayout.setState(2);
                tagLayout.setMsg("国内必须接入adjust-oaid");
            } else {
                tagLayout.setState(3);
                tagLayout.setMsg("海外不需接入adjust-oaid");
            }
        }
    }

    /**
     * The logic matches adjust-oaid except there is no MSA check. Present in China gives 1,
     * present overseas gives 4, absent in China gives 2, and absent overseas gives 3.
     */
    private void initAdjustImeiState() {
        StateTagLayout tagLayout = findViewById(R.id.stateTagAdjustImei);
        tagLayout.setOnClickListener(new StateTagClickListener(tagLayout));
        if (SdkAvailability.isAdjustImeiEnabled()) {
            if (switchConfig.isInChina()) {
                tagLayout.setState(1);
            } else {
                tagLayout.setState(4);
                tagLayout.setMsg("海外不需接入adjust-imei");
            }
        } else {
            if (switchConfig.isInChina()) {
                tagLayout.setState(2);
                tagLayout.setMsg("国内必须接入adjust-imei");
            } else {
                tagLayout.setState(3);
                tagLayout.setMsg("海外不需接入adjust-imei");
            }
        }
    }

    /**
     * Each call fills one distinct tag view from the layout, so every status tag on screen is set
     * by exactly one of these methods.
     */
    private void initStatusItems() {
        initUmengState();
        initUmengConfigState();
        initFirebaseState();
        initFirebaseConfigState();
        initFirebaseCrashlyticsState();
        initAdjustState();
        initAdjustOaidState();
        initAdjustImeiState();
        initYFanEventState();
        initBillingState();
        initUmengApmState();
        initYFanVerifyState();
        initTaichiState();
    }

    /**
     * The screen stays open only if the launching intent carries a data URI with a non-empty
     * "token" query parameter whose digest matches the fixed value. Any missing piece or a
     * mismatch calls finish().
     */
    private void checkAccessToken() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            finish();
            return;
        }
        // getQueryParameter returns null when the parameter is absent. The null test therefore
        // covers a URI without a token, and the isEmpty test covers "token=" with no value.
        String access = uri.getQueryParameter("token");
        if (access == null || access.isEmpty()) {
            finish();
            return;
        }
        String md5 = Md5Utils.md5(access);
        // The comparison ignores case, so the digest matches whether Md5Utils returns upper- or
        // lower-case hex.
        if (!"CEB53FF9A506AFB4B7C8011F7B1F6579".equalsIgnoreCase(md5)) {
            finish();
        }
    }

    /**
     * Fills the app name, version, package and channel rows. If the package lookup fails, the
     * version row keeps its layout text while the other rows are still set.
     */
    private void showAppInfo() {
        TextView appNameView = findViewById(R.id.tvAppName);
        String appName = getAppLabel(this);
        appNameView.setText(String.format(Locale.getDefault(), "应用名:%s", appName));

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (packageInfo != null) {
                String appVersion;
                // API 28 added getLongVersionCode. Older devices read the int versionCode field
                // instead, and both produce a name(code) text such as 1.2.0(120).
                if (Build.VERSION.SDK_INT >= 28) {
                    appVersion = String.format(Locale.getDefault(), "版本号:%s(%d)", packageInfo.versionName, packageInfo.getLongVersionCode());
                    TextView versionView = findViewById(R.id.tvAppVersion);
                    versionView.setText(appVersion);
                } else {
                    appVersion = String.format(Locale.getDefault(), "版本号:%s(%d)", packageInfo.versionName, packageInfo.versionCode);
                    TextView versionView = findViewById(R.id.tvAppVersion);
                    versionView.setText(appVersion);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The only effect of a failed lookup is a logged stack trace. The method carries on to
            // the package and channel rows.
            e.printStackTrace();
        }
        TextView pkgView = findViewById(R.id.tvAppPkg);
        pkgView.setText(String.format("包名:%s", getPackageName()));

        TextView channelView = findViewById(R.id.tvAppChannel);
        String channel = switchConfig.getChannel();
        // A null or empty channel is shown as an error: the row turns the fail colour and says the
        // channel must not be empty.
        if (channel != null && !channel.isEmpty()) {
            channelView.setText(String.format("渠道:%s", channel));
        } else {
            channelView.setTextColor(getResources().getColor(R.color.ixtafen_console_bg_ind_fail));
            channelView.setText("渠道不能为空");
        }
    }

    /**
     * Prefers the label resource, resolved through the context's resources. When labelRes is 0,
     * meaning no resource id, it falls back to PackageManager.getApplicationLabel, which can
     * return a literal label.
     */
    public static synchronized String getAppLabel(Context context) {
        PackageManager packageManager;
        PackageInfo packageInfo;
        int labelResId;
        try {
            packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            labelResId = packageInfo.applicationInfo.labelRes;
            if (labelResId == 0) {
                return packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
            }
            return context.getResources().getString(labelResId);
        } catch (Exception e) {
            // Any failure, such as a lookup error, is logged and ends in a null return. The caller
            // then formats null with %s, so the name row reads "应用名:null".
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The header text shows the region. The five built-in services are bound to fixed rows in the
     * layout by key, and custom services are appended as new rows after them.
     */
    private void initServiceList() {
        if (switchConfig.isInChina()) {
            TextView tvPluginCheck = findViewById(R.id.tvPluginCheck);
            tvPluginCheck.setText("服务列表 (国内)");
        } else {
            TextView tvPluginCheck = findViewById(R.id.tvPluginCheck);
            tvPluginCheck.setText("服务列表 (海外)");
        }

        // Each key present in the map binds the matching row. A missing key leaves that row as the
        // layout defines it, and a key mapped to null is skipped inside bindServiceItem.
        Map<String, ServiceImp> map = IxtafenConsole.getAllSystemService();
        if (map.containsKey("analysis")) {
            StateItemLayout layout = findViewById(R.id.stateLayoutAnalysis);
            bindServiceItem(layout, map.get("analysis"));
        }
        if (map.containsKey("ad")) {
            StateItemLayout layout = findViewById(R.id.stateLayoutAd);
            bindServiceItem(layout, map.get("ad"));
        }
        if (map.containsKey("config")) {
            StateItemLayout layout = findViewById(R.id.stateLayoutConfig);
            bindServiceItem(layout, map.get("config"));
        }
        if (map.containsKey("event")) {
            StateItemLayout layout = findViewById(R.id.stateLayoutEvent);
            bindServiceItem(layout, map.get("event"));
        }
        if (map.containsKey("billing")) {
            StateItemLayout layout = findViewById(R.id.stateLayoutBilling);
            bindServiceItem(layout, map.get("billing"));
        }

        // Custom services are added in the order the list returns them, each as a new full-width
        // row at the end of serviceLayout.
        List<ServiceImp> list = IxtafenConsole.getAllCustomService();
        for (ServiceImp imp : list) {
            addServiceItem(imp);
        }
    }

    /**
     * A null entry is skipped rather than producing an empty row.
     */
    private void addServiceItem(ServiceImp imp) {
        if (imp == null) {
            return;
        }

        StateItemLayout item = new StateItemLayout(this);
        bindServiceItem(item, imp);
        serviceLayout.addView(item, LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The status is read once, so the row shows a snapshot taken when the screen was built. The
     * title, state, message and content all come from that one ServiceStatus.
     */
    private void bindServiceItem(StateItemLayout itemLayout, ServiceImp imp) {
        if (imp == null) {
            return;
        }

        ServiceStatus status = imp.onGetStatus();
        itemLayout.setTitle(status.getName());
        itemLayout.setState(status.getState());
        itemLayout.setMsg(status.getTip());
        itemLayout.setContent(status.getContent());

        // The row's own message becomes the tip on click. Rows with no message show the default
        // tip text.
        itemLayout.setOnClickListener(new StateTagClickListener(itemLayout));
    }

    /**
     * The local variable shadows the field of the same name, so this.switchLayout is needed to
     * reach the container. Without it the new view would be added to itself.
     */
    private void addSwitchView(SwitchInfo info) {
        SwitchLayout switchLayout = new SwitchLayout(this);
        switchLayout.setName(info.name);
        switchLayout.setSwitchCallback(info.callback);

        this.switchLayout.addView(switchLayout, LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
    }

    /**
     * For each registered CheckImp, the results are sorted and at most the first five are added to
     * the check-list container. The sections appear one after another in registration order.
     */
    private void loadCheckList() {
        for (CheckImp imp : IxtafenConsole.getAllCheckList()) {
            List<CheckStatus> result = imp.onGetStatus();
            // Sorting a copy leaves the list returned by onGetStatus in its original order.
            List<CheckStatus> statusList = new ArrayList<>(result);
            // failed items first, then warnings, then passed ones
            Collections.sort(statusList, new Comparator<CheckStatus>() {
                @Override
                public int compare(CheckStatus status, CheckStatus t1) {
                    // State 2 always sorts before any other state. State 0 sorts before 1, and
                    // other pairs compare equal. Collections.sort is stable, so equal items keep
                    // their original order. Example: states [1,0,2,1,2,0] become [2,2,0,0,1,1].
                    if (status.getState() == 2 && t1.getState() != 2) {
                        return -1;
                    } else if (t1.getState() == 2 && status.getState() != 2) {
                        return 1;
                    } else if (t1.getState() == 2 && status.getState() == 2) {
                        return 0;
                    } else if (status.getState() == 0 && t1.getState() == 1) {
                        return -1;
                    } else if (status.getState() == 0 && t1.getState() == 0) {
                        return 0;
                    } else if (t1.getState() == 0 && status.getState() == 1) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            // The loop always runs five times and skips indexes past the end. A list of three
            // shows three rows, and a list of eight shows only the first five after sorting.
            for (int i = 0;i < 5;i ++) {
                if (i >= statusList.size()) {
                    continue;
                }

                CheckStatus item = statusList.get(i);
                CheckListLayout layout = new CheckListLayout(this);
                layout.setTitle(item.getName());
                layout.setEventName(item.getTag());
                layout.setState(item.getState());

                checkListLayout.addView(layout, LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * Looks up a value by class and field name so the caller compiles without a direct reference
     * to that class. An absent class returns null.
     */
    private static Object readFinalConstant(String fieldName, String className) {
        Class<?> clazz;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
        // getFields returns only public fields, including inherited ones. A non-public constant
        // with this name is never found, and the method returns null.
        Field[] fs = clazz.getFields();
        for (Field f : fs) {
            if (Modifier.isFinal(f.getModifiers())) {
                if (f.getName().equals(fieldName)) {
                    try {
                        // Passing null as the target reads the value of a static field.
                        return f.get(null);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }


    /**
     * Both switches read their current value from switchConfig via onGet. Each change writes the
     * new value into that same object, then calls saveToAdmin.
     */
    private void bindSwitches() {
        SwitchLayout logcatLayout = findViewById(R.id.switchLogcat);
        logcatLayout.setSwitchCallback(new SwitchCallback() {
            @Override
            public void onChange(boolean opened) {
                switchConfig.setDebug(opened);
                switchConfig.saveToAdmin();
            }

            @Override
            public boolean onGet() {
                return switchConfig.isDebug();
            }
        });

        SwitchLayout libLayout = findViewById(R.id.switchLogcatLib);
        libLayout.setSwitchCallback(new SwitchCallback() {
            @Override
            public void onChange(boolean opened) {
                switchConfig.getLogCatConfig().setLibLog(opened);
                switchConfig.saveToAdmin();
            }

            @Override
            public boolean onGet() {
                return switchConfig.getLogCatConfig().getLibLog();
            }
        });
    }

    /**
     * This must run before the plugin grid is built in onCreate, so that these two entries are
     * included in getAllPlugin.
     */
    private void registerPlugins() {
        IxtafenConsole.registerPlugin("SDK版本", R.drawable.ixtafen_console_ic_plugin_def, SdkVersionActivity.class);
        IxtafenConsole.registerPlugin("查看Key", R.drawable.ixtafen_console_ic_plugin_def, BaseInfoActivity.class);
    }

    /**
     * The order matters. Container views are found before the methods that append to them, and
     * plugins are registered before the grid reads them. The token check and launcher callbacks
     * run before any section is filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixtafen_console_activity_layout);

        pluginTipView = findViewById(R.id.tvPluginTip);

        serviceLayout = findViewById(R.id.layoutService);
        switchLayout = findViewById(R.id.layoutSwitch);
        checkListLayout = findViewById(R.id.layoutCheckList);

        TextView titleView = findViewById(R.id.tvTitle);
        // A null result still formats, producing a title of "控制台(null)".
        Object version = readFinalConstant("VERSION_NAME", "com.ixtafen.lib.sdk.BuildConfig");
        titleView.setText(String.format(Locale.getDefault(), "控制台(%s)", version));

        registerPlugins();

        checkAccessToken();
        // Each launcher callback receives this activity after the token check and before the
        // sections are filled.
        for (LauncherCallback callback : IxtafenConsole.getAllLauncherCallback()) {
            callback.onCreate(this);
        }

        showAppInfo();
        initServiceList();
        initStatusItems();

        bindSwitches();
        loadCheckList();

        // Each registered plugin becomes a tile carrying its icon, name and activity class. The
        // grid lays the tiles out in the order the map's values are returned.
        FlexboxLayout pluginLayout = findViewById(R.id.pluginLayout);
        {
            for (PluginInfo plugin : IxtafenConsole.getAllPlugin().values()) {
                PluginLayout layout = new PluginLayout(this);
                layout.setIcon(plugin.iconId);
                layout.setName(plugin.name);
                layout.setClass(plugin.activityClass);
                pluginLayout.addView(layout);
            }
        }

        {
            // Custom switches are appended below the two built-in logcat switches defined in the
            // layout.
            List<SwitchInfo> list = IxtafenConsole.getAllSwitch();
            for (SwitchInfo info : list) {
                addSwitchView(info);
            }
        }

        {
            View moreView = findViewById(R.id.ivMore);
            moreView.setOnClickListener(this::onMoreClick);

            // The more button shows only when SdkAvailability reports a Unity adapter. Otherwise
            // it is GONE, so it takes no space in the layout.
            if (SdkAvailability.isUnityAdsAdapterAvailable() || (SdkAvailability.isUnityAdapterAvailable() && SdkAvailability.isUnityAdapterAvailable())) {
                moreView.setVisibility(View.VISIBLE);
            } else {
                moreView.setVisibility(View.GONE);
            }
        }

        {
            // Opens CheckListActivity. The card on this screen shows at most five entries per
            // CheckImp.
            View moreView = findViewById(R.id.tvCheckListMore);
            moreView.setOnClickListener(this::onCheckListMoreClick);
        }

        {
            // This button closes the console.
            View blackView = findViewById(R.id.ivBlack);
            blackView.setOnClickListener(this::onBlackClick);
        }
    }

    private void onCheckListMoreClick(View view) {
        startActivity(new Intent(this, CheckListActivity.class));
    }

    private void onBlackClick(View v) {
        finish();
    }

    /**
     * A new ConsoleDialog is created on every click.
     */
    private void onMoreClick(View view) {
        ConsoleDialog dialog = new ConsoleDialog(this);
        dialog.show();
    }

    /**
     * A single listener type serves both status tags and service rows through the MessageProvider
     * interface. The message is read at click time, so a message set after binding is still the
     * one shown.
     */
    private class StateTagClickListener implements View.OnClickListener {

        private final MessageProvider layout;

        private StateTagClickListener(MessageProvider layout) {
            this.layout = layout;
        }

        @Override
        public void onClick(View view) {
            String msg = layout.getMsg();

            // Null and empty messages both fall back to the generic tip text instead of clearing
            // the tip view.
            if (msg == null || msg.isEmpty()) {
                pluginTipView.setText("温馨提示");
            } else {
                pluginTipView.setText(msg);
            }
        }
    }
}
