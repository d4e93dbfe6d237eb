/*
 * Tracks total foreground time in milliseconds across app runs. onResume stamps a start time, and
 * onPause adds the elapsed span to a total kept in preferences. getLifeTime returns the total plus
 * the span still running. onResume has to run before the other two methods.
 */
package com.ixtafen.lib.sdk.helper;

import androidx.annotation.Keep;

import com.ixtafen.lib.core.util.PrefsStore;
import com.ixtafen.lib.log.IxtafenLog;

@Keep
public class LifeTimeHelper {
    private static final String LIFE_TIME_KEY = "ixtafen_sdk_life_time";
    public static long mLastTime = 0, mLifeTime = 0;

    public static long getLifeTime() {
        // Zero also means "not loaded", so a stored total that really is zero is read again on
        // every call.
        if (mLifeTime == 0) {
            mLifeTime = PrefsStore.getLong(LIFE_TIME_KEY, 0);
        }
        long new_time = System.currentTimeMillis();
        // With a stored total of 60000 and a resume 5000 ms ago, this returns 65000 and saves
        // nothing.
        return mLifeTime + new_time - mLastTime;
    }

    public static void onPause() {
        if (mLifeTime == 0) {
            mLifeTime = PrefsStore.getLong(LIFE_TIME_KEY, 0);
        }
        long new_time = System.currentTimeMillis();
        mLifeTime = mLifeTime + new_time - mLastTime;
        PrefsStore.putLong(LIFE_TIME_KEY, mLifeTime);
        IxtafenLog.i("【onPause】lifeTime=" + (mLifeTime / 1000) + "秒");
    }

    public static void onResume() {
        mLastTime = System.currentTimeMillis();
    }
}
