/*
 * Upgrades the Room database schema from version 44 to 69, with each step a Migration whose lambda
 * runs raw SQLite statements on the database it is given. Most steps add a column or an index. A
 * few change existing data: 46→47 and 66→67 rebuild a table by creating a copy, moving the rows,
 * dropping the old table and renaming the copy; 56→57, 59→60 and 61→62 rewrite stored values;
 * 66→67 also parses cast and crew JSON with Gson into the private DTOs at the end. Room links
 * migrations by their start and end versions, so a database at any version from 44 upward runs the
 * rest of the chain in order.
 */
package com.welsaza.tv.data.db

import androidx.room.migration.Migration
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

object AppDatabaseMigrations {
    /**
     * SQLite only accepts a NOT NULL column added by ALTER TABLE if it has a non-null default, so
     * every existing row starts with 1.
     */
    val MIGRATION_44_45 = Migration(44, 45) { db ->
        db.execSQL("ALTER TABLE user_settings ADD COLUMN prioritizeLocalArtwork INTEGER NOT NULL DEFAULT 1")
    }

    /**
     * The column is nullable, so existing rows get NULL.
     */
    val MIGRATION_45_46 = Migration(45, 46) { db ->
        db.execSQL("ALTER TABLE user_settings ADD COLUMN preferredMetadataLanguage TEXT DEFAULT NULL")
    }

