/*
 * Builds a diagnostics screen for the SDK, and it closes itself unless it was opened from a link
 * with the expected token. It shows the app's name, version, package and channel. It shows status
 * rows for the registered system services, a state tag for each known plugin (worked out from
 * PluginCheck and the local config), switches for the debug and library logcat flags, and a tile
 * for each registered plugin. Every state row and tag gets a PluginTagClickListener, which writes
 * that view's message into tvPluginTip when tapped. The one sdkLocalConfig object is read by every
 * check and written back by the switches.
 */
package com.ixtafen.lib.console;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.ixtafen.lib.console.imp.ServiceImp;
import com.ixtafen.lib.console.imp.SwitchCallback;
import com.ixtafen.lib.console.info.PluginInfo;
import com.ixtafen.lib.console.info.ServiceStatus;
import com.ixtafen.lib.console.info.SwitchInfo;
import com.ixtafen.lib.console.layout.MessageProvider;
import com.ixtafen.lib.console.layout.PluginLayout;
import com.ixtafen.lib.console.layout.StateItemLayout;
import com.ixtafen.lib.console.layout.StateTagLayout;
import com.ixtafen.lib.console.layout.SwitchLayout;
import com.ixtafen.lib.core.SdkConfigFactory;
import com.ixtafen.lib.core.check.PluginCheck;
import com.ixtafen.lib.core.config.SdkLocalConfig;
import com.ixtafen.lib.ui.console.Md5Utils;
import com.google.android.flexbox.FlexboxLayout;

import java.util.Locale;
import java.util.Map;

/**
 * Each time the activity is created, it rebuilds every indicator from the current config and
 * PluginRegistry contents; nothing is refreshed while the screen stays open.
 */
public class IIxtafenConsoleActivity extends AppCompatActivity {

