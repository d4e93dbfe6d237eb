package com.ixtafen.remote_config.model

/**
 * 存储键值对
 */
data class Entry<out K, out V>(val key: K, val value: V)
