/*
 * Wraps HttpURLConnection for the SDK's JSON POSTs. The one call opens a connection with 15-second
 * connect and read timeouts, writes the body as UTF-8 and reads the whole reply as UTF-8 text. Any
 * exception or non-2xx status is logged and turned into null, and the connection is disconnected
 * on every path.
 */
package com.velsavan.core.network

import com.velsavan.core.LogTool
import java.net.HttpURLConnection
import java.net.URL

/** The SDK's HTTP calls. */
object ZenHTTP {
    private const val TAG = "ZenCore:HTTP"
    private const val TIMEOUT_MS = 15000

    /**
     * POSTs [json] to [url] and returns the response body; blocks, so call it off the main thread.
     * Null on any failure, a non-2xx status included. [headers] are added to the request;
     * [logResult] logs the response.
     */
    fun postJsonToUrlWithResultSync(headers: Map<String, String>?, json: String?, url: String?, logResult: Boolean): String? {
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            // Caller headers are set after the default Content-Type, so a caller's own
            // Content-Type entry replaces it.
            headers?.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            // A null json sends an empty body rather than failing.
            connection.outputStream.use { it.write((json ?: "").toByteArray(Charsets.UTF_8)) }
            val status = connection.responseCode
            // E.g. 201 is read normally while 404 or 500 gives null; this early return still runs
            // the finally block, so the connection is disconnected.
            if (status !in 200..299) {
                LogTool.e(TAG, "POST %s failed with status %d", url, status)
                return null
            }
            val body = connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
            if (logResult) {
                LogTool.d(TAG, "POST %s -> %s", url, body)
            }
            body
        } catch (e: Exception) {
            LogTool.e(TAG, "POST %s failed: %s", url, e.toString())
            null
        } finally {
            connection?.disconnect()
        }
    }
}
