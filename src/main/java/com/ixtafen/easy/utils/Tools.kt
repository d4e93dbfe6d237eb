package com.ixtafen.easy.utils

object Tools {
    private var lastClickTime = 0L

    fun containsClass(className: String): Boolean =
        try {
            Class.forName(className)
            true
        } catch (e: Throwable) {
            false
        }

    /** True when the previous accepted call was less than [interval] ms ago. */
    fun cantOnClick(interval: Long): Boolean {
        val now = System.currentTimeMillis()
        if (Math.abs(now - lastClickTime) < interval) return true
        lastClickTime = now
        return false
    }
}
