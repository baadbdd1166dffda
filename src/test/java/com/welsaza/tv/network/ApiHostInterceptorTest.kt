/*
 * Checks that the system property named by API_HOST_PROPERTY moves AppModule's requests for remote
 * hosts onto a local python3 stub server, and that without the property they go to their real
 * hosts unchanged. One stub process serves the whole class, and its URL is read from the first
 * line it prints. The capturing client appends an interceptor after AppModule's own, so it records
 * each request as already rewritten, then throws so nothing is sent. The property is cleared after
 * each test, so the order of the tests doesn't matter.
 */
package com.welsaza.tv.network

import com.welsaza.tv.di.AppModule
import com.welsaza.tv.network.ApiHostInterceptor.Companion.API_HOST_PROPERTY
import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test

// Plain JUnit: AppModule's client and APIs need no Android.
class ApiHostInterceptorTest {

    companion object {
        private lateinit var stub: Process
        private lateinit var stubUrl: String

        @BeforeClass
        @JvmStatic
        fun startStub() {
            stub = ProcessBuilder("python3", "stubs/server.py", "--port", "0")
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start()
            // readLine blocks until the stub prints its first line. If that line lacks "listening
            // on ", substringAfter returns the whole line.
            stubUrl = stub.inputStream.bufferedReader().readLine().substringAfter("listening on ")
        }

        @AfterClass
        @JvmStatic
        fun stopStub() {
            stub.destroy()
        }
    }

    @After
    fun clearSetting() {
        // Without this, a test that sets the property would leak it into the test that relies on
        // it being unset.
        System.clearProperty(API_HOST_PROPERTY)
    }

    /** AppModule's client, recording each request as it would go out and sending nothing. */
    private fun capturingClient(sent: MutableList<Request>) = AppModule.provideOkHttpClient().newBuilder()
        .addInterceptor { chain ->
            sent += chain.request()
            // The IOException ends the call, so every caller wraps the call in runCatching.
            throw IOException("not sent")
        }
        .build()

    @Test
    fun withTheSettingTmdbCallsReachTheStandIn() = runBlocking {
        System.setProperty(API_HOST_PROPERTY, stubUrl)
        val api = AppModule.provideTmdbApi(AppModule.provideOkHttpClient())

        val found = api.searchMovies("test-key", "matrix", year = 2003)
        assertEquals(listOf(604 to "The Matrix Reloaded"), found.results.map { it.id to it.title })

        val details = api.getMovieDetails(603, "test-key", "en-US")
        assertEquals("The Matrix", details.title)
        assertEquals(136, details.runtimeMinutes)
        assertEquals(2344, details.belongsToCollection?.id)
        assertEquals("R", details.releaseDates?.results?.first { it.country == "US" }?.releaseDates?.first()?.certification)
        assertEquals(listOf("Neo", "Morpheus"), details.credits?.cast?.map { it.character })
    }

    @Test
    fun withoutTheSettingTheSameCallAimsAtTmdb() {
        val sent = mutableListOf<Request>()
        // runCatching swallows the IOException from the capturing interceptor, because only the
        // recorded request is checked.
        runCatching { runBlocking { AppModule.provideTmdbApi(capturingClient(sent)).searchMovies("test-key", "matrix", year = 2003) } }

        assertEquals(
            listOf("https://api.themoviedb.org/3/search/movie?api_key=test-key&query=matrix&year=2003"),
            sent.map { it.url.toString() },
        )
        // single() also fails unless exactly one request was made. With the property unset, no
        // original-host header is added.
        assertEquals(null, sent.single().header(ApiHostInterceptor.ORIGINAL_HOST_HEADER))
    }

    @Test
    fun withTheSettingOnlyRequestsForOtherMachinesMove() {
        System.setProperty(API_HOST_PROPERTY, stubUrl)
        val sent = mutableListOf<Request>()
        val client = capturingClient(sent)
        for (url in listOf("https://api.real-debrid.com/rest/1.0/user", "http://127.0.0.1:8080/dav/Movies/")) {
            runCatching { client.newCall(Request.Builder().url(url).build()).execute() }
        }

        // The remote URL keeps its path but takes the stub's scheme, host and port. The loopback
        // URL is left as it was, and only the moved request carries the original host in the
        // header.
        assertEquals(
            listOf("$stubUrl/rest/1.0/user", "http://127.0.0.1:8080/dav/Movies/"),
            sent.map { it.url.toString() },
        )
        assertEquals(
            listOf("api.real-debrid.com", null),
            sent.map { it.header(ApiHostInterceptor.ORIGINAL_HOST_HEADER) },
        )
    }
}
