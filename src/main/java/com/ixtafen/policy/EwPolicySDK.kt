/*
 * Entry point of the privacy-policy library. It builds policy dialogs and HTML builders, reads the
 * agreement state and checks a user's age. It can also schedule a timed broadcast to listeners for
 * under-age users on weekends and holidays. isPolicyAgreed loads stored bit flags into
 * PolicyHolder.policyConfig while initialized is false. schedulePolicyNotify posts one delayed
 * main-thread callback and sets scheduled. The notify methods then call every listener and clear
 * scheduled, so the next call can schedule again.
 */
package com.ixtafen.policy

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.ixtafen.policy.callback.ResultCallback
import com.ixtafen.policy.dialog.NetworkErrorDialog
import com.ixtafen.policy.dialog.PrivacyPolicyDialog
import com.ixtafen.policy.state.SpBitFlags
import com.ixtafen.policy.text.PolicyTextBuilder
import com.ixtafen.policy.util.CallbackList
import com.ixtafen.policy.util.DebugSettings
import com.ixtafen.policy.util.HolidayChecker
import com.ixtafen.policy.util.IdCardValidator
import com.ixtafen.policy.util.PolicyHolder
import com.ixtafen.policy.util.PolicyPrefsStore
import com.ixtafen.policy.util.ServerClock
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object EwPolicySDK {

    /**
     * EwPolicyWebView matches No_ against its policyAccount XML attribute to pick an entry.
     */
    enum class PolicyAccount(val accountName: String, val No_: Int) {
        MAINLAND_CHINA("示例工作室", 1),
        GP_FOCUS_APPS("Maple Labs", 2),
        GP_IXTAFEN("Blue Harbor", 3),
        GP_CREATIVE_APPS("Orbit Works", 4),
        GP_PUZZLE_GAME_FOR_FREE("river stone studio", 5),
        GP_HAPPY_COLORING("Sunny Palette", 6),
        GP_COLOR_FIT("Tintwise", 7),
        GP_DRAW_APP("SketchHouse", 8),
        GP_HAPPY_DRAW("Bright Lines", 9),
        GP_COLOR_JOY("HueBloom", 10),
        GP_HUNDONG_SOULBOX("Spirit Crate", 11);
    }
    /**
     * Values run from RealAuth at 4 down to UnAuth at -1.
     */
    enum class AuthMode(val _value: Int){
        RealAuth(4),
        DatabaseCompareAuth(3),
        ServiceAutoPassAuth(2),
        LocalIDCardNoAuth(1),
        SkippedAuth(0),

        UnAuth(-1),
    }

    enum class DisagreeState(val no: Int){
        OnBottom(2),
        OnLeft(3),
        Invisible(1),
        OnLineCtrl(4),
    }

    enum class DisagreeAction(val no: Int){
        Exit(1),
        ShowDialog(2),
        ShowToast(3),
        OnLineCtrl(4),
    }

    /**
     * While this is false, each isPolicyAgreed call reloads the "policy_state" flags.
     */
    private var initialized: Boolean = false
    /**
     * This is true from posting a delayed notification until it fires, so repeated schedule calls
     * do not stack callbacks.
     */
    private var scheduled: Boolean = false

    val listeners: CallbackList<ResultCallback> = CallbackList()

    var policyType: Int = 2; private set

    /**
     * 调试设置的时间优先，否则使用保存的用户生日判断是否未成年。
     */
    @JvmStatic
    fun isUnderAge(context: Context): Boolean {
        // With no debug override and no saved birthday, 0L goes to isMinor.
        val time = DebugSettings.ageBoundaryTime ?: PolicyPrefsStore.getLong(context, "user_birthday", 0L)
        return IdCardValidator.isMinor(time)
    }

    @JvmStatic
    fun newPolicyDialog(context: Context): PrivacyPolicyDialog.Builder {
        return PrivacyPolicyDialog.Builder(context)
    }

    @JvmStatic
    fun newPolicyDialogForActivity(activity: FragmentActivity): PrivacyPolicyDialog.Builder {
        return PrivacyPolicyDialog.Builder(activity)
    }

    @JvmStatic
    fun newDisagreeDialog(context: Context): NetworkErrorDialog.Builder {
        return NetworkErrorDialog.Builder(context)
    }

    @JvmStatic
    fun getCurrentTime(): Long {
        // Scheduling takes its time from this server-based clock, not from the device clock.
        return ServerClock.getCurrentTimeMillis()
    }


    @JvmStatic
    private fun notifyPolicyShown() {
        listeners.notifyListeners {
            onResult(true)
        }
        // Clearing the flag lets a later schedulePolicyNotify post again.
        scheduled = false
    }
    @JvmStatic
    private fun notifyPolicyHidden() {
        listeners.notifyListeners {
            onResult(false)
        }
        scheduled = false
    }

    @JvmStatic
    fun newPolicyHtmlBuilder(context: Context): PolicyTextBuilder {
        return PolicyTextBuilder(context)
    }

    /**
     * 检查隐私政策状态位 1 是否已置位，未初始化时先加载保存的状态。
     */
    @JvmStatic
    fun isPolicyAgreed(context: Context): Boolean {
        if (!initialized) {
            val flags = SpBitFlags(context, "policy_state")
            PolicyHolder.policyConfig.setState(flags)
        }
        return PolicyHolder.policyConfig.hasState(1L)
    }

    /**
     * 未成年用户在周五、周六、周日或节假日的 21 点前：安排在 20 点回调 true，或在 21 点回调 false。
     */
    fun schedulePolicyNotify(context: Context) {
        if (scheduled) return
        if (isUnderAge(context)) {
            // The calendar is fixed to GMT+8, so the hour and weekday are China time whatever the
            // device zone is.
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA)
            calendar.setTime(Date(EwPolicySDK.getCurrentTime()))
            val hour: Int = calendar.get(Calendar.HOUR_OF_DAY)
            if (calendar.get(Calendar.DAY_OF_WEEK) in weekendDays || HolidayChecker.isHoliday(calendar)) {
                // From 21:00 on, nothing is posted and scheduled stays false.
                if (hour < 21) {
                    scheduled = true
                    if (hour == 20) {
                        // This waits until the next full hour. The zone offset is whole hours, so
                        // epoch hours line up with local ones. At 20:15 the remainder is 900000,
                        // so the delay is 2700000 ms and the callback fires at 21:00.
                        Handler(Looper.getMainLooper()).postDelayed({ notifyPolicyHidden() }, 3600000L - getCurrentTime() % 3600000L)
                    } else {
                        // For example, at 18:30 the delay is (20-18)*3600000 - 1800000 = 5400000
                        // ms, so the callback fires at 20:00.
                        Handler(Looper.getMainLooper()).postDelayed({ notifyPolicyShown() }, (20 - hour) * 3600000L - getCurrentTime() % 3600000L)
                    }
                }
            }
        }
    }

    /**
     * schedulePolicyNotify compares these against DAY_OF_WEEK with the in operator.
     */
    private val weekendDays = arrayOf(Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY)
}
