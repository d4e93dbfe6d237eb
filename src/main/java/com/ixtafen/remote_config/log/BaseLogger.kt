/*
 * Base class for tagged loggers. Each message gets its extra arguments appended, tab-separated,
 * and always goes to IxtafenLog. It reaches Logcat only when isLoggable holds, which happens when
 * a subclass sets forceLogging or when the debug.ewanalytics.log property reads true or 1.
 */
package com.ixtafen.remote_config.log

import android.annotation.SuppressLint
import android.util.Log
import com.ixtafen.lib.log.IxtafenLog

abstract class BaseLogger {

    protected var forceLogging = false
    private var systemDebug = false
    /**
     * The property is read once at construction, so a later change to it needs a new logger.
     */
    private val propDebug = readSystemProperty("debug.ewanalytics.log")

    /**
     * 标识用来在Logcat中过滤日志
     *
     * @return 标签
     */
    abstract val tag: String

    /**
     * For example, msg "load" with outs [1, null] gives "load: \t1\tnull", and with tag "X" the
     * text starts "X load: ".
     */
    private fun formatMessage(msg: String, outs: Array<out Any?>, tag: String? = null): String {
        val buffer = if (tag != null) {
            StringBuffer("$tag $msg: ")
        } else {
            StringBuffer("$msg: ")
        }
        for (it in outs) {
            buffer.append("\t")
            buffer.append(it?.toString())
        }
        return buffer.toString()
    }

    /**
     * The tag argument only prefixes the text; both outputs are written under this logger's own
     * tag property.
     */
    fun error(tag: String, msg: String, vararg outs: Any?) {
        val m = formatMessage(msg, outs, tag)
        if (logToLibrary) {
            IxtafenLog.logLibError(this.tag, m)
        }
        if (isLoggable) {
            Log.e(this.tag, m)
        }
    }

    fun info(msg: String, vararg outs: Any?) {
        val m = formatMessage(msg, outs)
        if (logToLibrary) {
            IxtafenLog.logLibInfo(tag, m)
        }
        if (isLoggable) {
            Log.i(tag, m)
        }
    }

    val isLoggable: Boolean
        get() = systemDebug || forceLogging || propDebug

    @SuppressLint("PrivateApi")
    protected fun readSystemProperty(key: String): Boolean {
        return try {
            val classInstance = Class.forName("android.os.SystemProperties")
                .getMethod("get", String::class.java)
                .invoke(null, key).toString()
            "true".equals(classInstance, ignoreCase = true) || "1" == classInstance
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    companion object {
        private val logToLibrary = true
    }
}
