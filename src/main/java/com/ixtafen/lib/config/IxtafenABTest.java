/*
 * Keeps process-wide A/B test state: it gives each user one weighted-random plan per test, saves
 * those choices, and answers parameter lookups by key through typed getters. init must run first.
 * It records first-launch version info and reloads three saved maps (assignments, admin overrides,
 * parameter history) through PrefsCache. initConfig then merges fixed values and registers each
 * test through addTest, which refuses to work before init. Every getter goes through
 * resolveParameter, which tries its sources in a fixed order and writes what it picks back to
 * preferences, so later launches see the same values.
 */
package com.ixtafen.lib.config;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ixtafen.lib.config.abtest.config.ABConfig;
import com.ixtafen.lib.config.abtest.config.ABCtrl;
import com.ixtafen.lib.config.abtest.config.ABFixed;
import com.ixtafen.lib.config.abtest.config.ABPlan;
import com.ixtafen.lib.config.abtest.config.ABTestConfig;
import com.ixtafen.lib.config.abtest.info.ABValueInfo;
import com.ixtafen.lib.config.abtest.info.ABValueInfoOld;
import com.ixtafen.lib.config.abtest.info.AppInfo;
import com.ixtafen.lib.config.callback.ValueCallback;
import com.ixtafen.lib.event.EventTracker;
import com.ixtafen.lib.log.IxtafenLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

public class IxtafenABTest {
    /**
     * Preference key for the JSON of allTests; it is read in loadHistory and rewritten after every
     * change to allTests.
     */
    private final static String AB_TEST_LOCAL_HISTORY_KEY = "ab_test_ab_history_v3";
    /**
     * Preference key for the JSON of adminHistory; only setLocalParameter writes it.
     */
    private final static String AB_TEST_LOCAL_ADMIN_KEY = "ab_test_admin_history";
    /**
     * Preference key for the JSON of parameterHistory, where a null value is stored as the marker
     * string "*#null#*".
     */
    private final static String AB_TEST_PARAMETER_KEY = "ab_test_parameter_history";

    /**
     * Key of the older history format; loadHistory reads it to migrate entries, and nothing here
     * writes it.
     */
    private final static String AB_TEST_LOCAL_HISTORY_OLD_KEY = "ab_test_ab_history_v2";

    /**
     * Keys for first-launch data; initFirstVersionInfo writes them only while the stored version
     * code is 0 or less.
     */
    private final static String AB_TEST_FIRST_VERSION_NAME = "ab_test_first_version_name";
    private final static String AB_TEST_FIRST_VERSION_CODE = "ab_test_first_version_code";
    private final static String AB_TEST_FIRST_DATE = "ab_test_first_date";
    private final static String AB_TEST_FIRST_TIME = "ab_test_first_time";

    /**
     * Holds the first-launch and current version data plus the channel; isNewUser and
     * meetsVersionRequirement compare its fields.
     */
    private final static AppInfo appInfo = new AppInfo();

    /**
     * Assignment per test name. Besides real draws it also receives invalid entries (position -1)
     * from fixed values, pending tests, migration and createInvalidABTest, so a present entry does
     * not mean the user is in the test.
     */
    private final static Map<String, ABValueInfo> allTests = new HashMap<>();
    /**
     * Values handed out for keys that no test provided. addTest rejects any test whose parameter
     * names appear here.
     */
    private final static Map<String, String> parameterHistory = new HashMap<>();
    /**
     * In-memory key-to-value cache. cacheParameters fills it first-writer-wins, while initConfig
     * overwrites entries with fixed values.
     */
    private final static Map<String, String> defaultParameters = new HashMap<>();
    /**
     * Manual overrides from setLocalParameter; resolveParameter checks them before any other
     * source.
     */
    private final static Map<String, ABValueInfo> adminHistory = new HashMap<>();
    private final static List<ValueCallback> listeners = new ArrayList<>();
    private final static ABTestConfig abTestConfig = new ABTestConfig();
    private final static Gson gson = new Gson();

    /**
     * Set only at the end of initConfig(ABTestConfig); the String overload checks it so a second
     * JSON config is ignored.
     */
    private static boolean configLoaded = false;
    /**
     * getAndSet returns the previous value, so only the first init call, even under concurrent
     * calls, runs the setup.
     */
    private final static AtomicBoolean initialized = new AtomicBoolean(false);

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    /**
     * Plan letters for positions 0 to 15; planName switches to 1-based numbers past the end.
     */
    private static final String[] planLabels = {
            "A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P"
    };

