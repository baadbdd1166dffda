/*
 * Declares the app's single Room database, with fourteen entity tables at schema version 69, one
 * abstract DAO accessor per group of tables that Room implements, and one lazily built
 * process-wide instance. Enum columns go through MediaEnumConverters. Upgrades run the steps in
 * AppDatabaseMigrations.ALL, except from versions 1 to 43, which wipe the file.
 */
package com.welsaza.tv.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import com.welsaza.tv.data.db.converters.MediaEnumConverters
import com.welsaza.tv.data.db.dao.MediaCollectionV2Dao
import com.welsaza.tv.data.db.dao.MediaFileDao
import com.welsaza.tv.data.db.dao.MediaItemCreditDao
import com.welsaza.tv.data.db.dao.MediaItemDao
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao
import com.welsaza.tv.data.db.dao.MediaTrackV2Dao
import com.welsaza.tv.data.db.dao.MediaUserStateDao
import com.welsaza.tv.data.db.dao.PersonDao
import com.welsaza.tv.data.db.dao.SourceInstanceDao
import com.welsaza.tv.data.db.dao.SyncedFolderV2Dao
import com.welsaza.tv.data.db.dao.TraktScrobbleEventDao
import com.welsaza.tv.data.db.dao.UserDao
import com.welsaza.tv.data.db.dao.UserSettingsDao
import com.welsaza.tv.data.db.entities.MediaCollectionItemV2
import com.welsaza.tv.data.db.entities.MediaCollectionV2
import com.welsaza.tv.data.db.entities.MediaFile
import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.db.entities.MediaItemCredit
import com.welsaza.tv.data.db.entities.MediaMetadataV2
import com.welsaza.tv.data.db.entities.MediaTrackV2
import com.welsaza.tv.data.db.entities.MediaUserState
import com.welsaza.tv.data.db.entities.Person
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import com.welsaza.tv.data.db.entities.TraktScrobbleEvent
import com.welsaza.tv.data.db.entities.User
import com.welsaza.tv.data.db.entities.UserSettings

/**
 * Adding, removing or changing an entity here needs a higher version and a matching migration,
 * because Room checks the schema hash when it opens the file and fails if the schema changed under
 * the same version.
 */
@Database(
    entities = [
        MediaItem::class,
        MediaFile::class,
        MediaMetadataV2::class,
        MediaUserState::class,
        MediaTrackV2::class,
        MediaCollectionV2::class,
        MediaCollectionItemV2::class,
        SourceInstance::class,
        SyncedFolderV2::class,
        User::class,
        UserSettings::class,
        TraktScrobbleEvent::class,
        Person::class,
        MediaItemCredit::class
    ],
    version = 69
)
/**
 * Registers the enum converters for every entity and DAO in this database, so enum fields are
 * stored as their name strings.
 */
@TypeConverters(MediaEnumConverters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao
    abstract fun sourceInstanceDao(): SourceInstanceDao
    abstract fun mediaFileDao(): MediaFileDao
    abstract fun mediaItemDao(): MediaItemDao
    abstract fun mediaTrackV2Dao(): MediaTrackV2Dao
    abstract fun mediaMetadataV2Dao(): MediaMetadataV2Dao
    abstract fun mediaUserStateDao(): MediaUserStateDao
    abstract fun syncedFolderV2Dao(): SyncedFolderV2Dao
    abstract fun mediaCollectionV2Dao(): MediaCollectionV2Dao
    abstract fun mediaItemCreditDao(): MediaItemCreditDao
    abstract fun personDao(): PersonDao
    abstract fun traktScrobbleEventDao(): TraktScrobbleEventDao
    abstract fun userSettingsDao(): UserSettingsDao

    companion object {
        @Volatile private var INSTANCE: AppDatabase? = null

        /**
         * The fast path returns an existing instance without locking. The database is built from
         * the application context, so the singleton keeps no Activity alive.
         */
        fun getInstance(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // This second check inside the lock is needed because two threads can both see
                // null above, and without it the second would build another database instance. An
                // on-disk version of 44 or higher with no chain of steps in ALL up to 69 makes
                // Room throw when the database is first opened.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "welsaza.db"
                )
                    // Versions 1 through 43 are dropped and recreated instead of migrated
                    .fallbackToDestructiveMigrationFrom(*(1..43).toList().toIntArray())
                    .addMigrations(*AppDatabaseMigrations.ALL)
                    .build()
                    .also { INSTANCE = it }
            }
        }
    }

    /**
     * Joins a string list into one SEP-separated string and splits it back, so elements must not
     * contain SEP or they come back split into several.
     */
    object Converters {
        private const val SEP = "\u201A"

        @JvmStatic
        @TypeConverter
        fun fromStringList(list: List<String>?): String? = list?.joinToString(SEP)

        /**
         * An empty string reads as null, so listOf() and listOf("") both write "" and come back as
         * null, while listOf("a", "b") round-trips intact.
         */
        @JvmStatic
        @TypeConverter
        fun toStringList(data: String?): List<String>? =
            data?.takeIf { it.isNotEmpty() }?.split(SEP)
    }
}
