package com.welsaza.tv.source

import com.welsaza.tv.network.ApiHostInterceptor
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/** stubs/server.py on a free port, with welsaza.apiHost pointing at it while it runs. */
class CloudStandIn(vararg args: String) : AutoCloseable {
    private val process = ProcessBuilder(listOf("python3", "stubs/server.py", "--port", "0") + args)
        .redirectError(ProcessBuilder.Redirect.DISCARD)
        .start()
    val url: String = process.inputStream.bufferedReader().readLine().substringAfter("listening on ")

    /** The base client as AppModule builds it: it ends with the host override. */
    val client: OkHttpClient = OkHttpClient.Builder().addInterceptor(ApiHostInterceptor()).build()

    init {
        System.setProperty(ApiHostInterceptor.API_HOST_PROPERTY, url)
    }

    override fun close() {
        System.clearProperty(ApiHostInterceptor.API_HOST_PROPERTY)
        process.destroy()
    }

    /** Submits the pairing page the QR code of [pairingUrl] opens, as the user does on the phone; returns the status. */
    fun submitPairing(pairingUrl: String): Int {
        val sessionId = pairingUrl.substringAfter("session_id=")
        val request = Request.Builder()
            .url(pairingUrl.substringBefore('?'))
            .post(FormBody.Builder().add("session_id", sessionId).build())
            .build()
        return client.newCall(request).execute().use { it.code }
    }

    /** GETs [url] through the base client; the body's bytes, or null on an error status. */
    fun fetch(url: String, through: OkHttpClient = client): ByteArray? =
        through.newCall(Request.Builder().url(url).build()).execute().use { if (it.isSuccessful) it.body!!.bytes() else null }
}
