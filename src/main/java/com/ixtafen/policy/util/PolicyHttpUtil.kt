/*
 * Network helpers. syncServerTime requests a URL until it gets HTTP 200, passes the response's
 * Date header to ServerClock, and sets NetworkErrorDialog.autoDismiss to show whether it
 * succeeded. fetchText downloads a body as UTF-8 text, and isNetworkAvailable checks the active
 * connection. These calls block the current thread, syncServerTime for many seconds while it backs
 * off, so they have to run off the Android main thread.
 */
package com.ixtafen.policy.util

import android.content.Context
import android.net.ConnectivityManager
import android.os.SystemClock
import com.ixtafen.policy.dialog.NetworkErrorDialog
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

object PolicyHttpUtil {

    fun syncServerTime(
        urlStr: String,
        retry: Int = 1,
        context: Context? = null
    ): Boolean {
        // With retry 3, a failing server is tried three times, with sleeps of 10 s and then 20 s
        // between tries; retry 1 or less means a single try with no sleep.
        var retryTime = 10000L
        var retryCount = retry
        do {
            var conn: HttpURLConnection? = null
            try {
                val url = URL(urlStr)
                conn = url.openConnection() as HttpURLConnection
                conn.connectTimeout = 5000
                conn.doInput = true
                conn.doOutput = false
                conn.requestMethod = "GET"
                val status = conn.responseCode
                if (status == 200) {
                    NetworkErrorDialog.autoDismiss = true
                    // Falls back to ServerClock's current time when the Date header is missing or
                    // unparseable; without a context the time is read but not stored, yet true is
                    // still returned.
                    val serverTime = conn.getHeaderFieldDate("date", ServerClock.getCurrentTimeMillis())
                    context?.let {
                        ServerClock.syncServerTime(it, serverTime)
                    }
                    return true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                conn?.disconnect()
            }
            retryCount--
            if (retryCount < 1) {
                break
            } else {
                // Back off, doubling the wait before each further attempt
                SystemClock.sleep(retryTime)
                retryTime = retryTime shl 1
            }
        } while (true)
        // Reached only after every attempt has failed, so autoDismiss is left false.
        NetworkErrorDialog.autoDismiss = false
        return false
    }

    fun fetchText(urlStr: String): String? {
        var text: String? = null
        var conn: HttpURLConnection? = null
        var input: InputStream? = null
        var reader: InputStreamReader? = null
        var bReader: BufferedReader? = null
        try {
            val url = URL(urlStr)
            conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = 5000
            conn.doInput = true
            conn.doOutput = false
            conn.requestMethod = "GET"
            // For an error status such as 404 this read throws, so the method returns null rather
            // than the error body.
            input = conn.inputStream
            reader = InputStreamReader(input, "UTF-8")
            bReader = BufferedReader(reader)
            var b: Int
            val buf = CharArray(1024)
            val str = StringBuilder()
            while (-1 != bReader.read(buf).also { b = it }) {
                str.append(buf, 0, b)
            }
            text = str.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                input?.close()
                reader?.close()
                bReader?.close()
            } catch (e: IOException) {
            }
            conn?.disconnect()
        }
        return text
    }

    fun isNetworkAvailable(context: Context): Boolean {
        // A missing service, or one of another type, gives false instead of a cast exception.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val net = cm.activeNetworkInfo
        return null != net && net.isAvailable
    }

    enum class State {
        CONNECT_ERROR, SERVER_ERROR, OK
    }
}
