/*
 * Shows toasts centered on screen using the ew_policy_toast layout. Each method inflates that
 * layout, sets its text and shows it; they differ only in where the text comes from and in
 * duration.
 */
package com.ixtafen.policy.util

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import com.ixtafen.policy.R

internal object ToastHelper {
  /**
   * 短时间Toast
   */
  fun showShortToast(context: Context, @StringRes resId: Int) {
    // Inflated with a null root, so the layout's root view must itself be a TextView or the cast
    // throws.
    val toastView =
      LayoutInflater.from(context).inflate(R.layout.ew_policy_toast, null) as TextView
    toastView.setText(resId)
    val toast = Toast(context)
    toast.setGravity(Gravity.CENTER, 0, 0)
    toast.duration = Toast.LENGTH_SHORT
    toast.view = toastView
    toast.show()
  }

  /**
   * 长时间Toast
   */
  fun showLongToast(context: Context, res: String) {
    val toastView =
      LayoutInflater.from(context).inflate(R.layout.ew_policy_toast, null) as TextView
    toastView.text = res
    val toast = Toast(context)
    toast.setGravity(Gravity.CENTER, 0, 0)
    toast.duration = Toast.LENGTH_LONG
    toast.view = toastView
    toast.show()
  }

  fun showLongToast(context: Context, @StringRes resId: Int) {
    val toastView =
      LayoutInflater.from(context).inflate(R.layout.ew_policy_toast, null) as TextView
    toastView.setText(resId)
    val toast = Toast(context)
    toast.setGravity(Gravity.CENTER, 0, 0)
    toast.duration = Toast.LENGTH_LONG
    toast.view = toastView
    toast.show()
  }
}
