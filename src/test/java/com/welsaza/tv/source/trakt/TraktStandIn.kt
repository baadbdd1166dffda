package com.welsaza.tv.source.trakt

import com.welsaza.tv.BuildConfig
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.network.ApiHostInterceptor
import com.welsaza.tv.network.TraktApi
import com.welsaza.tv.network.TraktDeviceCodeRequest
import com.welsaza.tv.network.TraktDeviceTokenRequest
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** stubs/server.py on a free port, with welsaza.apiHost pointing at it while it runs. */
class TraktStandIn(vararg args: String) : AutoCloseable {
    private val process = ProcessBuilder(listOf("python3", "stubs/server.py", "--port", "0") + args)
        .redirectError(ProcessBuilder.Redirect.DISCARD)
        .start()
    val url: String = process.inputStream.bufferedReader().readLine().substringAfter("listening on ")

    init {
        System.setProperty(ApiHostInterceptor.API_HOST_PROPERTY, url)
    }

    override fun close() {
        System.clearProperty(ApiHostInterceptor.API_HOST_PROPERTY)
        process.destroy()
    }

    /** Opens the activation page for [userCode], as the user does on trakt.tv; returns the status. */
    fun approve(userCode: String): Int =
        OkHttpClient.Builder().addInterceptor(ApiHostInterceptor()).build()
            .newCall(Request.Builder().url("https://trakt.tv/activate?user_code=$userCode").build())
            .execute().use { it.code }

    /** Fetches the text the log upload stored at [pasteUrl]. */
    fun paste(pasteUrl: String): String =
        OkHttpClient.Builder().addInterceptor(ApiHostInterceptor()).build()
            .newCall(Request.Builder().url("$pasteUrl/raw").build())
            .execute().use { it.body!!.string() }
}

/** TraktApi as AppModule.provideTraktApi builds it on AppModule.provideOkHttpClient. */
fun traktApi(): TraktApi = Retrofit.Builder()
    .baseUrl("https://api.trakt.tv/")
    .client(
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                chain.proceed(
                    chain.request().newBuilder()
                        .header("trakt-api-key", BuildConfig.TRAKT_CLIENT_ID)
                        .header("trakt-api-version", "2")
                        .build()
                )
            }
            .addInterceptor(ApiHostInterceptor())
            .build()
    )
    .addConverterFactory(GsonConverterFactory.create())
    .build()
    .create(TraktApi::class.java)

/** Connects through the device code with the stand-in and stores the session as the app does. */
suspend fun connectTrakt(standIn: TraktStandIn, api: TraktApi, prefs: UserPreferencesRepository) {
    val code = api.requestDeviceCode(TraktDeviceCodeRequest("YOUR_TRAKT_CLIENT_ID"))
    standIn.approve(code.userCode)
    val token = api.pollDeviceToken(TraktDeviceTokenRequest(code.deviceCode, "YOUR_TRAKT_CLIENT_ID", "YOUR_TRAKT_CLIENT_SECRET")).body()!!
    prefs.saveTraktSession(token.accessToken, token.refreshToken, token.createdAt + token.expiresIn, "sample-viewer", null)
}
