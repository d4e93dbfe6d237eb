/*
 * Sets system bar flags on a window, either as a sticky immersive mode or as a normal layout with
 * a chosen status bar color. applyWindowUi picks one of the two paths. Each path installs a
 * listener on the decor view that writes its flags again whenever system UI visibility changes.
 * uiFlags keeps the last flags such a listener wrote. A view holds one such listener, so each call
 * replaces the one set by the previous call.
 */
package com.zaldelia.ixtafen.funrescue.util

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

object WindowUiHelper {

    fun setWindowStyle(window: Window, statusBarColor: Int, lightIcons: Boolean) {
        // Normal mode with the given color and icon style, and with navigation left visible.
        applyWindowUi(window, statusBarColor, lightIcons, false, false)
    }

    /**
     * 进入沉浸式全屏模式
     *
     * ##语法
     * ```
     *     WindowUiHelper.applyWindowUi(
     *             window = window,
     *             immersive = true // 设置为沉浸式显示模式=>只有被设置为true的时候，才生效，其他的以下参数自动被忽略
     *     )
     * ```
     */
    fun applyWindowUi(
        window: Window,
        statusBarColor: Int = Color.TRANSPARENT,
        lightIcons: Boolean = false,
        immersive: Boolean = false,
        extraFlags: Boolean = false // 额外隐藏导航栏
    ) {
        // The immersive path returns early, so statusBarColor, lightIcons and extraFlags have no
        // effect when immersive is true.
        if (immersive) {
            enableImmersiveMode(window)
            return
        }

        // ---------- 普通模式 ----------
        var uiOpt = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 23+ with lightIcons, the light status bar flag is added to sticky,
            // layout-fullscreen and stable. On API 21–22, or with lightIcons false, only those
            // three are set. Below API 21, low profile takes the place of sticky.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && lightIcons) {
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            } else {
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LOW_PROFILE
        }

        // 可选附加标记（隐藏导航栏）
        if (extraFlags) {
            uiOpt = uiOpt or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }

        window.decorView.systemUiVisibility = uiOpt

        // 状态栏颜色 & 去掉状态栏透明标志
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flags must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be
            // set, or the status bar color set below is not drawn.
            window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            )
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON)
            }
            window.statusBarColor = statusBarColor
        }

        // 监听 UI 可见性变化，保持UI不变
        window.decorView.setOnSystemUiVisibilityChangeListener {
            // uiOpt is captured at the time of this call, so each later visibility change restores
            // exactly these flags and records them in uiFlags.
            applyUiFlags(window, uiOpt,it)
        }
    }

    /**
     * Holds 0 until a visibility listener first fires. The direct assignments in applyWindowUi and
     * enableImmersiveMode do not update it.
     */
    var uiFlags = 0
        private set

    private fun applyUiFlags(window: Window, uiOpt: Int, it: Int ) {
        window.decorView.systemUiVisibility = uiOpt
        uiFlags = uiOpt
    }

    /**
     * Only navigation hiding is set at first. The full fullscreen set is applied by hideSystemUi
     * when the visibility listener fires.
     */
    private fun enableImmersiveMode(window: Window) {
        // 初始先隐藏导航栏
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

        // 监听 UI 可见性变化，如果系统条出现则自动隐藏
        window.decorView.setOnSystemUiVisibilityChangeListener {
            hideSystemUi(window, it)
        }
    }


    private fun hideSystemUi(window: Window, visibility: Int) {
        // From KitKat on, the set ends with immersive sticky. Older versions use low profile in
        // its place, and all other flags are the same.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY // 始终保持粘性沉浸模式
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
        }

        window.decorView.systemUiVisibility = flags
        uiFlags = flags
    }
}
