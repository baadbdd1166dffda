package com.welsaza.tv.source

import android.app.Application
import androidx.datastore.preferences.core.edit
import androidx.room.Room
import com.welsaza.tv.data.db.AppDatabase
import com.welsaza.tv.data.repository.MediaSourceRepository
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.repository.dataStore
import com.welsaza.tv.network.AlldebridApi
import com.welsaza.tv.network.ApiHostInterceptor
import com.welsaza.tv.network.ApiHostInterceptor.Companion.API_HOST_PROPERTY
import com.welsaza.tv.network.ApiService
import com.welsaza.tv.network.PremiumizeApi
import com.welsaza.tv.network.RealdebridApi
import com.welsaza.tv.network.TorboxApi
import com.welsaza.tv.source.alldebrid.AlldebridRepo
import com.welsaza.tv.source.premiumize.PremiumizeRepo
import com.welsaza.tv.source.realdebrid.RealdebridRepo
import com.welsaza.tv.source.torbox.TorboxRepo
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The stand-in server (stubs/server.py, answering from stubs/data/debrid.json) and the app's debrid
 * classes wired to it: the APIs built as AppModule builds them (the service's base URL, Gson, a
 * client ending with ApiHostInterceptor), an in-memory database and a cleared preferences store.
 */
class DebridStandIn {
    private val server: Process = ProcessBuilder("python3", "stubs/server.py", "--port", "0")
        .redirectError(ProcessBuilder.Redirect.DISCARD)
        .start()
    val url: String = server.inputStream.bufferedReader().readLine().substringAfter("listening on ")
    private val client = OkHttpClient.Builder().addInterceptor(ApiHostInterceptor()).build()

    init {
        System.setProperty(API_HOST_PROPERTY, url)
    }

    private fun <T> api(baseUrl: String, type: Class<T>): T = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(type)

    val apiService: ApiService = api("https://localhost/", ApiService::class.java)
    val realdebridApi: RealdebridApi = api("https://api.real-debrid.com/rest/1.0/", RealdebridApi::class.java)
    val premiumizeApi: PremiumizeApi = api("https://www.premiumize.me/api/", PremiumizeApi::class.java)
    val alldebridApi: AlldebridApi = api("https://api.alldebrid.com/", AlldebridApi::class.java)
    val torboxApi: TorboxApi = api("https://api.torbox.app/v1/api/", TorboxApi::class.java)

    /** Opens a pairing page (the QR code's URL) as the user's phone would, which pairs the session. */
    fun openPairingPage(pairingUrl: String) {
        client.newCall(Request.Builder().url(pairingUrl).build()).execute().use { check(it.isSuccessful) }
    }

    fun stop() {
        System.clearProperty(API_HOST_PROPERTY)
        server.destroy()
    }
}

/** One test's app state: database, preferences and the repositories over them. */
class DebridApp(standIn: DebridStandIn) {
    private val context: Application = RuntimeEnvironment.getApplication()
    val db: AppDatabase = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
    val prefs: UserPreferencesRepository
    val sources: MediaSourceRepository
    val realdebridRepo: RealdebridRepo
    val premiumizeRepo: PremiumizeRepo
    val alldebridRepo: AlldebridRepo
    val torboxRepo: TorboxRepo

    init {
        // The DataStore is one per process, so each test starts from an empty store.
        runBlocking { context.dataStore.edit { it.clear() } }
        prefs = UserPreferencesRepository(context)
        sources = MediaSourceRepository(db.sourceInstanceDao(), db.syncedFolderV2Dao(), prefs)
        realdebridRepo = RealdebridRepo(standIn.realdebridApi, prefs, db.mediaFileDao())
        premiumizeRepo = PremiumizeRepo(standIn.premiumizeApi, prefs, db.mediaFileDao())
        alldebridRepo = AlldebridRepo(standIn.alldebridApi, prefs, db.mediaFileDao())
        torboxRepo = TorboxRepo(standIn.torboxApi, prefs, db.mediaFileDao())
    }
}
