/*
 * Stores and loads media file rows in the media_files table, turning each MediaFile into column
 * values and back. Writes use insertion, update and deletion adapters or reusable shared
 * statements, and one MediaEnumConverters instance turns enum fields into stored text. Each write
 * opens its own database transaction inside CoroutinesRoom.execute. Reads bind their arguments to
 * a pooled RoomSQLiteQuery, map every column by name with the same null-aware steps, and release
 * the query afterwards. The two Flow-returning methods re-run their query whenever media_files
 * changes and release it only on finalization. Other methods change availability, probe state or
 * the owning media item in bulk, by source instance, synced folder or item id.
 */
package com.welsaza.tv.data.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welsaza.tv.data.db.converters.MediaEnumConverters;
import com.welsaza.tv.data.db.entities.AudioCodec;
import com.welsaza.tv.data.db.entities.ContainerFormat;
import com.welsaza.tv.data.db.entities.FetchState;
import com.welsaza.tv.data.db.entities.MediaFile;
import com.welsaza.tv.data.db.entities.MediaSource;
import com.welsaza.tv.data.db.entities.ResolutionClass;
import com.welsaza.tv.data.db.entities.VideoHdrType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Holds one adapter or shared statement for each fixed write operation, all built once in the
 * constructor against the same database. Repeated calls therefore reuse compiled SQL instead of
 * preparing it again. The only write whose SQL changes between calls,
 * markUnavailableInFolderExcept, builds and compiles its statement on each call.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MediaFileDao_Impl implements MediaFileDao {
  // Database that every adapter, shared statement and query in this class runs against. The
  // transactions opened on it wrap each write, and its invalidation tracking drives the two
  // Flow-returning methods.
  private final RoomDatabase __db;

  // Used only by insert. Its SQL uses INSERT OR IGNORE, so a row that conflicts with an existing
  // key is skipped and the existing row keeps all its values.
  private final EntityInsertionAdapter<MediaFile> __insertAdapterOfMediaFile;

  // Used only by upsert. Its SQL uses INSERT OR REPLACE, so a conflicting row is removed and the
  // new row is written in its place, with every column taken from the entity.
  private final EntityInsertionAdapter<MediaFile> __insertAdapterOfMediaFile_1;

  // One converter instance is shared by all binds and reads, so the text written for an enum is
  // the same text later compared and parsed. It is created here rather than obtained from the
  // database, and getRequiredConverters lists no converter classes.
  private final MediaEnumConverters __mediaEnumConverters = new MediaEnumConverters();

  // Deletes by primary key only. Every other field of the MediaFile passed in is ignored when
  // choosing the row.
  private final EntityDeletionOrUpdateAdapter<MediaFile> __deletionAdapterOfMediaFile;

  // Rewrites every column of the row whose id matches the entity, including id itself and both
  // timestamps, exactly as the entity holds them.
  private final EntityDeletionOrUpdateAdapter<MediaFile> __updateAdapterOfMediaFile;

  // Flips only isAvailable for one source instance and leaves unavailableSince untouched, unlike
  // the mark methods below.
  private final SharedSQLiteStatement __preparedStmtOfUpdateAvailabilityBySource;

  // Clears isAvailable for one source instance and sets unavailableSince only where it is still
  // NULL.
  private final SharedSQLiteStatement __preparedStmtOfMarkUnavailableBySource;

  // Sets isAvailable and clears unavailableSince together for one source instance.
  private final SharedSQLiteStatement __preparedStmtOfMarkAvailableBySource;

  // Moves one source instance's FAILED probe rows back to the NEVER state and clears their last
  // attempt time.
  private final SharedSQLiteStatement __preparedStmtOfResetFailedTrackProbeStateBySource;

  // Flips only isAvailable for one synced folder, leaving unavailableSince as it was.
  private final SharedSQLiteStatement __preparedStmtOfUpdateAvailabilityByFolder;

  // Sets isAvailable for one synced folder and updates unavailableSince to match, in the same
  // statement.
  private final SharedSQLiteStatement __preparedStmtOfSetAvailabilityByFolder;

  // Deletes every row whose pathLower equals the bound text.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByPathLower;

  // Moves every file row from one media item id to another.
  private final SharedSQLiteStatement __preparedStmtOfReassignFiles;

  // Changes the media item id of a single file row, chosen by file id.
  private final SharedSQLiteStatement __preparedStmtOfUpdateMediaItemId;

  // Removes DROPBOX rows whose path lies outside every synced folder registered for a given source
  // instance.
  private final SharedSQLiteStatement __preparedStmtOfDeleteDropboxFilesOutsideSelectedFolders;

  // Builds every adapter and shared statement up front. Each one only supplies its SQL text and
  // bind logic here; the statement is compiled the first time it is acquired.
  public MediaFileDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Insertion adapter behind insert(). bind fills the 30 placeholders in the same order as the
    // column list of the INSERT.
    this.__insertAdapterOfMediaFile = new EntityInsertionAdapter<MediaFile>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new rowid. A MediaFile
        // built with id 0 therefore gets the next free id, while one with id 42 is written with
        // 42. OR IGNORE then skips the insert if that key, or any other uniqueness rule on the
        // table, is already taken.
        return "INSERT OR IGNORE INTO `media_files` (`id`,`mediaItemId`,`sourceInstanceId`,`syncedFolderId`,`path`,`pathLower`,`filename`,`packName`,`source`,`isAvailable`,`unavailableSince`,`fileSizeBytes`,`durationMs`,`partNumber`,`partLabel`,`probeFetchState`,`lastProbeAttemptAt`,`containerFormat`,`resolutionClass`,`videoHdrType`,`audioBestCodec`,`audioChannelsMax`,`hasAtmos`,`hasTrueHd`,`hasDtsHd`,`hasDtsX`,`hasSubtitles`,`hasExternalSubtitles`,`createdAt`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds the entity by 1-based position. Positions must stay aligned with the column list
      // above; a shifted index would write values into the wrong columns without any error for
      // columns of compatible type.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final MediaFile entity) {
        // The id goes to the nullif placeholder, so 0 here means the database picks the id, and
        // any other value is used as given.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getMediaItemId());
        // sourceInstanceId, path, pathLower and filename are bound with no null branch. The entity
        // has to supply non-null values for all four.
        statement.bindString(3, entity.getSourceInstanceId());
        // Optional columns follow one pattern: a null getter binds SQL NULL, otherwise the value
        // is bound. A file without a synced folder is stored with NULL here, not 0, which is why
        // folder-scoped queries never match it.
        if (entity.getSyncedFolderId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getSyncedFolderId());
        }
        statement.bindString(5, entity.getPath());
        statement.bindString(6, entity.getPathLower());
        statement.bindString(7, entity.getFilename());
        if (entity.getPackName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getPackName());
        }
        // Source goes through the converter and is bound with no null branch, so the converter's
        // text for any MediaSource must be non-null.
        final String _tmp = __mediaEnumConverters.fromMediaSource(entity.getSource());
        statement.bindString(9, _tmp);
        // Booleans are stored as the integers 1 and 0; the readers below turn any non-zero value
        // back into true.
        final int _tmp_1 = entity.isAvailable() ? 1 : 0;
        statement.bindLong(10, _tmp_1);
        // unavailableSince stays NULL while a file is available; the mark methods and
        // setAvailabilityByFolder set or clear it later.
        if (entity.getUnavailableSince() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getUnavailableSince());
        }
        if (entity.getFileSizeBytes() == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.getFileSizeBytes());
        }
        if (entity.getDurationMs() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.getDurationMs());
        }
        if (entity.getPartNumber() == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, entity.getPartNumber());
        }
        if (entity.getPartLabel() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getPartLabel());
        }
        // probeFetchState, like source, is always bound as text. getFilesNeedingTrackExtraction
        // and resetFailedTrackProbeStateBySource compare this stored text with the literals
        // 'NEVER' and 'FAILED'.
        final String _tmp_2 = __mediaEnumConverters.fromFetchState(entity.getProbeFetchState());
        statement.bindString(16, _tmp_2);
        if (entity.getLastProbeAttemptAt() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.getLastProbeAttemptAt());
        }
        // Container format, resolution class, HDR type and best audio codec may each convert to
        // null. A null result is stored as SQL NULL rather than as text.
        final String _tmp_3 = __mediaEnumConverters.fromContainerFormat(entity.getContainerFormat());
        if (_tmp_3 == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, _tmp_3);
        }
        // The stored resolutionClass text is what observeFilesByItemId sorts on. It compares that
        // text with the fixed literals 'UHD', 'FHD', 'HD' and 'SD', so a row with other text ranks
        // last.
        final String _tmp_4 = __mediaEnumConverters.fromResolutionClass(entity.getResolutionClass());
        if (_tmp_4 == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, _tmp_4);
        }
        final String _tmp_5 = __mediaEnumConverters.fromVideoHdrType(entity.getVideoHdrType());
        if (_tmp_5 == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, _tmp_5);
        }
        final String _tmp_6 = __mediaEnumConverters.fromAudioCodec(entity.getAudioBestCodec());
        if (_tmp_6 == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, _tmp_6);
        }
        // audioChannelsMax is a Float widened exactly to double for binding. A value such as 5.1f
        // is stored as that double and reads back through getFloat as the same 5.1f.
        if (entity.getAudioChannelsMax() == null) {
          statement.bindNull(22);
        } else {
          statement.bindDouble(22, entity.getAudioChannelsMax());
        }
        // The six track flags use the same 1/0 encoding as isAvailable. Each is a primitive
        // boolean, so none of them can be stored as NULL.
        final int _tmp_7 = entity.getHasAtmos() ? 1 : 0;
        statement.bindLong(23, _tmp_7);
        final int _tmp_8 = entity.getHasTrueHd() ? 1 : 0;
        statement.bindLong(24, _tmp_8);
        final int _tmp_9 = entity.getHasDtsHd() ? 1 : 0;
        statement.bindLong(25, _tmp_9);
        final int _tmp_10 = entity.getHasDtsX() ? 1 : 0;
        statement.bindLong(26, _tmp_10);
        final int _tmp_11 = entity.getHasSubtitles() ? 1 : 0;
        statement.bindLong(27, _tmp_11);
        final int _tmp_12 = entity.getHasExternalSubtitles() ? 1 : 0;
        statement.bindLong(28, _tmp_12);
        // createdAt and updatedAt are primitive longs and are always bound; neither adapter fills
        // them in, so the caller decides both values.
        statement.bindLong(29, entity.getCreatedAt());
        statement.bindLong(30, entity.getUpdatedAt());
      }
    };
    // Same binding as the first adapter, but its SQL uses OR REPLACE; used only by upsert.
    this.__insertAdapterOfMediaFile_1 = new EntityInsertionAdapter<MediaFile>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // On a key conflict, REPLACE deletes the existing row and inserts this one, so no value
        // from the old row is merged in. An id of 0 still becomes NULL and gets a new rowid, so
        // such an upsert cannot replace a row by id.
        return "INSERT OR REPLACE INTO `media_files` (`id`,`mediaItemId`,`sourceInstanceId`,`syncedFolderId`,`path`,`pathLower`,`filename`,`packName`,`source`,`isAvailable`,`unavailableSince`,`fileSizeBytes`,`durationMs`,`partNumber`,`partLabel`,`probeFetchState`,`lastProbeAttemptAt`,`containerFormat`,`resolutionClass`,`videoHdrType`,`audioBestCodec`,`audioChannelsMax`,`hasAtmos`,`hasTrueHd`,`hasDtsHd`,`hasDtsX`,`hasSubtitles`,`hasExternalSubtitles`,`createdAt`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Bind order mirrors the first adapter exactly. Any change to one column list has to be made
      // in both insertion adapters and in the update adapter to keep the positions in step.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final MediaFile entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getMediaItemId());
        statement.bindString(3, entity.getSourceInstanceId());
        if (entity.getSyncedFolderId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getSyncedFolderId());
        }
        statement.bindString(5, entity.getPath());
        statement.bindString(6, entity.getPathLower());
        statement.bindString(7, entity.getFilename());
        if (entity.getPackName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getPackName());
        }
        // The same converter calls as in insert, so rows written by either path store identical
        // text for the same enum value.
        final String _tmp = __mediaEnumConverters.fromMediaSource(entity.getSource());
        statement.bindString(9, _tmp);
        final int _tmp_1 = entity.isAvailable() ? 1 : 0;
        statement.bindLong(10, _tmp_1);
        if (entity.getUnavailableSince() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getUnavailableSince());
        }
        if (entity.getFileSizeBytes() == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.getFileSizeBytes());
        }
        if (entity.getDurationMs() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.getDurationMs());
        }
        if (entity.getPartNumber() == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, entity.getPartNumber());
        }
        if (entity.getPartLabel() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getPartLabel());
        }
        final String _tmp_2 = __mediaEnumConverters.fromFetchState(entity.getProbeFetchState());
        statement.bindString(16, _tmp_2);
        if (entity.getLastProbeAttemptAt() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.getLastProbeAttemptAt());
        }
        final String _tmp_3 = __mediaEnumConverters.fromContainerFormat(entity.getContainerFormat());
        if (_tmp_3 == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, _tmp_3);
        }
        final String _tmp_4 = __mediaEnumConverters.fromResolutionClass(entity.getResolutionClass());
        if (_tmp_4 == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, _tmp_4);
        }
        final String _tmp_5 = __mediaEnumConverters.fromVideoHdrType(entity.getVideoHdrType());
        if (_tmp_5 == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, _tmp_5);
        }
        final String _tmp_6 = __mediaEnumConverters.fromAudioCodec(entity.getAudioBestCodec());
        if (_tmp_6 == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, _tmp_6);
        }
        // Nullable Float handling as in insert: NULL when absent, otherwise the widened double.
        if (entity.getAudioChannelsMax() == null) {
          statement.bindNull(22);
        } else {
          statement.bindDouble(22, entity.getAudioChannelsMax());
        }
        final int _tmp_7 = entity.getHasAtmos() ? 1 : 0;
        statement.bindLong(23, _tmp_7);
        final int _tmp_8 = entity.getHasTrueHd() ? 1 : 0;
        statement.bindLong(24, _tmp_8);
        final int _tmp_9 = entity.getHasDtsHd() ? 1 : 0;
        statement.bindLong(25, _tmp_9);
        final int _tmp_10 = entity.getHasDtsX() ? 1 : 0;
        statement.bindLong(26, _tmp_10);
        final int _tmp_11 = entity.getHasSubtitles() ? 1 : 0;
        statement.bindLong(27, _tmp_11);
        final int _tmp_12 = entity.getHasExternalSubtitles() ? 1 : 0;
        statement.bindLong(28, _tmp_12);
        statement.bindLong(29, entity.getCreatedAt());
        statement.bindLong(30, entity.getUpdatedAt());
      }
    };
    // Deletion adapter. It binds only the id, and handleMultiple runs the DELETE once for each
    // entity in the list.
    this.__deletionAdapterOfMediaFile = new EntityDeletionOrUpdateAdapter<MediaFile>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // An entity whose id has no row deletes nothing and raises no error.
        return "DELETE FROM `media_files` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final MediaFile entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    // Update adapter used by update(). It sets all 30 columns and then selects the row by id.
    this.__updateAdapterOfMediaFile = new EntityDeletionOrUpdateAdapter<MediaFile>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a constraint violation fail this statement with an error instead of
        // resolving it. The WHERE id = ? placeholder is the 31st, after the 30 SET values.
        return "UPDATE OR ABORT `media_files` SET `id` = ?,`mediaItemId` = ?,`sourceInstanceId` = ?,`syncedFolderId` = ?,`path` = ?,`pathLower` = ?,`filename` = ?,`packName` = ?,`source` = ?,`isAvailable` = ?,`unavailableSince` = ?,`fileSizeBytes` = ?,`durationMs` = ?,`partNumber` = ?,`partLabel` = ?,`probeFetchState` = ?,`lastProbeAttemptAt` = ?,`containerFormat` = ?,`resolutionClass` = ?,`videoHdrType` = ?,`audioBestCodec` = ?,`audioChannelsMax` = ?,`hasAtmos` = ?,`hasTrueHd` = ?,`hasDtsHd` = ?,`hasDtsX` = ?,`hasSubtitles` = ?,`hasExternalSubtitles` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final MediaFile entity) {
        // Position 1 sets id to the entity's own id, and position 31 below selects the row by that
        // same id, so the key itself stays the same.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getMediaItemId());
        statement.bindString(3, entity.getSourceInstanceId());
        if (entity.getSyncedFolderId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getSyncedFolderId());
        }
        statement.bindString(5, entity.getPath());
        statement.bindString(6, entity.getPathLower());
        statement.bindString(7, entity.getFilename());
        if (entity.getPackName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getPackName());
        }
        // Source and probe state are again bound without a null branch, so the update has the same
        // non-null requirement as the inserts.
        final String _tmp = __mediaEnumConverters.fromMediaSource(entity.getSource());
        statement.bindString(9, _tmp);
        final int _tmp_1 = entity.isAvailable() ? 1 : 0;
        statement.bindLong(10, _tmp_1);
        if (entity.getUnavailableSince() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getUnavailableSince());
        }
        if (entity.getFileSizeBytes() == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.getFileSizeBytes());
        }
        if (entity.getDurationMs() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.getDurationMs());
        }
        if (entity.getPartNumber() == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, entity.getPartNumber());
        }
        if (entity.getPartLabel() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getPartLabel());
        }
        final String _tmp_2 = __mediaEnumConverters.fromFetchState(entity.getProbeFetchState());
        statement.bindString(16, _tmp_2);
        if (entity.getLastProbeAttemptAt() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.getLastProbeAttemptAt());
        }
        final String _tmp_3 = __mediaEnumConverters.fromContainerFormat(entity.getContainerFormat());
        if (_tmp_3 == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, _tmp_3);
        }
        final String _tmp_4 = __mediaEnumConverters.fromResolutionClass(entity.getResolutionClass());
        if (_tmp_4 == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, _tmp_4);
        }
        final String _tmp_5 = __mediaEnumConverters.fromVideoHdrType(entity.getVideoHdrType());
        if (_tmp_5 == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, _tmp_5);
        }
        final String _tmp_6 = __mediaEnumConverters.fromAudioCodec(entity.getAudioBestCodec());
        if (_tmp_6 == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, _tmp_6);
        }
        if (entity.getAudioChannelsMax() == null) {
          statement.bindNull(22);
        } else {
          statement.bindDouble(22, entity.getAudioChannelsMax());
        }
        final int _tmp_7 = entity.getHasAtmos() ? 1 : 0;
        statement.bindLong(23, _tmp_7);
        final int _tmp_8 = entity.getHasTrueHd() ? 1 : 0;
        statement.bindLong(24, _tmp_8);
        final int _tmp_9 = entity.getHasDtsHd() ? 1 : 0;
        statement.bindLong(25, _tmp_9);
        final int _tmp_10 = entity.getHasDtsX() ? 1 : 0;
        statement.bindLong(26, _tmp_10);
        final int _tmp_11 = entity.getHasSubtitles() ? 1 : 0;
        statement.bindLong(27, _tmp_11);
        final int _tmp_12 = entity.getHasExternalSubtitles() ? 1 : 0;
        statement.bindLong(28, _tmp_12);
        statement.bindLong(29, entity.getCreatedAt());
        statement.bindLong(30, entity.getUpdatedAt());
        // The WHERE key. An entity whose id has no row updates nothing, and the caller is not
        // told.
        statement.bindLong(31, entity.getId());
      }
    };
    // Plain flag update. Unlike markUnavailableBySource, it never sets or clears unavailableSince,
    // so a timestamp from an earlier mark stays in place.
    this.__preparedStmtOfUpdateAvailabilityBySource = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The first placeholder is the 1/0 flag and the second the source instance id;
        // updateAvailabilityBySource binds them in that order.
        final String _query = "UPDATE media_files SET isAvailable = ? WHERE sourceInstanceId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkUnavailableBySource = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // COALESCE keeps the first time a row became unavailable. A row with unavailableSince 500
        // stays at 500 when marked again at now 900, while a row with NULL gets 900.
        final String _query = "\n"
                + "        UPDATE media_files SET\n"
                + "          isAvailable = 0,\n"
                + "          unavailableSince = COALESCE(unavailableSince, ?)\n"
                + "        WHERE sourceInstanceId = ?\n"
                + "    ";
        return _query;
      }
    };
    this.__preparedStmtOfMarkAvailableBySource = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Clears the timestamp together with the flag, so a later markUnavailableBySource starts a
        // fresh unavailable period from its own now.
        final String _query = "\n"
                + "        UPDATE media_files SET isAvailable = 1, unavailableSince = NULL\n"
                + "        WHERE sourceInstanceId = ?\n"
                + "    ";
        return _query;
      }
    };
    this.__preparedStmtOfResetFailedTrackProbeStateBySource = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Only rows whose stored state text is exactly 'FAILED' are changed. Setting them to
        // 'NEVER' with no last attempt makes getFilesNeedingTrackExtraction return them again.
        // Rows in any other state for the same source are left alone.
        final String _query = "UPDATE media_files SET probeFetchState = 'NEVER', lastProbeAttemptAt = NULL WHERE sourceInstanceId = ? AND probeFetchState = 'FAILED'";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAvailabilityByFolder = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Folder-scoped flag update; rows whose syncedFolderId is NULL never match, because NULL =
        // ? is never true.
        final String _query = "UPDATE media_files SET isAvailable = ? WHERE syncedFolderId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetAvailabilityByFolder = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The availability flag is used twice: once as the new isAvailable and once in the CASE.
        // When it is 1, unavailableSince becomes NULL; otherwise an existing timestamp is kept and
        // a NULL one is set to the third argument. For example, flag 0 and now 1000 turn a NULL
        // timestamp into 1000 and leave 700 as 700.
        final String _query = "\n"
                + "        UPDATE media_files SET\n"
                + "          isAvailable = ?,\n"
                + "          unavailableSince = CASE\n"
                + "            WHEN ? = 1 THEN NULL\n"
                + "            ELSE COALESCE(unavailableSince, ?)\n"
                + "          END\n"
                + "        WHERE syncedFolderId = ?\n"
                + "    ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByPathLower = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Matching is exact text equality. If several rows share the same pathLower, all of them
        // are deleted.
        final String _query = "DELETE FROM media_files WHERE pathLower = ?";
        return _query;
      }
    };
    this.__preparedStmtOfReassignFiles = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Bulk move: every file row of the first item gets the second item's id. Passing the same
        // id for both changes nothing.
        final String _query = "UPDATE media_files SET mediaItemId = ? WHERE mediaItemId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMediaItemId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Single-row change by file id; an id with no row changes nothing.
        final String _query = "UPDATE media_files SET mediaItemId = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteDropboxFilesOutsideSelectedFolders = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // A DROPBOX row survives only if some synced_folder_v2 row of the bound source instance
        // has the same pathLower, or a pathLower that is a prefix of it followed by '/'. For
        // folder '/movies', the rows '/movies' and '/movies/a.mkv' are kept, while
        // '/moviesx/a.mkv' is deleted unless another folder covers it. The bound id limits only
        // which folders count; every DROPBOX row is checked. With no folders for the id, all
        // DROPBOX rows go.
        final String _query = "\n"
                + "        DELETE FROM media_files\n"
                + "        WHERE source = 'DROPBOX'\n"
                + "        AND NOT EXISTS (\n"
                + "            SELECT 1 FROM synced_folder_v2 sf\n"
                + "            WHERE sf.sourceInstanceId = ?\n"
                + "            AND (\n"
                + "                media_files.pathLower = sf.pathLower\n"
                + "                OR media_files.pathLower LIKE sf.pathLower || '/%'\n"
                + "            )\n"
                + "        )\n"
                + "    ";
        return _query;
      }
    };
  }

  // Inserts with OR IGNORE inside a write transaction and returns the new rowid. When the insert
  // is skipped because of a conflict, the row ID reported by the underlying SQLite insert is -1.
  @Override
  public Object insert(final MediaFile mediaFile, final Continuation<? super Long> $completion) {
    // The true flag makes Room run the callable on its transaction dispatcher. The transaction
    // itself is opened explicitly below.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // Begin, mark successful, then end in finally. If the insert throws, endTransaction runs
        // without the success mark, so the write is rolled back and the exception reaches the
        // caller.
        __db.beginTransaction();
        try {
          final Long _result = __insertAdapterOfMediaFile.insertAndReturnId(mediaFile);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Writes with OR REPLACE inside a transaction. It returns Unit, so the row id the write ends up
  // with is not reported to the caller.
  @Override
  public Object upsert(final MediaFile mediaFile, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertAdapterOfMediaFile_1.insert(mediaFile);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Deletes each listed file by id within one transaction, so either all deletes commit or none.
  // An empty list opens and commits a transaction that changes nothing.
  @Override
  public Object deleteFiles(final List<MediaFile> files,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handleMultiple binds and runs the DELETE for each element in turn; a failure partway
          // leaves the transaction without the success mark, so earlier deletes in the list are
          // undone too.
          __deletionAdapterOfMediaFile.handleMultiple(files);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Rewrites the whole row matched by id, inside a transaction.
  @Override
  public Object update(final MediaFile mediaFile, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of rows changed, but the count is discarded, so an update of
          // a missing row ends silently.
          __updateAdapterOfMediaFile.handle(mediaFile);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Sets the isAvailable flag for every file of one source instance. The arguments are bound
  // before the transaction starts. The acquired statement is released in the outer finally even if
  // the update throws, so the next call can reuse it.
  @Override
  public Object updateAvailabilityBySource(final String sourceId, final boolean available,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // acquire hands out the shared compiled statement when it is free and a separate one when
        // another caller holds it; every acquire is paired with the release in the outer finally.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAvailabilityBySource.acquire();
        int _argIndex = 1;
        // true maps to 1 and false to 0, the same encoding the adapters use for isAvailable.
        final int _tmp = available ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _stmt.bindString(_argIndex, sourceId);
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns the number of changed rows, which is not used; a source
            // with no files is not an error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateAvailabilityBySource.release(_stmt);
        }
      }
    }, $completion);
  }

  // Marks all files of a source instance unavailable and records now only where no earlier time is
  // set. now is supplied by the caller, so the stored value uses whatever clock and unit the
  // caller passes.
  @Override
  public Object markUnavailableBySource(final String sourceId, final long now,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkUnavailableBySource.acquire();
        int _argIndex = 1;
        // Binding follows the placeholder order: the COALESCE fallback time first, then the source
        // id in the WHERE clause.
        _stmt.bindLong(_argIndex, now);
        _argIndex = 2;
        _stmt.bindString(_argIndex, sourceId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfMarkUnavailableBySource.release(_stmt);
        }
      }
    }, $completion);
  }

  // Makes every file of a source instance available again and erases its unavailable time, in one
  // transaction.
  @Override
  public Object markAvailableBySource(final String sourceId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAvailableBySource.acquire();
        int _argIndex = 1;
        // The only argument is the source id; the flag and NULL timestamp are fixed in the SQL.
        _stmt.bindString(_argIndex, sourceId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfMarkAvailableBySource.release(_stmt);
        }
      }
    }, $completion);
  }

  // Resets failed probe attempts for one source instance so that they are probed again. Rows in
  // other states, and FAILED rows of other sources, keep their state.
  @Override
  public Object resetFailedTrackProbeStateBySource(final String sourceId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfResetFailedTrackProbeStateBySource.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, sourceId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfResetFailedTrackProbeStateBySource.release(_stmt);
        }
      }
    }, $completion);
  }

  // Sets the flag for every file in one synced folder and leaves unavailableSince as it was;
  // setAvailabilityByFolder is the variant that keeps the timestamp in step.
  @Override
  public Object updateAvailabilityByFolder(final long folderId, final boolean available,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAvailabilityByFolder.acquire();
        int _argIndex = 1;
        final int _tmp = available ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        // The folder id is bound as a long to match the integer syncedFolderId column.
        _stmt.bindLong(_argIndex, folderId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateAvailabilityByFolder.release(_stmt);
        }
      }
    }, $completion);
  }

  // Sets the flag for every file in one synced folder and, in the same statement, clears or
  // records unavailableSince to match it.
  @Override
  public Object setAvailabilityByFolder(final long folderId, final boolean available,
      final long now, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetAvailabilityByFolder.acquire();
        int _argIndex = 1;
        final int _tmp = available ? 1 : 0;
        // Position 1 is the new isAvailable value.
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        // Position 2 feeds the CASE WHEN ? = 1 test. Both positions come from the same boolean, so
        // the flag and the timestamp always agree.
        final int _tmp_1 = available ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp_1);
        _argIndex = 3;
        // Position 3 is the fallback time used only when the flag is false and no earlier time is
        // stored.
        _stmt.bindLong(_argIndex, now);
        _argIndex = 4;
        // Position 4 selects the folder.
        _stmt.bindLong(_argIndex, folderId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfSetAvailabilityByFolder.release(_stmt);
        }
      }
    }, $completion);
  }

  // Removes rows by their lower-cased path. Matching is exact equality, so the argument must be in
  // the same form that is stored in pathLower.
  @Override
  public Object deleteByPathLower(final String pathLower,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPathLower.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, pathLower);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteByPathLower.release(_stmt);
        }
      }
    }, $completion);
  }

  // Moves all files of one media item to another in one transaction.
  @Override
  public Object reassignFiles(final long fromMediaItemId, final long toMediaItemId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfReassignFiles.acquire();
        int _argIndex = 1;
        // The target is bound first and the source second, matching SET mediaItemId = ? WHERE
        // mediaItemId = ?; swapping them would move files the other way.
        _stmt.bindLong(_argIndex, toMediaItemId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, fromMediaItemId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfReassignFiles.release(_stmt);
        }
      }
    }, $completion);
  }

  // Points one file at a new media item. The new item id is bound first for the SET and the file
  // id second for the WHERE.
  @Override
  public Object updateMediaItemId(final long fileId, final long newMediaItemId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMediaItemId.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, newMediaItemId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, fileId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateMediaItemId.release(_stmt);
        }
      }
    }, $completion);
  }

  // Runs the Dropbox pruning query for one source instance in a transaction. Only the source
  // instance id is bound; DROPBOX is fixed in the SQL.
  @Override
  public Object deleteDropboxFilesOutsideSelectedFolders(final String sourceInstanceId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDropboxFilesOutsideSelectedFolders.acquire();
        int _argIndex = 1;
        // The id is compared only against synced_folder_v2.sourceInstanceId inside the NOT EXISTS
        // subquery.
        _stmt.bindString(_argIndex, sourceInstanceId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteDropboxFilesOutsideSelectedFolders.release(_stmt);
        }
      }
    }, $completion);
  }

  // Loads one file by primary key, or null if none. Reads pass false for inTransaction and a
  // cancellation signal, so cancelling the calling coroutine can cancel the running query. The
  // RoomSQLiteQuery comes from Room's pool and is released in finally.
  @Override
  public Object getById(final long id, final Continuation<? super MediaFile> $completion) {
    // LIMIT 1 stops after the single matching row; id is the key, so at most one row can match
    // anyway.
    final String _sql = "SELECT * FROM media_files WHERE id = ? LIMIT 1";
    // The 1 declares one argument slot, which the following bindLong fills.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<MediaFile>() {
      @Override
      @Nullable
      public MediaFile call() throws Exception {
        // The cursor is read on the calling worker thread and closed in finally after mapping,
        // whether mapping succeeds or throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before any row is read, so SELECT *
          // column order does not matter. A missing column makes getColumnIndexOrThrow throw
          // instead of reading the wrong position.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMediaItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaItemId");
          final int _cursorIndexOfSourceInstanceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceInstanceId");
          final int _cursorIndexOfSyncedFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedFolderId");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfPathLower = CursorUtil.getColumnIndexOrThrow(_cursor, "pathLower");
          final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
          final int _cursorIndexOfPackName = CursorUtil.getColumnIndexOrThrow(_cursor, "packName");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfIsAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "isAvailable");
          final int _cursorIndexOfUnavailableSince = CursorUtil.getColumnIndexOrThrow(_cursor, "unavailableSince");
          final int _cursorIndexOfFileSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSizeBytes");
          final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
          final int _cursorIndexOfPartNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "partNumber");
          final int _cursorIndexOfPartLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "partLabel");
          final int _cursorIndexOfProbeFetchState = CursorUtil.getColumnIndexOrThrow(_cursor, "probeFetchState");
          final int _cursorIndexOfLastProbeAttemptAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastProbeAttemptAt");
          final int _cursorIndexOfContainerFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "containerFormat");
          final int _cursorIndexOfResolutionClass = CursorUtil.getColumnIndexOrThrow(_cursor, "resolutionClass");
          final int _cursorIndexOfVideoHdrType = CursorUtil.getColumnIndexOrThrow(_cursor, "videoHdrType");
          final int _cursorIndexOfAudioBestCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "audioBestCodec");
          final int _cursorIndexOfAudioChannelsMax = CursorUtil.getColumnIndexOrThrow(_cursor, "audioChannelsMax");
          final int _cursorIndexOfHasAtmos = CursorUtil.getColumnIndexOrThrow(_cursor, "hasAtmos");
          final int _cursorIndexOfHasTrueHd = CursorUtil.getColumnIndexOrThrow(_cursor, "hasTrueHd");
          final int _cursorIndexOfHasDtsHd = CursorUtil.getColumnIndexOrThrow(_cursor, "hasDtsHd");
          final int _cursorIndexOfHasDtsX = CursorUtil.getColumnIndexOrThrow(_cursor, "hasDtsX");
          final int _cursorIndexOfHasSubtitles = CursorUtil.getColumnIndexOrThrow(_cursor, "hasSubtitles");
          final int _cursorIndexOfHasExternalSubtitles = CursorUtil.getColumnIndexOrThrow(_cursor, "hasExternalSubtitles");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final MediaFile _result;
          // moveToFirst returns false on an empty result, which leads to the null result below.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpMediaItemId;
            _tmpMediaItemId = _cursor.getLong(_cursorIndexOfMediaItemId);
            final String _tmpSourceInstanceId;
            _tmpSourceInstanceId = _cursor.getString(_cursorIndexOfSourceInstanceId);
            // Nullable columns are checked with isNull first, because reading NULL with getLong
            // would give a number instead of null.
            final Long _tmpSyncedFolderId;
            if (_cursor.isNull(_cursorIndexOfSyncedFolderId)) {
              _tmpSyncedFolderId = null;
            } else {
              _tmpSyncedFolderId = _cursor.getLong(_cursorIndexOfSyncedFolderId);
            }
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final String _tmpPathLower;
            _tmpPathLower = _cursor.getString(_cursorIndexOfPathLower);
            final String _tmpFilename;
            _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
            final String _tmpPackName;
            if (_cursor.isNull(_cursorIndexOfPackName)) {
              _tmpPackName = null;
            } else {
              _tmpPackName = _cursor.getString(_cursorIndexOfPackName);
            }
            // Source has no isNull check, since every writer in this class always stores it; the
            // converter receives the stored text directly.
            final MediaSource _tmpSource;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfSource);
            _tmpSource = __mediaEnumConverters.toMediaSource(_tmp);
            final boolean _tmpIsAvailable;
            final int _tmp_1;
            // Any non-zero integer reads as true, so a stored 1 or 2 both become true and only 0
            // becomes false.
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsAvailable);
            _tmpIsAvailable = _tmp_1 != 0;
            final Long _tmpUnavailableSince;
            if (_cursor.isNull(_cursorIndexOfUnavailableSince)) {
              _tmpUnavailableSince = null;
            } else {
              _tmpUnavailableSince = _cursor.getLong(_cursorIndexOfUnavailableSince);
            }
            final Long _tmpFileSizeBytes;
            if (_cursor.isNull(_cursorIndexOfFileSizeBytes)) {
              _tmpFileSizeBytes = null;
            } else {
              _tmpFileSizeBytes = _cursor.getLong(_cursorIndexOfFileSizeBytes);
            }
            final Long _tmpDurationMs;
            if (_cursor.isNull(_cursorIndexOfDurationMs)) {
              _tmpDurationMs = null;
            } else {
              _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
            }
            // partNumber is stored as an integer and read with getInt into a nullable Integer.
            final Integer _tmpPartNumber;
            if (_cursor.isNull(_cursorIndexOfPartNumber)) {
              _tmpPartNumber = null;
            } else {
              _tmpPartNumber = _cursor.getInt(_cursorIndexOfPartNumber);
            }
            final String _tmpPartLabel;
            if (_cursor.isNull(_cursorIndexOfPartLabel)) {
              _tmpPartLabel = null;
            } else {
              _tmpPartLabel = _cursor.getString(_cursorIndexOfPartLabel);
            }
            final FetchState _tmpProbeFetchState;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfProbeFetchState);
            _tmpProbeFetchState = __mediaEnumConverters.toFetchState(_tmp_2);
            final Long _tmpLastProbeAttemptAt;
            if (_cursor.isNull(_cursorIndexOfLastProbeAttemptAt)) {
              _tmpLastProbeAttemptAt = null;
            } else {
              _tmpLastProbeAttemptAt = _cursor.getLong(_cursorIndexOfLastProbeAttemptAt);
            }
            // For the optional enums, a NULL column passes null to the converter, and the
            // converter decides which enum value, if any, results.
            final ContainerFormat _tmpContainerFormat;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfContainerFormat)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfContainerFormat);
            }
            _tmpContainerFormat = __mediaEnumConverters.toContainerFormat(_tmp_3);
            final ResolutionClass _tmpResolutionClass;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfResolutionClass)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfResolutionClass);
            }
            _tmpResolutionClass = __mediaEnumConverters.toResolutionClass(_tmp_4);
            final VideoHdrType _tmpVideoHdrType;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfVideoHdrType)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfVideoHdrType);
            }
            _tmpVideoHdrType = __mediaEnumConverters.toVideoHdrType(_tmp_5);
            final AudioCodec _tmpAudioBestCodec;
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfAudioBestCodec)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfAudioBestCodec);
            }
            _tmpAudioBestCodec = __mediaEnumConverters.toAudioCodec(_tmp_6);
            // Stored as a double by bindDouble and read back with getFloat, narrowing to the
            // entity's Float.
            final Float _tmpAudioChannelsMax;
            if (_cursor.isNull(_cursorIndexOfAudioChannelsMax)) {
              _tmpAudioChannelsMax = null;
            } else {
              _tmpAudioChannelsMax = _cursor.getFloat(_cursorIndexOfAudioChannelsMax);
            }
            final boolean _tmpHasAtmos;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfHasAtmos);
            _tmpHasAtmos = _tmp_7 != 0;
            final boolean _tmpHasTrueHd;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfHasTrueHd);
            _tmpHasTrueHd = _tmp_8 != 0;
            final boolean _tmpHasDtsHd;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfHasDtsHd);
            _tmpHasDtsHd = _tmp_9 != 0;
            final boolean _tmpHasDtsX;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfHasDtsX);
            _tmpHasDtsX = _tmp_10 != 0;
            final boolean _tmpHasSubtitles;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfHasSubtitles);
            _tmpHasSubtitles = _tmp_11 != 0;
            final boolean _tmpHasExternalSubtitles;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfHasExternalSubtitles);
            _tmpHasExternalSubtitles = _tmp_12 != 0;
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            // Constructor arguments follow the entity's 30 fields in the same order as the table's
            // columns.
            _result = new MediaFile(_tmpId,_tmpMediaItemId,_tmpSourceInstanceId,_tmpSyncedFolderId,_tmpPath,_tmpPathLower,_tmpFilename,_tmpPackName,_tmpSource,_tmpIsAvailable,_tmpUnavailableSince,_tmpFileSizeBytes,_tmpDurationMs,_tmpPartNumber,_tmpPartLabel,_tmpProbeFetchState,_tmpLastProbeAttemptAt,_tmpContainerFormat,_tmpResolutionClass,_tmpVideoHdrType,_tmpAudioBestCodec,_tmpAudioChannelsMax,_tmpHasAtmos,_tmpHasTrueHd,_tmpHasDtsHd,_tmpHasDtsX,_tmpHasSubtitles,_tmpHasExternalSubtitles,_tmpCreatedAt,_tmpUpdatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Releasing returns the query object to Room's pool. It runs in finally, so it also
          // happens when mapping throws.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns every row as a one-time list, in no guaranteed order. An empty table gives an empty
  // list, never null.
  @Override
  public Object getAllOnce(final Continuation<? super List<MediaFile>> $completion) {
    final String _sql = "SELECT * FROM media_files";
    // The 0 declares no argument slots; the SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<MediaFile>>() {
      @Override
      @NonNull
      public List<MediaFile> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMediaItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaItemId");
          final int _cursorIndexOfSourceInstanceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceInstanceId");
          final int _cursorIndexOfSyncedFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedFolderId");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfPathLower = CursorUtil.getColumnIndexOrThrow(_cursor, "pathLower");
          final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
          final int _cursorIndexOfPackName = CursorUtil.getColumnIndexOrThrow(_cursor, "packName");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfIsAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "isAvailable");
          final int _cursorIndexOfUnavailableSince = CursorUtil.getColumnIndexOrThrow(_cursor, "unavailableSince");
          final int _cursorIndexOfFileSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSizeBytes");
          final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
          final int _cursorIndexOfPartNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "partNumber");
          final int _cursorIndexOfPartLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "partLabel");
          final int _cursorIndexOfProbeFetchState = CursorUtil.getColumnIndexOrThrow(_cursor, "probeFetchState");
          final int _cursorIndexOfLastProbeAttemptAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastProbeAttemptAt");
          final int _cursorIndexOfContainerFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "containerFormat");
          final int _cursorIndexOfResolutionClass = CursorUtil.getColumnIndexOrThrow(_cursor, "resolutionClass");
          final int _cursorIndexOfVideoHdrType = CursorUtil.getColumnIndexOrThrow(_cursor, "videoHdrType");
          final int _cursorIndexOfAudioBestCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "audioBestCodec");
          final int _cursorIndexOfAudioChannelsMax = CursorUtil.getColumnIndexOrThrow(_cursor, "audioChannelsMax");
          final int _cursorIndexOfHasAtmos = CursorUtil.getColumnIndexOrThrow(_cursor, "hasAtmos");
          final int _cursorIndexOfHasTrueHd = CursorUtil.getColumnIndexOrThrow(_cursor, "hasTrueHd");
          final int _cursorIndexOfHasDtsHd = CursorUtil.getColumnIndexOrThrow(_cursor, "hasDtsHd");
          final int _cursorIndexOfHasDtsX = CursorUtil.getColumnIndexOrThrow(_cursor, "hasDtsX");
          final int _cursorIndexOfHasSubtitles = CursorUtil.getColumnIndexOrThrow(_cursor, "hasSubtitles");
          final int _cursorIndexOfHasExternalSubtitles = CursorUtil.getColumnIndexOrThrow(_cursor, "hasExternalSubtitles");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          // The list is pre-sized to the cursor's row count, so adding each mapped row does not
          // grow it.
          final List<MediaFile> _result = new ArrayList<MediaFile>(_cursor.getCount());
          // A fresh cursor sits before the first row, so moveToNext visits each row exactly once
          // and the loop ends after the last.
          while (_cursor.moveToNext()) {
            final MediaFile _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpMediaItemId;
            _tmpMediaItemId = _cursor.getLong(_cursorIndexOfMediaItemId);
            final String _tmpSourceInstanceId;
            _tmpSourceInstanceId = _cursor.getString(_cursorIndexOfSourceInstanceId);
            final Long _tmpSyncedFolderId;
            if (_cursor.isNull(_cursorIndexOfSyncedFolderId)) {
              _tmpSyncedFolderId = null;
            } else {
              _tmpSyncedFolderId = _cursor.getLong(_cursorIndexOfSyncedFolderId);
            }
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final String _tmpPathLower;
            _tmpPathLower = _cursor.getString(_cursorIndexOfPathLower);
            final String _tmpFilename;
            _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
            final String _tmpPackName;
            if (_cursor.isNull(_cursorIndexOfPackName)) {
              _tmpPackName = null;
            } else {
              _tmpPackName = _cursor.getString(_cursorIndexOfPackName);
            }
            final MediaSource _tmpSource;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfSource);
            // Source is mapped per row with toMediaSource, the same as in getById.
            _tmpSource = __mediaEnumConverters.toMediaSource(_tmp);
            final boolean _tmpIsAvailable;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsAvailable);
            _tmpIsAvailable = _tmp_1 != 0;
            final Long _tmpUnavailableSince;
            if (_cursor.isNull(_cursorIndexOfUnavailableSince)) {
              _tmpUnavailableSince = null;
            } else {
              _tmpUnavailableSince = _cursor.getLong(_cursorIndexOfUnavailableSince);
            }
            final Long _tmpFileSizeBytes;
            if (_cursor.isNull(_cursorIndexOfFileSizeBytes)) {
              _tmpFileSizeBytes = null;
            } else {
              _tmpFileSizeBytes = _cursor.getLong(_cursorIndexOfFileSizeBytes);
            }
            final Long _tmpDurationMs;
            if (_cursor.isNull(_cursorIndexOfDurationMs)) {
              _tmpDurationMs = null;
            } else {
              _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
            }
            final Integer _tmpPartNumber;
            if (_cursor.isNull(_cursorIndexOfPartNumber)) {
              _tmpPartNumber = null;
            } else {
              _tmpPartNumber = _cursor.getInt(_cursorIndexOfPartNumber);
            }
            final String _tmpPartLabel;
            if (_cursor.isNull(_cursorIndexOfPartLabel)) {
              _tmpPartLabel = null;
            } else {
              _tmpPartLabel = _cursor.getString(_cursorIndexOfPartLabel);
            }
            final FetchState _tmpProbeFetchState;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfProbeFetchState);
            _tmpProbeFetchState = __mediaEnumConverters.toFetchState(_tmp_2);
            final Long _tmpLastProbeAttemptAt;
            if (_cursor.isNull(_cursorIndexOfLastProbeAttemptAt)) {
              _tmpLastProbeAttemptAt = null;
            } else {
              _tmpLastProbeAttemptAt = _cursor.getLong(_cursorIndexOfLastProbeAttemptAt);
            }
            final ContainerFormat _tmpContainerFormat;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfContainerFormat)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfContainerFormat);
            }
            _tmpContainerFormat = __mediaEnumConverters.toContainerFormat(_tmp_3);
            final ResolutionClass _tmpResolutionClass;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfResolutionClass)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfResolutionClass);
            }
            _tmpResolutionClass = __mediaEnumConverters.toResolutionClass(_tmp_4);
            final VideoHdrType _tmpVideoHdrType;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfVideoHdrType)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfVideoHdrType);
            }
            _tmpVideoHdrType = __mediaEnumConverters.toVideoHdrType(_tmp_5);
            final AudioCodec _tmpAudioBestCodec;
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfAudioBestCodec)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfAudioBestCodec);
            }
            _tmpAudioBestCodec = __mediaEnumConverters.toAudioCodec(_tmp_6);
            final Float _tmpAudioChannelsMax;
            if (_cursor.isNull(_cursorIndexOfAudioChannelsMax)) {
              _tmpAudioChannelsMax = null;
            } else {
              _tmpAudioChannelsMax = _cursor.getFloat(_cursorIndexOfAudioChannelsMax);
            }
            final boolean _tmpHasAtmos;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfHasAtmos);
            _tmpHasAtmos = _tmp_7 != 0;
            final boolean _tmpHasTrueHd;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfHasTrueHd);
            _tmpHasTrueHd = _tmp_8 != 0;
            final boolean _tmpHasDtsHd;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfHasDtsHd);
            _tmpHasDtsHd = _tmp_9 != 0;
            final boolean _tmpHasDtsX;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfHasDtsX);
            _tmpHasDtsX = _tmp_10 != 0;
            final boolean _tmpHasSubtitles;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfHasSubtitles);
            _tmpHasSubtitles = _tmp_11 != 0;
            final boolean _tmpHasExternalSubtitles;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfHasExternalSubtitles);
            _tmpHasExternalSubtitles = _tmp_12 != 0;
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            // Each row becomes a new MediaFile appended in cursor order.
            _item = new MediaFile(_tmpId,_tmpMediaItemId,_tmpSourceInstanceId,_tmpSyncedFolderId,_tmpPath,_tmpPathLower,_tmpFilename,_tmpPackName,_tmpSource,_tmpIsAvailable,_tmpUnavailableSince,_tmpFileSizeBytes,_tmpDurationMs,_tmpPartNumber,_tmpPartLabel,_tmpProbeFetchState,_tmpLastProbeAttemptAt,_tmpContainerFormat,_tmpResolutionClass,_tmpVideoHdrType,_tmpAudioBestCodec,_tmpAudioChannelsMax,_tmpHasAtmos,_tmpHasTrueHd,_tmpHasDtsHd,_tmpHasDtsX,_tmpHasSubtitles,_tmpHasExternalSubtitles,_tmpCreatedAt,_tmpUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Looks up a file by its lower-cased path and returns null when no row matches. If several rows
  // share the value, LIMIT 1 without ORDER BY returns any one of them.
  @Override
  public Object getByPathLower(final String pathLower,
      final Continuation<? super MediaFile> $completion) {
    final String _sql = "SELECT * FROM media_files WHERE pathLower = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The path is bound as given; no lower-casing is done here, so the caller passes text already
    // in the stored pathLower form.
    _statement.bindString(_argIndex, pathLower);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<MediaFile>() {
      @Override
      @Nullable
      public MediaFile call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMediaItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaItemId");
          final int _cursorIndexOfSourceInstanceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceInstanceId");
          final int _cursorIndexOfSyncedFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedFolderId");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfPathLower = CursorUtil.getColumnIndexOrThrow(_cursor, "pathLower");
          final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
          final int _cursorIndexOfPackName = CursorUtil.getColumnIndexOrThrow(_cursor, "packName");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfIsAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "isAvailable");
          final int _cursorIndexOfUnavailableSince = CursorUtil.getColumnIndexOrThrow(_cursor, "unavailableSince");
          final int _cursorIndexOfFileSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSizeBytes");
          final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
          final int _cursorIndexOfPartNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "partNumber");
          final int _cursorIndexOfPartLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "partLabel");
          final int _cursorIndexOfProbeFetchState = CursorUtil.getColumnIndexOrThrow(_cursor, "probeFetchState");
          final int _cursorIndexOfLastProbeAttemptAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastProbeAttemptAt");
          final int _cursorIndexOfContainerFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "containerFormat");
          final int _cursorIndexOfResolutionClass = CursorUtil.getColumnIndexOrThrow(_cursor, "resolutionClass");
          final int _cursorIndexOfVideoHdrType = CursorUtil.getColumnIndexOrThrow(_cursor, "videoHdrType");
          final int _cursorIndexOfAudioBestCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "audioBestCodec");
          final int _cursorIndexOfAudioChannelsMax = CursorUtil.getColumnIndexOrThrow(_cursor, "audioChannelsMax");
          final int _cursorIndexOfHasAtmos = CursorUtil.getColumnIndexOrThrow(_cursor, "hasAtmos");
          final int _cursorIndexOfHasTrueHd = CursorUtil.getColumnIndexOrThrow(_cursor, "hasTrueHd");
          final int _cursorIndexOfHasDtsHd = CursorUtil.getColumnIndexOrThrow(_cursor, "hasDtsHd");
          final int _cursorIndexOfHasDtsX = CursorUtil.getColumnIndexOrThrow(_cursor, "hasDtsX");
          final int _cursorIndexOfHasSubtitles = CursorUtil.getColumnIndexOrThrow(_cursor, "hasSubtitles");
          final int _cursorIndexOfHasExternalSubtitles = CursorUtil.getColumnIndexOrThrow(_cursor, "hasExternalSubtitles");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final MediaFile _result;
          // An empty result leaves the cursor unmoved and the method returns null.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpMediaItemId;
            _tmpMediaItemId = _cursor.getLong(_cursorIndexOfMediaItemId);
            final String _tmpSourceInstanceId;
            _tmpSourceInstanceId = _cursor.getString(_cursorIndexOfSourceInstanceId);
            final Long _tmpSyncedFolderId;
            if (_cursor.isNull(_cursorIndexOfSyncedFolderId)) {
              _tmpSyncedFolderId = null;
            } else {
              _tmpSyncedFolderId = _cursor.getLong(_cursorIndexOfSyncedFolderId);
            }
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final String _tmpPathLower;
            _tmpPathLower = _cursor.getString(_cursorIndexOfPathLower);
            final String _tmpFilename;
            _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
            final String _tmpPackName;
            if (_cursor.isNull(_cursorIndexOfPackName)) {
              _tmpPackName = null;
            } else {
              _tmpPackName = _cursor.getString(_cursorIndexOfPackName);
            }
            final MediaSource _tmpSource;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfSource);
            _tmpSource = __mediaEnumConverters.toMediaSource(_tmp);
            final boolean _tmpIsAvailable;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsAvailable);
            _tmpIsAvailable = _tmp_1 != 0;
            final Long _tmpUnavailableSince;
            if (_cursor.isNull(_cursorIndexOfUnavailableSince)) {
              _tmpUnavailableSince = null;
            } else {
              _tmpUnavailableSince = _cursor.getLong(_cursorIndexOfUnavailableSince);
            }
            final Long _tmpFileSizeBytes;
            if (_cursor.isNull(_cursorIndexOfFileSizeBytes)) {
              _tmpFileSizeBytes = null;
            } else {
              _tmpFileSizeBytes = _cursor.getLong(_cursorIndexOfFileSizeBytes);
            }
            final Long _tmpDurationMs;
            if (_cursor.isNull(_cursorIndexOfDurationMs)) {
              _tmpDurationMs = null;
            } else {
              _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
            }
            final Integer _tmpPartNumber;
            if (_cursor.isNull(_cursorIndexOfPartNumber)) {
              _tmpPartNumber = null;
            } else {
              _tmpPartNumber = _cursor.getInt(_cursorIndexOfPartNumber);
            }
            final String _tmpPartLabel;
            if (_cursor.isNull(_cursorIndexOfPartLabel)) {
              _tmpPartLabel = null;
            } else {
              _tmpPartLabel = _cursor.getString(_cursorIndexOfPartLabel);
            }
            final FetchState _tmpProbeFetchState;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfProbeFetchState);
            _tmpProbeFetchState = __mediaEnumConverters.toFetchState(_tmp_2);
            final Long _tmpLastProbeAttemptAt;
            if (_cursor.isNull(_cursorIndexOfLastProbeAttemptAt)) {
              _tmpLastProbeAttemptAt = null;
            } else {
              _tmpLastProbeAttemptAt = _cursor.getLong(_cursorIndexOfLastProbeAttemptAt);
            }
            final ContainerFormat _tmpContainerFormat;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfContainerFormat)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfContainerFormat);
            }
            _tmpContainerFormat = __mediaEnumConverters.toContainerFormat(_tmp_3);
            final ResolutionClass _tmpResolutionClass;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfResolutionClass)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfResolutionClass);
            }
            _tmpResolutionClass = __mediaEnumConverters.toResolutionClass(_tmp_4);
            final VideoHdrType _tmpVideoHdrType;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfVideoHdrType)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfVideoHdrType);
            }
            _tmpVideoHdrType = __mediaEnumConverters.toVideoHdrType(_tmp_5);
            final AudioCodec _tmpAudioBestCodec;
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfAudioBestCodec)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfAudioBestCodec);
            }
            _tmpAudioBestCodec = __mediaEnumConverters.toAudioCodec(_tmp_6);
            final Float _tmpAudioChannelsMax;
            if (_cursor.isNull(_cursorIndexOfAudioChannelsMax)) {
              _tmpAudioChannelsMax = null;
            } else {
              _tmpAudioChannelsMax = _cursor.getFloat(_cursorIndexOfAudioChannelsMax);
            }
            final boolean _tmpHasAtmos;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfHasAtmos);
            _tmpHasAtmos = _tmp_7 != 0;
            final boolean _tmpHasTrueHd;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfHasTrueHd);
            _tmpHasTrueHd = _tmp_8 != 0;
            final boolean _tmpHasDtsHd;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfHasDtsHd);
            _tmpHasDtsHd = _tmp_9 != 0;
            final boolean _tmpHasDtsX;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfHasDtsX);
            _tmpHasDtsX = _tmp_10 != 0;
            final boolean _tmpHasSubtitles;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfHasSubtitles);
            _tmpHasSubtitles = _tmp_11 != 0;
            final boolean _tmpHasExternalSubtitles;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfHasExternalSubtitles);
            _tmpHasExternalSubtitles = _tmp_12 != 0;
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _result = new MediaFile(_tmpId,_tmpMediaItemId,_tmpSourceInstanceId,_tmpSyncedFolderId,_tmpPath,_tmpPathLower,_tmpFilename,_tmpPackName,_tmpSource,_tmpIsAvailable,_tmpUnavailableSince,_tmpFileSizeBytes,_tmpDurationMs,_tmpPartNumber,_tmpPartLabel,_tmpProbeFetchState,_tmpLastProbeAttemptAt,_tmpContainerFormat,_tmpResolutionClass,_tmpVideoHdrType,_tmpAudioBestCodec,_tmpAudioChannelsMax,_tmpHasAtmos,_tmpHasTrueHd,_tmpHasDtsHd,_tmpHasDtsX,_tmpHasSubtitles,_tmpHasExternalSubtitles,_tmpCreatedAt,_tmpUpdatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Lists all files of one source type. The enum is turned into text with the same converter used
  // when writing, so the bound text matches stored values.
  @Override
  public Object getFilesBySource(final MediaSource source,
      final Continuation<? super List<MediaFile>> $completion) {
    final String _sql = "SELECT * FROM media_files WHERE source = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Converted before the query runs; the result is bound with bindString, so the converter has
    // to yield non-null text for the given source.
    final String _tmp = __mediaEnumConverters.fromMediaSource(source);
    _statement.bindString(_argIndex, _tmp);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<MediaFile>>() {
      @Override
      @NonNull
      public List<MediaFile> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMediaItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaItemId");
          final int _cursorIndexOfSourceInstanceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceInstanceId");
          final int _cursorIndexOfSyncedFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedFolderId");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfPathLower = CursorUtil.getColumnIndexOrThrow(_cursor, "pathLower");
          final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
          final int _cursorIndexOfPackName = CursorUtil.getColumnIndexOrThrow(_cursor, "packName");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfIsAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "isAvailable");
          final int _cursorIndexOfUnavailableSince = CursorUtil.getColumnIndexOrThrow(_cursor, "unavailableSince");
          final int _cursorIndexOfFileSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSizeBytes");
          final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
          final int _cursorIndexOfPartNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "partNumber");
          final int _cursorIndexOfPartLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "partLabel");
          final int _cursorIndexOfProbeFetchState = CursorUtil.getColumnIndexOrThrow(_cursor, "probeFetchState");
          final int _cursorIndexOfLastProbeAttemptAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastProbeAttemptAt");
          final int _cursorIndexOfContainerFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "containerFormat");
          final int _cursorIndexOfResolutionClass = CursorUtil.getColumnIndexOrThrow(_cursor, "resolutionClass");
          final int _cursorIndexOfVideoHdrType = CursorUtil.getColumnIndexOrThrow(_cursor, "videoHdrType");
          final int _cursorIndexOfAudioBestCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "audioBestCodec");
          final int _cursorIndexOfAudioChannelsMax = CursorUtil.getColumnIndexOrThrow(_cursor, "audioChannelsMax");
          final int _cursorIndexOfHasAtmos = CursorUtil.getColumnIndexOrThrow(_cursor, "hasAtmos");
          final int _cursorIndexOfHasTrueHd = CursorUtil.getColumnIndexOrThrow(_cursor, "hasTrueHd");
          final int _cursorIndexOfHasDtsHd = CursorUtil.getColumnIndexOrThrow(_cursor, "hasDtsHd");
          final int _cursorIndexOfHasDtsX = CursorUtil.getColumnIndexOrThrow(_cursor, "hasDtsX");
          final int _cursorIndexOfHasSubtitles = CursorUtil.getColumnIndexOrThrow(_cursor, "hasSubtitles");
          final int _cursorIndexOfHasExternalSubtitles = CursorUtil.getColumnIndexOrThrow(_cursor, "hasExternalSubtitles");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final List<MediaFile> _result = new ArrayList<MediaFile>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MediaFile _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpMediaItemId;
            _tmpMediaItemId = _cursor.getLong(_cursorIndexOfMediaItemId);
            final String _tmpSourceInstanceId;
            _tmpSourceInstanceId = _cursor.getString(_cursorIndexOfSourceInstanceId);
            final Long _tmpSyncedFolderId;
            if (_cursor.isNull(_cursorIndexOfSyncedFolderId)) {
              _tmpSyncedFolderId = null;
            } else {
              _tmpSyncedFolderId = _cursor.getLong(_cursorIndexOfSyncedFolderId);
            }
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final String _tmpPathLower;
            _tmpPathLower = _cursor.getString(_cursorIndexOfPathLower);
            final String _tmpFilename;
            _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
            final String _tmpPackName;
            if (_cursor.isNull(_cursorIndexOfPackName)) {
              _tmpPackName = null;
            } else {
              _tmpPackName = _cursor.getString(_cursorIndexOfPackName);
            }
            final MediaSource _tmpSource;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfSource);
            // Each row's source still goes through toMediaSource, although every row here carries
            // the queried value.
            _tmpSource = __mediaEnumConverters.toMediaSource(_tmp_1);
            final boolean _tmpIsAvailable;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsAvailable);
            _tmpIsAvailable = _tmp_2 != 0;
            final Long _tmpUnavailableSince;
            if (_cursor.isNull(_cursorIndexOfUnavailableSince)) {
              _tmpUnavailableSince = null;
            } else {
              _tmpUnavailableSince = _cursor.getLong(_cursorIndexOfUnavailableSince);
            }
            final Long _tmpFileSizeBytes;
            if (_cursor.isNull(_cursorIndexOfFileSizeBytes)) {
              _tmpFileSizeBytes = null;
            } else {
              _tmpFileSizeBytes = _cursor.getLong(_cursorIndexOfFileSizeBytes);
            }
            final Long _tmpDurationMs;
            if (_cursor.isNull(_cursorIndexOfDurationMs)) {
              _tmpDurationMs = null;
            } else {
              _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
            }
            final Integer _tmpPartNumber;
            if (_cursor.isNull(_cursorIndexOfPartNumber)) {
              _tmpPartNumber = null;
            } else {
              _tmpPartNumber = _cursor.getInt(_cursorIndexOfPartNumber);
            }
            final String _tmpPartLabel;
            if (_cursor.isNull(_cursorIndexOfPartLabel)) {
              _tmpPartLabel = null;
            } else {
              _tmpPartLabel = _cursor.getString(_cursorIndexOfPartLabel);
            }
            final FetchState _tmpProbeFetchState;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfProbeFetchState);
            _tmpProbeFetchState = __mediaEnumConverters.toFetchState(_tmp_3);
            final Long _tmpLastProbeAttemptAt;
            if (_cursor.isNull(_cursorIndexOfLastProbeAttemptAt)) {
              _tmpLastProbeAttemptAt = null;
            } else {
              _tmpLastProbeAttemptAt = _cursor.getLong(_cursorIndexOfLastProbeAttemptAt);
            }
            final ContainerFormat _tmpContainerFormat;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfContainerFormat)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfContainerFormat);
            }
            _tmpContainerFormat = __mediaEnumConverters.toContainerFormat(_tmp_4);
            final ResolutionClass _tmpResolutionClass;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfResolutionClass)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfResolutionClass);
            }
            _tmpResolutionClass = __mediaEnumConverters.toResolutionClass(_tmp_5);
            final VideoHdrType _tmpVideoHdrType;
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfVideoHdrType)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfVideoHdrType);
            }
            _tmpVideoHdrType = __mediaEnumConverters.toVideoHdrType(_tmp_6);
            final AudioCodec _tmpAudioBestCodec;
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfAudioBestCodec)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfAudioBestCodec);
            }
            _tmpAudioBestCodec = __mediaEnumConverters.toAudioCodec(_tmp_7);
            final Float _tmpAudioChannelsMax;
            if (_cursor.isNull(_cursorIndexOfAudioChannelsMax)) {
              _tmpAudioChannelsMax = null;
            } else {
              _tmpAudioChannelsMax = _cursor.getFloat(_cursorIndexOfAudioChannelsMax);
            }
            final boolean _tmpHasAtmos;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfHasAtmos);
            _tmpHasAtmos = _tmp_8 != 0;
            final boolean _tmpHasTrueHd;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfHasTrueHd);
            _tmpHasTrueHd = _tmp_9 != 0;
            final boolean _tmpHasDtsHd;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfHasDtsHd);
            _tmpHasDtsHd = _tmp_10 != 0;
            final boolean _tmpHasDtsX;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfHasDtsX);
            _tmpHasDtsX = _tmp_11 != 0;
            final boolean _tmpHasSubtitles;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfHasSubtitles);
            _tmpHasSubtitles = _tmp_12 != 0;
            final boolean _tmpHasExternalSubtitles;
            final int _tmp_13;
            _tmp_13 = _cursor.getInt(_cursorIndexOfHasExternalSubtitles);
            _tmpHasExternalSubtitles = _tmp_13 != 0;
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _item = new MediaFile(_tmpId,_tmpMediaItemId,_tmpSourceInstanceId,_tmpSyncedFolderId,_tmpPath,_tmpPathLower,_tmpFilename,_tmpPackName,_tmpSource,_tmpIsAvailable,_tmpUnavailableSince,_tmpFileSizeBytes,_tmpDurationMs,_tmpPartNumber,_tmpPartLabel,_tmpProbeFetchState,_tmpLastProbeAttemptAt,_tmpContainerFormat,_tmpResolutionClass,_tmpVideoHdrType,_tmpAudioBestCodec,_tmpAudioChannelsMax,_tmpHasAtmos,_tmpHasTrueHd,_tmpHasDtsHd,_tmpHasDtsX,_tmpHasSubtitles,_tmpHasExternalSubtitles,_tmpCreatedAt,_tmpUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Lists all files of one source instance; an unknown id gives an empty list.
  @Override
  public Object getFilesBySourceInstanceId(final String sourceInstanceId,
      final Continuation<? super List<MediaFile>> $completion) {
    final String _sql = "SELECT * FROM media_files WHERE sourceInstanceId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound as text to match the text sourceInstanceId column used by the availability and reset
    // methods.
    _statement.bindString(_argIndex, sourceInstanceId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<MediaFile>>() {
      @Override
      @NonNull
      public List<MediaFile> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMediaItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaItemId");
          final int _cursorIndexOfSourceInstanceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceInstanceId");
          final int _cursorIndexOfSyncedFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedFolderId");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfPathLower = CursorUtil.getColumnIndexOrThrow(_cursor, "pathLower");
          final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
          final int _cursorIndexOfPackName = CursorUtil.getColumnIndexOrThrow(_cursor, "packName");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfIsAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "isAvailable");
          final int _cursorIndexOfUnavailableSince = CursorUtil.getColumnIndexOrThrow(_cursor, "unavailableSince");
          final int _cursorIndexOfFileSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSizeBytes");
          final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
          final int _cursorIndexOfPartNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "partNumber");
          final int _cursorIndexOfPartLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "partLabel");
          final int _cursorIndexOfProbeFetchState = CursorUtil.getColumnIndexOrThrow(_cursor, "probeFetchState");
          final int _cursorIndexOfLastProbeAttemptAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastProbeAttemptAt");
          final int _cursorIndexOfContainerFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "containerFormat");
          final int _cursorIndexOfResolutionClass = CursorUtil.getColumnIndexOrThrow(_cursor, "resolutionClass");
          final int _cursorIndexOfVideoHdrType = CursorUtil.getColumnIndexOrThrow(_cursor, "videoHdrType");
          final int _cursorIndexOfAudioBestCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "audioBestCodec");
          final int _cursorIndexOfAudioChannelsMax = CursorUtil.getColumnIndexOrThrow(_cursor, "audioChannelsMax");
          final int _cursorIndexOfHasAtmos = CursorUtil.getColumnIndexOrThrow(_cursor, "hasAtmos");
          final int _cursorIndexOfHasTrueHd = CursorUtil.getColumnIndexOrThrow(_cursor, "hasTrueHd");
          final int _cursorIndexOfHasDtsHd = CursorUtil.getColumnIndexOrThrow(_cursor, "hasDtsHd");
          final int _cursorIndexOfHasDtsX = CursorUtil.getColumnIndexOrThrow(_cursor, "hasDtsX");
          final int _cursorIndexOfHasSubtitles = CursorUtil.getColumnIndexOrThrow(_cursor, "hasSubtitles");
          final int _cursorIndexOfHasExternalSubtitles = CursorUtil.getColumnIndexOrThrow(_cursor, "hasExternalSubtitles");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final List<MediaFile> _result = new ArrayList<MediaFile>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MediaFile _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpMediaItemId;
            _tmpMediaItemId = _cursor.getLong(_cursorIndexOfMediaItemId);
            final String _tmpSourceInstanceId;
            _tmpSourceInstanceId = _cursor.getString(_cursorIndexOfSourceInstanceId);
            final Long _tmpSyncedFolderId;
            if (_cursor.isNull(_cursorIndexOfSyncedFolderId)) {
              _tmpSyncedFolderId = null;
            } else {
              _tmpSyncedFolderId = _cursor.getLong(_cursorIndexOfSyncedFolderId);
            }
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final String _tmpPathLower;
            _tmpPathLower = _cursor.getString(_cursorIndexOfPathLower);
            final String _tmpFilename;
            _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
            final String _tmpPackName;
            if (_cursor.isNull(_cursorIndexOfPackName)) {
              _tmpPackName = null;
            } else {
              _tmpPackName = _cursor.getString(_cursorIndexOfPackName);
            }
            final MediaSource _tmpSource;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfSource);
            _tmpSource = __mediaEnumConverters.toMediaSource(_tmp);
            final boolean _tmpIsAvailable;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsAvailable);
            _tmpIsAvailable = _tmp_1 != 0;
            final Long _tmpUnavailableSince;
            if (_cursor.isNull(_cursorIndexOfUnavailableSince)) {
              _tmpUnavailableSince = null;
            } else {
              _tmpUnavailableSince = _cursor.getLong(_cursorIndexOfUnavailableSince);
            }
            final Long _tmpFileSizeBytes;
            if (_cursor.isNull(_cursorIndexOfFileSizeBytes)) {
              _tmpFileSizeBytes = null;
            } else {
              _tmpFileSizeBytes = _cursor.getLong(_cursorIndexOfFileSizeBytes);
            }
            final Long _tmpDurationMs;
            if (_cursor.isNull(_cursorIndexOfDurationMs)) {
              _tmpDurationMs = null;
            } else {
              _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
            }
            final Integer _tmpPartNumber;
            if (_cursor.isNull(_cursorIndexOfPartNumber)) {
              _tmpPartNumber = null;
            } else {
              _tmpPartNumber = _cursor.getInt(_cursorIndexOfPartNumber);
            }
            final String _tmpPartLabel;
            if (_cursor.isNull(_cursorIndexOfPartLabel)) {
              _tmpPartLabel = null;
            } else {
              _tmpPartLabel = _cursor.getString(_cursorIndexOfPartLabel);
            }
            final FetchState _tmpProbeFetchState;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfProbeFetchState);
            _tmpProbeFetchState = __mediaEnumConverters.toFetchState(_tmp_2);
            final Long _tmpLastProbeAttemptAt;
            if (_cursor.isNull(_cursorIndexOfLastProbeAttemptAt)) {
              _tmpLastProbeAttemptAt = null;
            } else {
              _tmpLastProbeAttemptAt = _cursor.getLong(_cursorIndexOfLastProbeAttemptAt);
            }
            final ContainerFormat _tmpContainerFormat;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfContainerFormat)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfContainerFormat);
            }
            _tmpContainerFormat = __mediaEnumConverters.toContainerFormat(_tmp_3);
            final ResolutionClass _tmpResolutionClass;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfResolutionClass)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfResolutionClass);
            }
            _tmpResolutionClass = __mediaEnumConverters.toResolutionClass(_tmp_4);
            final VideoHdrType _tmpVideoHdrType;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfVideoHdrType)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfVideoHdrType);
            }
            _tmpVideoHdrType = __mediaEnumConverters.toVideoHdrType(_tmp_5);
            final AudioCodec _tmpAudioBestCodec;
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfAudioBestCodec)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfAudioBestCodec);
            }
            _tmpAudioBestCodec = __mediaEnumConverters.toAudioCodec(_tmp_6);
            final Float _tmpAudioChannelsMax;
            if (_cursor.isNull(_cursorIndexOfAudioChannelsMax)) {
              _tmpAudioChannelsMax = null;
            } else {
              _tmpAudioChannelsMax = _cursor.getFloat(_cursorIndexOfAudioChannelsMax);
            }
            final boolean _tmpHasAtmos;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfHasAtmos);
            _tmpHasAtmos = _tmp_7 != 0;
            final boolean _tmpHasTrueHd;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfHasTrueHd);
            _tmpHasTrueHd = _tmp_8 != 0;
            final boolean _tmpHasDtsHd;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfHasDtsHd);
            _tmpHasDtsHd = _tmp_9 != 0;
            final boolean _tmpHasDtsX;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfHasDtsX);
            _tmpHasDtsX = _tmp_10 != 0;
            final boolean _tmpHasSubtitles;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfHasSubtitles);
            _tmpHasSubtitles = _tmp_11 != 0;
            final boolean _tmpHasExternalSubtitles;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfHasExternalSubtitles);
            _tmpHasExternalSubtitles = _tmp_12 != 0;
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _item = new MediaFile(_tmpId,_tmpMediaItemId,_tmpSourceInstanceId,_tmpSyncedFolderId,_tmpPath,_tmpPathLower,_tmpFilename,_tmpPackName,_tmpSource,_tmpIsAvailable,_tmpUnavailableSince,_tmpFileSizeBytes,_tmpDurationMs,_tmpPartNumber,_tmpPartLabel,_tmpProbeFetchState,_tmpLastProbeAttemptAt,_tmpContainerFormat,_tmpResolutionClass,_tmpVideoHdrType,_tmpAudioBestCodec,_tmpAudioChannelsMax,_tmpHasAtmos,_tmpHasTrueHd,_tmpHasDtsHd,_tmpHasDtsX,_tmpHasSubtitles,_tmpHasExternalSubtitles,_tmpCreatedAt,_tmpUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Lists the files of one media item, unordered. observeFilesByItemId is the variant that sorts
  // by resolution and updates on changes.
  @Override
  public Object getFilesByItemId(final long mediaItemId,
      final Continuation<? super List<MediaFile>> $completion) {
    final String _sql = "SELECT * FROM media_files WHERE mediaItemId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mediaItemId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<MediaFile>>() {
      @Override
      @NonNull
      public List<MediaFile> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMediaItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaItemId");
          final int _cursorIndexOfSourceInstanceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceInstanceId");
          final int _cursorIndexOfSyncedFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedFolderId");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfPathLower = CursorUtil.getColumnIndexOrThrow(_cursor, "pathLower");
          final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
          final int _cursorIndexOfPackName = CursorUtil.getColumnIndexOrThrow(_cursor, "packName");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfIsAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "isAvailable");
          final int _cursorIndexOfUnavailableSince = CursorUtil.getColumnIndexOrThrow(_cursor, "unavailableSince");
          final int _cursorIndexOfFileSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSizeBytes");
          final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
          final int _cursorIndexOfPartNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "partNumber");
          final int _cursorIndexOfPartLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "partLabel");
          final int _cursorIndexOfProbeFetchState = CursorUtil.getColumnIndexOrThrow(_cursor, "probeFetchState");
          final int _cursorIndexOfLastProbeAttemptAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastProbeAttemptAt");
          final int _cursorIndexOfContainerFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "containerFormat");
          final int _cursorIndexOfResolutionClass = CursorUtil.getColumnIndexOrThrow(_cursor, "resolutionClass");
          final int _cursorIndexOfVideoHdrType = CursorUtil.getColumnIndexOrThrow(_cursor, "videoHdrType");
          final int _cursorIndexOfAudioBestCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "audioBestCodec");
          final int _cursorIndexOfAudioChannelsMax = CursorUtil.getColumnIndexOrThrow(_cursor, "audioChannelsMax");
          final int _cursorIndexOfHasAtmos = CursorUtil.getColumnIndexOrThrow(_cursor, "hasAtmos");
          final int _cursorIndexOfHasTrueHd = CursorUtil.getColumnIndexOrThrow(_cursor, "hasTrueHd");
          final int _cursorIndexOfHasDtsHd = CursorUtil.getColumnIndexOrThrow(_cursor, "hasDtsHd");
          final int _cursorIndexOfHasDtsX = CursorUtil.getColumnIndexOrThrow(_cursor, "hasDtsX");
          final int _cursorIndexOfHasSubtitles = CursorUtil.getColumnIndexOrThrow(_cursor, "hasSubtitles");
          final int _cursorIndexOfHasExternalSubtitles = CursorUtil.getColumnIndexOrThrow(_cursor, "hasExternalSubtitles");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          // Sized from the cursor count; an item with no files gives an empty list.
          final List<MediaFile> _result = new ArrayList<MediaFile>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MediaFile _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpMediaItemId;
            _tmpMediaItemId = _cursor.getLong(_cursorIndexOfMediaItemId);
            final String _tmpSourceInstanceId;
            _tmpSourceInstanceId = _cursor.getString(_cursorIndexOfSourceInstanceId);
            final Long _tmpSyncedFolderId;
            if (_cursor.isNull(_cursorIndexOfSyncedFolderId)) {
              _tmpSyncedFolderId = null;
            } else {
              _tmpSyncedFolderId = _cursor.getLong(_cursorIndexOfSyncedFolderId);
            }
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final String _tmpPathLower;
            _tmpPathLower = _cursor.getString(_cursorIndexOfPathLower);
            final String _tmpFilename;
            _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
            final String _tmpPackName;
            if (_cursor.isNull(_cursorIndexOfPackName)) {
              _tmpPackName = null;
            } else {
              _tmpPackName = _cursor.getString(_cursorIndexOfPackName);
            }
            final MediaSource _tmpSource;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfSource);
            _tmpSource = __mediaEnumConverters.toMediaSource(_tmp);
            final boolean _tmpIsAvailable;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsAvailable);
            _tmpIsAvailable = _tmp_1 != 0;
            final Long _tmpUnavailableSince;
            if (_cursor.isNull(_cursorIndexOfUnavailableSince)) {
              _tmpUnavailableSince = null;
            } else {
              _tmpUnavailableSince = _cursor.getLong(_cursorIndexOfUnavailableSince);
            }
            final Long _tmpFileSizeBytes;
            if (_cursor.isNull(_cursorIndexOfFileSizeBytes)) {
              _tmpFileSizeBytes = null;
            } else {
              _tmpFileSizeBytes = _cursor.getLong(_cursorIndexOfFileSizeBytes);
            }
            final Long _tmpDurationMs;
            if (_cursor.isNull(_cursorIndexOfDurationMs)) {
              _tmpDurationMs = null;
            } else {
              _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
            }
            final Integer _tmpPartNumber;
            if (_cursor.isNull(_cursorIndexOfPartNumber)) {
              _tmpPartNumber = null;
            } else {
              _tmpPartNumber = _cursor.getInt(_cursorIndexOfPartNumber);
            }
            final String _tmpPartLabel;
            if (_cursor.isNull(_cursorIndexOfPartLabel)) {
              _tmpPartLabel = null;
            } else {
              _tmpPartLabel = _cursor.getString(_cursorIndexOfPartLabel);
            }
            final FetchState _tmpProbeFetchState;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfProbeFetchState);
            _tmpProbeFetchState = __mediaEnumConverters.toFetchState(_tmp_2);
            final Long _tmpLastProbeAttemptAt;
            if (_cursor.isNull(_cursorIndexOfLastProbeAttemptAt)) {
              _tmpLastProbeAttemptAt = null;
            } else {
              _tmpLastProbeAttemptAt = _cursor.getLong(_cursorIndexOfLastProbeAttemptAt);
            }
            final ContainerFormat _tmpContainerFormat;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfContainerFormat)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfContainerFormat);
            }
            _tmpContainerFormat = __mediaEnumConverters.toContainerFormat(_tmp_3);
            final ResolutionClass _tmpResolutionClass;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfResolutionClass)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfResolutionClass);
            }
            _tmpResolutionClass = __mediaEnumConverters.toResolutionClass(_tmp_4);
            final VideoHdrType _tmpVideoHdrType;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfVideoHdrType)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfVideoHdrType);
            }
            _tmpVideoHdrType = __mediaEnumConverters.toVideoHdrType(_tmp_5);
            final AudioCodec _tmpAudioBestCodec;
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfAudioBestCodec)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfAudioBestCodec);
            }
            _tmpAudioBestCodec = __mediaEnumConverters.toAudioCodec(_tmp_6);
            final Float _tmpAudioChannelsMax;
            if (_cursor.isNull(_cursorIndexOfAudioChannelsMax)) {
              _tmpAudioChannelsMax = null;
            } else {
              _tmpAudioChannelsMax = _cursor.getFloat(_cursorIndexOfAudioChannelsMax);
            }
            final boolean _tmpHasAtmos;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfHasAtmos);
            _tmpHasAtmos = _tmp_7 != 0;
            final boolean _tmpHasTrueHd;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfHasTrueHd);
            _tmpHasTrueHd = _tmp_8 != 0;
            final boolean _tmpHasDtsHd;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfHasDtsHd);
            _tmpHasDtsHd = _tmp_9 != 0;
            final boolean _tmpHasDtsX;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfHasDtsX);
            _tmpHasDtsX = _tmp_10 != 0;
            final boolean _tmpHasSubtitles;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfHasSubtitles);
            _tmpHasSubtitles = _tmp_11 != 0;
            final boolean _tmpHasExternalSubtitles;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfHasExternalSubtitles);
            _tmpHasExternalSubtitles = _tmp_12 != 0;
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _item = new MediaFile(_tmpId,_tmpMediaItemId,_tmpSourceInstanceId,_tmpSyncedFolderId,_tmpPath,_tmpPathLower,_tmpFilename,_tmpPackName,_tmpSource,_tmpIsAvailable,_tmpUnavailableSince,_tmpFileSizeBytes,_tmpDurationMs,_tmpPartNumber,_tmpPartLabel,_tmpProbeFetchState,_tmpLastProbeAttemptAt,_tmpContainerFormat,_tmpResolutionClass,_tmpVideoHdrType,_tmpAudioBestCodec,_tmpAudioChannelsMax,_tmpHasAtmos,_tmpHasTrueHd,_tmpHasDtsHd,_tmpHasDtsX,_tmpHasSubtitles,_tmpHasExternalSubtitles,_tmpCreatedAt,_tmpUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Emits the files of one media item, best resolution first, and emits again whenever media_files
  // changes. The query is acquired once here and reused for every emission.
  @Override
  public Flow<List<MediaFile>> observeFilesByItemId(final long mediaItemId) {
    // The CASE ranks 'UHD' 0, 'FHD' 1, 'HD' 2 and 'SD' 3; anything else, including NULL, ranks 4.
    // Rows marked SD, NULL, UHD and HD come out as UHD, HD, SD, NULL. Rows with the same rank have
    // no guaranteed order among themselves.
    final String _sql = "\n"
            + "        SELECT * FROM media_files WHERE mediaItemId = ?\n"
            + "        ORDER BY\n"
            + "            CASE resolutionClass\n"
            + "                WHEN 'UHD' THEN 0\n"
            + "                WHEN 'FHD' THEN 1\n"
            + "                WHEN 'HD'  THEN 2\n"
            + "                WHEN 'SD'  THEN 3\n"
            + "                ELSE 4\n"
            + "            END ASC\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound once; every re-run of the callable reuses this binding.
    _statement.bindLong(_argIndex, mediaItemId);
    // The table list tells Room to run the callable again whenever media_files is invalidated, for
    // example after any write in this class. No cancellation signal is passed, and the flow does
    // not use a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"media_files"}, new Callable<List<MediaFile>>() {
      @Override
      @NonNull
      public List<MediaFile> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMediaItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaItemId");
          final int _cursorIndexOfSourceInstanceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceInstanceId");
          final int _cursorIndexOfSyncedFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedFolderId");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfPathLower = CursorUtil.getColumnIndexOrThrow(_cursor, "pathLower");
          final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
          final int _cursorIndexOfPackName = CursorUtil.getColumnIndexOrThrow(_cursor, "packName");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfIsAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "isAvailable");
          final int _cursorIndexOfUnavailableSince = CursorUtil.getColumnIndexOrThrow(_cursor, "unavailableSince");
          final int _cursorIndexOfFileSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSizeBytes");
          final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
          final int _cursorIndexOfPartNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "partNumber");
          final int _cursorIndexOfPartLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "partLabel");
          final int _cursorIndexOfProbeFetchState = CursorUtil.getColumnIndexOrThrow(_cursor, "probeFetchState");
          final int _cursorIndexOfLastProbeAttemptAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastProbeAttemptAt");
          final int _cursorIndexOfContainerFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "containerFormat");
          final int _cursorIndexOfResolutionClass = CursorUtil.getColumnIndexOrThrow(_cursor, "resolutionClass");
          final int _cursorIndexOfVideoHdrType = CursorUtil.getColumnIndexOrThrow(_cursor, "videoHdrType");
          final int _cursorIndexOfAudioBestCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "audioBestCodec");
          final int _cursorIndexOfAudioChannelsMax = CursorUtil.getColumnIndexOrThrow(_cursor, "audioChannelsMax");
          final int _cursorIndexOfHasAtmos = CursorUtil.getColumnIndexOrThrow(_cursor, "hasAtmos");
          final int _cursorIndexOfHasTrueHd = CursorUtil.getColumnIndexOrThrow(_cursor, "hasTrueHd");
          final int _cursorIndexOfHasDtsHd = CursorUtil.getColumnIndexOrThrow(_cursor, "hasDtsHd");
          final int _cursorIndexOfHasDtsX = CursorUtil.getColumnIndexOrThrow(_cursor, "hasDtsX");
          final int _cursorIndexOfHasSubtitles = CursorUtil.getColumnIndexOrThrow(_cursor, "hasSubtitles");
          final int _cursorIndexOfHasExternalSubtitles = CursorUtil.getColumnIndexOrThrow(_cursor, "hasExternalSubtitles");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final List<MediaFile> _result = new ArrayList<MediaFile>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MediaFile _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpMediaItemId;
            _tmpMediaItemId = _cursor.getLong(_cursorIndexOfMediaItemId);
            final String _tmpSourceInstanceId;
            _tmpSourceInstanceId = _cursor.getString(_cursorIndexOfSourceInstanceId);
            final Long _tmpSyncedFolderId;
            if (_cursor.isNull(_cursorIndexOfSyncedFolderId)) {
              _tmpSyncedFolderId = null;
            } else {
              _tmpSyncedFolderId = _cursor.getLong(_cursorIndexOfSyncedFolderId);
            }
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final String _tmpPathLower;
            _tmpPathLower = _cursor.getString(_cursorIndexOfPathLower);
            final String _tmpFilename;
            _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
            final String _tmpPackName;
            if (_cursor.isNull(_cursorIndexOfPackName)) {
              _tmpPackName = null;
            } else {
              _tmpPackName = _cursor.getString(_cursorIndexOfPackName);
            }
            final MediaSource _tmpSource;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfSource);
            _tmpSource = __mediaEnumConverters.toMediaSource(_tmp);
            final boolean _tmpIsAvailable;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsAvailable);
            _tmpIsAvailable = _tmp_1 != 0;
            final Long _tmpUnavailableSince;
            if (_cursor.isNull(_cursorIndexOfUnavailableSince)) {
              _tmpUnavailableSince = null;
            } else {
              _tmpUnavailableSince = _cursor.getLong(_cursorIndexOfUnavailableSince);
            }
            final Long _tmpFileSizeBytes;
            if (_cursor.isNull(_cursorIndexOfFileSizeBytes)) {
              _tmpFileSizeBytes = null;
            } else {
              _tmpFileSizeBytes = _cursor.getLong(_cursorIndexOfFileSizeBytes);
            }
            final Long _tmpDurationMs;
            if (_cursor.isNull(_cursorIndexOfDurationMs)) {
              _tmpDurationMs = null;
            } else {
              _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
            }
            final Integer _tmpPartNumber;
            if (_cursor.isNull(_cursorIndexOfPartNumber)) {
              _tmpPartNumber = null;
            } else {
              _tmpPartNumber = _cursor.getInt(_cursorIndexOfPartNumber);
            }
            final String _tmpPartLabel;
            if (_cursor.isNull(_cursorIndexOfPartLabel)) {
              _tmpPartLabel = null;
            } else {
              _tmpPartLabel = _cursor.getString(_cursorIndexOfPartLabel);
            }
            final FetchState _tmpProbeFetchState;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfProbeFetchState);
            _tmpProbeFetchState = __mediaEnumConverters.toFetchState(_tmp_2);
            final Long _tmpLastProbeAttemptAt;
            if (_cursor.isNull(_cursorIndexOfLastProbeAttemptAt)) {
              _tmpLastProbeAttemptAt = null;
            } else {
              _tmpLastProbeAttemptAt = _cursor.getLong(_cursorIndexOfLastProbeAttemptAt);
            }
            final ContainerFormat _tmpContainerFormat;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfContainerFormat)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfContainerFormat);
            }
            _tmpContainerFormat = __mediaEnumConverters.toContainerFormat(_tmp_3);
            final ResolutionClass _tmpResolutionClass;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfResolutionClass)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfResolutionClass);
            }
            _tmpResolutionClass = __mediaEnumConverters.toResolutionClass(_tmp_4);
            final VideoHdrType _tmpVideoHdrType;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfVideoHdrType)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfVideoHdrType);
            }
            _tmpVideoHdrType = __mediaEnumConverters.toVideoHdrType(_tmp_5);
            final AudioCodec _tmpAudioBestCodec;
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfAudioBestCodec)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfAudioBestCodec);
            }
            _tmpAudioBestCodec = __mediaEnumConverters.toAudioCodec(_tmp_6);
            final Float _tmpAudioChannelsMax;
            if (_cursor.isNull(_cursorIndexOfAudioChannelsMax)) {
              _tmpAudioChannelsMax = null;
            } else {
              _tmpAudioChannelsMax = _cursor.getFloat(_cursorIndexOfAudioChannelsMax);
            }
            final boolean _tmpHasAtmos;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfHasAtmos);
            _tmpHasAtmos = _tmp_7 != 0;
            final boolean _tmpHasTrueHd;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfHasTrueHd);
            _tmpHasTrueHd = _tmp_8 != 0;
            final boolean _tmpHasDtsHd;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfHasDtsHd);
            _tmpHasDtsHd = _tmp_9 != 0;
            final boolean _tmpHasDtsX;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfHasDtsX);
            _tmpHasDtsX = _tmp_10 != 0;
            final boolean _tmpHasSubtitles;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfHasSubtitles);
            _tmpHasSubtitles = _tmp_11 != 0;
            final boolean _tmpHasExternalSubtitles;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfHasExternalSubtitles);
            _tmpHasExternalSubtitles = _tmp_12 != 0;
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _item = new MediaFile(_tmpId,_tmpMediaItemId,_tmpSourceInstanceId,_tmpSyncedFolderId,_tmpPath,_tmpPathLower,_tmpFilename,_tmpPackName,_tmpSource,_tmpIsAvailable,_tmpUnavailableSince,_tmpFileSizeBytes,_tmpDurationMs,_tmpPartNumber,_tmpPartLabel,_tmpProbeFetchState,_tmpLastProbeAttemptAt,_tmpContainerFormat,_tmpResolutionClass,_tmpVideoHdrType,_tmpAudioBestCodec,_tmpAudioChannelsMax,_tmpHasAtmos,_tmpHasTrueHd,_tmpHasDtsHd,_tmpHasDtsX,_tmpHasSubtitles,_tmpHasExternalSubtitles,_tmpCreatedAt,_tmpUpdatedAt);
            _result.add(_item);
          }
          // Each run returns a new list built from the current rows.
          return _result;
        } finally {
          // Only the cursor is closed per run; the query stays bound for later re-runs.
          _cursor.close();
        }
      }

      // The query is released when the callable object is finalized. The flow may run it many
      // times, so it cannot be released after the first run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Lists files whose probe state text is exactly 'NEVER', across all sources and items,
  // regardless of availability.
  @Override
  public Object getFilesNeedingTrackExtraction(
      final Continuation<? super List<MediaFile>> $completion) {
    // The literal 'NEVER' is compared with the stored text. Rows written through fromFetchState
    // match only when that converter produces exactly this text for the state;
    // getFilesWithProbeFetchState uses the converter instead of a literal.
    final String _sql = "\n"
            + "        SELECT * FROM media_files \n"
            + "        WHERE probeFetchState = 'NEVER'\n"
            + "    ";
    // No arguments are bound, so the 0 here matches the placeholder count.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<MediaFile>>() {
      @Override
      @NonNull
      public List<MediaFile> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMediaItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaItemId");
          final int _cursorIndexOfSourceInstanceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceInstanceId");
          final int _cursorIndexOfSyncedFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedFolderId");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfPathLower = CursorUtil.getColumnIndexOrThrow(_cursor, "pathLower");
          final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
          final int _cursorIndexOfPackName = CursorUtil.getColumnIndexOrThrow(_cursor, "packName");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfIsAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "isAvailable");
          final int _cursorIndexOfUnavailableSince = CursorUtil.getColumnIndexOrThrow(_cursor, "unavailableSince");
          final int _cursorIndexOfFileSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSizeBytes");
          final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
          final int _cursorIndexOfPartNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "partNumber");
          final int _cursorIndexOfPartLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "partLabel");
          final int _cursorIndexOfProbeFetchState = CursorUtil.getColumnIndexOrThrow(_cursor, "probeFetchState");
          final int _cursorIndexOfLastProbeAttemptAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastProbeAttemptAt");
          final int _cursorIndexOfContainerFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "containerFormat");
          final int _cursorIndexOfResolutionClass = CursorUtil.getColumnIndexOrThrow(_cursor, "resolutionClass");
          final int _cursorIndexOfVideoHdrType = CursorUtil.getColumnIndexOrThrow(_cursor, "videoHdrType");
          final int _cursorIndexOfAudioBestCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "audioBestCodec");
          final int _cursorIndexOfAudioChannelsMax = CursorUtil.getColumnIndexOrThrow(_cursor, "audioChannelsMax");
          final int _cursorIndexOfHasAtmos = CursorUtil.getColumnIndexOrThrow(_cursor, "hasAtmos");
          final int _cursorIndexOfHasTrueHd = CursorUtil.getColumnIndexOrThrow(_cursor, "hasTrueHd");
          final int _cursorIndexOfHasDtsHd = CursorUtil.getColumnIndexOrThrow(_cursor, "hasDtsHd");
          final int _cursorIndexOfHasDtsX = CursorUtil.getColumnIndexOrThrow(_cursor, "hasDtsX");
          final int _cursorIndexOfHasSubtitles = CursorUtil.getColumnIndexOrThrow(_cursor, "hasSubtitles");
          final int _cursorIndexOfHasExternalSubtitles = CursorUtil.getColumnIndexOrThrow(_cursor, "hasExternalSubtitles");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final List<MediaFile> _result = new ArrayList<MediaFile>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MediaFile _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpMediaItemId;
            _tmpMediaItemId = _cursor.getLong(_cursorIndexOfMediaItemId);
            final String _tmpSourceInstanceId;
            _tmpSourceInstanceId = _cursor.getString(_cursorIndexOfSourceInstanceId);
            final Long _tmpSyncedFolderId;
            if (_cursor.isNull(_cursorIndexOfSyncedFolderId)) {
              _tmpSyncedFolderId = null;
            } else {
              _tmpSyncedFolderId = _cursor.getLong(_cursorIndexOfSyncedFolderId);
            }
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final String _tmpPathLower;
            _tmpPathLower = _cursor.getString(_cursorIndexOfPathLower);
            final String _tmpFilename;
            _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
            final String _tmpPackName;
            if (_cursor.isNull(_cursorIndexOfPackName)) {
              _tmpPackName = null;
            } else {
              _tmpPackName = _cursor.getString(_cursorIndexOfPackName);
            }
            final MediaSource _tmpSource;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfSource);
            _tmpSource = __mediaEnumConverters.toMediaSource(_tmp);
            final boolean _tmpIsAvailable;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsAvailable);
            _tmpIsAvailable = _tmp_1 != 0;
            final Long _tmpUnavailableSince;
            if (_cursor.isNull(_cursorIndexOfUnavailableSince)) {
              _tmpUnavailableSince = null;
            } else {
              _tmpUnavailableSince = _cursor.getLong(_cursorIndexOfUnavailableSince);
            }
            final Long _tmpFileSizeBytes;
            if (_cursor.isNull(_cursorIndexOfFileSizeBytes)) {
              _tmpFileSizeBytes = null;
            } else {
              _tmpFileSizeBytes = _cursor.getLong(_cursorIndexOfFileSizeBytes);
            }
            final Long _tmpDurationMs;
            if (_cursor.isNull(_cursorIndexOfDurationMs)) {
              _tmpDurationMs = null;
            } else {
              _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
            }
            final Integer _tmpPartNumber;
            if (_cursor.isNull(_cursorIndexOfPartNumber)) {
              _tmpPartNumber = null;
            } else {
              _tmpPartNumber = _cursor.getInt(_cursorIndexOfPartNumber);
            }
            final String _tmpPartLabel;
            if (_cursor.isNull(_cursorIndexOfPartLabel)) {
              _tmpPartLabel = null;
            } else {
              _tmpPartLabel = _cursor.getString(_cursorIndexOfPartLabel);
            }
            final FetchState _tmpProbeFetchState;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfProbeFetchState);
            // The probe state read back here is parsed from the same text the WHERE clause
            // compared.
            _tmpProbeFetchState = __mediaEnumConverters.toFetchState(_tmp_2);
            final Long _tmpLastProbeAttemptAt;
            if (_cursor.isNull(_cursorIndexOfLastProbeAttemptAt)) {
              _tmpLastProbeAttemptAt = null;
            } else {
              _tmpLastProbeAttemptAt = _cursor.getLong(_cursorIndexOfLastProbeAttemptAt);
            }
            final ContainerFormat _tmpContainerFormat;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfContainerFormat)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfContainerFormat);
            }
            _tmpContainerFormat = __mediaEnumConverters.toContainerFormat(_tmp_3);
            final ResolutionClass _tmpResolutionClass;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfResolutionClass)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfResolutionClass);
            }
            _tmpResolutionClass = __mediaEnumConverters.toResolutionClass(_tmp_4);
            final VideoHdrType _tmpVideoHdrType;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfVideoHdrType)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfVideoHdrType);
            }
            _tmpVideoHdrType = __mediaEnumConverters.toVideoHdrType(_tmp_5);
            final AudioCodec _tmpAudioBestCodec;
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfAudioBestCodec)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfAudioBestCodec);
            }
            _tmpAudioBestCodec = __mediaEnumConverters.toAudioCodec(_tmp_6);
            final Float _tmpAudioChannelsMax;
            if (_cursor.isNull(_cursorIndexOfAudioChannelsMax)) {
              _tmpAudioChannelsMax = null;
            } else {
              _tmpAudioChannelsMax = _cursor.getFloat(_cursorIndexOfAudioChannelsMax);
            }
            final boolean _tmpHasAtmos;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfHasAtmos);
            _tmpHasAtmos = _tmp_7 != 0;
            final boolean _tmpHasTrueHd;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfHasTrueHd);
            _tmpHasTrueHd = _tmp_8 != 0;
            final boolean _tmpHasDtsHd;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfHasDtsHd);
            _tmpHasDtsHd = _tmp_9 != 0;
            final boolean _tmpHasDtsX;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfHasDtsX);
            _tmpHasDtsX = _tmp_10 != 0;
            final boolean _tmpHasSubtitles;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfHasSubtitles);
            _tmpHasSubtitles = _tmp_11 != 0;
            final boolean _tmpHasExternalSubtitles;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfHasExternalSubtitles);
            _tmpHasExternalSubtitles = _tmp_12 != 0;
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _item = new MediaFile(_tmpId,_tmpMediaItemId,_tmpSourceInstanceId,_tmpSyncedFolderId,_tmpPath,_tmpPathLower,_tmpFilename,_tmpPackName,_tmpSource,_tmpIsAvailable,_tmpUnavailableSince,_tmpFileSizeBytes,_tmpDurationMs,_tmpPartNumber,_tmpPartLabel,_tmpProbeFetchState,_tmpLastProbeAttemptAt,_tmpContainerFormat,_tmpResolutionClass,_tmpVideoHdrType,_tmpAudioBestCodec,_tmpAudioChannelsMax,_tmpHasAtmos,_tmpHasTrueHd,_tmpHasDtsHd,_tmpHasDtsX,_tmpHasSubtitles,_tmpHasExternalSubtitles,_tmpCreatedAt,_tmpUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Lists files in a given probe state. The state is converted with the same fromFetchState used
  // when writing, so any FetchState can be queried without a literal.
  @Override
  public Object getFilesWithProbeFetchState(final FetchState state,
      final Continuation<? super List<MediaFile>> $completion) {
    final String _sql = "SELECT * FROM media_files WHERE probeFetchState = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound with bindString and no null branch, so the converter has to yield non-null text for
    // the given state.
    final String _tmp = __mediaEnumConverters.fromFetchState(state);
    _statement.bindString(_argIndex, _tmp);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<MediaFile>>() {
      @Override
      @NonNull
      public List<MediaFile> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMediaItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaItemId");
          final int _cursorIndexOfSourceInstanceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceInstanceId");
          final int _cursorIndexOfSyncedFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedFolderId");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfPathLower = CursorUtil.getColumnIndexOrThrow(_cursor, "pathLower");
          final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
          final int _cursorIndexOfPackName = CursorUtil.getColumnIndexOrThrow(_cursor, "packName");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfIsAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "isAvailable");
          final int _cursorIndexOfUnavailableSince = CursorUtil.getColumnIndexOrThrow(_cursor, "unavailableSince");
          final int _cursorIndexOfFileSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSizeBytes");
          final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
          final int _cursorIndexOfPartNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "partNumber");
          final int _cursorIndexOfPartLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "partLabel");
          final int _cursorIndexOfProbeFetchState = CursorUtil.getColumnIndexOrThrow(_cursor, "probeFetchState");
          final int _cursorIndexOfLastProbeAttemptAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastProbeAttemptAt");
          final int _cursorIndexOfContainerFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "containerFormat");
          final int _cursorIndexOfResolutionClass = CursorUtil.getColumnIndexOrThrow(_cursor, "resolutionClass");
          final int _cursorIndexOfVideoHdrType = CursorUtil.getColumnIndexOrThrow(_cursor, "videoHdrType");
          final int _cursorIndexOfAudioBestCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "audioBestCodec");
          final int _cursorIndexOfAudioChannelsMax = CursorUtil.getColumnIndexOrThrow(_cursor, "audioChannelsMax");
          final int _cursorIndexOfHasAtmos = CursorUtil.getColumnIndexOrThrow(_cursor, "hasAtmos");
          final int _cursorIndexOfHasTrueHd = CursorUtil.getColumnIndexOrThrow(_cursor, "hasTrueHd");
          final int _cursorIndexOfHasDtsHd = CursorUtil.getColumnIndexOrThrow(_cursor, "hasDtsHd");
          final int _cursorIndexOfHasDtsX = CursorUtil.getColumnIndexOrThrow(_cursor, "hasDtsX");
          final int _cursorIndexOfHasSubtitles = CursorUtil.getColumnIndexOrThrow(_cursor, "hasSubtitles");
          final int _cursorIndexOfHasExternalSubtitles = CursorUtil.getColumnIndexOrThrow(_cursor, "hasExternalSubtitles");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final List<MediaFile> _result = new ArrayList<MediaFile>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MediaFile _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpMediaItemId;
            _tmpMediaItemId = _cursor.getLong(_cursorIndexOfMediaItemId);
            final String _tmpSourceInstanceId;
            _tmpSourceInstanceId = _cursor.getString(_cursorIndexOfSourceInstanceId);
            final Long _tmpSyncedFolderId;
            if (_cursor.isNull(_cursorIndexOfSyncedFolderId)) {
              _tmpSyncedFolderId = null;
            } else {
              _tmpSyncedFolderId = _cursor.getLong(_cursorIndexOfSyncedFolderId);
            }
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final String _tmpPathLower;
            _tmpPathLower = _cursor.getString(_cursorIndexOfPathLower);
            final String _tmpFilename;
            _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
            final String _tmpPackName;
            if (_cursor.isNull(_cursorIndexOfPackName)) {
              _tmpPackName = null;
            } else {
              _tmpPackName = _cursor.getString(_cursorIndexOfPackName);
            }
            final MediaSource _tmpSource;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfSource);
            _tmpSource = __mediaEnumConverters.toMediaSource(_tmp_1);
            final boolean _tmpIsAvailable;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsAvailable);
            _tmpIsAvailable = _tmp_2 != 0;
            final Long _tmpUnavailableSince;
            if (_cursor.isNull(_cursorIndexOfUnavailableSince)) {
              _tmpUnavailableSince = null;
            } else {
              _tmpUnavailableSince = _cursor.getLong(_cursorIndexOfUnavailableSince);
            }
            final Long _tmpFileSizeBytes;
            if (_cursor.isNull(_cursorIndexOfFileSizeBytes)) {
              _tmpFileSizeBytes = null;
            } else {
              _tmpFileSizeBytes = _cursor.getLong(_cursorIndexOfFileSizeBytes);
            }
            final Long _tmpDurationMs;
            if (_cursor.isNull(_cursorIndexOfDurationMs)) {
              _tmpDurationMs = null;
            } else {
              _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
            }
            final Integer _tmpPartNumber;
            if (_cursor.isNull(_cursorIndexOfPartNumber)) {
              _tmpPartNumber = null;
            } else {
              _tmpPartNumber = _cursor.getInt(_cursorIndexOfPartNumber);
            }
            final String _tmpPartLabel;
            if (_cursor.isNull(_cursorIndexOfPartLabel)) {
              _tmpPartLabel = null;
            } else {
              _tmpPartLabel = _cursor.getString(_cursorIndexOfPartLabel);
            }
            final FetchState _tmpProbeFetchState;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfProbeFetchState);
            _tmpProbeFetchState = __mediaEnumConverters.toFetchState(_tmp_3);
            final Long _tmpLastProbeAttemptAt;
            if (_cursor.isNull(_cursorIndexOfLastProbeAttemptAt)) {
              _tmpLastProbeAttemptAt = null;
            } else {
              _tmpLastProbeAttemptAt = _cursor.getLong(_cursorIndexOfLastProbeAttemptAt);
            }
            final ContainerFormat _tmpContainerFormat;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfContainerFormat)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfContainerFormat);
            }
            _tmpContainerFormat = __mediaEnumConverters.toContainerFormat(_tmp_4);
            final ResolutionClass _tmpResolutionClass;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfResolutionClass)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfResolutionClass);
            }
            _tmpResolutionClass = __mediaEnumConverters.toResolutionClass(_tmp_5);
            final VideoHdrType _tmpVideoHdrType;
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfVideoHdrType)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfVideoHdrType);
            }
            _tmpVideoHdrType = __mediaEnumConverters.toVideoHdrType(_tmp_6);
            final AudioCodec _tmpAudioBestCodec;
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfAudioBestCodec)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfAudioBestCodec);
            }
            _tmpAudioBestCodec = __mediaEnumConverters.toAudioCodec(_tmp_7);
            final Float _tmpAudioChannelsMax;
            if (_cursor.isNull(_cursorIndexOfAudioChannelsMax)) {
              _tmpAudioChannelsMax = null;
            } else {
              _tmpAudioChannelsMax = _cursor.getFloat(_cursorIndexOfAudioChannelsMax);
            }
            final boolean _tmpHasAtmos;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfHasAtmos);
            _tmpHasAtmos = _tmp_8 != 0;
            final boolean _tmpHasTrueHd;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfHasTrueHd);
            _tmpHasTrueHd = _tmp_9 != 0;
            final boolean _tmpHasDtsHd;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfHasDtsHd);
            _tmpHasDtsHd = _tmp_10 != 0;
            final boolean _tmpHasDtsX;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfHasDtsX);
            _tmpHasDtsX = _tmp_11 != 0;
            final boolean _tmpHasSubtitles;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfHasSubtitles);
            _tmpHasSubtitles = _tmp_12 != 0;
            final boolean _tmpHasExternalSubtitles;
            final int _tmp_13;
            _tmp_13 = _cursor.getInt(_cursorIndexOfHasExternalSubtitles);
            _tmpHasExternalSubtitles = _tmp_13 != 0;
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _item = new MediaFile(_tmpId,_tmpMediaItemId,_tmpSourceInstanceId,_tmpSyncedFolderId,_tmpPath,_tmpPathLower,_tmpFilename,_tmpPackName,_tmpSource,_tmpIsAvailable,_tmpUnavailableSince,_tmpFileSizeBytes,_tmpDurationMs,_tmpPartNumber,_tmpPartLabel,_tmpProbeFetchState,_tmpLastProbeAttemptAt,_tmpContainerFormat,_tmpResolutionClass,_tmpVideoHdrType,_tmpAudioBestCodec,_tmpAudioChannelsMax,_tmpHasAtmos,_tmpHasTrueHd,_tmpHasDtsHd,_tmpHasDtsX,_tmpHasSubtitles,_tmpHasExternalSubtitles,_tmpCreatedAt,_tmpUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Lists files that have no track row with source 'INTERNAL' in media_tracks_v2. This includes
  // files with no tracks at all and files whose tracks come only from other sources.
  @Override
  public Object getFilesMissingInternalTracks(
      final Continuation<? super List<MediaFile>> $completion) {
    // NOT IN against the subquery: if that subquery ever returns a NULL mediaFileId, NOT IN is
    // unknown for every row and the result is empty. DISTINCT does not change which ids match.
    final String _sql = "\n"
            + "        SELECT * FROM media_files \n"
            + "        WHERE id NOT IN (SELECT DISTINCT mediaFileId FROM media_tracks_v2 WHERE source = 'INTERNAL')\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<MediaFile>>() {
      @Override
      @NonNull
      public List<MediaFile> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMediaItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaItemId");
          final int _cursorIndexOfSourceInstanceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceInstanceId");
          final int _cursorIndexOfSyncedFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedFolderId");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfPathLower = CursorUtil.getColumnIndexOrThrow(_cursor, "pathLower");
          final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
          final int _cursorIndexOfPackName = CursorUtil.getColumnIndexOrThrow(_cursor, "packName");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfIsAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "isAvailable");
          final int _cursorIndexOfUnavailableSince = CursorUtil.getColumnIndexOrThrow(_cursor, "unavailableSince");
          final int _cursorIndexOfFileSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSizeBytes");
          final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
          final int _cursorIndexOfPartNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "partNumber");
          final int _cursorIndexOfPartLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "partLabel");
          final int _cursorIndexOfProbeFetchState = CursorUtil.getColumnIndexOrThrow(_cursor, "probeFetchState");
          final int _cursorIndexOfLastProbeAttemptAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastProbeAttemptAt");
          final int _cursorIndexOfContainerFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "containerFormat");
          final int _cursorIndexOfResolutionClass = CursorUtil.getColumnIndexOrThrow(_cursor, "resolutionClass");
          final int _cursorIndexOfVideoHdrType = CursorUtil.getColumnIndexOrThrow(_cursor, "videoHdrType");
          final int _cursorIndexOfAudioBestCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "audioBestCodec");
          final int _cursorIndexOfAudioChannelsMax = CursorUtil.getColumnIndexOrThrow(_cursor, "audioChannelsMax");
          final int _cursorIndexOfHasAtmos = CursorUtil.getColumnIndexOrThrow(_cursor, "hasAtmos");
          final int _cursorIndexOfHasTrueHd = CursorUtil.getColumnIndexOrThrow(_cursor, "hasTrueHd");
          final int _cursorIndexOfHasDtsHd = CursorUtil.getColumnIndexOrThrow(_cursor, "hasDtsHd");
          final int _cursorIndexOfHasDtsX = CursorUtil.getColumnIndexOrThrow(_cursor, "hasDtsX");
          final int _cursorIndexOfHasSubtitles = CursorUtil.getColumnIndexOrThrow(_cursor, "hasSubtitles");
          final int _cursorIndexOfHasExternalSubtitles = CursorUtil.getColumnIndexOrThrow(_cursor, "hasExternalSubtitles");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          // The result keeps every column of the file row; nothing from media_tracks_v2 is
          // returned.
          final List<MediaFile> _result = new ArrayList<MediaFile>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MediaFile _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpMediaItemId;
            _tmpMediaItemId = _cursor.getLong(_cursorIndexOfMediaItemId);
            final String _tmpSourceInstanceId;
            _tmpSourceInstanceId = _cursor.getString(_cursorIndexOfSourceInstanceId);
            final Long _tmpSyncedFolderId;
            if (_cursor.isNull(_cursorIndexOfSyncedFolderId)) {
              _tmpSyncedFolderId = null;
            } else {
              _tmpSyncedFolderId = _cursor.getLong(_cursorIndexOfSyncedFolderId);
            }
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final String _tmpPathLower;
            _tmpPathLower = _cursor.getString(_cursorIndexOfPathLower);
            final String _tmpFilename;
            _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
            final String _tmpPackName;
            if (_cursor.isNull(_cursorIndexOfPackName)) {
              _tmpPackName = null;
            } else {
              _tmpPackName = _cursor.getString(_cursorIndexOfPackName);
            }
            final MediaSource _tmpSource;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfSource);
            _tmpSource = __mediaEnumConverters.toMediaSource(_tmp);
            final boolean _tmpIsAvailable;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsAvailable);
            _tmpIsAvailable = _tmp_1 != 0;
            final Long _tmpUnavailableSince;
            if (_cursor.isNull(_cursorIndexOfUnavailableSince)) {
              _tmpUnavailableSince = null;
            } else {
              _tmpUnavailableSince = _cursor.getLong(_cursorIndexOfUnavailableSince);
            }
            final Long _tmpFileSizeBytes;
            if (_cursor.isNull(_cursorIndexOfFileSizeBytes)) {
              _tmpFileSizeBytes = null;
            } else {
              _tmpFileSizeBytes = _cursor.getLong(_cursorIndexOfFileSizeBytes);
            }
            final Long _tmpDurationMs;
            if (_cursor.isNull(_cursorIndexOfDurationMs)) {
              _tmpDurationMs = null;
            } else {
              _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
            }
            final Integer _tmpPartNumber;
            if (_cursor.isNull(_cursorIndexOfPartNumber)) {
              _tmpPartNumber = null;
            } else {
              _tmpPartNumber = _cursor.getInt(_cursorIndexOfPartNumber);
            }
            final String _tmpPartLabel;
            if (_cursor.isNull(_cursorIndexOfPartLabel)) {
              _tmpPartLabel = null;
            } else {
              _tmpPartLabel = _cursor.getString(_cursorIndexOfPartLabel);
            }
            final FetchState _tmpProbeFetchState;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfProbeFetchState);
            _tmpProbeFetchState = __mediaEnumConverters.toFetchState(_tmp_2);
            final Long _tmpLastProbeAttemptAt;
            if (_cursor.isNull(_cursorIndexOfLastProbeAttemptAt)) {
              _tmpLastProbeAttemptAt = null;
            } else {
              _tmpLastProbeAttemptAt = _cursor.getLong(_cursorIndexOfLastProbeAttemptAt);
            }
            final ContainerFormat _tmpContainerFormat;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfContainerFormat)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfContainerFormat);
            }
            _tmpContainerFormat = __mediaEnumConverters.toContainerFormat(_tmp_3);
            final ResolutionClass _tmpResolutionClass;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfResolutionClass)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfResolutionClass);
            }
            _tmpResolutionClass = __mediaEnumConverters.toResolutionClass(_tmp_4);
            final VideoHdrType _tmpVideoHdrType;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfVideoHdrType)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfVideoHdrType);
            }
            _tmpVideoHdrType = __mediaEnumConverters.toVideoHdrType(_tmp_5);
            final AudioCodec _tmpAudioBestCodec;
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfAudioBestCodec)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfAudioBestCodec);
            }
            _tmpAudioBestCodec = __mediaEnumConverters.toAudioCodec(_tmp_6);
            final Float _tmpAudioChannelsMax;
            if (_cursor.isNull(_cursorIndexOfAudioChannelsMax)) {
              _tmpAudioChannelsMax = null;
            } else {
              _tmpAudioChannelsMax = _cursor.getFloat(_cursorIndexOfAudioChannelsMax);
            }
            final boolean _tmpHasAtmos;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfHasAtmos);
            _tmpHasAtmos = _tmp_7 != 0;
            final boolean _tmpHasTrueHd;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfHasTrueHd);
            _tmpHasTrueHd = _tmp_8 != 0;
            final boolean _tmpHasDtsHd;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfHasDtsHd);
            _tmpHasDtsHd = _tmp_9 != 0;
            final boolean _tmpHasDtsX;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfHasDtsX);
            _tmpHasDtsX = _tmp_10 != 0;
            final boolean _tmpHasSubtitles;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfHasSubtitles);
            _tmpHasSubtitles = _tmp_11 != 0;
            final boolean _tmpHasExternalSubtitles;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfHasExternalSubtitles);
            _tmpHasExternalSubtitles = _tmp_12 != 0;
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _item = new MediaFile(_tmpId,_tmpMediaItemId,_tmpSourceInstanceId,_tmpSyncedFolderId,_tmpPath,_tmpPathLower,_tmpFilename,_tmpPackName,_tmpSource,_tmpIsAvailable,_tmpUnavailableSince,_tmpFileSizeBytes,_tmpDurationMs,_tmpPartNumber,_tmpPartLabel,_tmpProbeFetchState,_tmpLastProbeAttemptAt,_tmpContainerFormat,_tmpResolutionClass,_tmpVideoHdrType,_tmpAudioBestCodec,_tmpAudioChannelsMax,_tmpHasAtmos,_tmpHasTrueHd,_tmpHasDtsHd,_tmpHasDtsX,_tmpHasSubtitles,_tmpHasExternalSubtitles,_tmpCreatedAt,_tmpUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Emits the lowest file id of a media item, or null when the item has no files, and emits again
  // whenever media_files changes.
  @Override
  public Flow<Long> observePrimaryFileId(final long mediaItemId) {
    // ORDER BY id ASC LIMIT 1 defines the primary file as the one with the smallest id, which for
    // database-assigned ids is usually the earliest inserted.
    final String _sql = "SELECT id FROM media_files WHERE mediaItemId = ? ORDER BY id ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mediaItemId);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"media_files"}, new Callable<Long>() {
      @Override
      @Nullable
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          // No row means the item has no files, and the flow emits null.
          if (_cursor.moveToFirst()) {
            // id is the key, so it is not NULL in a returned row; the isNull check only guards
            // column 0 before getLong.
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getLong(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // As in observeFilesByItemId, the query lives as long as the callable and is released on
      // finalization rather than after a run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Counts the files of one media item within a suspend call.
  @Override
  public Object countByMediaItemId(final long mediaItemId,
      final Continuation<? super Integer> $completion) {
    // COUNT(*) returns a row even when nothing matches, so an item with no files gives 0, not an
    // empty result.
    final String _sql = "SELECT COUNT(*) FROM media_files WHERE mediaItemId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mediaItemId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // The else branch is a fallback that also yields 0 if the cursor were empty.
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Finds media items of type MOVIE that have at least three files sharing one non-null packName,
  // returning one entry for each such item and pack pair.
  @Override
  public Object findMovieItemsWithFlatEpisodePacks(
      final Continuation<? super List<FlatEpisodePackSuspect>> $completion) {
    // Groups by item and pack and keeps groups with fileCount >= 3. A movie item 7 with four files
    // in the same pack gives (7, pack, 4); with two files that pair is dropped. An item with two
    // qualifying packs appears twice. Rows come in item id order; the order of packs within one
    // item is not fixed.
    final String _sql = "\n"
            + "        SELECT mi.id AS itemId, mf.packName AS packName, COUNT(*) AS fileCount\n"
            + "        FROM media_item mi\n"
            + "        JOIN media_files mf ON mf.mediaItemId = mi.id\n"
            + "        WHERE mi.type = 'MOVIE' AND mf.packName IS NOT NULL\n"
            + "        GROUP BY mi.id, mf.packName\n"
            + "        HAVING fileCount >= 3\n"
            + "        ORDER BY mi.id ASC\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<FlatEpisodePackSuspect>>() {
      @Override
      @NonNull
      public List<FlatEpisodePackSuspect> call() throws Exception {
        // The result columns are computed aliases, so this method reads by position and does not
        // look columns up by name.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<FlatEpisodePackSuspect> _result = new ArrayList<FlatEpisodePackSuspect>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FlatEpisodePackSuspect _item;
            final long _tmpItemId;
            // Columns are read by position 0, 1 and 2, matching itemId, packName and fileCount in
            // the SELECT; reordering the SELECT would break this mapping.
            _tmpItemId = _cursor.getLong(0);
            final String _tmpPackName;
            // packName is read without an isNull check because the WHERE clause already excludes
            // NULL pack names.
            _tmpPackName = _cursor.getString(1);
            final int _tmpFileCount;
            // fileCount is at least 3 here because of the HAVING clause.
            _tmpFileCount = _cursor.getInt(2);
            _item = new FlatEpisodePackSuspect(_tmpItemId,_tmpPackName,_tmpFileCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Lists all files of one synced folder. Files whose syncedFolderId is NULL never match, so they
  // are not returned for any folder id.
  @Override
  public Object getFilesBySyncedFolderId(final long folderId,
      final Continuation<? super List<MediaFile>> $completion) {
    final String _sql = "SELECT * FROM media_files WHERE syncedFolderId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound as a long, the same way the folder-scoped update statements bind it.
    _statement.bindLong(_argIndex, folderId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<MediaFile>>() {
      @Override
      @NonNull
      public List<MediaFile> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMediaItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaItemId");
          final int _cursorIndexOfSourceInstanceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceInstanceId");
          final int _cursorIndexOfSyncedFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedFolderId");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfPathLower = CursorUtil.getColumnIndexOrThrow(_cursor, "pathLower");
          final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
          final int _cursorIndexOfPackName = CursorUtil.getColumnIndexOrThrow(_cursor, "packName");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfIsAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "isAvailable");
          final int _cursorIndexOfUnavailableSince = CursorUtil.getColumnIndexOrThrow(_cursor, "unavailableSince");
          final int _cursorIndexOfFileSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSizeBytes");
          final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
          final int _cursorIndexOfPartNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "partNumber");
          final int _cursorIndexOfPartLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "partLabel");
          final int _cursorIndexOfProbeFetchState = CursorUtil.getColumnIndexOrThrow(_cursor, "probeFetchState");
          final int _cursorIndexOfLastProbeAttemptAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastProbeAttemptAt");
          final int _cursorIndexOfContainerFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "containerFormat");
          final int _cursorIndexOfResolutionClass = CursorUtil.getColumnIndexOrThrow(_cursor, "resolutionClass");
          final int _cursorIndexOfVideoHdrType = CursorUtil.getColumnIndexOrThrow(_cursor, "videoHdrType");
          final int _cursorIndexOfAudioBestCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "audioBestCodec");
          final int _cursorIndexOfAudioChannelsMax = CursorUtil.getColumnIndexOrThrow(_cursor, "audioChannelsMax");
          final int _cursorIndexOfHasAtmos = CursorUtil.getColumnIndexOrThrow(_cursor, "hasAtmos");
          final int _cursorIndexOfHasTrueHd = CursorUtil.getColumnIndexOrThrow(_cursor, "hasTrueHd");
          final int _cursorIndexOfHasDtsHd = CursorUtil.getColumnIndexOrThrow(_cursor, "hasDtsHd");
          final int _cursorIndexOfHasDtsX = CursorUtil.getColumnIndexOrThrow(_cursor, "hasDtsX");
          final int _cursorIndexOfHasSubtitles = CursorUtil.getColumnIndexOrThrow(_cursor, "hasSubtitles");
          final int _cursorIndexOfHasExternalSubtitles = CursorUtil.getColumnIndexOrThrow(_cursor, "hasExternalSubtitles");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final List<MediaFile> _result = new ArrayList<MediaFile>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MediaFile _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpMediaItemId;
            _tmpMediaItemId = _cursor.getLong(_cursorIndexOfMediaItemId);
            final String _tmpSourceInstanceId;
            _tmpSourceInstanceId = _cursor.getString(_cursorIndexOfSourceInstanceId);
            final Long _tmpSyncedFolderId;
            if (_cursor.isNull(_cursorIndexOfSyncedFolderId)) {
              _tmpSyncedFolderId = null;
            } else {
              _tmpSyncedFolderId = _cursor.getLong(_cursorIndexOfSyncedFolderId);
            }
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final String _tmpPathLower;
            _tmpPathLower = _cursor.getString(_cursorIndexOfPathLower);
            final String _tmpFilename;
            _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
            final String _tmpPackName;
            if (_cursor.isNull(_cursorIndexOfPackName)) {
              _tmpPackName = null;
            } else {
              _tmpPackName = _cursor.getString(_cursorIndexOfPackName);
            }
            final MediaSource _tmpSource;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfSource);
            _tmpSource = __mediaEnumConverters.toMediaSource(_tmp);
            final boolean _tmpIsAvailable;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsAvailable);
            _tmpIsAvailable = _tmp_1 != 0;
            final Long _tmpUnavailableSince;
            if (_cursor.isNull(_cursorIndexOfUnavailableSince)) {
              _tmpUnavailableSince = null;
            } else {
              _tmpUnavailableSince = _cursor.getLong(_cursorIndexOfUnavailableSince);
            }
            final Long _tmpFileSizeBytes;
            if (_cursor.isNull(_cursorIndexOfFileSizeBytes)) {
              _tmpFileSizeBytes = null;
            } else {
              _tmpFileSizeBytes = _cursor.getLong(_cursorIndexOfFileSizeBytes);
            }
            final Long _tmpDurationMs;
            if (_cursor.isNull(_cursorIndexOfDurationMs)) {
              _tmpDurationMs = null;
            } else {
              _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
            }
            final Integer _tmpPartNumber;
            if (_cursor.isNull(_cursorIndexOfPartNumber)) {
              _tmpPartNumber = null;
            } else {
              _tmpPartNumber = _cursor.getInt(_cursorIndexOfPartNumber);
            }
            final String _tmpPartLabel;
            if (_cursor.isNull(_cursorIndexOfPartLabel)) {
              _tmpPartLabel = null;
            } else {
              _tmpPartLabel = _cursor.getString(_cursorIndexOfPartLabel);
            }
            final FetchState _tmpProbeFetchState;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfProbeFetchState);
            _tmpProbeFetchState = __mediaEnumConverters.toFetchState(_tmp_2);
            final Long _tmpLastProbeAttemptAt;
            if (_cursor.isNull(_cursorIndexOfLastProbeAttemptAt)) {
              _tmpLastProbeAttemptAt = null;
            } else {
              _tmpLastProbeAttemptAt = _cursor.getLong(_cursorIndexOfLastProbeAttemptAt);
            }
            final ContainerFormat _tmpContainerFormat;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfContainerFormat)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfContainerFormat);
            }
            _tmpContainerFormat = __mediaEnumConverters.toContainerFormat(_tmp_3);
            final ResolutionClass _tmpResolutionClass;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfResolutionClass)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfResolutionClass);
            }
            _tmpResolutionClass = __mediaEnumConverters.toResolutionClass(_tmp_4);
            final VideoHdrType _tmpVideoHdrType;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfVideoHdrType)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfVideoHdrType);
            }
            _tmpVideoHdrType = __mediaEnumConverters.toVideoHdrType(_tmp_5);
            final AudioCodec _tmpAudioBestCodec;
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfAudioBestCodec)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfAudioBestCodec);
            }
            _tmpAudioBestCodec = __mediaEnumConverters.toAudioCodec(_tmp_6);
            final Float _tmpAudioChannelsMax;
            if (_cursor.isNull(_cursorIndexOfAudioChannelsMax)) {
              _tmpAudioChannelsMax = null;
            } else {
              _tmpAudioChannelsMax = _cursor.getFloat(_cursorIndexOfAudioChannelsMax);
            }
            final boolean _tmpHasAtmos;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfHasAtmos);
            _tmpHasAtmos = _tmp_7 != 0;
            final boolean _tmpHasTrueHd;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfHasTrueHd);
            _tmpHasTrueHd = _tmp_8 != 0;
            final boolean _tmpHasDtsHd;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfHasDtsHd);
            _tmpHasDtsHd = _tmp_9 != 0;
            final boolean _tmpHasDtsX;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfHasDtsX);
            _tmpHasDtsX = _tmp_10 != 0;
            final boolean _tmpHasSubtitles;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfHasSubtitles);
            _tmpHasSubtitles = _tmp_11 != 0;
            final boolean _tmpHasExternalSubtitles;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfHasExternalSubtitles);
            _tmpHasExternalSubtitles = _tmp_12 != 0;
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _item = new MediaFile(_tmpId,_tmpMediaItemId,_tmpSourceInstanceId,_tmpSyncedFolderId,_tmpPath,_tmpPathLower,_tmpFilename,_tmpPackName,_tmpSource,_tmpIsAvailable,_tmpUnavailableSince,_tmpFileSizeBytes,_tmpDurationMs,_tmpPartNumber,_tmpPartLabel,_tmpProbeFetchState,_tmpLastProbeAttemptAt,_tmpContainerFormat,_tmpResolutionClass,_tmpVideoHdrType,_tmpAudioBestCodec,_tmpAudioChannelsMax,_tmpHasAtmos,_tmpHasTrueHd,_tmpHasDtsHd,_tmpHasDtsX,_tmpHasSubtitles,_tmpHasExternalSubtitles,_tmpCreatedAt,_tmpUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Marks every file of a folder unavailable except the ids in keepIds, recording now only where
  // no earlier time is set, in one transaction.
  @Override
  public Object markUnavailableInFolderExcept(final long folderId, final List<Long> keepIds,
      final long now, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The SQL is built on each call because the number of NOT IN placeholders depends on
        // keepIds.size(). For the same reason a new statement is compiled instead of using a
        // shared one.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("\n");
        _stringBuilder.append("        UPDATE media_files SET");
        _stringBuilder.append("\n");
        _stringBuilder.append("          isAvailable = 0,");
        _stringBuilder.append("\n");
        // The same COALESCE rule as markUnavailableBySource: an existing unavailable time is kept
        // and only NULL becomes now.
        _stringBuilder.append("          unavailableSince = COALESCE(unavailableSince, ");
        _stringBuilder.append("?");
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("        WHERE syncedFolderId = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND id NOT IN (");
        final int _inputSize = keepIds.size();
        // appendPlaceholders writes n comma-separated question marks: for keepIds [4, 9] the
        // clause becomes id NOT IN (?,?). An empty list gives NOT IN (), which SQLite treats as
        // true for every row, so every file in the folder is marked.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("    ");
        final String _sql = _stringBuilder.toString();
        // The statement is compiled inside the callable, after the placeholder count is fixed, so
        // the bind positions below match the text.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // Placeholders 1 and 2 take now and folderId; kept ids start at 3 in list order, so for
        // [4, 9] positions 3 and 4 receive 4 and 9.
        _stmt.bindLong(_argIndex, now);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, folderId);
        _argIndex = 3;
        for (Long _item : keepIds) {
          // Each Long is unboxed here, so a null element throws NullPointerException before the
          // transaction opens and before any row changes.
          _stmt.bindLong(_argIndex, _item);
          _argIndex++;
        }
        // The transaction begins only after every binding has succeeded, so a binding error leaves
        // nothing to roll back.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns the converter classes the database must supply to this class. The list is empty
  // because MediaEnumConverters is created directly in a field here.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
