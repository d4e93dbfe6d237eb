/*
 * Tracks first-launch facts and daily activity, persisting them through PrefsStore. init must run
 * first: it reads the installed version and loads the stored first-launch keys. It writes those
 * keys when no positive first version code is stored, copies the results into fields, and bumps an
 * active-day counter once per calendar day. The getters then serve those fields, while the
 * active-day count and current channel are read live.
 */
package com.ixtafen.lib.core.stats;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.core.util.PrefsStore;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

public class StatsTracker {

    private String firstVersionName = null;
    private int firstVersionCode = 0;
    private Long firstTime = 0L;
    private String firstDate = null;
    private String firstChannel = null;
    private String uuid = null;
    private String currentVersionName = null;
    private int currentVersionCode = 0;
    private boolean isFirstLaunch = false;

    /**
     * Parses yyyy-MM-dd in the default time zone to midnight millis; unparseable text gives 0,
     * which makes day counts run from the epoch.
     */
    private static long parseDate(String date) {
        SimpleDateFormat dataFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);

        String datePattern = "yyyy-MM-dd";

        dataFormat.applyPattern(datePattern);
        try {
            Date d = dataFormat.parse(date);
            if (d != null) {
                return d.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private static String today() {
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        // Calendar months are zero-based, so index 2 is written as 03.
        int month = today.get(Calendar.MONTH) + 1;
        int day = today.get(Calendar.DAY_OF_MONTH);

        return String.format(Locale.getDefault(), "%d-%02d-%02d", year, month, day);
    }

    public String getUuid() {
        return uuid;
    }

    public String getFirstDate() {
        return firstDate;
    }

    public void init(Context context, boolean isAgreePrivacy) {
        //获取app当前版本号
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentVersionCode = info.versionCode;
            currentVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        long firstStartTime = System.currentTimeMillis();
        String today = today();
        // Defaults stand in for missing keys; the random UUID is a new value on each call but is
        // persisted only in the first-launch branch below.
        int firstVersionCode = PrefsStore.getInt("ixtafen_sdk_first_version_code", 0);
        String firstVersion = PrefsStore.getString("ixtafen_sdk_first_version_name", "0");
        String startDate = PrefsStore.getString("ixtafen_sdk_first_date", "");
        String startChannel = PrefsStore.getString("ixtafen_sdk_first_chennel", IxtafenSdk2.getConfig().getChannel());
        long firstTime = PrefsStore.getLong("ixtafen_sdk_first_time", 0L);
        String uuid = PrefsStore.getString("ixtafen_sdk_uuid", UUID.randomUUID().toString());

        // When the flag is false, the stored code stays 0 and the name stays "0", so the next init
        // takes this branch again and rewrites date and time, while the stored UUID and channel
        // are re-saved unchanged.
        if (firstVersionCode <= 0) {
            isFirstLaunch = true;
            if (isAgreePrivacy) {
                firstVersionCode = currentVersionCode;
            }
            if (isAgreePrivacy) {
                firstVersion = currentVersionName;
            }
            PrefsStore.putInt("ixtafen_sdk_first_version_code", firstVersionCode);
            PrefsStore.putString("ixtafen_sdk_first_version_name", firstVersion);
            PrefsStore.putString("ixtafen_sdk_first_date", today);
            startDate = today;
            PrefsStore.putLong("ixtafen_sdk_first_time", firstStartTime);
            firstTime = firstStartTime;
            PrefsStore.putString("ixtafen_sdk_first_chennel", startChannel);
            PrefsStore.putString("ixtafen_sdk_uuid", uuid);
        }

        this.firstDate = startDate;
        this.firstVersionCode = firstVersionCode;
        this.firstVersionName = firstVersion;
        this.firstTime = firstTime;
        this.firstChannel = startChannel;
        this.uuid = uuid;

        String lastDate = PrefsStore.getString("ixtafen_sdk_last_date", "");
        int activeDays = PrefsStore.getInt("ixtafen_sdk_active_days", 0);

        // Counts distinct calendar days: an empty last date on the first run gives a count of 1,
        // and a second init on the same day adds nothing.
        if (!Objects.equals(lastDate, today)) {
            PrefsStore.putString("ixtafen_sdk_last_date", today);
            PrefsStore.putInt("ixtafen_sdk_active_days", activeDays + 1);
        }
    }

    public boolean isFirstLaunch() {
        return isFirstLaunch;
    }

    public boolean isFirstVersion() {
        // If the first launch stored code 0 because the flag was false, this is false for any
        // installed version with a positive code.
        return firstVersionCode == currentVersionCode;
    }

    public String getFirstVersionName() {
        return firstVersionName;
    }

    public String getCurrentChannel() {
        return IxtafenSdk2.getChannel();
    }

    /**
     * Suffix of the default per-version store ("ixtafen-<version code>").
     */
    public String getPrefsSuffix() {
        // Returns "0" until init has read the package info.
        return String.valueOf(currentVersionCode);
    }

    public int getActiveDays() {
        // Read from the store rather than a field, so it includes the increment init made.
        return PrefsStore.getInt("ixtafen_sdk_active_days", 0);
    }

    /**
     * 计算从首次启动到currentTime的时间(天数)
     */
    public int getDaysSinceFirst() {
        //从字符串里获取首次启动日期
        long startTime = parseDate(firstDate);
        //秒
        long diff = (System.currentTimeMillis() - startTime) / 1000;
        // Counted from midnight of the first date, not the stored first time, and truncated: 36
        // hours later gives 129600 s, which is 36 h, which is 1 day.
        return (int) (diff / 3600 / 24);
    }

    public String getCurrentVersionName() {
        return currentVersionName;
    }

    public String getFirstChannel() {
        return firstChannel;
    }

}
