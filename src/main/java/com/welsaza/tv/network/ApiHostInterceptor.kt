package com.welsaza.tv.network

import java.net.HttpURLConnection
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Points a client's requests at one server on this machine, for runs and tests. When the system
 * property welsaza.apiHost holds a base URL such as http://127.0.0.1:8089, each request keeps its
 * path and query but goes to that scheme, host and port, and names the host it was meant for in
 * X-Original-Host so the server can tell the services apart. Requests already aimed at this
 * machine (loopback) and every request while the property is unset go out unchanged.
 *
 * It must come after any interceptor that looks at the request's host.
 */
class ApiHostInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val target = System.getProperty(API_HOST_PROPERTY)?.toHttpUrlOrNull()
        val host = request.url.host
        if (target == null || host == "localhost" || host.startsWith("127.") || host == "::1") {
            return chain.proceed(request)
        }
        val url = request.url.newBuilder()
            .scheme(target.scheme)
            .host(target.host)
            .port(target.port)
            .build()
        return chain.proceed(
            request.newBuilder()
                .url(url)
                .header(ORIGINAL_HOST_HEADER, host)
                .build()
        )
    }

    companion object {
        const val API_HOST_PROPERTY = "welsaza.apiHost"
        const val ORIGINAL_HOST_HEADER = "X-Original-Host"

        /** Opens [url] with HttpURLConnection, moved to the same server as the interceptor moves requests. */
        fun openConnection(url: String): HttpURLConnection {
            val original = url.toHttpUrl()
            val target = System.getProperty(API_HOST_PROPERTY)?.toHttpUrlOrNull()
            val host = original.host
            if (target == null || host == "localhost" || host.startsWith("127.") || host == "::1") {
                return original.toUrl().openConnection() as HttpURLConnection
            }
            val moved = original.newBuilder().scheme(target.scheme).host(target.host).port(target.port).build()
            return (moved.toUrl().openConnection() as HttpURLConnection).apply {
                setRequestProperty(ORIGINAL_HOST_HEADER, host)
            }
        }
    }
}