    public static void init(Context context, boolean isInitVersion) {
        if (initialized.getAndSet(true)) return;
        // Keeps the application context rather than the caller's, so the static field does not
        // hold an Activity.
        appContext = context.getApplicationContext();
        // PrefsCache must be ready before any of the load steps below read from it.
        PrefsCache.init(context);
        initFirstVersionInfo(context, isInitVersion);
        // Load order shapes defaultParameters: cacheParameters keeps the first value it sees, so
        // values from saved tests win over admin values there, though resolveParameter reads
        // adminHistory directly first anyway.
        loadHistory();
        loadAdminHistory();
        loadParameterHistory();

        // The valid count decides only whether the history is logged. The loop then lists every
        // entry, valid or not, with its plan and a valid/invalid mark.
        int validCount = countValidTests();
        IxtafenLog.logSdkInfo("【ABTest】初始化成功:\n" +
                "\t首次版本号:" + appInfo.firstVerCode + "\n" +
                "\t首次版本名:" + appInfo.firstVerName + "\n" +
                "\t首次日期:" + appInfo.firstDate + "\n" +
                "\t首次时间:" + appInfo.firstTime + "\n" +
                "\t当前版本号:" + appInfo.nowVerCode + "\n" +
                "\t当前版本名:" + appInfo.nowVerName
        );
        if (validCount > 0) {
            int index = 1;
            StringBuilder temp = new StringBuilder("用户ABTest参与历史:有效次数(" + validCount + ")");
            for (String name : allTests.keySet()) {
                ABValueInfo info = allTests.get(name);
                if (info != null) {
                    String plan = planName(info.position);
                    temp.append("\n\t【").append(index).append("】【").append(name).append("】").append("【方案").append(plan).append("】");
                    if (info.isValid()) {
                        temp.append("【有效】");
                    } else {
                        temp.append("【无效】");
                    }
                    temp.append("\n").append(info.toParameterString());
                    index++;
                }
            }
            logInfo(temp.toString());
        }
    }

    /**
     * Replaces the list of event names; updateEvent adds plan data only for names in it.
     */
    public static void setListenEvent(List<String> listenEvent) {
        abTestConfig.listenEvent = listenEvent;
    }

    public static void initConfig(String config) {
        if (configLoaded) return;
        // An empty, null or unparsable config leaves configLoaded false, so a later call can still
        // apply one.
        if (config == null || config.isEmpty()) return;
        try {
            // This local shadows the shared field of the same name; the object overload merges it
            // into that field.
            ABTestConfig abTestConfig = gson.fromJson(config, ABTestConfig.class);
            if (abTestConfig != null) {
                initConfig(abTestConfig);
            }
        } catch (Exception e) {
            logException("解析ABTest在线配置失败", e);
        }
    }

    /**
     * Merges into the shared config instead of replacing it. maxABSize is always overwritten,
     * listenEvent only when the new list is non-empty, and fixed entries are added by name. Tests
     * are then offered to addTest one by one, so init must have run or each is rejected.
     */
    public static void initConfig(ABTestConfig config) {
        ABTestConfig tempConfig = IxtafenABTest.abTestConfig;
        tempConfig.maxABSize = config.maxABSize;
        if (config.listenEvent != null && !config.listenEvent.isEmpty()) {
            tempConfig.listenEvent = config.listenEvent;
        }
        for (String name : config.fixed.keySet()) {
            ABFixed fixed = config.fixed.get(name);
            if (fixed != null) {
                IxtafenABTest.abTestConfig.fixed.put(name, fixed);

                Map<String, String> pm = fixed.parameterMap;
                for (String key : pm.keySet()) {
                    String value = pm.get(key);
                    if (value != null) {
                        // Unlike cacheParameters this put overwrites, so a fixed value replaces
                        // any value already cached for the same key.
                        defaultParameters.put(key, value);
                    }
                }
            }
        }

        if (!config.abList.isEmpty()) {
            for (ABConfig ab : config.abList) {
                addTest(ab);
            }
        }
        logInfo("解析ABTest在线配置成功");
        // Set last, so an exception thrown while merging leaves it false and the String overload
        // logs the failure.
        configLoaded = true;
    }

    /**
     * 是否初始化了ABTest
     */
    public static boolean isInit() {
        return initialized.get();
    }

    public static boolean isInitConfigSuccess() {
        return configLoaded;
    }

