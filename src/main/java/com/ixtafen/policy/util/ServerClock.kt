package com.ixtafen.policy.util

import android.content.Context
import android.os.SystemClock

internal object ServerClock {
  /**
   * Before any sync, the derived time equals the device wall clock.
   */
  private var bootTime: Long = System.currentTimeMillis() - SystemClock.elapsedRealtime()
  private var serverTimeOffset: Long = 0

  private fun saveBootTime(context: Context, time: Long) {
    bootTime = time
    PolicyPrefsStore.putLong(context, "bootTime", time)
  }

  fun syncServerTime(context: Context, serverTime: Long) {
    // 1. 计算并保存当前的时间偏移量 (System.currentTimeMillis())
    serverTimeOffset = serverTime - System.currentTimeMillis()

    // 2. 计算新的 bootTime (基于 SystemClock.elapsedRealtime())
    // bootTime 定义为：(服务器当前绝对时间) - (从开机到当前的启动时间)
    // 存储它与 SystemClock.elapsedRealtime() 的差值
    val newBootTime = serverTime - SystemClock.elapsedRealtime()

    if (bootTime != newBootTime) {
      // 3. 只有当 bootTime 实际发生变化时，才更新内存和持久化存储
      saveBootTime(context, newBootTime)
    }

  }

  fun getCurrentTimeMillis(): Long {
    // With the local-time flag on, server syncs have no effect on the result.
    return if (DebugSettings.localTimeEnabled) {
      // 1. 调试模式：返回系统时间
      System.currentTimeMillis()
    } else {
      // 2. 正常模式：使用 SystemClock.elapsedRealtime() 计算当前时间
      // 当前时间 = 开机时间 + 启动到调用时的时间差 (SystemClock.elapsedRealtime() 不受时区/修改时间影响)
      return bootTime + SystemClock.elapsedRealtime()
    }
  }

}
