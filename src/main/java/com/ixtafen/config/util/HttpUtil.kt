/*
 * Performs blocking HTTP GET requests and returns the response body as text or as a parsed JSON
 * object, with every failure turned into null. fetchJson builds on fetchString, so a non-200
 * status, a thrown network error and a body that is not a JSON object all look the same to
 * callers.
 */
package com.ixtafen.config.util

import org.json.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

internal object HttpUtil {
    enum class State {
        CONNECT_ERROR,
        SERVER_ERROR,
        OK,
    }

    fun fetchString(urlStr: String): String? {
        var connection: HttpURLConnection? = null
        var stream: InputStream? = null
        var streamReader: InputStreamReader? = null
        var reader: BufferedReader? = null
        return try {
            val url = URL(urlStr)
            connection = url.openConnection() as HttpURLConnection
            // Only the connect timeout is set here, so reading the body uses the connection's own
            // read timeout.
            connection.setConnectTimeout(5000)
            connection.setDoInput(true)
            connection.setDoOutput(false)
            connection.requestMethod = "GET"

            val responseCode = connection.getResponseCode()
            // Any status other than 200, including other 2xx codes such as 204, gives null without
            // the body being read.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                null
            } else {
                stream = connection.inputStream
                streamReader = InputStreamReader(stream, "UTF-8")
                reader = BufferedReader(streamReader)
                val sb = StringBuilder()
                val chars = CharArray(1024)
                var len: Int
                // The body is read in 1024-char chunks and always decoded as UTF-8, whatever
                // charset the response declares.
                while (reader.read(chars).also { len = it } != -1) {
                    sb.append(chars, 0, len)
                }
                sb.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } finally {
            // Close failures are swallowed so that disconnect still runs afterwards.
            try {
                stream?.close()
                streamReader?.close()
                reader?.close()
            } catch (e: IOException) {
            }
            connection?.disconnect()
        }
    }

    fun fetchJson(urlStr: String): JSONObject? {
        val data = fetchString(urlStr) ?: return null
        return try {
            JSONObject(data)
        } catch (e: Exception) {
            null
        }
    }
}