    /**
     * 打开ABTest管理界面
     *
     * @param context 上下文跳转有用
     */
    public static void showAdminActivity(Context context) {
        // Opens the admin screen by an explicit component in the host package.
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
        ComponentName componentName = new ComponentName(context.getPackageName(), "com.ixtafen.lib.ui.config.IABTestActivity");
        Intent intent = new Intent();
        Uri uri = Uri.parse("ew://abtest.studio.example/main?token=YOUR_ADMIN_TOKEN");
        intent.setData(uri);
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 获取App信息
     */
    public static AppInfo getAppInfo() {
        return appInfo;
    }

    private static void initFirstVersionInfo(Context context, boolean isInitVersion) {
        try {
            // If the package lookup fails, the current version fields keep their prior values and
            // the comparisons below use them.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appInfo.nowVerCode = packageInfo.versionCode;
            appInfo.nowVerName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        int firstVerCode = 0;
        String firstVerName = "";
        long firstTime = 0;
        String firstDate = "";

        firstVerCode = PrefsCache.getInt(AB_TEST_FIRST_VERSION_CODE, firstVerCode);
        firstVerName = PrefsCache.getString(AB_TEST_FIRST_VERSION_NAME, firstVerName);
        firstDate = PrefsCache.getString(AB_TEST_FIRST_DATE, firstDate);
        firstTime = PrefsCache.getLong(AB_TEST_FIRST_TIME, firstTime);

        // A stored code of 0 or less counts as a first launch. With isInitVersion false the stored
        // code stays 0, so this branch runs again on every init and refreshes firstTime and
        // firstDate each time.
        if (firstVerCode <= 0) {
            // 首次启动，获取时间与版本号
            firstVerCode = isInitVersion ? appInfo.nowVerCode : firstVerCode;
            firstTime = System.currentTimeMillis();
            firstDate = todayDate();
            firstVerName = isInitVersion ? appInfo.nowVerName : firstVerName;

            PrefsCache.putInt(AB_TEST_FIRST_VERSION_CODE, firstVerCode);
            PrefsCache.putString(AB_TEST_FIRST_VERSION_NAME, firstVerName);
            PrefsCache.putString(AB_TEST_FIRST_DATE, firstDate);
            PrefsCache.putLong(AB_TEST_FIRST_TIME, firstTime);
        }
        appInfo.firstVerCode = firstVerCode;
        appInfo.firstVerName = firstVerName;
        appInfo.firstTime = firstTime;
        appInfo.firstDate = firstDate;
    }

    public static void setMaxABSize(int maxABSize) {
        // Caps the number of valid assignments; addTest rejects new tests once countValidTests
        // reaches it. initConfig overwrites this value.
        abTestConfig.maxABSize = maxABSize;
    }

    /**
     * 监听数值初始化事件
     *
     * @param onAbTestResult 回调
     */
    public static void addOnABTestListener(ValueCallback onAbTestResult) {
        synchronized (listeners) {
            // Removing before adding keeps each listener registered once and moves a re-added one
            // to the end.
            listeners.remove(onAbTestResult);
            listeners.add(onAbTestResult);
        }
    }

    /**
     * 移除监听数值初始化事件
     *
     * @param onAbTestResult 回调
     */
    public static void removeOnABTestListener(ValueCallback onAbTestResult) {
        synchronized (listeners) {
            listeners.remove(onAbTestResult);
        }
    }

    /**
     * 更新事件数据
     *
     * @param eventName  事件名称
     * @param eventValue 数据内容
     */
    public static void updateEvent(String eventName, String eventValue) {
        Map<String, Object> values = new HashMap<>();
        // A single value is wrapped under the key "data", so plan entries are derived from "data".
        values.put("data", eventValue);
        updateEvent(eventName, values);
    }

    /**
     * 更新事件数据
     *
     * @param eventName   事件名称
     * @param eventValues 数据内容
     */
    public static void updateEvent(String eventName, Map<String, Object> eventValues) {
        List<String> events = abTestConfig.listenEvent;
        // Unlisted events are ignored. For listed ones the caller's map is changed in place by
        // attachABParams.
        if (events == null || !events.contains(eventName)) return;
        attachABParams(eventValues);
    }

    public static void event(String eventName, String eventValue) {
        Map<String, Object> values = new HashMap<>();
        // Same "data" wrapping as updateEvent.
        values.put("data", eventValue);
        event(eventName, values);
    }

    public static void event(String eventName, Map<String, Object> eventValues) {
    }

    /**
     * 获取对应的活跃方案名称
     *
     * @param name 测试名称
     */
    public static String getPlanFullName(String name) {
        // Missing and invalid tests both map to planName(-1). For example, test "color" assigned
        // position 2 gives "color_C", and an unassigned one gives "color_A".
        String planFullName = name + "_";
        ABValueInfo info = getTestInfo(name);
        if (info == null || !info.isValid()) {
            planFullName += planName(-1);
        } else {
            planFullName += planName(info.position);
        }
        return planFullName;
    }

    public static String getPlanName(String name) {
        String planName;
        ABValueInfo info = getTestInfo(name);
        if (info == null || !info.isValid()) {
            // Same plan letter as getPlanFullName, without the test-name prefix.
            planName = planName(-1);
        } else {
            planName = planName(info.position);
        }
        return planName;
    }

    /**
     * 测试是否有效
     *
     * @param name 测试名称
     */
    public static boolean canTest(String name) {
        ABValueInfo info = getTestInfo(name);
        // True only for a drawn assignment; the invalid entries that lookups put into allTests
        // return false.
        return info != null && info.isValid();
    }


    /**
     * 加入数值测试
     *
     * @param info 数值
     * @return 数值是否发生改变
     */
    public static boolean addTest(ABConfig info) {
        // 未初始化
        if (!isInit()) {
            logError("请先调用初始化方法");
            return false;
        }
        // 测试数值信息为空
        if (info == null) {
            return false;
        }

        // init runs before check, so check sees the normalized config.
        info.init();
        if (!info.check()) {
            return false;
        }

        ABTestConfig tempConfig = IxtafenABTest.abTestConfig;
        ABConfig old = tempConfig.findTest(info.name);
        // A name already registered is rejected; the first registration wins.
        if (old != null) {
            return false;
        }
        // The test joins abList before the checks below. So even a test that is not assigned stays
        // in the list that findPendingTestForParameter and attachABParams walk.
        tempConfig.abList.add(info);

        // A fixed value under the same name prevents a random draw for that name.
        ABValueInfo fixedInfo = getFixedTest(info.name);
        if (fixedInfo != null) {
            return false;
        }

        ABValueInfo abInfo = getTestInfo(info.name);
        // An earlier assignment, including one loaded from history, stays as is; a user keeps the
        // same plan across launches.
        if (abInfo != null) {
            return false;
        }
        int size = countValidTests();
        // 已经达到上线无法继续使用新的测试
        if (size >= tempConfig.maxABSize) {
            return false;
        }

        // 不满足版本需求
        if (!meetsVersionRequirement(info)) {
            return false;
        }

        // 参数名称冲突
        if (hasConflictingParameters(info)) {
            return false;
        }

        // createTestInfo draws the plan and saves allTests. Only then are its values cached as
        // defaults, first-writer-wins.
        abInfo = createTestInfo(info);
        cacheParameters(abInfo);

        String planName = planName(abInfo.position);
        logInfo("参与了测试【" + info.name + "】【" + planName + "】方案\n" + abInfo.toParameterString());
        // The user property holds only the most recently joined test's full plan name.
        EventTracker.setUserProperty("abtest", getPlanFullName(info.name));
        // Listeners are called without the lock that add and remove use.
        for (ValueCallback onValueInitListener : listeners) {
            onValueInitListener.onValue(abInfo);
        }
        return true;
    }

    /**
     * A null plan list counts as a conflict, so such a test is never assigned.
     */
    private static boolean hasConflictingParameters(ABConfig info) {
        List<ABPlan> data = info.getData();
        if (data == null) {
            return true;
        }
        for (ABPlan plan : info.getData()) {
            for (String name : plan.parameter.keySet()) {
                // Fixed values marked isOnlyNew count only for new users, as
                // findFixedTestForParameter skips them otherwise.
                if (findFixedTestForParameter(name) != null
                        || findTestContainingParameter(name) != null
                        || parameterHistory.containsKey(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Passes the ctrl check first, then one of four version rules. For example, with appVer 30 and
     * current code 32, the plain rule passes and the equal-version rule fails. isOnlyNew also
     * needs first code equal to current code, meaning the user installed this version.
     */
    private static boolean meetsVersionRequirement(ABConfig info) {
        List<ABPlan> data = info.getData();
        if (data == null) {
            return false;
        }
        ABCtrl ctrl = info.ctrl;
        if (ctrl != null && !ctrl.check()) {
            return false;
        }
        if (info.isOnlyNew) {
            if (info.isOnlyEqualVer) {
                return appInfo.firstVerCode == appInfo.nowVerCode && appInfo.firstVerCode == info.appVer;
            } else {
                return appInfo.firstVerCode == appInfo.nowVerCode && appInfo.firstVerCode >= info.appVer;
            }
        } else {
            if (info.isOnlyEqualVer) {
                return appInfo.nowVerCode == info.appVer;
            } else {
                return appInfo.nowVerCode >= info.appVer;
            }
        }
    }

    private static ABValueInfo createTestInfo(ABConfig info) {
        // Draws a plan index by weight; its parameters become the assignment.
        int position = randomPlanIndex(info);
        ABValueInfo abInfo = new ABValueInfo(info.name, info.desc);
        abInfo.position = position;
        abInfo.isValid = true;
        Map<String, String> parameter = info.getData().get(position).parameter;
        for (String key : parameter.keySet()) {
            String string = parameter.get(key);
            // Null and empty values are dropped, so a lookup for such a key falls through to later
            // sources.
            if (string == null || string.isEmpty()) {
                continue;
            }
            abInfo.parameterMap.put(key, string);
        }
        allTests.put(info.name, abInfo);
        // The whole map is saved on each new assignment, so the draw survives restarts.
        PrefsCache.putString(AB_TEST_LOCAL_HISTORY_KEY, gson.toJson(allTests));
        return abInfo;
    }

    private static void cacheParameters(ABValueInfo info) {
        // First writer wins: a key already cached keeps its value, and null values are skipped.
        for (String key : info.parameterMap.keySet()) {
            String value = info.parameterMap.get(key);
            if (value == null) {
                continue;
            }
            if (defaultParameters.containsKey(key)) {
                continue;
            }
            defaultParameters.put(key, value);
        }
    }

    private static int randomPlanIndex(ABConfig info) {
        int totalWeight = 0;
        for (ABPlan testProbabilityInfo : info.getData()) {
            totalWeight += testProbabilityInfo.weight;
        }
        // bound falls in 0 to totalWeight-1. Walking the running sum, for weights [1,0,3] (total
        // 4) a bound of 0 picks position 0, and bounds 1 to 3 pick position 2; the zero-weight
        // plan is never picked.
        int bound = (int) (Math.random() * totalWeight);
        int weightSum = 0;
        int position = 0;
        for (ABPlan testProbabilityInfo : info.getData()) {
            int weight = testProbabilityInfo.weight;
            // Non-positive weights add nothing to the running sum, but negative ones still lower
            // totalWeight above.
            if (weight > 0) {
                weightSum += weight;
            }
            if (bound < weightSum) {
                return position;
            }
            position++;
        }
        // Reached when no running sum exceeds bound, as when every weight is 0.
        return -1;
    }

    private static void attachABParams(Map<String, Object> params) {
        // The keys are copied first, so the entries added below are not walked again and the map
        // is not changed while its own key set is iterated.
        List<String> keys = new ArrayList<>(params.keySet());
        for (ABConfig testInfo : abTestConfig.abList) {
            if (testInfo == null) {
                continue;
            }
            for (String key : keys) {
                Object value = params.get(key);
                if (value == null) {
                    continue;
                }
                ABValueInfo info = getTestInfo(testInfo.name);
                // Only tests with a valid assignment tag events.
                if (info == null || !info.isValid()) {
                    continue;
                }
                String plan = getPlanName(info.name);
                // For example, {"data":"x"} with test "color" on plan B gains "data_AB_color" =
                // "x_B"; each original key gets one entry per valid test.
                params.put(key + "_AB_" + info.name, value + "_" + plan);
            }
        }
    }

    private static String todayDate() {
        Date date = new Date();
        // English locale, a fixed time zone and the pattern yyyy-MM-dd keep the first date in one
        // format, whatever the device settings are.
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.DEFAULT, Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
        sdf.applyPattern("yyyy-MM-dd");
        return sdf.format(date);
    }

    private static void loadHistory() {
        // A missing or unreadable history leaves allTests empty; the exception is only printed.
        String localValue = PrefsCache.getString(AB_TEST_LOCAL_HISTORY_KEY, null);
        if (localValue != null && !localValue.isEmpty()) {
            try {
                Map<String, ABValueInfo> savedTests = gson.fromJson(localValue, new TypeToken<Map<String, ABValueInfo>>() {
                }.getType());
                if (savedTests != null) {
                    for (String key : savedTests.keySet()) {
                        ABValueInfo info = savedTests.get(key);
                        if (info != null) {
                            allTests.put(key, info);
                            // Saved values go into the default cache so lookups find them without
                            // redrawing.
                            cacheParameters(info);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Migration from the v2 format. Each old entry becomes a test holding one parameter named
        // after the test. It counts as valid only if its position is 0 or more. Entries loaded
        // here are added only under names that v3 does not hold yet, so a v3 entry is never
        // replaced by its stale v2 form.
        localValue = PrefsCache.getString(AB_TEST_LOCAL_HISTORY_OLD_KEY, null);
        if (localValue != null && !localValue.isEmpty()) {
            try {
                Map<String, ABValueInfoOld> savedTests = gson.fromJson(localValue, new TypeToken<Map<String, ABValueInfoOld>>() {
                }.getType());
                if (savedTests != null) {
                    for (String key : savedTests.keySet()) {
                        ABValueInfoOld old = savedTests.get(key);
                        if (old != null && !allTests.containsKey(key)) {
                            ABValueInfo abValueInfo = new ABValueInfo(key, "");
                            abValueInfo.position = old.position;
                            abValueInfo.isValid = abValueInfo.position >= 0;
                            abValueInfo.parameterMap.put(key, old.value);
                            allTests.put(key, abValueInfo);
                            cacheParameters(abValueInfo);
                        }
                    }
                    // Writes the merged map under the v3 key. The v2 key stays, so this pass
                    // repeats on every init but adds nothing once each name is present.
                    PrefsCache.putString(AB_TEST_LOCAL_HISTORY_KEY, gson.toJson(allTests));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void loadAdminHistory() {
        String adminData = PrefsCache.getString(AB_TEST_LOCAL_ADMIN_KEY, null);
        if (adminData != null && !adminData.isEmpty()) {
            try {
                // Admin overrides are restored into adminHistory, which resolveParameter checks
                // before all other sources.
                Map<String, ABValueInfo> adminTests = gson.fromJson(adminData, new TypeToken<Map<String, ABValueInfo>>() {
                }.getType());
                if (adminTests != null) {
                    for (String key : adminTests.keySet()) {
                        ABValueInfo info = adminTests.get(key);
                        if (info != null) {
                            adminHistory.put(key, info);
                            cacheParameters(info);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void loadParameterHistory() {
        String parameterData = PrefsCache.getString(AB_TEST_PARAMETER_KEY, null);
        if (parameterData != null && !parameterData.isEmpty()) {
            try {
                // Values may hold the null marker string; resolveParameter restores it to null
                // when it reads through defaults, and parameterHistory also drives the conflict
                // check in addTest.
                Map<String, String> adminParameterMap = gson.fromJson(parameterData, new TypeToken<Map<String, String>>() {
                }.getType());
                if (adminParameterMap != null) {
                    for (String key : adminParameterMap.keySet()) {
                        String value = adminParameterMap.get(key);
                        if (value != null) {
                            parameterHistory.put(key, value);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts only valid entries, so the invalid entries put in by lookups do not use up maxABSize.
     */
    private static int countValidTests() {
        int count = 0;
        for (ABValueInfo info : allTests.values()) {
            if (info.isValid()) {
                count++;
            }
        }
        return count;
    }

    /**
     * 获取所有数值测试的参与情况
     */
    public static List<ABValueInfo> getAllTest() {
        // Returns a new list, so the caller's changes do not touch allTests; the entries
        // themselves are shared.
        return new ArrayList<>(allTests.values());
    }

    private static ABValueInfo getTestInfo(String name) {
        // Returns null both for unknown names and for names mapped to null.
        if (allTests.containsKey(name)) {
            return allTests.get(name);
        }
        return null;
    }

    private static ABValueInfo getFixedTest(String name) {
        ABFixed fixed = abTestConfig.getFixed(name);
        // A fixed entry without values counts as absent.
        if (fixed == null || fixed.parameterMap.isEmpty()) {
            return null;
        }
        // For isOnlyNew fixed values an existing assignment under the same name is returned
        // instead of the fixed one.
        if (fixed.isOnlyNew) {
            ABValueInfo info = getTestInfo(name);
            if (info != null) {
                return info;
            }
        }
        ABValueInfo abValueInfo = new ABValueInfo(name, fixed.desc);
        abValueInfo.position = -1;
        abValueInfo.isValid = false;
        // The returned info shares the fixed entry's map rather than a copy.
        abValueInfo.parameterMap = fixed.parameterMap;
        return abValueInfo;
    }

    private static ABValueInfo findFixedTestForParameter(String parameterName) {
        for (String key : abTestConfig.fixed.keySet()) {
            ABFixed fixed = abTestConfig.fixed.get(key);
            if (fixed == null || fixed.parameterMap.isEmpty()) {
                continue;
            }
            // Fixed values marked isOnlyNew apply only while the first version code equals the
            // current one.
            if (fixed.isOnlyNew && !isNewUser()) {
                continue;
            }
            Map<String, String> parameterMap = fixed.parameterMap;
            if (parameterMap.containsKey(parameterName)) {
                // The fixed entry's key becomes the test name, and the map is copied so later
                // edits to the entry don't reach the fixed config.
                ABValueInfo abValueInfo = new ABValueInfo(key, fixed.desc);
                abValueInfo.position = -1;
                abValueInfo.isValid = false;
                abValueInfo.parameterMap = new HashMap<>(parameterMap);
                return abValueInfo;
            }
        }
        return null;
    }

    private static ABValueInfo findTestContainingParameter(String name) {
        for (String key : allTests.keySet()) {
            ABValueInfo info = allTests.get(key);
            if (info != null && info.parameterMap.containsKey(name)) {
                return info;
            }
        }
        return null;
    }

    private static ABValueInfo findPendingTestForParameter(String name) {
        for (ABConfig testInfo : abTestConfig.abList) {
            // Only registered tests without a valid assignment and with at least one plan are
            // searched.
            if (testInfo == null
                    || canTest(testInfo.name)
                    || testInfo.getData() == null
                    || testInfo.getData().size() <= 0) {
                continue;
            }
            // A pending test answers with its first plan's values, not a random draw.
            Map<String, String> parameter = testInfo.getData().get(0).parameter;
            if (parameter.containsKey(name)) {
                if (parameterHistory.containsKey(name)) {
                    // A value recorded in parameterHistory replaces the plan's value in that same
                    // map, so the config's plan 0 is changed too.
                    parameter.put(name, parameterHistory.get(name));
                }
                ABValueInfo info = new ABValueInfo(testInfo.name, testInfo.desc);
                info.position = -1;
                info.isValid = false;
                // The info holds the plan's own map, and caching it later uses those same values.
                info.parameterMap = parameter;
                return info;
            }
        }
        return null;
    }

    private static ABValueInfo findTestWithParameter(String name) {
        for (String key : adminHistory.keySet()) {
            ABValueInfo info = adminHistory.get(key);
            if (info != null) {
                Map<String, String> parameterMap = info.parameterMap;
                // Returns the first admin entry holding the key; with several, HashMap iteration
                // order decides which one.
                if (!parameterMap.isEmpty() && parameterMap.containsKey(name)) {
                    return info;
                }
            }
        }
        return null;
    }

    public static void fixValue(String name, Map<String, String> parameterMap) {
        // The two-argument form treats the values as new-user only.
        fixValue(name, parameterMap, true);
    }

    public static void fixValue(String name, ABFixed fixed) {
        // Unlike initConfig, the fixValue methods do not add the values to defaultParameters;
        // lookups reach them through findFixedTestForParameter.
        abTestConfig.fixed.put(name, fixed);
    }

    public static void fixValue(String name, Map<String, String> parameterMap, boolean isOnlyNew) {
        ABFixed fixed = new ABFixed();
        fixed.isOnlyNew = isOnlyNew;
        fixed.parameterMap = parameterMap;
        abTestConfig.fixed.put(name, fixed);
    }

    public static ABValueInfo createInvalidABTest(String name, List<String> parameters) {
        // An existing entry, valid or not, is returned unchanged.
        ABValueInfo info = getTestInfo(name);
        if (info == null) {
            ABConfig abConfig = new ABConfig();
            abConfig.name = name;
            List<ABPlan> list = new ArrayList<>();
            for (int i = 0; i < parameters.size(); i++) {
                ABPlan info1 = new ABPlan();
                HashMap<String, String> temp = new HashMap<>();
                // One plan per candidate, each keyed by the test name itself with weight 1, so
                // every value is equally likely; with ["red","blue"] each has a 1 in 2 chance.
                temp.put(name, parameters.get(i));
                info1.weight = 1;
                info1.parameter = temp;
                list.add(info1);
            }
            abConfig.setData(list);
            info = createTestInfo(abConfig);
            // createTestInfo saved the entry as valid, so it is marked invalid and saved again.
            info.isValid = false;
            PrefsCache.putString(AB_TEST_LOCAL_HISTORY_KEY, gson.toJson(allTests));
        }
        return info;
    }

    /**
     * 是否为新用户
     */
    public static boolean isNewUser() {
        // True when the recorded first version code equals the current one.
        return appInfo.firstVerCode == appInfo.nowVerCode;
    }

    /**
     * 设置渠道
     *
     * @param channel 渠道
     */
    public static void setChannel(String channel) {
        appInfo.channel = channel;
    }

    /**
     * 获取字符串
     *
     * @param key   名称
     * @param value 默认值
     * @return value
     */
    public static String getString(String key, String value) {
        return resolveParameter(key, value);
    }

    /**
     * 获取整数
     *
     * @param key   名称
     * @param value 默认值
     * @return value
     */
    public static int getInt(String key, int value) {
        // The default travels as text, so a miss parses back to it, and text that doesn't parse as
        // an int also falls back to the default.
        String string = getString(key, String.valueOf(value));
        if (string == null || string.isEmpty()) {
            return value;
        }
        try {
            return Integer.parseInt(string);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 获取布尔值
     *
     * @param key   名称
     * @param value 默认值
     * @return value
     */
    public static boolean getBoolean(String key, boolean value) {
        String string = getString(key, String.valueOf(value));
        if (string == null || string.isEmpty()) {
            return value;
        }
        try {
            // parseBoolean does not throw: any text other than "true", ignoring case, gives false,
            // not the default.
            return Boolean.parseBoolean(string);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 获取长整数
     *
     * @param key   名称
     * @param value 默认值
     * @return value
     */
    public static long getLong(String key, long value) {
        String string = getString(key, String.valueOf(value));
        if (string == null || string.isEmpty()) {
            return value;
        }
        try {
            return Long.parseLong(string);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 获取浮点数
     *
     * @param key   名称
     * @param value 默认值
     * @return value
     */
    public static float getFloat(String key, float value) {
        String string = getString(key, String.valueOf(value));
        if (string == null || string.isEmpty()) {
            return value;
        }
        try {
            return Float.parseFloat(string);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 获取JSON解析后的对象
     *
     * @param key   名称
     * @param value 类型
     * @return 对象
     */
    public static <T> T getFormJson(String key, Type value) {
        // A null default means a miss gives null; so does JSON that Gson cannot parse into the
        // type.
        String string = getString(key, null);
        if (string == null || string.isEmpty()) {
            return null;
        }
        try {
            return gson.fromJson(string, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取JSON解析后的对象
     *
     * @param key   名称
     * @param value 类型
     * @return 对象
     */
    public static <T> T getFormJson(String key, Class<T> value) {
        // Same as the Type overload, for a plain class.
        String string = getString(key, null);
        if (string == null || string.isEmpty()) {
            return null;
        }
        try {
            return gson.fromJson(string, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String resolveParameter(String key, String value) {
        // Admin overrides win over every other source, and a stored null marker returns as null.
        ABValueInfo temp = findTestWithParameter(key);
        if (temp != null) {
            String string = temp.parameterMap.get(key);
            return restoreNullValue(string);
        }
        // A cached key with a null or empty value takes the caller's default, which is stored
        // (null as the marker) in both maps and saved.
        if (defaultParameters.containsKey(key)) {
            String string = defaultParameters.get(key);
            if (string != null && !string.isEmpty()) {
                return restoreNullValue(string);
            }
            defaultParameters.put(key, value == null ? "*#null#*" : value);
            parameterHistory.put(key, defaultParameters.get(key));
            PrefsCache.putString(AB_TEST_PARAMETER_KEY, gson.toJson(parameterHistory));
            return value;
        }

        ABValueInfo fixedInfo = findFixedTestForParameter(key);
        if (fixedInfo != null) {
            // The fixed values enter allTests as an invalid entry and are cached, so later lookups
            // stop at the default cache.
            allTests.put(fixedInfo.name, fixedInfo);
            PrefsCache.putString(AB_TEST_LOCAL_HISTORY_KEY, gson.toJson(allTests));
            cacheParameters(fixedInfo);
            String string = fixedInfo.parameterMap.get(key);
            return restoreNullValue(string);
        }

        // An assigned or earlier-recorded test that holds the key supplies the value and fills the
        // cache.
        ABValueInfo abInfo = findTestContainingParameter(key);
        if (abInfo != null) {
            cacheParameters(abInfo);
            String string = abInfo.parameterMap.get(key);
            return restoreNullValue(string);
        }
        abInfo = findPendingTestForParameter(key);
        if (abInfo != null) {
            // A pending test's first-plan values are recorded as an invalid entry, so the user
            // keeps them on later launches.
            allTests.put(abInfo.name, abInfo);
            PrefsCache.putString(AB_TEST_LOCAL_HISTORY_KEY, gson.toJson(allTests));
            cacheParameters(abInfo);
            String string = abInfo.parameterMap.get(key);
            return restoreNullValue(string);
        }
        // No test supplies the key, so the ConfigResolver result is stored in parameterHistory.
        // This also makes addTest reject later tests that use this key.
        value = ConfigResolver.resolve(key, value);
        synchronized (parameterHistory) {
            parameterHistory.put(key, value == null ? "*#null#*" : value);
            PrefsCache.putString(AB_TEST_PARAMETER_KEY, gson.toJson(parameterHistory));
        }
        return value;
    }

    private static String restoreNullValue(String string) {
        // The marker string stands for a null value, since the stored maps keep text only.
        if ("*#null#*".equals(string)) {
            return null;
        }
        return string;
    }

    static String planName(int position) {
        // Examples: -1 and 0 both give "A", 3 gives "D", and 16 gives "17".
        if (position <= -1) {
            return "A";
        }
        if (position < planLabels.length) {
            return planLabels[position];
        }
        return String.valueOf(position + 1);
    }

    static void setLocalParameter(String name, String key, String value) {
        ABValueInfo info = getTestInfo(name);
        // Without a valid assignment a new entry is started that holds only this key; the other
        // values of an invalid entry are dropped.
        if (info == null || !info.isValid()) {
            info = new ABValueInfo(name, "");
            info.parameterMap.put(key, value == null ? "*#null#*" : value);
        } else {
            info.parameterMap.put(key, value == null ? "*#null#*" : value);
        }
        // The entry goes into both adminHistory and allTests and both are saved, so the override
        // survives restarts and is read before any other source.
        adminHistory.put(info.name, info);
        PrefsCache.putString(AB_TEST_LOCAL_ADMIN_KEY, gson.toJson(adminHistory));
        allTests.put(info.name, info);
        PrefsCache.putString(AB_TEST_LOCAL_HISTORY_KEY, gson.toJson(allTests));
        cacheParameters(info);
    }

    private static void logInfo(String msg) {
        // Every message from this class carries the same tag, so the logs can be filtered by it.
        IxtafenLog.i("【ABTest】" + msg);
    }

    private static void logError(String msg) {
        IxtafenLog.e("【ABTest】" + msg);
    }

    private static void logException(String msg, Exception e) {
        IxtafenLog.e("【ABTest】" + msg, e);
    }
}
