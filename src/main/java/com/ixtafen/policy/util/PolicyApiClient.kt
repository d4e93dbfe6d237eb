/*
 * Talks to a verification service over HTTP. fetchAccessToken posts a client-credentials JSON body
 * to baseUrl/token and takes data.access_token from the reply. verifyIdCard sends a card number
 * and name as query parameters, with a token in a Bearer header, and parses the reply as JSON.
 * Both return null instead of throwing when the network call or the parsing fails. readAppId reads
 * the ixtafen_app_id string from the app's manifest meta-data.
 */
package com.ixtafen.policy.util

import android.content.Context
import android.content.pm.PackageManager
import org.json.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONException

object PolicyApiClient {

    /**
     * The verification server; the system property "ewpolicy.auth.url" points it elsewhere.
     */
    val baseUrl: String get() = System.getProperty("ewpolicy.auth.url", "https://auth.example")

    /**
     * Returns the response body only for HTTP 200; any other status, or any exception along the
     * way, gives null.
     */
    private fun postJson(url: String, body: String): String? {
        val data: ByteArray = body.toByteArray()
        var conn: HttpURLConnection? = null
        var input: InputStream? = null
        var reader: InputStreamReader? = null
        var bReader: BufferedReader? = null
        try {
            val url = URL(url)
            conn = url.openConnection() as HttpURLConnection
            conn!!.connectTimeout = 5000
            conn.doInput = true
            conn.doOutput = true
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/json")
            // The length is the byte count of the encoded body, because data comes from
            // toByteArray, so it stays right when the text has multi-byte characters.
            conn.setRequestProperty("Content-Length", data.size.toString())
            val outStream = conn.outputStream
            outStream.write(data)
            val status = conn.responseCode
            if (status == 200) {
                input = conn.inputStream
                reader = InputStreamReader(input, "UTF-8")
                bReader = BufferedReader(reader)
                var b: Int
                val buf = CharArray(1024)
                val str = StringBuilder()
                // Reads in 1024-character chunks and appends only the b characters actually
                // filled, until read returns -1 at the end of the stream.
                while (-1 != bReader.read(buf).also { b = it }) {
                    str.append(buf, 0, b)
                }
                return str.toString()
            }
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
        return null
    }

    /**
     * Unlike postJson, this returns a body for any status, so callers also get the server's error
     * reply; null comes back only when an exception is thrown.
     */
    private fun getWithBearerToken(url: String, token: String): String? {
        var conn: HttpURLConnection? = null
        var input: InputStream? = null
        var reader: InputStreamReader? = null
        var bReader: BufferedReader? = null
        try {
            val url = URL(url)
            conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = 5000
            conn.doInput = true
            conn.doOutput = false
            conn.requestMethod = "GET"
            conn.setRequestProperty("Authorization", "Bearer $token")
            val status = conn.responseCode
            // Non-200 responses are read from the error stream
            input = when (status) {
                200 -> {
                    conn.inputStream
                }
                else -> {
                    conn.errorStream
                }
            }
            reader = InputStreamReader(input, "UTF-8")
            bReader = BufferedReader(reader)
            var b: Int
            val buf = CharArray(1024)
            val str = StringBuilder()
            while (-1 != bReader.read(buf).also { b = it }) {
                str.append(buf, 0, b)
            }
            return str.toString()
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
        return null
    }

    fun verifyIdCard(
        url: String,
        idCardNo: String,
        idCardName: String,
        token: String
    ): JSONObject? {
        // Both values are URL-encoded as UTF-8 so spaces and non-ASCII names survive in the query
        // string; url must not already carry a query, since "?" is appended directly.
        val fullUrl = StringBuffer(url)
            .append("?cardNo=")
            .append(URLEncoder.encode(idCardNo, "UTF-8"))
            .append("&realName=")
            .append(URLEncoder.encode(idCardName, "UTF-8"))
            .toString()
        val result = getWithBearerToken(fullUrl, token)
        try {
            // A null response and an unparseable body both end as null, because the parse
            // exception is swallowed.
            if (result == null) return null
            return JSONObject(result)
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * Returns the access_token inside the data object: a reply without data gives null, while data
     * without access_token gives an empty string.
     */
    @Throws(JSONException::class)
    fun fetchAccessToken(appId: String): String? {
        val body = JSONObject().apply {
            put("grant_type", "client_credentials")
            put("app_secret", appId)
            put("scope", "alarm")
        }
        val result = postJson("$baseUrl/token", body.toString())
        try {
            if (result == null) return null
            val json = JSONObject(result)
            return json.optJSONObject("data")?.optString("access_token", "")
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * Returns null when the manifest has no meta-data block or no ixtafen_app_id entry; a value
     * stored there as a non-string type also reads as null.
     */
    fun readAppId(context: Context): String? {
        val ai = context.getPackageManager()
            .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)

        return ai.metaData?.getString("ixtafen_app_id")
    }
}