    /**
     * Taken from SdkConfigFactory when the activity instance is constructed, before onCreate.
     * Every status check reads this same reference, and both logcat switches write to it.
     */
    private final SdkLocalConfig sdkLocalConfig = SdkConfigFactory.getSdkLocalConfig();
    /**
     * Shared target of every PluginTagClickListener, so it must be assigned before any tag or row
     * can be tapped.
     */
    private TextView tvPluginTip;
    private LinearLayoutCompat layoutService;
    private LinearLayoutCompat layoutSwitch;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixtafen_console_activity_layout);
        // These three lookups must come before the calls below, because checkPluginState,
        // addSwitchLayout and the click listeners all use the fields they fill.
        tvPluginTip = findViewById(R.id.tvPluginTip);
        layoutService = findViewById(R.id.layoutService);
        layoutSwitch = findViewById(R.id.layoutSwitch);
        // finish() only asks for the activity to close and does not leave onCreate, so the rest of
        // this setup still runs after a failed check.
        check();
        initAppInfo();
        checkPluginState();
        checkPluginTag();
        configLogcatSwitch();


        FlexboxLayout pluginLayout = findViewById(R.id.pluginLayout);
        // Adds one tile per registered plugin into the flexbox, in the iteration order of the
        // registry's map.
        for (PluginInfo info : PluginRegistry.getPlugins().values()) {
            PluginLayout layout = new PluginLayout(this);
            layout.setIcon(info.iconId);
            layout.setName(info.name);
            layout.setClass(info.activityClass);
            pluginLayout.addView(layout);
        }


        // Registered switches are appended after the logcat switches that are already in
        // layoutSwitch, in list order.
        for (SwitchInfo info : PluginRegistry.getSwitches()) {
            addSwitchLayout(info);
        }

        View ivMore = findViewById(R.id.ivMore);
        ivMore.setOnClickListener(this::onMoreClick);
        // The more button always gets its listener, but it is only visible when PluginCheck says
        // the menu is available.
        if (PluginCheck.isMoreMenuAvailable()) {
            ivMore.setVisibility(View.VISIBLE);
        } else {
            ivMore.setVisibility(View.GONE);
        }

        findViewById(R.id.ivBlack).setOnClickListener(this::onCloseClick);
    }

    /**
     * Each switch row is full width and wraps its height. Reading and writing its state are both
     * delegated to the SwitchCallback from the SwitchInfo.
     */
    private void addSwitchLayout(SwitchInfo info) {
        SwitchLayout layout = new SwitchLayout(this);
        layout.setName(info.name);
        layout.setSwitchCallback(info.callback);
        layoutSwitch.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void configLogcatSwitch() {
        SwitchLayout switchLayout = findViewById(R.id.switchLogcat);
        // onGet reads the current flag from sdkLocalConfig. onChange sets it and then calls
        // saveToAdmin, so each toggle persists the whole config straight away.
        switchLayout.setSwitchCallback(new SwitchCallback() {

            @Override
            public boolean onGet() {
                return sdkLocalConfig.isDebug();
            }

            @Override
            public void onChange(boolean state) {
                sdkLocalConfig.setDebug(state);
                sdkLocalConfig.saveToAdmin();
            }
        });

        SwitchLayout switchLayoutLib = findViewById(R.id.switchLogcatLib);
        // Same pattern as the debug switch, but it works on the nested LogCat config's lib flag;
        // the save still goes through the outer sdkLocalConfig.
        switchLayoutLib.setSwitchCallback(new SwitchCallback() {

            @Override
            public boolean onGet() {
                return sdkLocalConfig.getLogCatConfig().isLibEnabled();
            }

            @Override
            public void onChange(boolean state) {
                sdkLocalConfig.getLogCatConfig().setLibEnabled(state);
                sdkLocalConfig.saveToAdmin();
            }
        });
    }

    private void onMoreClick(View view) {
        // Builds a new dialog on each tap, so it carries no state from an earlier open.
        new MoreDialog(this).show();
    }

    private void onCloseClick(View view) {
        finish();
    }

    /**
     * Each call only touches its own fixed tag view from the layout, so their order does not
     * change the result.
     */
    private void checkPluginTag() {
        checkUmengPluginTag();
        checkUmengConfigPluginTag();
        checkFirebasePluginTag();
        checkFirebaseConfigPluginTag();
        checkAdjustPluginTag();
        checkAdjustOaidPluginTag();
        checkAdjustImeiPluginTag();
        checkYFanEventPluginTag();
        checkBillingPluginTag();
        checkUmengApmPluginTag();
        checkYFanVerifyPluginTag();
    }

    private void checkPluginState() {

        // The section heading changes with isInChina; the service rows below do not depend on it.
        if (sdkLocalConfig.isInChina()) {
            ((TextView)findViewById(R.id.tvPluginCheck)).setText("服务列表 (国内)");
        } else {
            ((TextView)findViewById(R.id.tvPluginCheck)).setText("服务列表 (海外)");
        }

        // Only the five fixed keys are shown in their own predeclared rows. A missing key leaves
        // that row as the layout defines it, and any other keys in the map are ignored.
        Map<String, ServiceImp> map =
                PluginRegistry.getSystemServices();

        // containsKey can be true while the mapped value is null; addSystemService returns early
        // in that case and leaves the row unfilled.
        if (map.containsKey("analysis")) {
            addSystemService(findViewById(R.id.stateLayoutAnalysis), map.get("analysis"));
        }
        if (map.containsKey("ad")) {
            addSystemService(findViewById(R.id.stateLayoutAd), map.get("ad"));
        }
        if (map.containsKey("config")) {
            addSystemService(findViewById(R.id.stateLayoutConfig), map.get("config"));
        }
        if (map.containsKey("event")) {
            addSystemService(findViewById(R.id.stateLayoutEvent), map.get("event"));
        }
        if (map.containsKey("billing")) {
            addSystemService(findViewById(R.id.stateLayoutBilling), map.get("billing"));
        }

        // Extra services have no predeclared row, so each one gets a newly created row appended to
        // layoutService.
        for (ServiceImp service : PluginRegistry.getExtraServices()) {
            addSystemService(service);
        }
    }

    /**
     * Creates a row, fills it through the two-argument overload and then appends it. A null
     * service adds nothing.
     */
    private void addSystemService(@Nullable ServiceImp serviceImp) {
        if (serviceImp == null) {
            return;
        }
        StateItemLayout view = new StateItemLayout(this);
        addSystemService(view, serviceImp);
        layoutService.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Fills a row from a single onGetStatus call, so title, state, message and content all come
     * from the same snapshot. The click listener later shows that row's message.
     */
    private void addSystemService(StateItemLayout layout, @Nullable ServiceImp serviceImp) {
        if (serviceImp == null) {
            return;
        }
        ServiceStatus serviceStatus = serviceImp.onGetStatus();
        layout.setTitle(serviceStatus.getName());
        layout.setState(serviceStatus.getState());
        layout.setMsg(serviceStatus.getTip());
        layout.setContent(serviceStatus.getContent());
        layout.setOnClickListener(new PluginTagClickListener(layout));
    }

    /**
     * The listener reads the message only when tapped, so a message set after it is attached still
     * shows. State is 1 when the library is loaded, 2 when the config enables it but it is not
     * loaded, and 3 otherwise.
     */
    private void checkUmengPluginTag() {
        StateTagLayout stateTagLayout = findViewById(R.id.stateTagUmeng);
        stateTagLayout.setOnClickListener(new PluginTagClickListener(stateTagLayout));
        if (PluginCheck.isUmengLoaded()) {
            stateTagLayout.setState(1);
        } else if (sdkLocalConfig.getPluginConfig().isUmengEnabled()) {
            stateTagLayout.setState(2);
            stateTagLayout.setMsg("已开启友盟分析，但未接入友盟分析库");
        } else {
            stateTagLayout.setState(3);
        }
    }

    /**
     * This tag checks only whether the library is loaded; the plugin config is not consulted. When
     * it is not loaded it gets state 3 and a fixed message.
     */
    private void checkUmengConfigPluginTag() {
        StateTagLayout stateTagLayout = findViewById(R.id.stateTagUmengConfig);
        stateTagLayout.setOnClickListener(new PluginTagClickListener(stateTagLayout));
        if (PluginCheck.isUmengConfigLoaded()) {
            stateTagLayout.setState(1);
        } else {
            stateTagLayout.setState(3);
            stateTagLayout.setMsg("海外不需接入umeng-config，有Firebase-config即可");
        }
    }

    private void checkFirebasePluginTag() {
        StateTagLayout stateTagLayout = findViewById(R.id.stateTagFirebase);
        stateTagLayout.setOnClickListener(new PluginTagClickListener(stateTagLayout));
        if (PluginCheck.isFirebaseLoaded()) {
            stateTagLayout.setState(1);
        } else if (sdkLocalConfig.getPluginConfig().isFirebaseEnabled()) {
            stateTagLayout.setState(2);
            stateTagLayout.setMsg("已开启Firebase分析，但未接入Firebase分析库");
        } else {
            stateTagLayout.setState(3);
        }
    }

    /**
     * Loaded gives 1 and anything else 3, with no message, so a tap shows the default tip.
     */
    private void checkFirebaseConfigPluginTag() {
        StateTagLayout stateTagLayout = findViewById(R.id.stateTagFirebaseConfig);
        stateTagLayout.setOnClickListener(new PluginTagClickListener(stateTagLayout));
        if (PluginCheck.isFirebaseConfigLoaded()) {
            stateTagLayout.setState(1);
        } else {
            stateTagLayout.setState(3);
        }
    }

    /**
     * Same three-way choice as the other tags, but state 2 sets no message here.
     */
    private void checkAdjustPluginTag() {
        StateTagLayout stateTagLayout = findViewById(R.id.stateTagAdjust);
        stateTagLayout.setOnClickListener(new PluginTagClickListener(stateTagLayout));
        if (PluginCheck.isAdjustLoaded()) {
            stateTagLayout.setState(1);
        } else if (sdkLocalConfig.getPluginConfig().isAdjustEnabled()) {
            stateTagLayout.setState(2);
        } else {
            stateTagLayout.setState(3);
        }
    }

    /**
     * Four outcomes: loaded in China gives 1, loaded abroad gives 4, missing in China gives 2, and
     * missing abroad gives 3.
     */
    private void checkAdjustOaidPluginTag() {
        StateTagLayout stateTagLayout = findViewById(R.id.stateTagAdjustOaid);
        stateTagLayout.setOnClickListener(new PluginTagClickListener(stateTagLayout));
        if (PluginCheck.isAdjustChinaLoaded()) {
            if (sdkLocalConfig.isInChina()) {
                stateTagLayout.setState(1);
            } else {
                stateTagLayout.setState(4);
                stateTagLayout.setMsg("海外不需接入adjust-oaid");
            }
        } else {
            if (sdkLocalConfig.isInChina()) {
                stateTagLayout.setState(2);
                stateTagLayout.setMsg("国内必须接入adjust-oaid");
            } else {
                stateTagLayout.setState(3);
                stateTagLayout.setMsg("海外不需接入adjust-oaid");
            }
        }
    }

    /**
     * Uses the same isAdjustChinaLoaded check and the same four-way matrix as the OAID tag, so the
     * two tags always show the same states.
     */
    private void checkAdjustImeiPluginTag() {
        StateTagLayout stateTagLayout = findViewById(R.id.stateTagAdjustImei);
        stateTagLayout.setOnClickListener(new PluginTagClickListener(stateTagLayout));
        if (PluginCheck.isAdjustChinaLoaded()) {
            if (sdkLocalConfig.isInChina()) {
                stateTagLayout.setState(1);
            } else {
                stateTagLayout.setState(4);
                stateTagLayout.setMsg("海外不需接入adjust-imei");
            }
        } else {
            if (sdkLocalConfig.isInChina()) {
                stateTagLayout.setState(2);
                stateTagLayout.setMsg("国内必须接入adjust-imei");
            } else {
                stateTagLayout.setState(3);
                stateTagLayout.setMsg("海外不需接入adjust-imei");
            }
        }
    }

    /**
     * Loaded with auto events gives 1, and loaded without them gives 4. Otherwise the config flag
     * chooses between 2 and 3.
     */
    private void checkYFanEventPluginTag() {
        StateTagLayout stateTagLayout = findViewById(R.id.stateTagYFanEvent);
        stateTagLayout.setOnClickListener(new PluginTagClickListener(stateTagLayout));
        if (PluginCheck.isYFanEventLoaded()) {
            if (sdkLocalConfig.isAutoEvent()) {
                stateTagLayout.setState(1);
            } else {
                stateTagLayout.setState(4);
                stateTagLayout.setMsg("未打开自动埋点功能，请注意检查");
            }
        } else if (sdkLocalConfig.getPluginConfig().isYFanEventEnabled()) {
            stateTagLayout.setState(2);
            stateTagLayout.setMsg("已开启该功能，但未引入YFanEvent库");
        } else {
            stateTagLayout.setState(3);
            stateTagLayout.setMsg("YFanEvent是可选库，可以不引用");
        }
    }

    private void checkBillingPluginTag() {
        StateTagLayout stateTagLayout = findViewById(R.id.stateTagBilling);
        stateTagLayout.setOnClickListener(new PluginTagClickListener(stateTagLayout));
        if (PluginCheck.isBillingLoaded()) {
            stateTagLayout.setState(1);
        } else if (sdkLocalConfig.getPluginConfig().isBillingEnabled()) {
            stateTagLayout.setState(2);
            stateTagLayout.setMsg("已开启该功能，但未引入Billing库");
        } else {
            stateTagLayout.setState(3);
            stateTagLayout.setMsg("Billing是可选库，可以不引用");
        }
    }

    private void checkUmengApmPluginTag() {
        StateTagLayout stateTagLayout = findViewById(R.id.stateTagUmengApm);
        stateTagLayout.setOnClickListener(new PluginTagClickListener(stateTagLayout));
        if (PluginCheck.isUmengApmLoaded()) {
            stateTagLayout.setState(1);
        } else {
            stateTagLayout.setState(3);
            stateTagLayout.setMsg("Umeng-apm是可选库，可以不引用");
        }
    }

    /**
     * When loaded, the region decides: China gives 2, and abroad gives 1 or 4 depending on auto
     * events. When not loaded, an enabled flag gives 2 in either region, and otherwise China gives
     * 3 and abroad gives 4.
     */
    private void checkYFanVerifyPluginTag() {
        StateTagLayout stateTagLayout = findViewById(R.id.stateTagYFanVerify);
        stateTagLayout.setOnClickListener(new PluginTagClickListener(stateTagLayout));
        if (PluginCheck.isYFanVerifyLoaded()) {
            if (sdkLocalConfig.isInChina()) {
                stateTagLayout.setState(2);
                stateTagLayout.setMsg("国内无需引入YFanVerify库");
            } else {
                if (sdkLocalConfig.isAutoEvent()) {
                    stateTagLayout.setState(1);
                } else {
                    stateTagLayout.setState(4);
                    stateTagLayout.setMsg("未打开自动埋点功能，请注意检查");
                }
            }
        } else if (sdkLocalConfig.getPluginConfig().isYFanVerifyEnabled()) {
            stateTagLayout.setState(2);
            stateTagLayout.setMsg("已开启该功能，但未引入YFanVerify库");
        } else if (sdkLocalConfig.isInChina()) {
            stateTagLayout.setState(3);
            stateTagLayout.setMsg("国内无需引入YFanVerify库");
        } else {
            stateTagLayout.setState(4);
            stateTagLayout.setMsg("海外应用大多需要引入YFanVerify库，请检查");
        }
    }

    // Closes the console unless it was opened through a link carrying the token whose MD5 is kept.
    private void check() {
        // Missing intent data, a missing token parameter or a hash mismatch all end in finish().
        // The comparison ignores case, so either upper- or lower-case hex output from Md5Utils
        // matches.
        Intent intent = getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                String token = uri.getQueryParameter("token");
                if (!"CEB53FF9A506AFB4B7C8011F7B1F6579".equalsIgnoreCase(Md5Utils.md5(token))) {
                    finish();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * A labelRes of 0 means the label is not a resource reference, so PackageManager's label is
     * used instead. Any exception is printed and null is returned, which String.format in
     * initAppInfo prints as "null".
     */
    public static synchronized String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            if (labelRes == 0) {
                return packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
            }
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    // Replaces the middle part of the string with asterisks.
    private String getMosaicString(String str) {
        // Strings shorter than two characters are returned as they are, including null and empty.
        if (str == null || str.isEmpty() || str.length() < 2) {
            return str;
        }
        // Example: for "abcdefgh", length is 4 and si is 2, so subStr is "cde" (substring 2 to 5).
        // Replacing it with "****" gives "ab****fgh".
        int length = str.length() / 2;
        int si = (str.length() - length) / 2;
        String subStr = str.substring(si, si + length - 1);
        StringBuilder stars = new StringBuilder();
        for (int i = 0; i < length; i++) {
            stars.append("*");
        }
        // replaceAll treats subStr as a regular expression and replaces every occurrence of it,
        // not only the middle one.
        str = str.replaceAll(subStr, stars.toString());
        return str;
    }

    private void initAppInfo() {
        ((TextView)findViewById(R.id.tvAppName)).setText(String.format(Locale.getDefault(), "应用名:%s", getAppName(this)));
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            if (packageInfo != null) {
                // API 28 and above reads the long version code; older versions use the int
                // versionCode field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    ((TextView)findViewById(R.id.tvAppVersion)).setText(String.format(Locale.getDefault(), "版本号:%s(%d)", packageInfo.versionName, packageInfo.getLongVersionCode()));
                } else {
                    ((TextView)findViewById(R.id.tvAppVersion)).setText(String.format(Locale.getDefault(), "版本号:%s(%d)", packageInfo.versionName, packageInfo.versionCode));
                }

            }
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the version text keeps whatever the layout set, and the rest of the info
            // is still filled in.
            e.printStackTrace();
        }
        ((TextView)findViewById(R.id.tvAppPkg)).setText(String.format("包名:%s", getPackageName()));

        TextView textView = findViewById(R.id.tvAppChannel);
        String appChannel = sdkLocalConfig.getChannel();
        // A null or empty channel turns the text to the failure colour and shows a warning instead
        // of a value.
        if (appChannel == null || appChannel.isEmpty()) {
            textView.setTextColor(getResources().getColor(R.color.ixtafen_console_bg_ind_fail));
            textView.setText("渠道不能为空");
        } else {
            textView.setText(String.format("渠道:%s", appChannel));
        }
    }

    /**
     * Accepts any MessageProvider, so both the state tags and the service rows share this
     * listener.
     */
    private class PluginTagClickListener implements View.OnClickListener {

        private final MessageProvider info;

        private PluginTagClickListener(MessageProvider info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            String msg = info.getMsg();
            // A null or empty message falls back to a default tip, so a tap always replaces the
            // previous text.
            if (msg == null || msg.isEmpty()) {
                tvPluginTip.setText("温馨提示");
            } else {
                tvPluginTip.setText(msg);
            }
        }
    }

}
