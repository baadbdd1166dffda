/*
 * Starts a local stub server once per JVM and supplies what the TMDB tests share: its URL, an
 * OkHttp client ending in ApiHostInterceptor, a Retrofit TmdbApi aimed at TMDB's real base URL, an
 * in-memory Room database and a seeding helper. Callers run start() before reading url, because
 * url is only assigned there. SyncManagerTest sets ApiHostInterceptor's host property to url and
 * clears it afterwards. addItem writes the source, item, file and metadata rows a scan would
 * leave.
 */
package com.welsaza.tv.data.repository

import android.app.Application
import androidx.room.Room
import com.welsaza.tv.data.db.AppDatabase
import com.welsaza.tv.data.db.AppDatabaseMigrations
import com.welsaza.tv.data.db.entities.MediaFile
import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MediaMetadataV2
import com.welsaza.tv.data.db.entities.MediaSource
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.network.ApiHostInterceptor
import com.welsaza.tv.network.TmdbApi
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The stand-in server, the in-memory database and the TMDB client, as the TMDB tests use them. */
object TmdbStandIn {
    /**
     * Non-null once a server has been launched, so later start() calls return early and the
     * shutdown hook can reach the process.
     */
    private var server: Process? = null
    lateinit var url: String
        private set

    fun start() {
        if (server != null) return
        // Port 0 leaves the choice of a free port to the OS. The script reports the chosen address
        // on stdout, and stderr is discarded.
        server = ProcessBuilder("python3", "stubs/server.py", "--port", "0")
            .redirectError(ProcessBuilder.Redirect.DISCARD)
            .start()
        url = server!!.inputStream.bufferedReader().readLine().substringAfter("listening on ")
        // Nothing else stops the server, so it lives until the JVM exits and is shared by every
        // test class that calls start().
        Runtime.getRuntime().addShutdownHook(Thread { server?.destroy() })
    }

    // Built as AppModule builds it: the base client ends with ApiHostInterceptor, TMDB's own base URL, Gson.
    val client: OkHttpClient by lazy { OkHttpClient.Builder().addInterceptor(ApiHostInterceptor()).build() }

    fun tmdbApi(): TmdbApi = Retrofit.Builder()
        .baseUrl("https://api.themoviedb.org/3/")
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(TmdbApi::class.java)

    /**
     * Main-thread queries are allowed so runBlocking tests can use the DAOs on the test thread.
     * Every migration is registered, as for the app database.
     */
    fun database(context: Application): AppDatabase =
        Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java)
            .addMigrations(*AppDatabaseMigrations.ALL)
            .allowMainThreadQueries()
            .build()

    /** An item with one file on an SMB source and the metadata row a scan writes for it. */
    suspend fun addItem(
        db: AppDatabase,
        type: MediaItemType,
        filename: String?,
        title: String,
        parentId: Long? = null,
        season: Int? = null,
        episode: Int? = null,
    ): Long {
        // Source "nas" is created only on the first call, so repeated calls attach all files to
        // one source row instead of inserting a duplicate id.
        if (db.sourceInstanceDao().getSourceById("nas") == null) {
            db.sourceInstanceDao().insert(SourceInstance(id = "nas", sourceType = SourceType.SMB))
        }
        val id = db.mediaItemDao().insert(
            MediaItem(type = type, parentId = parentId, seasonNumber = season, episodeNumber = episode)
        )
        // A null filename leaves the item without a file, as for a show that only parents
        // episodes.
        if (filename != null) {
            db.mediaFileDao().insert(
                MediaFile(
                    mediaItemId = id, sourceInstanceId = "nas", path = "/media/$filename",
                    pathLower = "/media/$filename".lowercase(), filename = filename, source = MediaSource.SMB,
                )
            )
        }
        // Title and parsedTitle get the same value.
        db.mediaMetadataV2Dao().insert(MediaMetadataV2(mediaItemId = id, title = title, parsedTitle = title))
        // The generated row id, which later calls can pass as parentId for episodes.
        return id
    }
}