    /**
     * SQLite's ALTER TABLE cannot change constraints, so the table is rebuilt: media_files_new is
     * created with the wanted columns and foreign keys, the rows are copied in, the old table is
     * dropped, and the copy is renamed.
     */
    val MIGRATION_46_47 = Migration(46, 47) { db ->
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS `media_files_new` (
                `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                `mediaItemId` INTEGER NOT NULL,
                `sourceInstanceId` TEXT NOT NULL,
                `path` TEXT NOT NULL,
                `pathLower` TEXT NOT NULL,
                `filename` TEXT NOT NULL,
                `packName` TEXT,
                `source` TEXT NOT NULL,
                `isAvailable` INTEGER NOT NULL,
                `fileSizeBytes` INTEGER,
                `durationMs` INTEGER,
                `partNumber` INTEGER,
                `partLabel` TEXT,
                `probeFetchState` TEXT NOT NULL,
                `lastProbeAttemptAt` INTEGER,
                `containerFormat` TEXT,
                `resolutionClass` TEXT,
                `audioBestCodec` TEXT,
                `audioChannelsMax` REAL,
                `hasAtmos` INTEGER NOT NULL,
                `hasTrueHd` INTEGER NOT NULL,
                `hasDtsHd` INTEGER NOT NULL,
                `hasSubtitles` INTEGER NOT NULL,
                `hasExternalSubtitles` INTEGER NOT NULL,
                `createdAt` INTEGER NOT NULL,
                `updatedAt` INTEGER NOT NULL,
                FOREIGN KEY(`mediaItemId`) REFERENCES `media_item`(`id`) ON DELETE CASCADE,
                FOREIGN KEY(`sourceInstanceId`) REFERENCES `source_instance`(`id`) ON DELETE CASCADE
            )
            """.trimIndent()
        )
        // The insert names no target columns, so values go in by position. The SELECT list must
        // follow the CREATE order exactly, or values land in the wrong columns.
        db.execSQL(
            """
            INSERT INTO `media_files_new`
            SELECT `id`, `mediaItemId`, `sourceInstanceId`, `path`, `pathLower`, `filename`,
                   `packName`, `source`, `isAvailable`, `fileSizeBytes`, `durationMs`,
                   `partNumber`, `partLabel`, `probeFetchState`, `lastProbeAttemptAt`,
                   `containerFormat`, `resolutionClass`, `audioBestCodec`, `audioChannelsMax`,
                   `hasAtmos`, `hasTrueHd`, `hasDtsHd`, `hasSubtitles`, `hasExternalSubtitles`,
                   `createdAt`, `updatedAt`
            FROM `media_files`
            """.trimIndent()
        )
        // Dropping the table also drops its indices, which is why all four are created again after
        // the rename.
        db.execSQL("DROP TABLE `media_files`")
        db.execSQL("ALTER TABLE `media_files_new` RENAME TO `media_files`")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_media_files_mediaItemId` ON `media_files` (`mediaItemId`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_media_files_sourceInstanceId` ON `media_files` (`sourceInstanceId`)")
        // If two copied rows share the same pathLower, creating this unique index throws and the
        // migration fails.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_media_files_pathLower` ON `media_files` (`pathLower`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_media_files_probeFetchState` ON `media_files` (`probeFetchState`)")
    }

    val MIGRATION_47_48 = Migration(47, 48) { db ->
        db.execSQL("ALTER TABLE media_metadata_v2 ADD COLUMN imdbId TEXT")
    }

    val MIGRATION_48_49 = Migration(48, 49) { db ->
        db.execSQL("ALTER TABLE media_files ADD COLUMN videoHdrType TEXT")
    }

    /**
     * The DTS:X flag is added both per track and per file. Existing rows of both tables start at
     * 0.
     */
    val MIGRATION_49_50 = Migration(49, 50) { db ->
        db.execSQL("ALTER TABLE media_tracks_v2 ADD COLUMN audioIsDtsX INTEGER NOT NULL DEFAULT 0")
        db.execSQL("ALTER TABLE media_files ADD COLUMN hasDtsX INTEGER NOT NULL DEFAULT 0")
    }

    val MIGRATION_50_51 = Migration(50, 51) { db ->
        db.execSQL("ALTER TABLE user_settings ADD COLUMN autoSkipSegments INTEGER NOT NULL DEFAULT 0")
        db.execSQL("ALTER TABLE user_settings ADD COLUMN displayPlayerStats INTEGER NOT NULL DEFAULT 0")
    }

    /**
     * Existing files get NULL here. The index is added in the same step.
     */
    val MIGRATION_51_52 = Migration(51, 52) { db ->
        db.execSQL("ALTER TABLE media_files ADD COLUMN syncedFolderId INTEGER")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_media_files_syncedFolderId` ON `media_files` (`syncedFolderId`)")
    }

    /**
     * The default of 0 leaves this setting off for every existing source.
     */
    val MIGRATION_52_53 = Migration(52, 53) { db ->
        db.execSQL("ALTER TABLE source_instance ADD COLUMN trustSelfSignedCerts INTEGER NOT NULL DEFAULT 0")
    }

    /**
     * Only an index is added, so no stored data changes.
     */
    val MIGRATION_53_54 = Migration(53, 54) { db ->
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_media_user_state_mediaItemId` ON `media_user_state` (`mediaItemId`)")
    }

    val MIGRATION_54_55 = Migration(54, 55) { db ->
        db.execSQL("ALTER TABLE media_user_state ADD COLUMN lastSubtitleKey TEXT")
    }

    val MIGRATION_55_56 = Migration(55, 56) { db ->
        db.execSQL("ALTER TABLE media_metadata_v2 ADD COLUMN parsedTitle TEXT")
    }

    /**
     * The column starts at 0 for every row and is then backfilled from lastSubtitleKey. That
     * column was added in 54→55, so this step depends on running after it.
     */
    val MIGRATION_56_57 = Migration(56, 57) { db ->
        db.execSQL(
            "ALTER TABLE media_user_state " +
                "ADD COLUMN subtitlesEnabled INTEGER NOT NULL DEFAULT 0"
        )
        // The IS NOT NULL test comes first because NULL != 'none' is itself NULL in SQL. For
        // example, NULL gives 0, 'none' gives 0, and any other key gives 1.
        db.execSQL(
            "UPDATE media_user_state " +
                "SET subtitlesEnabled = CASE " +
                "WHEN lastSubtitleKey IS NOT NULL AND lastSubtitleKey != 'none' THEN 1 " +
                "ELSE 0 " +
                "END"
        )
    }

    val MIGRATION_57_58 = Migration(57, 58) { db ->
        db.execSQL(
            "ALTER TABLE media_user_state " +
                "ADD COLUMN subtitleOffsetMs INTEGER NOT NULL DEFAULT 0"
        )
    }

    val MIGRATION_58_59 = Migration(58, 59) { db ->
        db.execSQL(
            "ALTER TABLE media_user_state " +
                "ADD COLUMN hiddenFromContinueWatching INTEGER NOT NULL DEFAULT 0"
        )
    }

    /**
     * Every stored frame rate is cleared. Rows that are already NULL stay the same, so the WHERE
     * clause only limits which rows get written.
     */
    val MIGRATION_59_60 = Migration(59, 60) { db ->
        db.execSQL(
            "UPDATE media_tracks_v2 SET videoFrameRate = NULL " +
                "WHERE videoFrameRate IS NOT NULL"
        )
    }

    /**
     * The table gets no foreign keys or indices, and its ids come from AUTOINCREMENT.
     */
    val MIGRATION_60_61 = Migration(60, 61) { db ->
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `trakt_scrobble_event` (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`action` TEXT NOT NULL, " +
                "`payloadJson` TEXT NOT NULL, " +
                "`enqueuedAt` INTEGER NOT NULL, " +
                "`attemptCount` INTEGER NOT NULL)"
        )
    }

    /**
     * Any file with at least one audio track whose lowercased format contains mpeg or mp3 has its
     * probe state set back to 'NEVER' and its last attempt cleared. For example, format 'MPEG
     * Audio' becomes 'mpeg audio' and matches.
     */
    val MIGRATION_61_62 = Migration(61, 62) { db ->
        db.execSQL(
            """
            UPDATE media_files
            SET probeFetchState = 'NEVER', lastProbeAttemptAt = NULL
            WHERE id IN (
                SELECT DISTINCT mediaFileId FROM media_tracks_v2
                WHERE kind = 'AUDIO'
                AND (LOWER(format) LIKE '%mpeg%' OR LOWER(format) LIKE '%mp3%')
            )
            """.trimIndent()
        )
        // This statement also clears resolutionClass. It matches video tracks whose width or
        // height is missing, zero or negative.
        db.execSQL(
            """
            UPDATE media_files
            SET probeFetchState = 'NEVER', lastProbeAttemptAt = NULL, resolutionClass = NULL
            WHERE id IN (
                SELECT DISTINCT mediaFileId FROM media_tracks_v2
                WHERE kind = 'VIDEO'
                AND (videoWidth IS NULL OR videoWidth <= 0 OR videoHeight IS NULL OR videoHeight <= 0)
            )
            """.trimIndent()
        )
        // The codec must be exactly 'OTHER' while the lowercased format contains mp4v or mpeg4. A
        // file matched by more than one of these three updates is simply reset again.
        db.execSQL(
            """
            UPDATE media_files
            SET probeFetchState = 'NEVER', lastProbeAttemptAt = NULL
            WHERE id IN (
                SELECT DISTINCT mediaFileId FROM media_tracks_v2
                WHERE kind = 'VIDEO'
                AND videoCodec = 'OTHER'
                AND (LOWER(format) LIKE '%mp4v%' OR LOWER(format) LIKE '%mpeg4%')
            )
            """.trimIndent()
        )
    }

    val MIGRATION_62_63 = Migration(62, 63) { db ->
        db.execSQL("ALTER TABLE media_user_state ADD COLUMN preferredFileId INTEGER")
    }

    val MIGRATION_63_64 = Migration(63, 64) { db ->
        db.execSQL("ALTER TABLE media_files ADD COLUMN unavailableSince INTEGER DEFAULT NULL")
    }

    val MIGRATION_64_65 = Migration(64, 65) { db ->
        db.execSQL(
            "ALTER TABLE media_metadata_v2 ADD COLUMN nfoSourceFingerprint TEXT DEFAULT NULL"
        )
    }

    val MIGRATION_65_66 = Migration(65, 66) { db ->
        db.execSQL(
            "ALTER TABLE media_tracks_v2 ADD COLUMN isDefault INTEGER NOT NULL DEFAULT 0"
        )
    }

    // Adds person + media_item_credit tables and drops castJson/crewJson from
    // media_metadata_v2 (the data migrates from the embedded blobs into rows).
    val MIGRATION_66_67 = Migration(66, 67) { db ->
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS `person` (
                `id` INTEGER PRIMARY KEY NOT NULL,
                `name` TEXT NOT NULL,
                `profilePath` TEXT,
                `updatedAt` INTEGER NOT NULL
            )
            """.trimIndent()
        )
        // A credit row is deleted when its media item or its person is deleted.
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS `media_item_credit` (
                `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                `mediaItemId` INTEGER NOT NULL,
                `personId` INTEGER NOT NULL,
                `character` TEXT,
                `job` TEXT,
                `billingOrder` INTEGER NOT NULL,
                FOREIGN KEY(`mediaItemId`) REFERENCES `media_item`(`id`) ON DELETE CASCADE,
                FOREIGN KEY(`personId`) REFERENCES `person`(`id`) ON DELETE CASCADE
            )
            """.trimIndent()
        )
        db.execSQL(
            "CREATE INDEX IF NOT EXISTS `index_media_item_credit_mediaItemId` ON `media_item_credit` (`mediaItemId`)"
        )
        db.execSQL(
            "CREATE INDEX IF NOT EXISTS `index_media_item_credit_personId` ON `media_item_credit` (`personId`)"
        )

        // One timestamp is shared by every person row written in this run.
        val gson = Gson()
        val now = System.currentTimeMillis()
        // The set is shared by cast and crew across all metadata rows, so each person is written
        // only once. The name and profile path from the first occurrence seen are the ones kept,
        // and within a row cast is read before crew.
        val seenPeople = mutableSetOf<Int>()

        // The blobs must be read here, before the rebuild below drops the castJson and crewJson
        // columns.
        val cursor = db.query("SELECT mediaItemId, castJson, crewJson FROM media_metadata_v2")
        cursor.use {
            while (it.moveToNext()) {
                val mediaItemId = it.getLong(0)
                val castJson = if (it.isNull(1)) null else it.getString(1)
                val crewJson = if (it.isNull(2)) null else it.getString(2)

                if (!castJson.isNullOrBlank()) {
                    // Malformed JSON makes runCatching return null, and Gson returns null for the
                    // literal null. orEmpty turns both into an empty list, so that row's credits
                    // are skipped without failing the migration.
                    val castList = runCatching {
                        gson.fromJson<List<MigrationCastDto>>(
                            castJson,
                            object : TypeToken<List<MigrationCastDto>>() {}.type
                        )
                    }.getOrNull().orEmpty()
                    // billingOrder is the entry's position in the original list, so skipped
                    // entries leave gaps. For example, if entry 1 of three has no id, the credits
                    // get orders 0 and 2.
                    castList.forEachIndexed { index, cast ->
                        val personId = cast.id ?: return@forEachIndexed
                        val name = cast.name?.takeIf { it.isNotBlank() } ?: return@forEachIndexed
                        // INSERT OR REPLACE still overwrites a person row that already existed,
                        // for example when person was created before this migration ran.
                        if (seenPeople.add(personId)) {
                            db.execSQL(
                                "INSERT OR REPLACE INTO `person` (`id`, `name`, `profilePath`, `updatedAt`) VALUES (?, ?, ?, ?)",
                                arrayOf(personId, name, cast.profilePath, now)
                            )
                        }
                        // A credit is written for every valid entry. The same person listed twice
                        // in one cast therefore gets two credit rows.
                        db.execSQL(
                            "INSERT INTO `media_item_credit` (`mediaItemId`, `personId`, `character`, `job`, `billingOrder`) VALUES (?, ?, ?, NULL, ?)",
                            arrayOf(mediaItemId, personId, cast.character, index)
                        )
                    }
                }
                // Crew numbering starts again at 0, independent of the cast order.
                if (!crewJson.isNullOrBlank()) {
                    val crewList = runCatching {
                        gson.fromJson<List<MigrationCrewDto>>(
                            crewJson,
                            object : TypeToken<List<MigrationCrewDto>>() {}.type
                        )
                    }.getOrNull().orEmpty()
                    crewList.forEachIndexed { index, crew ->
                        val personId = crew.id ?: return@forEachIndexed
                        val name = crew.name?.takeIf { it.isNotBlank() } ?: return@forEachIndexed
                        // A crew entry also needs a non-blank job, or it is skipped.
                        val job = crew.job?.takeIf { it.isNotBlank() } ?: return@forEachIndexed
                        if (seenPeople.add(personId)) {
                            db.execSQL(
                                "INSERT OR REPLACE INTO `person` (`id`, `name`, `profilePath`, `updatedAt`) VALUES (?, ?, ?, ?)",
                                arrayOf(personId, name, crew.profilePath, now)
                            )
                        }
                        db.execSQL(
                            "INSERT INTO `media_item_credit` (`mediaItemId`, `personId`, `character`, `job`, `billingOrder`) VALUES (?, ?, NULL, ?, ?)",
                            arrayOf(mediaItemId, personId, job, index)
                        )
                    }
                }
            }
        }

        // Drop castJson/crewJson by rebuilding the table.
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS `media_metadata_v2_new` (
                `mediaItemId` INTEGER PRIMARY KEY NOT NULL,
                `tmdbId` INTEGER,
                `tmdbCollectionId` INTEGER,
                `metadataSource` TEXT NOT NULL,
                `createdAt` INTEGER NOT NULL,
                `updatedAt` INTEGER NOT NULL,
                `title` TEXT NOT NULL,
                `parsedTitle` TEXT,
                `originalTitle` TEXT,
                `overview` TEXT,
                `tagline` TEXT,
                `releaseDate` TEXT,
                `releaseYear` INTEGER,
                `runtimeMinutes` INTEGER,
                `voteAverage` REAL,
                `voteCount` INTEGER,
                `certification` TEXT,
                `certificationCountry` TEXT,
                `genresCsv` TEXT,
                `remotePosterUrl` TEXT,
                `remoteBackdropUrl` TEXT,
                `remoteLogoUrl` TEXT,
                `remoteThumbUrl` TEXT,
                `localPosterPath` TEXT,
                `localBackdropPath` TEXT,
                `localLogoPath` TEXT,
                `localThumbPath` TEXT,
                `lastFetchAttemptAt` INTEGER,
                `lastFetchedAt` INTEGER,
                `fetchState` TEXT NOT NULL,
                `fetchError` TEXT,
                `preferredMetadataLanguage` TEXT,
                `usedMetadataLanguage` TEXT,
                `numberOfSeasons` INTEGER,
                `numberOfEpisodes` INTEGER,
                `showStatus` TEXT,
                `networkName` TEXT,
                `episodeAirDate` TEXT,
                `imdbId` TEXT,
                `nfoSourceFingerprint` TEXT,
                FOREIGN KEY(`mediaItemId`) REFERENCES `media_item`(`id`) ON DELETE CASCADE
            )
            """.trimIndent()
        )
        // The SELECT names each column in the new table's order and leaves out castJson and
        // crewJson, so the positional insert lines up.
        db.execSQL(
            """
            INSERT INTO `media_metadata_v2_new`
            SELECT `mediaItemId`, `tmdbId`, `tmdbCollectionId`, `metadataSource`, `createdAt`, `updatedAt`,
                   `title`, `parsedTitle`, `originalTitle`, `overview`, `tagline`,
                   `releaseDate`, `releaseYear`, `runtimeMinutes`,
                   `voteAverage`, `voteCount`, `certification`, `certificationCountry`,
                   `genresCsv`,
                   `remotePosterUrl`, `remoteBackdropUrl`, `remoteLogoUrl`, `remoteThumbUrl`,
                   `localPosterPath`, `localBackdropPath`, `localLogoPath`, `localThumbPath`,
                   `lastFetchAttemptAt`, `lastFetchedAt`, `fetchState`, `fetchError`,
                   `preferredMetadataLanguage`, `usedMetadataLanguage`,
                   `numberOfSeasons`, `numberOfEpisodes`, `showStatus`, `networkName`,
                   `episodeAirDate`,
                   `imdbId`,
                   `nfoSourceFingerprint`
            FROM `media_metadata_v2`
            """.trimIndent()
        )
        // media_item_credit references media_item and not this table, so the drop and rename leave
        // the new credit rows untouched.
        db.execSQL("DROP TABLE `media_metadata_v2`")
        db.execSQL("ALTER TABLE `media_metadata_v2_new` RENAME TO `media_metadata_v2`")
    }

    val MIGRATION_67_68 = Migration(67, 68) { db ->
        db.execSQL("ALTER TABLE user_settings ADD COLUMN autoPlayNext INTEGER NOT NULL DEFAULT 0")
    }

    /**
     * This step changes two tables. Existing sources get includeSavedLinks 1, and existing tracks
     * get NULL for sidecarFilename.
     */
    val MIGRATION_68_69 = Migration(68, 69) { db ->
        db.execSQL("ALTER TABLE source_instance ADD COLUMN includeSavedLinks INTEGER NOT NULL DEFAULT 1")
        db.execSQL("ALTER TABLE media_tracks_v2 ADD COLUMN sidecarFilename TEXT")
    }

    /**
     * Every migration from 44→45 to 68→69 is listed here, with no gaps in the version range. Any
     * new migration has to start at 69 and be added to this array.
     */
    val ALL = arrayOf(
        MIGRATION_44_45,
        MIGRATION_45_46,
        MIGRATION_46_47,
        MIGRATION_47_48,
        MIGRATION_48_49,
        MIGRATION_49_50,
        MIGRATION_50_51,
        MIGRATION_51_52,
        MIGRATION_52_53,
        MIGRATION_53_54,
        MIGRATION_54_55,
        MIGRATION_55_56,
        MIGRATION_56_57,
        MIGRATION_57_58,
        MIGRATION_58_59,
        MIGRATION_59_60,
        MIGRATION_60_61,
        MIGRATION_61_62,
        MIGRATION_62_63,
        MIGRATION_63_64,
        MIGRATION_64_65,
        MIGRATION_65_66,
        MIGRATION_66_67,
        MIGRATION_67_68,
        MIGRATION_68_69
    )

    /**
     * Gson matches fields by name, except profilePath, which reads the profile_path key. Every
     * field is nullable, so a missing key becomes null, and the loops above skip entries without
     * an id or name.
     */
    private data class MigrationCastDto(
        val id: Int?,
        val name: String?,
        val character: String?,
        @SerializedName("profile_path") val profilePath: String?
    )

    /**
     * This has the same shape as the cast DTO but holds job in place of character. A blank job is
     * rejected by the crew loop.
     */
    private data class MigrationCrewDto(
        val id: Int?,
        val name: String?,
        val job: String?,
        @SerializedName("profile_path") val profilePath: String?
    )
}
