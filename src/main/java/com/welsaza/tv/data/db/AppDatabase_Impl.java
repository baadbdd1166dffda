/*
 * Defines the SQLite schema for a media library and the Room plumbing that opens, checks and
 * clears it. When the database file is opened, RoomOpenHelper calls the delegate built in
 * createOpenHelper. It calls createAllTables for a fresh file and dropAllTables for a destructive
 * migration. It calls onValidateSchema when it must confirm that the file has the fourteen tables
 * expected here, and onOpen each time a connection is ready. createInvalidationTracker watches the
 * same fourteen tables, and clearAllTables empties them in one transaction. Every DAO getter
 * passes this same database object to its implementation, so all DAOs share one open helper, one
 * transaction state and one invalidation tracker.
 */
package com.welsaza.tv.data.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.welsaza.tv.data.db.dao.MediaCollectionV2Dao;
import com.welsaza.tv.data.db.dao.MediaCollectionV2Dao_Impl;
import com.welsaza.tv.data.db.dao.MediaFileDao;
import com.welsaza.tv.data.db.dao.MediaFileDao_Impl;
import com.welsaza.tv.data.db.dao.MediaItemCreditDao;
import com.welsaza.tv.data.db.dao.MediaItemCreditDao_Impl;
import com.welsaza.tv.data.db.dao.MediaItemDao;
import com.welsaza.tv.data.db.dao.MediaItemDao_Impl;
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao;
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao_Impl;
import com.welsaza.tv.data.db.dao.MediaTrackV2Dao;
import com.welsaza.tv.data.db.dao.MediaTrackV2Dao_Impl;
import com.welsaza.tv.data.db.dao.MediaUserStateDao;
import com.welsaza.tv.data.db.dao.MediaUserStateDao_Impl;
import com.welsaza.tv.data.db.dao.PersonDao;
import com.welsaza.tv.data.db.dao.PersonDao_Impl;
import com.welsaza.tv.data.db.dao.SourceInstanceDao;
import com.welsaza.tv.data.db.dao.SourceInstanceDao_Impl;
import com.welsaza.tv.data.db.dao.SyncedFolderV2Dao;
import com.welsaza.tv.data.db.dao.SyncedFolderV2Dao_Impl;
import com.welsaza.tv.data.db.dao.TraktScrobbleEventDao;
import com.welsaza.tv.data.db.dao.TraktScrobbleEventDao_Impl;
import com.welsaza.tv.data.db.dao.UserDao;
import com.welsaza.tv.data.db.dao.UserDao_Impl;
import com.welsaza.tv.data.db.dao.UserSettingsDao;
import com.welsaza.tv.data.db.dao.UserSettingsDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete AppDatabase. Each of its thirteen DAO accessors builds its implementation on the first
 * call and caches it in a volatile field. The rest of the class is the schema work that
 * RoomDatabase invokes while opening, validating and clearing the file.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Cached MediaItemDao implementation, null until mediaItemDao() first runs. The field is
  // volatile so that a thread reading it outside the synchronized block sees a fully built object
  // once another thread has stored it. Each DAO field below follows the same rule and is written
  // only inside its own getter.
  private volatile MediaItemDao _mediaItemDao;

  private volatile MediaFileDao _mediaFileDao;

  private volatile MediaMetadataV2Dao _mediaMetadataV2Dao;

  private volatile MediaUserStateDao _mediaUserStateDao;

  private volatile MediaTrackV2Dao _mediaTrackV2Dao;

  private volatile MediaCollectionV2Dao _mediaCollectionV2Dao;

  private volatile SourceInstanceDao _sourceInstanceDao;

  private volatile SyncedFolderV2Dao _syncedFolderV2Dao;

  private volatile UserDao _userDao;

  private volatile UserSettingsDao _userSettingsDao;

  private volatile TraktScrobbleEventDao _traktScrobbleEventDao;

  private volatile PersonDao _personDao;

  private volatile MediaItemCreditDao _mediaItemCreditDao;

  // RoomDatabase calls this once during init with the builder's configuration. It wraps a delegate
  // in a RoomOpenHelper; the delegate holds this schema's create, drop, open and validate steps.
  // It then asks the configured factory for a SupportSQLiteOpenHelper that uses that wrapper as
  // its callback. Nothing is opened here. The file is touched only when getOpenHelper() is later
  // asked for a readable or writable database, and that call triggers the callbacks below.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The delegate is built with version 69, and RoomOpenHelper also receives the two hash strings
    // that follow the anonymous class. The first of those strings is the same text that
    // createAllTables writes into room_master_table. RoomOpenHelper compares the stored value with
    // it on later opens. The two must stay identical whenever the tables here change, otherwise
    // existing files are judged not to match.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(69) {
      // Runs on a brand-new file, and runs again after dropAllTables during a destructive
      // migration. Every statement uses IF NOT EXISTS, so repeating it where some tables already
      // exist leaves those tables untouched instead of failing. SQLite does not require a
      // referenced table to exist when a foreign key is declared. That is why media_files can name
      // source_instance, and media_user_state can name user, before those tables are created
      // further down.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // A media_item row may point at another media_item row through parentId. The cascade makes
        // deleting a row remove every row whose parentId names it, and then their children in
        // turn. For example, deleting id 1 removes id 2 (parentId 1), which removes id 3 (parentId
        // 2). A null parentId means the row has no parent, and SQLite skips the foreign-key check
        // for it. AUTOINCREMENT stops SQLite from handing out the id of a deleted row again.
        db.execSQL("CREATE TABLE IF NOT EXISTS `media_item` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT NOT NULL, `parentId` INTEGER, `seasonNumber` INTEGER, `episodeNumber` INTEGER, `identitySource` TEXT NOT NULL, `metadataSource` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, FOREIGN KEY(`parentId`) REFERENCES `media_item`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Without this index on parentId, both the cascade's search for child rows and any query
        // listing a row's children would scan the whole table.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_media_item_parentId` ON `media_item` (`parentId`)");
        // Each file row belongs to one media_item and one source_instance, and it is deleted when
        // either of them is deleted. syncedFolderId is only a nullable indexed column with no
        // foreign key. The database therefore keeps no link between a file and a synced_folder_v2
        // row, and deleting a folder row does not remove files. The has* flags are INTEGER NOT
        // NULL, so every insert must supply them. audioChannelsMax is the only REAL column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `media_files` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mediaItemId` INTEGER NOT NULL, `sourceInstanceId` TEXT NOT NULL, `syncedFolderId` INTEGER, `path` TEXT NOT NULL, `pathLower` TEXT NOT NULL, `filename` TEXT NOT NULL, `packName` TEXT, `source` TEXT NOT NULL, `isAvailable` INTEGER NOT NULL, `unavailableSince` INTEGER, `fileSizeBytes` INTEGER, `durationMs` INTEGER, `partNumber` INTEGER, `partLabel` TEXT, `probeFetchState` TEXT NOT NULL, `lastProbeAttemptAt` INTEGER, `containerFormat` TEXT, `resolutionClass` TEXT, `videoHdrType` TEXT, `audioBestCodec` TEXT, `audioChannelsMax` REAL, `hasAtmos` INTEGER NOT NULL, `hasTrueHd` INTEGER NOT NULL, `hasDtsHd` INTEGER NOT NULL, `hasDtsX` INTEGER NOT NULL, `hasSubtitles` INTEGER NOT NULL, `hasExternalSubtitles` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, FOREIGN KEY(`mediaItemId`) REFERENCES `media_item`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`sourceInstanceId`) REFERENCES `source_instance`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Index on mediaItemId; it serves the cascade from media_item and queries that fetch all
        // files of one item.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_media_files_mediaItemId` ON `media_files` (`mediaItemId`)");
        // Index on sourceInstanceId; it serves the cascade when a source_instance row is deleted
        // and queries that list one source's files.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_media_files_sourceInstanceId` ON `media_files` (`sourceInstanceId`)");
        // syncedFolderId is indexed for lookups even though no foreign key is declared on it.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_media_files_syncedFolderId` ON `media_files` (`syncedFolderId`)");
        // Unique across the whole table, not per source. Two rows with equal pathLower values
        // collide even if their sourceInstanceId values differ, and the second write is handled by
        // whatever conflict strategy the calling DAO method uses.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_media_files_pathLower` ON `media_files` (`pathLower`)");
        // Index on probeFetchState, for queries that select files by that state.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_media_files_probeFetchState` ON `media_files` (`probeFetchState`)");
        // There is one metadata row per media_item, because the primary key is mediaItemId itself.
        // The same column references media_item, so the row can exist only while its item exists
        // and is deleted with it. No separate index is created on mediaItemId, since the primary
        // key already covers it. Besides the timestamps, only metadataSource, title and fetchState
        // are NOT NULL; every other descriptive column may be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `media_metadata_v2` (`mediaItemId` INTEGER NOT NULL, `tmdbId` INTEGER, `tmdbCollectionId` INTEGER, `metadataSource` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `title` TEXT NOT NULL, `parsedTitle` TEXT, `originalTitle` TEXT, `overview` TEXT, `tagline` TEXT, `releaseDate` TEXT, `releaseYear` INTEGER, `runtimeMinutes` INTEGER, `voteAverage` REAL, `voteCount` INTEGER, `certification` TEXT, `certificationCountry` TEXT, `genresCsv` TEXT, `remotePosterUrl` TEXT, `remoteBackdropUrl` TEXT, `remoteLogoUrl` TEXT, `remoteThumbUrl` TEXT, `localPosterPath` TEXT, `localBackdropPath` TEXT, `localLogoPath` TEXT, `localThumbPath` TEXT, `lastFetchAttemptAt` INTEGER, `lastFetchedAt` INTEGER, `fetchState` TEXT NOT NULL, `fetchError` TEXT, `preferredMetadataLanguage` TEXT, `usedMetadataLanguage` TEXT, `numberOfSeasons` INTEGER, `numberOfEpisodes` INTEGER, `showStatus` TEXT, `networkName` TEXT, `episodeAirDate` TEXT, `imdbId` TEXT, `nfoSourceFingerprint` TEXT, PRIMARY KEY(`mediaItemId`), FOREIGN KEY(`mediaItemId`) REFERENCES `media_item`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The composite primary key allows one row per (userId, mediaItemId) pair; a second insert
        // for the same pair conflicts. Deleting either the user or the media item cascades to the
        // row. preferredFileId is a nullable integer with no foreign key, so SQLite does not check
        // it against media_files. Flags such as isFavourite, isHidden and subtitlesEnabled, along
        // with playCount and subtitleOffsetMs, are NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `media_user_state` (`userId` TEXT NOT NULL, `mediaItemId` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `durationMs` INTEGER, `resumePositionMs` INTEGER, `lastPlayedAt` INTEGER, `playCount` INTEGER NOT NULL, `isCompleted` INTEGER NOT NULL, `isFavourite` INTEGER NOT NULL, `isHidden` INTEGER NOT NULL, `hiddenFromContinueWatching` INTEGER NOT NULL, `customSortIndex` INTEGER, `subtitlesEnabled` INTEGER NOT NULL, `subtitleOffsetMs` INTEGER NOT NULL, `lastSubtitleKey` TEXT, `preferredFileId` INTEGER, PRIMARY KEY(`userId`, `mediaItemId`), FOREIGN KEY(`userId`) REFERENCES `user`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`mediaItemId`) REFERENCES `media_item`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The primary key starts with userId, so it cannot serve lookups by mediaItemId alone.
        // This index serves those lookups and the cascade from media_item.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_media_user_state_mediaItemId` ON `media_user_state` (`mediaItemId`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `media_tracks_v2` (`mediaFileId` INTEGER NOT NULL, `groupIndex` INTEGER NOT NULL, `trackIndex` INTEGER NOT NULL, `kind` TEXT NOT NULL, `language` TEXT, `label` TEXT, `format` TEXT, `videoCodec` TEXT, `audioCodec` TEXT, `subtitleFormat` TEXT, `videoWidth` INTEGER, `videoHeight` INTEGER, `videoBitrate` INTEGER, `videoFrameRate` REAL, `videoHdrType` TEXT, `videoProfile` TEXT, `audioChannels` INTEGER, `audioChannelsLayout` TEXT, `audioProfile` TEXT, `audioBitrate` INTEGER, `audioIsAtmos` INTEGER NOT NULL, `audioIsDtsX` INTEGER NOT NULL, `subtitleIsForced` INTEGER NOT NULL, `subtitleIsDefault` INTEGER NOT NULL, `subtitleIsSdh` INTEGER NOT NULL, `source` TEXT NOT NULL, `url` TEXT, `sidecarFilename` TEXT, `isDefault` INTEGER NOT NULL, PRIMARY KEY(`mediaFileId`, `groupIndex`, `trackIndex`), FOREIGN KEY(`mediaFileId`) REFERENCES `media_files`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // A separate index on mediaFileId, which is also the leading column of the primary key.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_media_tracks_v2_mediaFileId` ON `media_tracks_v2` (`mediaFileId`)");
        // collectionUserId may be null. SQLite checks the foreign key only when the column holds a
        // value, so rows with null are tied to no user. Rows with a value are deleted along with
        // that user.
        db.execSQL("CREATE TABLE IF NOT EXISTS `media_collection_v2` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `collectionSource` TEXT NOT NULL, `collectionUserId` TEXT, `tmdbCollectionId` INTEGER, `name` TEXT NOT NULL, `description` TEXT, `remotePosterUrl` TEXT, `remoteBackdropUrl` TEXT, `remoteLogoUrl` TEXT, `sortMode` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, FOREIGN KEY(`collectionUserId`) REFERENCES `user`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // SQLite treats every NULL as distinct in a unique index. Any number of collections may
        // leave tmdbCollectionId null, but two rows with the same non-null value conflict.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_media_collection_v2_tmdbCollectionId` ON `media_collection_v2` (`tmdbCollectionId`)");
        // Index on collectionUserId; it serves the cascade from user and queries listing one
        // user's collections.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_media_collection_v2_collectionUserId` ON `media_collection_v2` (`collectionUserId`)");
        // Join table between collections and media items. The composite key lets an item appear
        // once per collection, while the same item may appear in many collections. Deleting either
        // the collection or the item removes the link. sortIndex is nullable and addedAt is
        // required.
        db.execSQL("CREATE TABLE IF NOT EXISTS `media_collection_item_v2` (`collectionId` INTEGER NOT NULL, `mediaItemId` INTEGER NOT NULL, `sortIndex` INTEGER, `addedAt` INTEGER NOT NULL, PRIMARY KEY(`collectionId`, `mediaItemId`), FOREIGN KEY(`collectionId`) REFERENCES `media_collection_v2`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`mediaItemId`) REFERENCES `media_item`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Index on collectionId, the leading column of the primary key.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_media_collection_item_v2_collectionId` ON `media_collection_item_v2` (`collectionId`)");
        // Index on mediaItemId; the primary key cannot serve it because mediaItemId is its second
        // column.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_media_collection_item_v2_mediaItemId` ON `media_collection_item_v2` (`mediaItemId`)");
        // The primary key is a TEXT id that the caller supplies; SQLite does not generate it. This
        // table declares no foreign keys of its own. It is the parent of media_files and
        // synced_folder_v2, so deleting a source removes its folders and files, and through the
        // files their tracks. port is a nullable INTEGER. isEnabled, trustSelfSignedCerts and
        // includeSavedLinks are NOT NULL integers.
        db.execSQL("CREATE TABLE IF NOT EXISTS `source_instance` (`id` TEXT NOT NULL, `sourceType` TEXT NOT NULL, `displayName` TEXT, `host` TEXT, `port` INTEGER, `rootPath` TEXT, `credentialUuid` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `lastConnectionCheckAt` INTEGER, `lastConnectionStatus` TEXT NOT NULL, `lastErrorMessage` TEXT, `isEnabled` INTEGER NOT NULL, `trustSelfSignedCerts` INTEGER NOT NULL, `includeSavedLinks` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Each folder row belongs to one source_instance and is deleted with it. enabled,
        // followSymlinks, allowDeletes and priority are NOT NULL integers, and contentHint,
        // scanMode and lastConnectionStatus are NOT NULL text. maxDepth, the extension lists,
        // excludePathPatterns and cursor may all be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `synced_folder_v2` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sourceInstanceId` TEXT NOT NULL, `path` TEXT NOT NULL, `pathLower` TEXT NOT NULL, `displayName` TEXT, `enabled` INTEGER NOT NULL, `contentHint` TEXT NOT NULL, `scanMode` TEXT NOT NULL, `maxDepth` INTEGER, `includeExtensions` TEXT, `excludeExtensions` TEXT, `excludePathPatterns` TEXT, `followSymlinks` INTEGER NOT NULL, `allowDeletes` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `cursor` TEXT, `lastSuccessfulSyncAt` INTEGER, `lastConnectionStatus` TEXT NOT NULL, `lastConnectionCheckAt` INTEGER, `lastErrorMessage` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, FOREIGN KEY(`sourceInstanceId`) REFERENCES `source_instance`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Index on sourceInstanceId, for the cascade from source_instance and for per-source
        // listings.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_synced_folder_v2_sourceInstanceId` ON `synced_folder_v2` (`sourceInstanceId`)");
        // Non-unique index on pathLower alone, for lookups by path across all sources.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_synced_folder_v2_pathLower` ON `synced_folder_v2` (`pathLower`)");
        // The unique pair lets a source list a given pathLower only once, while two different
        // sources may each hold the same pathLower. In media_files, by contrast, pathLower is
        // unique on its own.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_synced_folder_v2_sourceInstanceId_pathLower` ON `synced_folder_v2` (`sourceInstanceId`, `pathLower`)");
        // Index on enabled, for queries that pick only enabled or only disabled folders.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_synced_folder_v2_enabled` ON `synced_folder_v2` (`enabled`)");
        // Text primary key supplied by the caller. user is the parent of media_user_state,
        // user_settings and media_collection_v2 rows, and deleting a user cascades to all three.
        // ageRestrictionLevel and avatarId may be null, and isAdmin is a NOT NULL integer.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`id` TEXT NOT NULL, `displayName` TEXT NOT NULL, `avatarId` TEXT, `ageRestrictionLevel` INTEGER, `isAdmin` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // userId is both the primary key and the foreign key. A user therefore has at most one
        // settings row, and that row is removed with the user. Language preferences may be null;
        // the layout text and the boolean-style integers are NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user_settings` (`userId` TEXT NOT NULL, `preferredAudioLanguage` TEXT, `preferredSubtitleLanguage` TEXT, `subtitlesEnabledByDefault` INTEGER NOT NULL, `defaultLibraryLayout` TEXT NOT NULL, `groupMoviesInCollections` INTEGER NOT NULL, `prioritizeLocalArtwork` INTEGER NOT NULL, `preferredMetadataLanguage` TEXT, `autoSkipSegments` INTEGER NOT NULL, `autoPlayNext` INTEGER NOT NULL, `displayPlayerStats` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`userId`), FOREIGN KEY(`userId`) REFERENCES `user`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // This table stands apart from all others: it has no foreign keys and no extra indexes, so
        // its rows survive the deletion of users or media items. Every column is NOT NULL: action,
        // the payloadJson text, enqueuedAt and attemptCount.
        db.execSQL("CREATE TABLE IF NOT EXISTS `trakt_scrobble_event` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `action` TEXT NOT NULL, `payloadJson` TEXT NOT NULL, `enqueuedAt` INTEGER NOT NULL, `attemptCount` INTEGER NOT NULL)");
        // id is an INTEGER primary key without AUTOINCREMENT, so callers supply it. Persons link
        // to media items only through media_item_credit.
        db.execSQL("CREATE TABLE IF NOT EXISTS `person` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `profilePath` TEXT, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Each credit links one media_item to one person, with a nullable character and job and a
        // required billingOrder. Because the key is its own AUTOINCREMENT id and not the pair, one
        // person may hold several credits on the same item. Deleting either the item or the person
        // deletes the credit.
        db.execSQL("CREATE TABLE IF NOT EXISTS `media_item_credit` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mediaItemId` INTEGER NOT NULL, `personId` INTEGER NOT NULL, `character` TEXT, `job` TEXT, `billingOrder` INTEGER NOT NULL, FOREIGN KEY(`mediaItemId`) REFERENCES `media_item`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`personId`) REFERENCES `person`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Index on mediaItemId, for the cascade from media_item and for listing an item's credits.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_media_item_credit_mediaItemId` ON `media_item_credit` (`mediaItemId`)");
        // Index on personId, for the cascade from person and for listing a person's credits.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_media_item_credit_personId` ON `media_item_credit` (`personId`)");
        // room_master_table stores the schema identity that RoomOpenHelper reads back on later
        // opens to decide whether the file matches this class.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed key 42 keeps exactly one row. Rerunning this method after
        // a destructive migration therefore overwrites the stored hash instead of adding a second
        // row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c8d84fd1433f422fff241fcb119737f2')");
      }

      // Used for destructive migration, when no migration path covers the stored version and the
      // builder allowed destructive fallback. Every table is dropped, then the registered
      // callbacks are told through onDestructiveMigration. RoomOpenHelper then recreates the
      // schema with createAllTables, and all existing rows are lost.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Tables are dropped starting with media_item. When foreign-key enforcement is on for this
        // connection, SQLite first deletes a dropped table's rows implicitly. Those deletions fire
        // the ON DELETE CASCADE actions of child tables before the children are dropped in turn.
        db.execSQL("DROP TABLE IF EXISTS `media_item`");
        db.execSQL("DROP TABLE IF EXISTS `media_files`");
        db.execSQL("DROP TABLE IF EXISTS `media_metadata_v2`");
        db.execSQL("DROP TABLE IF EXISTS `media_user_state`");
        db.execSQL("DROP TABLE IF EXISTS `media_tracks_v2`");
        db.execSQL("DROP TABLE IF EXISTS `media_collection_v2`");
        db.execSQL("DROP TABLE IF EXISTS `media_collection_item_v2`");
        db.execSQL("DROP TABLE IF EXISTS `source_instance`");
        db.execSQL("DROP TABLE IF EXISTS `synced_folder_v2`");
        db.execSQL("DROP TABLE IF EXISTS `user`");
        db.execSQL("DROP TABLE IF EXISTS `user_settings`");
        db.execSQL("DROP TABLE IF EXISTS `trakt_scrobble_event`");
        db.execSQL("DROP TABLE IF EXISTS `person`");
        db.execSQL("DROP TABLE IF EXISTS `media_item_credit`");
        // mCallbacks is the callback list held by RoomDatabase. It may be null when none were
        // registered, so it is read once into a local variable and checked before the loop.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            // Callbacks run after every table has been dropped and before createAllTables
            // recreates them, so they see an empty schema.
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Runs once for a new file, after createAllTables and after the identity hash is stored. It
      // only forwards to the callbacks. The tables already exist at this point, so a callback may
      // insert starting rows.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // Runs each time the helper opens a connection, after any creation or migration, and readies
      // the connection before any DAO uses it.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Storing the connection in mDatabase first lets RoomDatabase and the callbacks below work
        // with it.
        mDatabase = db;
        db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up the invalidation tracker's bookkeeping on this connection, so that later writes
        // to the tracked tables can be reported to observers. The table list comes from
        // createInvalidationTracker.
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // Called by RoomOpenHelper before migrations run. It removes the sync triggers that Room
      // keeps for FTS tables, so that a migration altering tables does not trip over them.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing is needed after migrations here; RoomOpenHelper still checks the resulting schema
      // through onValidateSchema.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Checks the tables one at a time in a fixed order and stops at the first mismatch. For each
      // table it builds a TableInfo from the expected columns, foreign keys and indices, reads the
      // live definition with TableInfo.read, and compares the two with equals. On a mismatch it
      // returns an invalid result whose message names the table and entity class and prints both
      // the expected and the found description; RoomOpenHelper turns that into an error. Only when
      // all fourteen tables match does it return a valid result. Tables in the file that are not
      // listed here are not examined.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Each Column takes, in order: the name, the SQLite type, the NOT NULL flag, the column's
        // position in the primary key (0 if not part of it), a default value (null for every
        // column in this method), and where the definition came from. The values must mirror the
        // CREATE TABLE exactly. For example, id is INTEGER, NOT NULL, position 1, while parentId
        // is INTEGER, nullable, position 0. The initial capacity 9 matches the nine columns added
        // below.
        final HashMap<String, TableInfo.Column> _columnsMediaItem = new HashMap<String, TableInfo.Column>(9);
        _columnsMediaItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaItem.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaItem.put("parentId", new TableInfo.Column("parentId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaItem.put("seasonNumber", new TableInfo.Column("seasonNumber", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaItem.put("episodeNumber", new TableInfo.Column("episodeNumber", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaItem.put("identitySource", new TableInfo.Column("identitySource", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaItem.put("metadataSource", new TableInfo.Column("metadataSource", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaItem.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaItem.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediaItem = new HashSet<TableInfo.ForeignKey>(1);
        // ForeignKey arguments are, in order: the referenced table, the ON DELETE action, the ON
        // UPDATE action, the local columns and the referenced columns. Here parentId refers to id
        // in media_item itself, with CASCADE on delete and NO ACTION on update, as in the SQL.
        _foreignKeysMediaItem.add(new TableInfo.ForeignKey("media_item", "CASCADE", "NO ACTION", Arrays.asList("parentId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesMediaItem = new HashSet<TableInfo.Index>(1);
        // Index arguments are the name, the unique flag, the columns and their sort orders. The
        // name must equal the one used in createAllTables, because the comparison includes index
        // names.
        _indicesMediaItem.add(new TableInfo.Index("index_media_item_parentId", false, Arrays.asList("parentId"), Arrays.asList("ASC")));
        final TableInfo _infoMediaItem = new TableInfo("media_item", _columnsMediaItem, _foreignKeysMediaItem, _indicesMediaItem);
        // Reads the actual columns, foreign keys and indices of the table from the open file. If
        // the table is missing, the result has no columns and the comparison below fails.
        final TableInfo _existingMediaItem = TableInfo.read(db, "media_item");
        // equals weighs the table name, columns, foreign keys and indices together. A change to
        // type, nullability, key position, foreign-key action or index uniqueness in either the
        // SQL or this description makes validation fail.
        if (!_infoMediaItem.equals(_existingMediaItem)) {
          // The message gives the table, the entity class that describes it, and both
          // descriptions, so the differing column or index can be found by comparing the two
          // printouts.
          return new RoomOpenHelper.ValidationResult(false, "media_item(com.welsaza.tv.data.db.entities.MediaItem).\n"
                  + " Expected:\n" + _infoMediaItem + "\n"
                  + " Found:\n" + _existingMediaItem);
        }
        // Thirty columns are expected, one for each column in the media_files CREATE TABLE. Only
        // id has a primary-key position, 1.
        final HashMap<String, TableInfo.Column> _columnsMediaFiles = new HashMap<String, TableInfo.Column>(30);
        _columnsMediaFiles.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaFiles.put("mediaItemId", new TableInfo.Column("mediaItemId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaFiles.put("sourceInstanceId", new TableInfo.Column("sourceInstanceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaFiles.put("syncedFolderId", new TableInfo.Column("syncedFolderId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaFiles.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaFiles.put("pathLower", new TableInfo.Column("pathLower", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaFiles.put("filename", new TableInfo.Column("filename", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaFiles.put("packName", new TableInfo.Column("packName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaFiles.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaFiles.put("isAvailable", new TableInfo.Column("isAvailable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaFiles.put("unavailableSince", new TableInfo.Column("unavailableSince", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaFiles.put("fileSizeBytes", new TableInfo.Column("fileSizeBytes", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaFiles.put("durationMs", new TableInfo.Column("durationMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaFiles.put("partNumber", new TableInfo.Column("partNumber", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaFiles.put("partLabel", new TableInfo.Column("partLabel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaFiles.put("probeFetchState", new TableInfo.Column("probeFetchState", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaFiles.put("lastProbeAttemptAt", new TableInfo.Column("lastProbeAttemptAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaFiles.put("containerFormat", new TableInfo.Column("containerFormat", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaFiles.put("resolutionClass", new TableInfo.Column("resolutionClass", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaFiles.put("videoHdrType", new TableInfo.Column("videoHdrType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaFiles.put("audioBestCodec", new TableInfo.Column("audioBestCodec", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaFiles.put("audioChannelsMax", new TableInfo.Column("audioChannelsMax", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaFiles.put("hasAtmos", new TableInfo.Column("hasAtmos", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaFiles.put("hasTrueHd", new TableInfo.Column("hasTrueHd", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaFiles.put("hasDtsHd", new TableInfo.Column("hasDtsHd", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaFiles.put("hasDtsX", new TableInfo.Column("hasDtsX", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaFiles.put("hasSubtitles", new TableInfo.Column("hasSubtitles", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaFiles.put("hasExternalSubtitles", new TableInfo.Column("hasExternalSubtitles", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaFiles.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaFiles.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // One foreign key per parent, media_item and source_instance. Order inside the HashSet
        // does not matter for the comparison.
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediaFiles = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysMediaFiles.add(new TableInfo.ForeignKey("media_item", "CASCADE", "NO ACTION", Arrays.asList("mediaItemId"), Arrays.asList("id")));
        _foreignKeysMediaFiles.add(new TableInfo.ForeignKey("source_instance", "CASCADE", "NO ACTION", Arrays.asList("sourceInstanceId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesMediaFiles = new HashSet<TableInfo.Index>(5);
        _indicesMediaFiles.add(new TableInfo.Index("index_media_files_mediaItemId", false, Arrays.asList("mediaItemId"), Arrays.asList("ASC")));
        _indicesMediaFiles.add(new TableInfo.Index("index_media_files_sourceInstanceId", false, Arrays.asList("sourceInstanceId"), Arrays.asList("ASC")));
        // syncedFolderId appears only as an index, not in the foreign-key set, which matches the
        // SQL.
        _indicesMediaFiles.add(new TableInfo.Index("index_media_files_syncedFolderId", false, Arrays.asList("syncedFolderId"), Arrays.asList("ASC")));
        // The only unique index of this table, matching the CREATE UNIQUE INDEX on pathLower. With
        // false here, a file built by createAllTables would fail validation.
        _indicesMediaFiles.add(new TableInfo.Index("index_media_files_pathLower", true, Arrays.asList("pathLower"), Arrays.asList("ASC")));
        _indicesMediaFiles.add(new TableInfo.Index("index_media_files_probeFetchState", false, Arrays.asList("probeFetchState"), Arrays.asList("ASC")));
        final TableInfo _infoMediaFiles = new TableInfo("media_files", _columnsMediaFiles, _foreignKeysMediaFiles, _indicesMediaFiles);
        final TableInfo _existingMediaFiles = TableInfo.read(db, "media_files");
        if (!_infoMediaFiles.equals(_existingMediaFiles)) {
          return new RoomOpenHelper.ValidationResult(false, "media_files(com.welsaza.tv.data.db.entities.MediaFile).\n"
                  + " Expected:\n" + _infoMediaFiles + "\n"
                  + " Found:\n" + _existingMediaFiles);
        }
        // Forty columns. mediaItemId is at primary-key position 1 and is also the only foreign-key
        // column.
        final HashMap<String, TableInfo.Column> _columnsMediaMetadataV2 = new HashMap<String, TableInfo.Column>(40);
        _columnsMediaMetadataV2.put("mediaItemId", new TableInfo.Column("mediaItemId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("tmdbId", new TableInfo.Column("tmdbId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("tmdbCollectionId", new TableInfo.Column("tmdbCollectionId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("metadataSource", new TableInfo.Column("metadataSource", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("parsedTitle", new TableInfo.Column("parsedTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("originalTitle", new TableInfo.Column("originalTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("overview", new TableInfo.Column("overview", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("tagline", new TableInfo.Column("tagline", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("releaseDate", new TableInfo.Column("releaseDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("releaseYear", new TableInfo.Column("releaseYear", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("runtimeMinutes", new TableInfo.Column("runtimeMinutes", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("voteAverage", new TableInfo.Column("voteAverage", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("voteCount", new TableInfo.Column("voteCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("certification", new TableInfo.Column("certification", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("certificationCountry", new TableInfo.Column("certificationCountry", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("genresCsv", new TableInfo.Column("genresCsv", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("remotePosterUrl", new TableInfo.Column("remotePosterUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("remoteBackdropUrl", new TableInfo.Column("remoteBackdropUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("remoteLogoUrl", new TableInfo.Column("remoteLogoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("remoteThumbUrl", new TableInfo.Column("remoteThumbUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("localPosterPath", new TableInfo.Column("localPosterPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("localBackdropPath", new TableInfo.Column("localBackdropPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("localLogoPath", new TableInfo.Column("localLogoPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("localThumbPath", new TableInfo.Column("localThumbPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("lastFetchAttemptAt", new TableInfo.Column("lastFetchAttemptAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("lastFetchedAt", new TableInfo.Column("lastFetchedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("fetchState", new TableInfo.Column("fetchState", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("fetchError", new TableInfo.Column("fetchError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("preferredMetadataLanguage", new TableInfo.Column("preferredMetadataLanguage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("usedMetadataLanguage", new TableInfo.Column("usedMetadataLanguage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("numberOfSeasons", new TableInfo.Column("numberOfSeasons", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("numberOfEpisodes", new TableInfo.Column("numberOfEpisodes", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("showStatus", new TableInfo.Column("showStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("networkName", new TableInfo.Column("networkName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("episodeAirDate", new TableInfo.Column("episodeAirDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("imdbId", new TableInfo.Column("imdbId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaMetadataV2.put("nfoSourceFingerprint", new TableInfo.Column("nfoSourceFingerprint", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediaMetadataV2 = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysMediaMetadataV2.add(new TableInfo.ForeignKey("media_item", "CASCADE", "NO ACTION", Arrays.asList("mediaItemId"), Arrays.asList("id")));
        // The index set is empty because the table declares no separate index; its key column is
        // covered by the primary key.
        final HashSet<TableInfo.Index> _indicesMediaMetadataV2 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMediaMetadataV2 = new TableInfo("media_metadata_v2", _columnsMediaMetadataV2, _foreignKeysMediaMetadataV2, _indicesMediaMetadataV2);
        final TableInfo _existingMediaMetadataV2 = TableInfo.read(db, "media_metadata_v2");
        if (!_infoMediaMetadataV2.equals(_existingMediaMetadataV2)) {
          return new RoomOpenHelper.ValidationResult(false, "media_metadata_v2(com.welsaza.tv.data.db.entities.MediaMetadataV2).\n"
                  + " Expected:\n" + _infoMediaMetadataV2 + "\n"
                  + " Found:\n" + _existingMediaMetadataV2);
        }
        // Key positions 1 and 2 encode the column order of PRIMARY KEY(userId, mediaItemId).
        // Swapping them would no longer match a file created from the SQL above.
        final HashMap<String, TableInfo.Column> _columnsMediaUserState = new HashMap<String, TableInfo.Column>(16);
        _columnsMediaUserState.put("userId", new TableInfo.Column("userId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaUserState.put("mediaItemId", new TableInfo.Column("mediaItemId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaUserState.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaUserState.put("durationMs", new TableInfo.Column("durationMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaUserState.put("resumePositionMs", new TableInfo.Column("resumePositionMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaUserState.put("lastPlayedAt", new TableInfo.Column("lastPlayedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaUserState.put("playCount", new TableInfo.Column("playCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaUserState.put("isCompleted", new TableInfo.Column("isCompleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaUserState.put("isFavourite", new TableInfo.Column("isFavourite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaUserState.put("isHidden", new TableInfo.Column("isHidden", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaUserState.put("hiddenFromContinueWatching", new TableInfo.Column("hiddenFromContinueWatching", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaUserState.put("customSortIndex", new TableInfo.Column("customSortIndex", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaUserState.put("subtitlesEnabled", new TableInfo.Column("subtitlesEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaUserState.put("subtitleOffsetMs", new TableInfo.Column("subtitleOffsetMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaUserState.put("lastSubtitleKey", new TableInfo.Column("lastSubtitleKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaUserState.put("preferredFileId", new TableInfo.Column("preferredFileId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Two foreign keys, to user and to media_item, each with CASCADE on delete.
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediaUserState = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysMediaUserState.add(new TableInfo.ForeignKey("user", "CASCADE", "NO ACTION", Arrays.asList("userId"), Arrays.asList("id")));
        _foreignKeysMediaUserState.add(new TableInfo.ForeignKey("media_item", "CASCADE", "NO ACTION", Arrays.asList("mediaItemId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesMediaUserState = new HashSet<TableInfo.Index>(1);
        _indicesMediaUserState.add(new TableInfo.Index("index_media_user_state_mediaItemId", false, Arrays.asList("mediaItemId"), Arrays.asList("ASC")));
        final TableInfo _infoMediaUserState = new TableInfo("media_user_state", _columnsMediaUserState, _foreignKeysMediaUserState, _indicesMediaUserState);
        final TableInfo _existingMediaUserState = TableInfo.read(db, "media_user_state");
        if (!_infoMediaUserState.equals(_existingMediaUserState)) {
          return new RoomOpenHelper.ValidationResult(false, "media_user_state(com.welsaza.tv.data.db.entities.MediaUserState).\n"
                  + " Expected:\n" + _infoMediaUserState + "\n"
                  + " Found:\n" + _existingMediaUserState);
        }
        // Positions 1, 2 and 3 give the key order mediaFileId, groupIndex, trackIndex, matching
        // the three-column PRIMARY KEY.
        final HashMap<String, TableInfo.Column> _columnsMediaTracksV2 = new HashMap<String, TableInfo.Column>(29);
        _columnsMediaTracksV2.put("mediaFileId", new TableInfo.Column("mediaFileId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaTracksV2.put("groupIndex", new TableInfo.Column("groupIndex", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaTracksV2.put("trackIndex", new TableInfo.Column("trackIndex", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaTracksV2.put("kind", new TableInfo.Column("kind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaTracksV2.put("language", new TableInfo.Column("language", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaTracksV2.put("label", new TableInfo.Column("label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaTracksV2.put("format", new TableInfo.Column("format", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaTracksV2.put("videoCodec", new TableInfo.Column("videoCodec", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaTracksV2.put("audioCodec", new TableInfo.Column("audioCodec", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaTracksV2.put("subtitleFormat", new TableInfo.Column("subtitleFormat", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaTracksV2.put("videoWidth", new TableInfo.Column("videoWidth", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaTracksV2.put("videoHeight", new TableInfo.Column("videoHeight", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaTracksV2.put("videoBitrate", new TableInfo.Column("videoBitrate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaTracksV2.put("videoFrameRate", new TableInfo.Column("videoFrameRate", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaTracksV2.put("videoHdrType", new TableInfo.Column("videoHdrType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaTracksV2.put("videoProfile", new TableInfo.Column("videoProfile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaTracksV2.put("audioChannels", new TableInfo.Column("audioChannels", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaTracksV2.put("audioChannelsLayout", new TableInfo.Column("audioChannelsLayout", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaTracksV2.put("audioProfile", new TableInfo.Column("audioProfile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaTracksV2.put("audioBitrate", new TableInfo.Column("audioBitrate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaTracksV2.put("audioIsAtmos", new TableInfo.Column("audioIsAtmos", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaTracksV2.put("audioIsDtsX", new TableInfo.Column("audioIsDtsX", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaTracksV2.put("subtitleIsForced", new TableInfo.Column("subtitleIsForced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaTracksV2.put("subtitleIsDefault", new TableInfo.Column("subtitleIsDefault", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaTracksV2.put("subtitleIsSdh", new TableInfo.Column("subtitleIsSdh", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaTracksV2.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaTracksV2.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaTracksV2.put("sidecarFilename", new TableInfo.Column("sidecarFilename", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaTracksV2.put("isDefault", new TableInfo.Column("isDefault", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediaTracksV2 = new HashSet<TableInfo.ForeignKey>(1);
        // media_tracks_v2 refers only to media_files. Its rows are removed through the chain
        // media_item, then media_files, then this table.
        _foreignKeysMediaTracksV2.add(new TableInfo.ForeignKey("media_files", "CASCADE", "NO ACTION", Arrays.asList("mediaFileId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesMediaTracksV2 = new HashSet<TableInfo.Index>(1);
        _indicesMediaTracksV2.add(new TableInfo.Index("index_media_tracks_v2_mediaFileId", false, Arrays.asList("mediaFileId"), Arrays.asList("ASC")));
        final TableInfo _infoMediaTracksV2 = new TableInfo("media_tracks_v2", _columnsMediaTracksV2, _foreignKeysMediaTracksV2, _indicesMediaTracksV2);
        final TableInfo _existingMediaTracksV2 = TableInfo.read(db, "media_tracks_v2");
        if (!_infoMediaTracksV2.equals(_existingMediaTracksV2)) {
          return new RoomOpenHelper.ValidationResult(false, "media_tracks_v2(com.welsaza.tv.data.db.entities.MediaTrackV2).\n"
                  + " Expected:\n" + _infoMediaTracksV2 + "\n"
                  + " Found:\n" + _existingMediaTracksV2);
        }
        // Twelve columns, with id as the only primary-key column. collectionUserId is nullable, as
        // the SQL declares it.
        final HashMap<String, TableInfo.Column> _columnsMediaCollectionV2 = new HashMap<String, TableInfo.Column>(12);
        _columnsMediaCollectionV2.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaCollectionV2.put("collectionSource", new TableInfo.Column("collectionSource", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaCollectionV2.put("collectionUserId", new TableInfo.Column("collectionUserId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaCollectionV2.put("tmdbCollectionId", new TableInfo.Column("tmdbCollectionId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaCollectionV2.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaCollectionV2.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaCollectionV2.put("remotePosterUrl", new TableInfo.Column("remotePosterUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaCollectionV2.put("remoteBackdropUrl", new TableInfo.Column("remoteBackdropUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaCollectionV2.put("remoteLogoUrl", new TableInfo.Column("remoteLogoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaCollectionV2.put("sortMode", new TableInfo.Column("sortMode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaCollectionV2.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaCollectionV2.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediaCollectionV2 = new HashSet<TableInfo.ForeignKey>(1);
        // The single foreign key, from collectionUserId to user.id, with CASCADE on delete.
        _foreignKeysMediaCollectionV2.add(new TableInfo.ForeignKey("user", "CASCADE", "NO ACTION", Arrays.asList("collectionUserId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesMediaCollectionV2 = new HashSet<TableInfo.Index>(2);
        // Unique index on tmdbCollectionId, matching the CREATE UNIQUE INDEX in createAllTables.
        _indicesMediaCollectionV2.add(new TableInfo.Index("index_media_collection_v2_tmdbCollectionId", true, Arrays.asList("tmdbCollectionId"), Arrays.asList("ASC")));
        _indicesMediaCollectionV2.add(new TableInfo.Index("index_media_collection_v2_collectionUserId", false, Arrays.asList("collectionUserId"), Arrays.asList("ASC")));
        final TableInfo _infoMediaCollectionV2 = new TableInfo("media_collection_v2", _columnsMediaCollectionV2, _foreignKeysMediaCollectionV2, _indicesMediaCollectionV2);
        final TableInfo _existingMediaCollectionV2 = TableInfo.read(db, "media_collection_v2");
        if (!_infoMediaCollectionV2.equals(_existingMediaCollectionV2)) {
          return new RoomOpenHelper.ValidationResult(false, "media_collection_v2(com.welsaza.tv.data.db.entities.MediaCollectionV2).\n"
                  + " Expected:\n" + _infoMediaCollectionV2 + "\n"
                  + " Found:\n" + _existingMediaCollectionV2);
        }
        // Four columns, with collectionId and mediaItemId at key positions 1 and 2.
        final HashMap<String, TableInfo.Column> _columnsMediaCollectionItemV2 = new HashMap<String, TableInfo.Column>(4);
        _columnsMediaCollectionItemV2.put("collectionId", new TableInfo.Column("collectionId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaCollectionItemV2.put("mediaItemId", new TableInfo.Column("mediaItemId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaCollectionItemV2.put("sortIndex", new TableInfo.Column("sortIndex", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaCollectionItemV2.put("addedAt", new TableInfo.Column("addedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediaCollectionItemV2 = new HashSet<TableInfo.ForeignKey>(2);
        // Foreign keys to media_collection_v2 and media_item, both CASCADE on delete, so a link
        // disappears when either side does.
        _foreignKeysMediaCollectionItemV2.add(new TableInfo.ForeignKey("media_collection_v2", "CASCADE", "NO ACTION", Arrays.asList("collectionId"), Arrays.asList("id")));
        _foreignKeysMediaCollectionItemV2.add(new TableInfo.ForeignKey("media_item", "CASCADE", "NO ACTION", Arrays.asList("mediaItemId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesMediaCollectionItemV2 = new HashSet<TableInfo.Index>(2);
        _indicesMediaCollectionItemV2.add(new TableInfo.Index("index_media_collection_item_v2_collectionId", false, Arrays.asList("collectionId"), Arrays.asList("ASC")));
        _indicesMediaCollectionItemV2.add(new TableInfo.Index("index_media_collection_item_v2_mediaItemId", false, Arrays.asList("mediaItemId"), Arrays.asList("ASC")));
        final TableInfo _infoMediaCollectionItemV2 = new TableInfo("media_collection_item_v2", _columnsMediaCollectionItemV2, _foreignKeysMediaCollectionItemV2, _indicesMediaCollectionItemV2);
        final TableInfo _existingMediaCollectionItemV2 = TableInfo.read(db, "media_collection_item_v2");
        if (!_infoMediaCollectionItemV2.equals(_existingMediaCollectionItemV2)) {
          return new RoomOpenHelper.ValidationResult(false, "media_collection_item_v2(com.welsaza.tv.data.db.entities.MediaCollectionItemV2).\n"
                  + " Expected:\n" + _infoMediaCollectionItemV2 + "\n"
                  + " Found:\n" + _existingMediaCollectionItemV2);
        }
        // id is TEXT at primary-key position 1, unlike the INTEGER ids elsewhere. The foreign-key
        // and index sets below are empty because this table declares neither.
        final HashMap<String, TableInfo.Column> _columnsSourceInstance = new HashMap<String, TableInfo.Column>(15);
        _columnsSourceInstance.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSourceInstance.put("sourceType", new TableInfo.Column("sourceType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSourceInstance.put("displayName", new TableInfo.Column("displayName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSourceInstance.put("host", new TableInfo.Column("host", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSourceInstance.put("port", new TableInfo.Column("port", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSourceInstance.put("rootPath", new TableInfo.Column("rootPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSourceInstance.put("credentialUuid", new TableInfo.Column("credentialUuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSourceInstance.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSourceInstance.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSourceInstance.put("lastConnectionCheckAt", new TableInfo.Column("lastConnectionCheckAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSourceInstance.put("lastConnectionStatus", new TableInfo.Column("lastConnectionStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSourceInstance.put("lastErrorMessage", new TableInfo.Column("lastErrorMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSourceInstance.put("isEnabled", new TableInfo.Column("isEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSourceInstance.put("trustSelfSignedCerts", new TableInfo.Column("trustSelfSignedCerts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSourceInstance.put("includeSavedLinks", new TableInfo.Column("includeSavedLinks", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSourceInstance = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSourceInstance = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSourceInstance = new TableInfo("source_instance", _columnsSourceInstance, _foreignKeysSourceInstance, _indicesSourceInstance);
        final TableInfo _existingSourceInstance = TableInfo.read(db, "source_instance");
        if (!_infoSourceInstance.equals(_existingSourceInstance)) {
          return new RoomOpenHelper.ValidationResult(false, "source_instance(com.welsaza.tv.data.db.entities.SourceInstance).\n"
                  + " Expected:\n" + _infoSourceInstance + "\n"
                  + " Found:\n" + _existingSourceInstance);
        }
        // Twenty-two columns, with id as the only primary-key column and sourceInstanceId as the
        // only foreign-key column.
        final HashMap<String, TableInfo.Column> _columnsSyncedFolderV2 = new HashMap<String, TableInfo.Column>(22);
        _columnsSyncedFolderV2.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedFolderV2.put("sourceInstanceId", new TableInfo.Column("sourceInstanceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedFolderV2.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedFolderV2.put("pathLower", new TableInfo.Column("pathLower", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedFolderV2.put("displayName", new TableInfo.Column("displayName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedFolderV2.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedFolderV2.put("contentHint", new TableInfo.Column("contentHint", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedFolderV2.put("scanMode", new TableInfo.Column("scanMode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedFolderV2.put("maxDepth", new TableInfo.Column("maxDepth", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedFolderV2.put("includeExtensions", new TableInfo.Column("includeExtensions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedFolderV2.put("excludeExtensions", new TableInfo.Column("excludeExtensions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedFolderV2.put("excludePathPatterns", new TableInfo.Column("excludePathPatterns", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedFolderV2.put("followSymlinks", new TableInfo.Column("followSymlinks", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedFolderV2.put("allowDeletes", new TableInfo.Column("allowDeletes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedFolderV2.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedFolderV2.put("cursor", new TableInfo.Column("cursor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedFolderV2.put("lastSuccessfulSyncAt", new TableInfo.Column("lastSuccessfulSyncAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedFolderV2.put("lastConnectionStatus", new TableInfo.Column("lastConnectionStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedFolderV2.put("lastConnectionCheckAt", new TableInfo.Column("lastConnectionCheckAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedFolderV2.put("lastErrorMessage", new TableInfo.Column("lastErrorMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedFolderV2.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedFolderV2.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncedFolderV2 = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSyncedFolderV2.add(new TableInfo.ForeignKey("source_instance", "CASCADE", "NO ACTION", Arrays.asList("sourceInstanceId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesSyncedFolderV2 = new HashSet<TableInfo.Index>(4);
        _indicesSyncedFolderV2.add(new TableInfo.Index("index_synced_folder_v2_sourceInstanceId", false, Arrays.asList("sourceInstanceId"), Arrays.asList("ASC")));
        _indicesSyncedFolderV2.add(new TableInfo.Index("index_synced_folder_v2_pathLower", false, Arrays.asList("pathLower"), Arrays.asList("ASC")));
        // The composite unique index lists both columns, each ASC, in the same column order as the
        // SQL. Listing pathLower first would not match.
        _indicesSyncedFolderV2.add(new TableInfo.Index("index_synced_folder_v2_sourceInstanceId_pathLower", true, Arrays.asList("sourceInstanceId", "pathLower"), Arrays.asList("ASC", "ASC")));
        _indicesSyncedFolderV2.add(new TableInfo.Index("index_synced_folder_v2_enabled", false, Arrays.asList("enabled"), Arrays.asList("ASC")));
        final TableInfo _infoSyncedFolderV2 = new TableInfo("synced_folder_v2", _columnsSyncedFolderV2, _foreignKeysSyncedFolderV2, _indicesSyncedFolderV2);
        final TableInfo _existingSyncedFolderV2 = TableInfo.read(db, "synced_folder_v2");
        if (!_infoSyncedFolderV2.equals(_existingSyncedFolderV2)) {
          return new RoomOpenHelper.ValidationResult(false, "synced_folder_v2(com.welsaza.tv.data.db.entities.SyncedFolderV2).\n"
                  + " Expected:\n" + _infoSyncedFolderV2 + "\n"
                  + " Found:\n" + _existingSyncedFolderV2);
        }
        // Seven columns, with the TEXT id as the primary key and no foreign keys or indices.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(7);
        _columnsUser.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("displayName", new TableInfo.Column("displayName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("avatarId", new TableInfo.Column("avatarId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("ageRestrictionLevel", new TableInfo.Column("ageRestrictionLevel", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("isAdmin", new TableInfo.Column("isAdmin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
        final TableInfo _existingUser = TableInfo.read(db, "user");
        if (!_infoUser.equals(_existingUser)) {
          return new RoomOpenHelper.ValidationResult(false, "user(com.welsaza.tv.data.db.entities.User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        // Twelve columns. userId is both the primary key and the only foreign-key column, so there
        // is one settings row per user.
        final HashMap<String, TableInfo.Column> _columnsUserSettings = new HashMap<String, TableInfo.Column>(12);
        _columnsUserSettings.put("userId", new TableInfo.Column("userId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSettings.put("preferredAudioLanguage", new TableInfo.Column("preferredAudioLanguage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSettings.put("preferredSubtitleLanguage", new TableInfo.Column("preferredSubtitleLanguage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSettings.put("subtitlesEnabledByDefault", new TableInfo.Column("subtitlesEnabledByDefault", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSettings.put("defaultLibraryLayout", new TableInfo.Column("defaultLibraryLayout", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSettings.put("groupMoviesInCollections", new TableInfo.Column("groupMoviesInCollections", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSettings.put("prioritizeLocalArtwork", new TableInfo.Column("prioritizeLocalArtwork", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSettings.put("preferredMetadataLanguage", new TableInfo.Column("preferredMetadataLanguage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSettings.put("autoSkipSegments", new TableInfo.Column("autoSkipSegments", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSettings.put("autoPlayNext", new TableInfo.Column("autoPlayNext", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSettings.put("displayPlayerStats", new TableInfo.Column("displayPlayerStats", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSettings.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserSettings = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysUserSettings.add(new TableInfo.ForeignKey("user", "CASCADE", "NO ACTION", Arrays.asList("userId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesUserSettings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserSettings = new TableInfo("user_settings", _columnsUserSettings, _foreignKeysUserSettings, _indicesUserSettings);
        final TableInfo _existingUserSettings = TableInfo.read(db, "user_settings");
        if (!_infoUserSettings.equals(_existingUserSettings)) {
          return new RoomOpenHelper.ValidationResult(false, "user_settings(com.welsaza.tv.data.db.entities.UserSettings).\n"
                  + " Expected:\n" + _infoUserSettings + "\n"
                  + " Found:\n" + _existingUserSettings);
        }
        // Five columns, all NOT NULL, with no foreign keys and no indices; this matches the
        // independent table created above.
        final HashMap<String, TableInfo.Column> _columnsTraktScrobbleEvent = new HashMap<String, TableInfo.Column>(5);
        _columnsTraktScrobbleEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTraktScrobbleEvent.put("action", new TableInfo.Column("action", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTraktScrobbleEvent.put("payloadJson", new TableInfo.Column("payloadJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTraktScrobbleEvent.put("enqueuedAt", new TableInfo.Column("enqueuedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTraktScrobbleEvent.put("attemptCount", new TableInfo.Column("attemptCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTraktScrobbleEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTraktScrobbleEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTraktScrobbleEvent = new TableInfo("trakt_scrobble_event", _columnsTraktScrobbleEvent, _foreignKeysTraktScrobbleEvent, _indicesTraktScrobbleEvent);
        final TableInfo _existingTraktScrobbleEvent = TableInfo.read(db, "trakt_scrobble_event");
        if (!_infoTraktScrobbleEvent.equals(_existingTraktScrobbleEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "trakt_scrobble_event(com.welsaza.tv.data.db.entities.TraktScrobbleEvent).\n"
                  + " Expected:\n" + _infoTraktScrobbleEvent + "\n"
                  + " Found:\n" + _existingTraktScrobbleEvent);
        }
        // Four columns. The caller-supplied INTEGER id is the primary key, and profilePath is the
        // only nullable one.
        final HashMap<String, TableInfo.Column> _columnsPerson = new HashMap<String, TableInfo.Column>(4);
        _columnsPerson.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerson.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerson.put("profilePath", new TableInfo.Column("profilePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerson.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPerson = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPerson = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPerson = new TableInfo("person", _columnsPerson, _foreignKeysPerson, _indicesPerson);
        final TableInfo _existingPerson = TableInfo.read(db, "person");
        if (!_infoPerson.equals(_existingPerson)) {
          return new RoomOpenHelper.ValidationResult(false, "person(com.welsaza.tv.data.db.entities.Person).\n"
                  + " Expected:\n" + _infoPerson + "\n"
                  + " Found:\n" + _existingPerson);
        }
        // Six columns, with foreign keys to both media_item and person and an index for each.
        final HashMap<String, TableInfo.Column> _columnsMediaItemCredit = new HashMap<String, TableInfo.Column>(6);
        _columnsMediaItemCredit.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaItemCredit.put("mediaItemId", new TableInfo.Column("mediaItemId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaItemCredit.put("personId", new TableInfo.Column("personId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaItemCredit.put("character", new TableInfo.Column("character", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaItemCredit.put("job", new TableInfo.Column("job", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaItemCredit.put("billingOrder", new TableInfo.Column("billingOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediaItemCredit = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysMediaItemCredit.add(new TableInfo.ForeignKey("media_item", "CASCADE", "NO ACTION", Arrays.asList("mediaItemId"), Arrays.asList("id")));
        _foreignKeysMediaItemCredit.add(new TableInfo.ForeignKey("person", "CASCADE", "NO ACTION", Arrays.asList("personId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesMediaItemCredit = new HashSet<TableInfo.Index>(2);
        _indicesMediaItemCredit.add(new TableInfo.Index("index_media_item_credit_mediaItemId", false, Arrays.asList("mediaItemId"), Arrays.asList("ASC")));
        _indicesMediaItemCredit.add(new TableInfo.Index("index_media_item_credit_personId", false, Arrays.asList("personId"), Arrays.asList("ASC")));
        final TableInfo _infoMediaItemCredit = new TableInfo("media_item_credit", _columnsMediaItemCredit, _foreignKeysMediaItemCredit, _indicesMediaItemCredit);
        final TableInfo _existingMediaItemCredit = TableInfo.read(db, "media_item_credit");
        if (!_infoMediaItemCredit.equals(_existingMediaItemCredit)) {
          return new RoomOpenHelper.ValidationResult(false, "media_item_credit(com.welsaza.tv.data.db.entities.MediaItemCredit).\n"
                  + " Expected:\n" + _infoMediaItemCredit + "\n"
                  + " Found:\n" + _existingMediaItemCredit);
        }
        // Reached only when every table matched. A null message accompanies a valid result.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c8d84fd1433f422fff241fcb119737f2", "35e8fa5b7891d8897610f2821ae1ac1d");
    // The configuration carries the app context, the database name from the builder and the
    // callback built above. The SQLite implementation that opens the file is whatever
    // config.sqliteOpenHelperFactory produces, chosen when the database was built.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists every table the tracker watches. Observers registered on any of these names are notified
  // when writes touch them. The shadow-table and view maps are empty because this schema declares
  // no FTS tables or views. A new table must be added here as well as in createAllTables, or its
  // observers are never told of changes.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "media_item","media_files","media_metadata_v2","media_user_state","media_tracks_v2","media_collection_v2","media_collection_item_v2","source_instance","synced_folder_v2","user","user_settings","trakt_scrobble_event","person","media_item_credit");
  }

  // Deletes every row of every table in one transaction, then compacts the file.
  // assertNotMainThread throws when this is called on the main thread, unless the builder allowed
  // main-thread queries.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    // Getting the writable database here may open, create or migrate the file if that has not yet
    // happened.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Uses RoomDatabase's beginTransaction, not the raw connection's, so the invalidation
      // tracker is synced before the deletes and can report them after endTransaction.
      super.beginTransaction();
      // Deferring foreign-key checks to commit means no single DELETE fails on a reference that is
      // dangling only partway through the sequence. By commit every table is empty, so the
      // deferred check passes.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      // A DELETE with no WHERE clause removes every row. Deleting media_item first already
      // cascades to files, metadata, user state, collection links and credits, and the later
      // statements empty whatever rows remain.
      _db.execSQL("DELETE FROM `media_item`");
      _db.execSQL("DELETE FROM `media_files`");
      _db.execSQL("DELETE FROM `media_metadata_v2`");
      _db.execSQL("DELETE FROM `media_user_state`");
      _db.execSQL("DELETE FROM `media_tracks_v2`");
      _db.execSQL("DELETE FROM `media_collection_v2`");
      _db.execSQL("DELETE FROM `media_collection_item_v2`");
      _db.execSQL("DELETE FROM `source_instance`");
      _db.execSQL("DELETE FROM `synced_folder_v2`");
      _db.execSQL("DELETE FROM `user`");
      _db.execSQL("DELETE FROM `user_settings`");
      _db.execSQL("DELETE FROM `trakt_scrobble_event`");
      _db.execSQL("DELETE FROM `person`");
      _db.execSQL("DELETE FROM `media_item_credit`");
      // Only marks the transaction as successful. The commit happens in endTransaction in the
      // finally block. If any DELETE throws, the transaction rolls back and no table is cleared.
      super.setTransactionSuccessful();
    } finally {
      // Always ends the transaction, committing on success and rolling back otherwise, so the
      // connection is never left holding an open transaction from this method.
      super.endTransaction();
      // A full write-ahead-log checkpoint copies pending pages into the main file. The cursor
      // returned by query is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If clearAllTables was called within an outer
      // transaction, the connection is still in one at this point and the compaction is skipped.
      if (!_db.inTransaction()) {
        // Rebuilds the file so that the space freed by the deletes is given back.
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation says it needs, taken from
  // the static getRequiredConverters of the matching _Impl class. RoomDatabase checks this map
  // against the converters given to the builder during init and fails when a required one is
  // missing. A DAO added to the class must also be added here, or its converter needs go
  // unchecked.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(MediaItemDao.class, MediaItemDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MediaFileDao.class, MediaFileDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MediaMetadataV2Dao.class, MediaMetadataV2Dao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MediaUserStateDao.class, MediaUserStateDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MediaTrackV2Dao.class, MediaTrackV2Dao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MediaCollectionV2Dao.class, MediaCollectionV2Dao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SourceInstanceDao.class, SourceInstanceDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SyncedFolderV2Dao.class, SyncedFolderV2Dao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserDao.class, UserDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserSettingsDao.class, UserSettingsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TraktScrobbleEventDao.class, TraktScrobbleEventDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PersonDao.class, PersonDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MediaItemCreditDao.class, MediaItemCreditDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Returns an empty set, so there are no auto-migration spec classes for the builder to provide.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns no automatic migrations. Upgrades from an older stored version therefore depend on
  // migrations added to the builder, or, if destructive fallback is allowed, on dropAllTables
  // followed by createAllTables.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Lazy creation with double-checked locking. The unlocked read returns the cached DAO cheaply
  // once it is set. The second check inside synchronized(this) stops two racing threads from both
  // building one, so every caller gets the same MediaItemDao_Impl for the life of this database.
  // The lock is the database object itself, shared by all thirteen getters, so first calls to
  // different getters briefly wait on each other.
  @Override
  public MediaItemDao mediaItemDao() {
    if (_mediaItemDao != null) {
      return _mediaItemDao;
    } else {
      synchronized(this) {
        if(_mediaItemDao == null) {
          // The implementation receives this database. Through it, the DAO reaches the open
          // helper, transactions and invalidation tracker that every other DAO here also uses.
          _mediaItemDao = new MediaItemDao_Impl(this);
        }
        return _mediaItemDao;
      }
    }
  }

  // Same once-only pattern as mediaItemDao(). The first caller builds MediaFileDao_Impl under the
  // database lock, and later callers read the volatile field without locking.
  @Override
  public MediaFileDao mediaFileDao() {
    if (_mediaFileDao != null) {
      return _mediaFileDao;
    } else {
      synchronized(this) {
        if(_mediaFileDao == null) {
          _mediaFileDao = new MediaFileDao_Impl(this);
        }
        return _mediaFileDao;
      }
    }
  }

  // Lazily builds MediaMetadataV2Dao_Impl. The null check is repeated inside the lock because
  // another thread may have set the field between the first check and acquiring the lock.
  @Override
  public MediaMetadataV2Dao mediaMetadataV2Dao() {
    if (_mediaMetadataV2Dao != null) {
      return _mediaMetadataV2Dao;
    } else {
      synchronized(this) {
        if(_mediaMetadataV2Dao == null) {
          _mediaMetadataV2Dao = new MediaMetadataV2Dao_Impl(this);
        }
        return _mediaMetadataV2Dao;
      }
    }
  }

  // Returns the single MediaUserStateDao_Impl for this database, creating it on the first call
  // under the shared lock.
  @Override
  public MediaUserStateDao mediaUserStateDao() {
    if (_mediaUserStateDao != null) {
      return _mediaUserStateDao;
    } else {
      synchronized(this) {
        if(_mediaUserStateDao == null) {
          _mediaUserStateDao = new MediaUserStateDao_Impl(this);
        }
        return _mediaUserStateDao;
      }
    }
  }

  // Lazily builds MediaTrackV2Dao_Impl with the same double check, so concurrent first calls still
  // yield one shared instance.
  @Override
  public MediaTrackV2Dao mediaTrackV2Dao() {
    if (_mediaTrackV2Dao != null) {
      return _mediaTrackV2Dao;
    } else {
      synchronized(this) {
        if(_mediaTrackV2Dao == null) {
          _mediaTrackV2Dao = new MediaTrackV2Dao_Impl(this);
        }
        return _mediaTrackV2Dao;
      }
    }
  }

  // Returns the cached MediaCollectionV2Dao_Impl, building it on first use while holding the
  // database monitor.
  @Override
  public MediaCollectionV2Dao mediaCollectionV2Dao() {
    if (_mediaCollectionV2Dao != null) {
      return _mediaCollectionV2Dao;
    } else {
      synchronized(this) {
        if(_mediaCollectionV2Dao == null) {
          _mediaCollectionV2Dao = new MediaCollectionV2Dao_Impl(this);
        }
        return _mediaCollectionV2Dao;
      }
    }
  }

  // Lazily builds SourceInstanceDao_Impl. Once the volatile field is set, later calls never take
  // the lock.
  @Override
  public SourceInstanceDao sourceInstanceDao() {
    if (_sourceInstanceDao != null) {
      return _sourceInstanceDao;
    } else {
      synchronized(this) {
        if(_sourceInstanceDao == null) {
          _sourceInstanceDao = new SourceInstanceDao_Impl(this);
        }
        return _sourceInstanceDao;
      }
    }
  }

  // Returns the one SyncedFolderV2Dao_Impl for this database, built inside the synchronized block
  // on the first call.
  @Override
  public SyncedFolderV2Dao syncedFolderV2Dao() {
    if (_syncedFolderV2Dao != null) {
      return _syncedFolderV2Dao;
    } else {
      synchronized(this) {
        if(_syncedFolderV2Dao == null) {
          _syncedFolderV2Dao = new SyncedFolderV2Dao_Impl(this);
        }
        return _syncedFolderV2Dao;
      }
    }
  }

  // Lazily builds UserDao_Impl with the same double-checked pattern used by every DAO getter here.
  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  // Returns the cached UserSettingsDao_Impl, constructing it at most once even under concurrent
  // first calls.
  @Override
  public UserSettingsDao userSettingsDao() {
    if (_userSettingsDao != null) {
      return _userSettingsDao;
    } else {
      synchronized(this) {
        if(_userSettingsDao == null) {
          _userSettingsDao = new UserSettingsDao_Impl(this);
        }
        return _userSettingsDao;
      }
    }
  }

  // Lazily builds TraktScrobbleEventDao_Impl. Later callers get the same instance from the
  // volatile field.
  @Override
  public TraktScrobbleEventDao traktScrobbleEventDao() {
    if (_traktScrobbleEventDao != null) {
      return _traktScrobbleEventDao;
    } else {
      synchronized(this) {
        if(_traktScrobbleEventDao == null) {
          _traktScrobbleEventDao = new TraktScrobbleEventDao_Impl(this);
        }
        return _traktScrobbleEventDao;
      }
    }
  }

  // Returns the single PersonDao_Impl, built on first use under the lock shared with the other
  // getters.
  @Override
  public PersonDao personDao() {
    if (_personDao != null) {
      return _personDao;
    } else {
      synchronized(this) {
        if(_personDao == null) {
          _personDao = new PersonDao_Impl(this);
        }
        return _personDao;
      }
    }
  }

  // Lazily builds MediaItemCreditDao_Impl with the same double check, so all callers share one
  // instance bound to this database.
  @Override
  public MediaItemCreditDao mediaItemCreditDao() {
    if (_mediaItemCreditDao != null) {
      return _mediaItemCreditDao;
    } else {
      synchronized(this) {
        if(_mediaItemCreditDao == null) {
          _mediaItemCreditDao = new MediaItemCreditDao_Impl(this);
        }
        return _mediaItemCreditDao;
      }
    }
  }
}
