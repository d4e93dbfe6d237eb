@file:JvmName("RateUtils")

package com.zaldelia.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

/**
 * Opens the store page of a package: the market app when one handles it, else the store's web
 * page.
 */
fun openMarket(activity: Activity, packageName: String) {
    val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
    val intent = if (market.resolveActivity(activity.packageManager) != null) market
    else Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
    try {
        activity.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        LogUtils.log("RateUtils", "no app opens the store page", e.message)
    }
}

/** Opens this app's own store page. */
fun openStorePage(activity: Activity) = openMarket(activity, activity.packageName)

fun Activity.openStore() = openStorePage(this)

/** Whether a class of that name is on the class path. */
fun isClassAvailable(className: String): Boolean = try {
    Class.forName(className)
    true
} catch (e: ClassNotFoundException) {
    false
}

/** The shared click guard: true for a tap that follows the last accepted one too closely. */
fun isFastClick(): Boolean = ClickUtils.isFastClick(0)
