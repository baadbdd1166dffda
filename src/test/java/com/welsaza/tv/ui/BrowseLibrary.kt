package com.welsaza.tv.ui

import android.os.Looper
import androidx.room.Room
import com.welsaza.tv.data.db.AppDatabase
import com.welsaza.tv.data.db.entities.CollectionSource
import com.welsaza.tv.data.db.entities.MediaCollectionItemV2
import com.welsaza.tv.data.db.entities.MediaCollectionV2
import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MediaMetadataV2
import com.welsaza.tv.data.db.entities.User
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The small library the browsing tests share: three movies (two of them in one TMDB collection),
 * a show, and an admin profile.
 */
class BrowseLibrary {
    val db: AppDatabase = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java)
        .allowMainThreadQueries()
        .build()
    val admin = User(id = "admin", displayName = "Admin", isAdmin = true)
    var alien = 0L
        private set
    var aliens = 0L
        private set
    var heat = 0L
        private set
    var show = 0L
        private set
    var collectionId = 0L
        private set

    init {
        runBlocking {
            db.userDao().insert(admin)
            alien = item(MediaItemType.MOVIE, "Alien", 1979, genres = "Horror, Science Fiction", tmdbCollectionId = 8091)
            aliens = item(MediaItemType.MOVIE, "Aliens", 1986, genres = "Action, Science Fiction", tmdbCollectionId = 8091)
            heat = item(MediaItemType.MOVIE, "Heat", 1995, genres = "Crime, Drama")
            show = item(MediaItemType.SHOW, "The Expanse", 2015, genres = "Science Fiction")
            val dao = db.mediaCollectionV2Dao()
            collectionId = dao.insertCollection(
                MediaCollectionV2(collectionSource = CollectionSource.TMDB, tmdbCollectionId = 8091, name = "Alien Collection"),
            )
            dao.insertCollectionItem(MediaCollectionItemV2(collectionId, alien, sortIndex = 0))
            dao.insertCollectionItem(MediaCollectionItemV2(collectionId, aliens, sortIndex = 1))
        }
    }

    suspend fun item(
        type: MediaItemType,
        title: String,
        year: Int,
        genres: String? = null,
        tmdbCollectionId: Long? = null,
    ): Long {
        val id = db.mediaItemDao().insert(MediaItem(type = type))
        db.mediaMetadataV2Dao().insert(
            MediaMetadataV2(
                mediaItemId = id, title = title, releaseYear = year, genresCsv = genres,
                tmdbCollectionId = tmdbCollectionId, remotePosterUrl = "https://image.tmdb.org/t/p/w342/$id.jpg",
            ),
        )
        return id
    }

    fun close() = db.close()
}

/**
 * Runs the main looper (where viewModelScope lives) while Room answers on its own threads, until
 * [read] gives a value that satisfies [done] or five seconds pass; returns the last value read.
 */
fun <T> awaitValue(read: () -> T, done: (T) -> Boolean): T {
    val deadline = System.currentTimeMillis() + 5_000
    var value = read()
    while (!done(value) && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
        value = read()
    }
    return value
}
