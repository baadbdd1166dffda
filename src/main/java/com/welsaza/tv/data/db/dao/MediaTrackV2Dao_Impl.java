/*
 * Stores and loads MediaTrackV2 objects in the media_tracks_v2 table through Room. On write, each
 * object's 29 fields become SQL parameters. On read, objects are rebuilt column by column from a
 * cursor. Writes use one INSERT OR REPLACE adapter, one UPDATE adapter keyed on mediaFileId,
 * groupIndex and trackIndex, and three reusable DELETE statements, each run inside its own
 * transaction through CoroutinesRoom. Reads come either as suspend calls that query once and
 * return a list or a count, or as Flows that re-run their query whenever a watched table changes.
 * One MediaEnumConverters instance maps every enum field to and from its stored string, so writes
 * and reads must agree on that mapping.
 */
package com.welsaza.tv.data.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welsaza.tv.data.db.converters.MediaEnumConverters;
import com.welsaza.tv.data.db.entities.AudioCodec;
import com.welsaza.tv.data.db.entities.MediaTrackV2;
import com.welsaza.tv.data.db.entities.SubtitleFormat;
import com.welsaza.tv.data.db.entities.TrackKind;
import com.welsaza.tv.data.db.entities.TrackSource;
import com.welsaza.tv.data.db.entities.VideoCodec;
import com.welsaza.tv.data.db.entities.VideoHdrType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements MediaTrackV2Dao by holding prepared SQL for every operation against one RoomDatabase.
 * The adapters and statements are built once in the constructor and reused by every call, so
 * repeated writes rebind an already compiled statement instead of parsing SQL again.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MediaTrackV2Dao_Impl implements MediaTrackV2Dao {
  // Database that every method runs against. It supplies the transactions used by the writes, the
  // executors CoroutinesRoom dispatches to, and the invalidation tracking that makes the Flow
  // methods re-query.
  private final RoomDatabase __db;

  // Shared by insert and upsert. It holds the single INSERT OR REPLACE statement, which is
  // compiled on first use and then rebound for each entity written.
  private final EntityInsertionAdapter<MediaTrackV2> __insertionAdapterOfMediaTrackV2;

  // One converter instance used by both adapters and by every query and count. Instance field
  // initializers run before the constructor body, so this exists before the anonymous adapters are
  // created; the adapters only read it when their bind method runs.
  private final MediaEnumConverters __mediaEnumConverters = new MediaEnumConverters();

  // Holds the UPDATE OR ABORT statement used by update. It matches rows on the three key columns
  // and rewrites all 29 columns.
  private final EntityDeletionOrUpdateAdapter<MediaTrackV2> __updateAdapterOfMediaTrackV2;

  // Reusable DELETE by file id. It is acquired, bound and released on each deleteTracksForFile
  // call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteTracksForFile;

  // Reusable DELETE by file id and stored source string. It is acquired, bound and released on
  // each deleteTracksBySource call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteTracksBySource;

  // Reusable unconditional DELETE of the whole table. deleteAll runs it with nothing bound.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Only builds objects; no SQL runs here. Each adapter and SharedSQLiteStatement compiles its
  // query when first acquired, so a statement whose method is never called is never compiled.
  public MediaTrackV2Dao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMediaTrackV2 = new EntityInsertionAdapter<MediaTrackV2>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The column order here fixes bind positions 1 to 29 in bind below; adding or moving a
        // column means renumbering every later bind call. OR REPLACE means that when a row with
        // the same key already exists, the old row is removed and the new one inserted. A
        // duplicate key therefore never fails, but every column of the old row is overwritten,
        // including ones the caller left null.
        return "INSERT OR REPLACE INTO `media_tracks_v2` (`mediaFileId`,`groupIndex`,`trackIndex`,`kind`,`language`,`label`,`format`,`videoCodec`,`audioCodec`,`subtitleFormat`,`videoWidth`,`videoHeight`,`videoBitrate`,`videoFrameRate`,`videoHdrType`,`videoProfile`,`audioChannels`,`audioChannelsLayout`,`audioProfile`,`audioBitrate`,`audioIsAtmos`,`audioIsDtsX`,`subtitleIsForced`,`subtitleIsDefault`,`subtitleIsSdh`,`source`,`url`,`sidecarFilename`,`isDefault`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final MediaTrackV2 entity) {
        // Positions 1 to 3 hold the key columns mediaFileId, groupIndex and trackIndex. These are
        // the same three columns the update statement's WHERE clause matches on.
        statement.bindLong(1, entity.getMediaFileId());
        statement.bindLong(2, entity.getGroupIndex());
        statement.bindLong(3, entity.getTrackIndex());
        // kind is bound with bindString and no null check, unlike the nullable enum columns below.
        // The converter is therefore expected to return a string for every TrackKind an entity can
        // hold.
        final String _tmp = __mediaEnumConverters.fromTrackKind(entity.getKind());
        statement.bindString(4, _tmp);
        // Nullable text columns all follow this pattern: a null field becomes SQL NULL through
        // bindNull, and anything else is bound as text. The readers restore null by testing isNull
        // before calling getString.
        if (entity.getLanguage() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getLanguage());
        }
        if (entity.getLabel() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getLabel());
        }
        if (entity.getFormat() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getFormat());
        }
        // For nullable enums the null test is applied to the converted string, not the field. If
        // the converter maps a value to null, NULL is stored, and on read toVideoCodec receives
        // null for that column.
        final String _tmp_1 = __mediaEnumConverters.fromVideoCodec(entity.getVideoCodec());
        if (_tmp_1 == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp_1);
        }
        final String _tmp_2 = __mediaEnumConverters.fromAudioCodec(entity.getAudioCodec());
        if (_tmp_2 == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, _tmp_2);
        }
        final String _tmp_3 = __mediaEnumConverters.fromSubtitleFormat(entity.getSubtitleFormat());
        if (_tmp_3 == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, _tmp_3);
        }
        // The boxed Integer is unboxed for bindLong only after the null check. Binding a null
        // width without that check would throw NullPointerException during unboxing.
        if (entity.getVideoWidth() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getVideoWidth());
        }
        if (entity.getVideoHeight() == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.getVideoHeight());
        }
        if (entity.getVideoBitrate() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.getVideoBitrate());
        }
        // The Float is widened to double for bindDouble, and float-to-double widening is exact. A
        // frame rate of 23.976f stored here therefore reads back as the same float through
        // getFloat on the read side.
        if (entity.getVideoFrameRate() == null) {
          statement.bindNull(14);
        } else {
          statement.bindDouble(14, entity.getVideoFrameRate());
        }
        final String _tmp_4 = __mediaEnumConverters.fromVideoHdrType(entity.getVideoHdrType());
        if (_tmp_4 == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, _tmp_4);
        }
        if (entity.getVideoProfile() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getVideoProfile());
        }
        if (entity.getAudioChannels() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.getAudioChannels());
        }
        if (entity.getAudioChannelsLayout() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getAudioChannelsLayout());
        }
        if (entity.getAudioProfile() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getAudioProfile());
        }
        if (entity.getAudioBitrate() == null) {
          statement.bindNull(20);
        } else {
          statement.bindLong(20, entity.getAudioBitrate());
        }
        // Booleans are stored as 1 for true and 0 for false. The readers test for a nonzero value,
        // so a row that holds 2 in one of these columns still reads as true.
        final int _tmp_5 = entity.getAudioIsAtmos() ? 1 : 0;
        statement.bindLong(21, _tmp_5);
        final int _tmp_6 = entity.getAudioIsDtsX() ? 1 : 0;
        statement.bindLong(22, _tmp_6);
        final int _tmp_7 = entity.getSubtitleIsForced() ? 1 : 0;
        statement.bindLong(23, _tmp_7);
        final int _tmp_8 = entity.getSubtitleIsDefault() ? 1 : 0;
        statement.bindLong(24, _tmp_8);
        final int _tmp_9 = entity.getSubtitleIsSdh() ? 1 : 0;
        statement.bindLong(25, _tmp_9);
        // source is bound without a null check, like kind. deleteTracksBySource and
        // countTracksBySource filter on the same fromTrackSource output, so their filters only
        // find a row when the converter gives equal strings for equal sources.
        final String _tmp_10 = __mediaEnumConverters.fromTrackSource(entity.getSource());
        statement.bindString(26, _tmp_10);
        if (entity.getUrl() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getUrl());
        }
        if (entity.getSidecarFilename() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.getSidecarFilename());
        }
        // isDefault fills the 29th and last placeholder. The number of ? marks in createQuery must
        // equal the highest bind index used here.
        final int _tmp_11 = entity.isDefault() ? 1 : 0;
        statement.bindLong(29, _tmp_11);
      }
    };
    this.__updateAdapterOfMediaTrackV2 = new EntityDeletionOrUpdateAdapter<MediaTrackV2>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // SET lists all 29 columns in the insert order, so bind can reuse positions 1 to 29; the
        // WHERE clause takes positions 30 to 32. OR ABORT makes a constraint violation throw, and
        // the enclosing transaction in update then rolls back. A key that matches no row changes
        // nothing and raises no error.
        return "UPDATE OR ABORT `media_tracks_v2` SET `mediaFileId` = ?,`groupIndex` = ?,`trackIndex` = ?,`kind` = ?,`language` = ?,`label` = ?,`format` = ?,`videoCodec` = ?,`audioCodec` = ?,`subtitleFormat` = ?,`videoWidth` = ?,`videoHeight` = ?,`videoBitrate` = ?,`videoFrameRate` = ?,`videoHdrType` = ?,`videoProfile` = ?,`audioChannels` = ?,`audioChannelsLayout` = ?,`audioProfile` = ?,`audioBitrate` = ?,`audioIsAtmos` = ?,`audioIsDtsX` = ?,`subtitleIsForced` = ?,`subtitleIsDefault` = ?,`subtitleIsSdh` = ?,`source` = ?,`url` = ?,`sidecarFilename` = ?,`isDefault` = ? WHERE `mediaFileId` = ? AND `groupIndex` = ? AND `trackIndex` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final MediaTrackV2 entity) {
        // Positions 1 to 29 mirror the insertion adapter's bind exactly. A change to one bind
        // method must be repeated in the other, or insert and update will store the same entity
        // differently.
        statement.bindLong(1, entity.getMediaFileId());
        statement.bindLong(2, entity.getGroupIndex());
        statement.bindLong(3, entity.getTrackIndex());
        // Same non-null rule for kind as on insert: the converted string is bound directly. A
        // TrackKind whose conversion is null cannot pass through this adapter either.
        final String _tmp = __mediaEnumConverters.fromTrackKind(entity.getKind());
        statement.bindString(4, _tmp);
        if (entity.getLanguage() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getLanguage());
        }
        if (entity.getLabel() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getLabel());
        }
        if (entity.getFormat() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getFormat());
        }
        // The three nullable enum columns repeat the insert logic: the converted value is tested,
        // and a null string becomes SQL NULL.
        final String _tmp_1 = __mediaEnumConverters.fromVideoCodec(entity.getVideoCodec());
        if (_tmp_1 == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp_1);
        }
        final String _tmp_2 = __mediaEnumConverters.fromAudioCodec(entity.getAudioCodec());
        if (_tmp_2 == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, _tmp_2);
        }
        final String _tmp_3 = __mediaEnumConverters.fromSubtitleFormat(entity.getSubtitleFormat());
        if (_tmp_3 == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, _tmp_3);
        }
        if (entity.getVideoWidth() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getVideoWidth());
        }
        if (entity.getVideoHeight() == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.getVideoHeight());
        }
        if (entity.getVideoBitrate() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.getVideoBitrate());
        }
        if (entity.getVideoFrameRate() == null) {
          statement.bindNull(14);
        } else {
          statement.bindDouble(14, entity.getVideoFrameRate());
        }
        final String _tmp_4 = __mediaEnumConverters.fromVideoHdrType(entity.getVideoHdrType());
        if (_tmp_4 == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, _tmp_4);
        }
        if (entity.getVideoProfile() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getVideoProfile());
        }
        if (entity.getAudioChannels() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.getAudioChannels());
        }
        if (entity.getAudioChannelsLayout() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getAudioChannelsLayout());
        }
        if (entity.getAudioProfile() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getAudioProfile());
        }
        if (entity.getAudioBitrate() == null) {
          statement.bindNull(20);
        } else {
          statement.bindLong(20, entity.getAudioBitrate());
        }
        // The flags use the same 1 and 0 encoding as on insert, so a row that was updated reads
        // back the same way as a row that was inserted.
        final int _tmp_5 = entity.getAudioIsAtmos() ? 1 : 0;
        statement.bindLong(21, _tmp_5);
        final int _tmp_6 = entity.getAudioIsDtsX() ? 1 : 0;
        statement.bindLong(22, _tmp_6);
        final int _tmp_7 = entity.getSubtitleIsForced() ? 1 : 0;
        statement.bindLong(23, _tmp_7);
        final int _tmp_8 = entity.getSubtitleIsDefault() ? 1 : 0;
        statement.bindLong(24, _tmp_8);
        final int _tmp_9 = entity.getSubtitleIsSdh() ? 1 : 0;
        statement.bindLong(25, _tmp_9);
        // source is converted and bound exactly as on insert, so an update keeps the string that
        // the source-filtered deletes and counts compare against.
        final String _tmp_10 = __mediaEnumConverters.fromTrackSource(entity.getSource());
        statement.bindString(26, _tmp_10);
        if (entity.getUrl() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getUrl());
        }
        if (entity.getSidecarFilename() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.getSidecarFilename());
        }
        final int _tmp_11 = entity.isDefault() ? 1 : 0;
        statement.bindLong(29, _tmp_11);
        // The key is bound a second time, for the WHERE clause. SET writes back the same key
        // values, so an update can only rewrite the non-key columns of the row it finds; it never
        // moves a row to another key.
        statement.bindLong(30, entity.getMediaFileId());
        statement.bindLong(31, entity.getGroupIndex());
        statement.bindLong(32, entity.getTrackIndex());
      }
    };
    // Its single parameter, the file id, is bound per call in deleteTracksForFile before the
    // statement runs.
    this.__preparedStmtOfDeleteTracksForFile = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM media_tracks_v2 WHERE mediaFileId = ?";
        return _query;
      }
    };
    // Takes two parameters: the file id, then the stored string form of a TrackSource as produced
    // by fromTrackSource.
    this.__preparedStmtOfDeleteTracksBySource = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM media_tracks_v2 WHERE mediaFileId = ? AND source = ?";
        return _query;
      }
    };
    // Has no parameters, so nothing is bound before it runs. Executing it leaves media_tracks_v2
    // empty.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM media_tracks_v2";
        return _query;
      }
    };
  }

  // The true flag sends the work through Room's transaction path, and the call suspends until it
  // finishes. Because the statement is INSERT OR REPLACE, calling this twice with the same key
  // leaves one row holding the second object's values.
  @Override
  public Object insert(final MediaTrackV2 track, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Order matters: the transaction is begun first, marked successful only after the insert
        // returns, and ended in finally. If the insert throws, setTransactionSuccessful is skipped
        // and endTransaction rolls the write back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfMediaTrackV2.insert(track);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Writes every element with the same INSERT OR REPLACE statement inside one transaction, so the
  // batch is all or nothing. If the fifth of ten tracks throws, the first four are rolled back as
  // well. An empty list commits an empty transaction and changes nothing. If two elements share a
  // key, only the later one remains stored.
  @Override
  public Object upsert(final List<MediaTrackV2> tracks, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The list overload of the adapter rebinds one acquired statement for each element in
          // order. It does not build a separate statement per track.
          __insertionAdapterOfMediaTrackV2.insert(tracks);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Matches on mediaFileId, groupIndex and trackIndex. The number of affected rows that handle
  // returns is dropped, so a caller cannot tell an update that matched nothing from one that
  // changed a row.
  @Override
  public Object update(final MediaTrackV2 track, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds the entity through the update adapter's bind and executes the statement
          // once, inside the transaction opened just above.
          __updateAdapterOfMediaTrackV2.handle(track);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Removes every track whose mediaFileId equals the argument. A file id with no tracks deletes
  // nothing and completes normally.
  @Override
  public Object deleteTracksForFile(final long mediaFileId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The shared statement is acquired and bound before the transaction opens. The outer
        // finally releases it after endTransaction, so it goes back for reuse only once the
        // transaction is closed, including when execution throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTracksForFile.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, mediaFileId);
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns the number of deleted rows, but the method returns Unit,
            // so callers do not receive that count.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteTracksForFile.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes only the tracks of one file whose stored source string equals the converted argument;
  // tracks of other sources on that file stay. Example: a file with two tracks from source A and
  // one from source B keeps only its B track after a call with A.
  @Override
  public Object deleteTracksBySource(final long mediaFileId, final TrackSource source,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTracksBySource.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, mediaFileId);
        _argIndex = 2;
        // The converted string is bound with bindString and no null check, so source needs a
        // non-null conversion for this filter to be bound.
        final String _tmp = __mediaEnumConverters.fromTrackSource(source);
        _stmt.bindString(_argIndex, _tmp);
        try {
          __db.beginTransaction();
          try {
            // The statement runs inside a transaction, like the other deletes, so a failure leaves
            // the file's tracks unchanged.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteTracksBySource.release(_stmt);
        }
      }
    }, $completion);
  }

  // Empties the whole table in one statement inside a transaction. Active Flows that watch
  // media_tracks_v2 re-query afterwards and receive empty lists.
  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // No arguments are bound. The statement is acquired, run and released with the same try
        // and finally nesting as the other deletes.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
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
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns a cold Flow, so no query runs until the Flow is collected. The query then runs on
  // collection and again after each invalidation of media_tracks_v2, which Room tracks per table,
  // so a write to another file's tracks also triggers a re-run. The false flag means the query is
  // not wrapped in a transaction.
  @Override
  public Flow<List<MediaTrackV2>> observeTracksForFile(final long mediaFileId) {
    final String _sql = "SELECT * FROM media_tracks_v2 WHERE mediaFileId = ?";
    // The query object is bound once here and reused by every re-run of the Flow. That is why it
    // is released in finalize below and not after each call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mediaFileId);
    // Only media_tracks_v2 is listed, so only changes to that table re-run this query.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"media_tracks_v2"}, new Callable<List<MediaTrackV2>>() {
      @Override
      @NonNull
      public List<MediaTrackV2> call() throws Exception {
        // The cursor is read directly, without being copied, and no cancellation signal is passed.
        // This Flow's re-runs cannot be aborted partway through a query.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are resolved by name once per query, before the loop, so each row is
          // then read by index. A column missing from the result makes getColumnIndexOrThrow
          // throw, and no list is returned.
          final int _cursorIndexOfMediaFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaFileId");
          final int _cursorIndexOfGroupIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "groupIndex");
          final int _cursorIndexOfTrackIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "trackIndex");
          final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "kind");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
          final int _cursorIndexOfVideoCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCodec");
          final int _cursorIndexOfAudioCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "audioCodec");
          final int _cursorIndexOfSubtitleFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitleFormat");
          final int _cursorIndexOfVideoWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "videoWidth");
          final int _cursorIndexOfVideoHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "videoHeight");
          final int _cursorIndexOfVideoBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "videoBitrate");
          final int _cursorIndexOfVideoFrameRate = CursorUtil.getColumnIndexOrThrow(_cursor, "videoFrameRate");
          final int _cursorIndexOfVideoHdrType = CursorUtil.getColumnIndexOrThrow(_cursor, "videoHdrType");
          final int _cursorIndexOfVideoProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "videoProfile");
          final int _cursorIndexOfAudioChannels = CursorUtil.getColumnIndexOrThrow(_cursor, "audioChannels");
          final int _cursorIndexOfAudioChannelsLayout = CursorUtil.getColumnIndexOrThrow(_cursor, "audioChannelsLayout");
          final int _cursorIndexOfAudioProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "audioProfile");
          final int _cursorIndexOfAudioBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "audioBitrate");
          final int _cursorIndexOfAudioIsAtmos = CursorUtil.getColumnIndexOrThrow(_cursor, "audioIsAtmos");
          final int _cursorIndexOfAudioIsDtsX = CursorUtil.getColumnIndexOrThrow(_cursor, "audioIsDtsX");
          final int _cursorIndexOfSubtitleIsForced = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitleIsForced");
          final int _cursorIndexOfSubtitleIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitleIsDefault");
          final int _cursorIndexOfSubtitleIsSdh = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitleIsSdh");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfSidecarFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "sidecarFilename");
          final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefault");
          // The list is presized to the row count. When no rows match, the loop never runs and the
          // Flow emits an empty list, not null.
          final List<MediaTrackV2> _result = new ArrayList<MediaTrackV2>(_cursor.getCount());
          // Each iteration builds one MediaTrackV2 from the current row. Rows appear in whatever
          // order SQLite returns them, since the query has no ORDER BY.
          while (_cursor.moveToNext()) {
            final MediaTrackV2 _item;
            final long _tmpMediaFileId;
            _tmpMediaFileId = _cursor.getLong(_cursorIndexOfMediaFileId);
            final int _tmpGroupIndex;
            _tmpGroupIndex = _cursor.getInt(_cursorIndexOfGroupIndex);
            final int _tmpTrackIndex;
            _tmpTrackIndex = _cursor.getInt(_cursorIndexOfTrackIndex);
            final TrackKind _tmpKind;
            final String _tmp;
            // kind is read with getString and no isNull check, which matches the non-null binding
            // on write. A NULL kind stored by other means would reach toTrackKind as null.
            _tmp = _cursor.getString(_cursorIndexOfKind);
            _tmpKind = __mediaEnumConverters.toTrackKind(_tmp);
            final String _tmpLanguage;
            // Nullable text columns are tested with isNull before getString, so a stored NULL
            // becomes a Java null.
            if (_cursor.isNull(_cursorIndexOfLanguage)) {
              _tmpLanguage = null;
            } else {
              _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            }
            final String _tmpLabel;
            if (_cursor.isNull(_cursorIndexOfLabel)) {
              _tmpLabel = null;
            } else {
              _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            }
            final String _tmpFormat;
            if (_cursor.isNull(_cursorIndexOfFormat)) {
              _tmpFormat = null;
            } else {
              _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
            }
            final VideoCodec _tmpVideoCodec;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfVideoCodec)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfVideoCodec);
            }
            // The converter is called even when the column is NULL. toVideoCodec therefore decides
            // what a missing codec becomes, and the same holds for the audio codec, subtitle
            // format and HDR type below.
            _tmpVideoCodec = __mediaEnumConverters.toVideoCodec(_tmp_1);
            final AudioCodec _tmpAudioCodec;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfAudioCodec)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfAudioCodec);
            }
            _tmpAudioCodec = __mediaEnumConverters.toAudioCodec(_tmp_2);
            final SubtitleFormat _tmpSubtitleFormat;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfSubtitleFormat)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfSubtitleFormat);
            }
            _tmpSubtitleFormat = __mediaEnumConverters.toSubtitleFormat(_tmp_3);
            // Integer columns are boxed only when non-null. Reading a NULL width with getInt alone
            // would give 0, and a real zero could not be told apart from a missing value.
            final Integer _tmpVideoWidth;
            if (_cursor.isNull(_cursorIndexOfVideoWidth)) {
              _tmpVideoWidth = null;
            } else {
              _tmpVideoWidth = _cursor.getInt(_cursorIndexOfVideoWidth);
            }
            final Integer _tmpVideoHeight;
            if (_cursor.isNull(_cursorIndexOfVideoHeight)) {
              _tmpVideoHeight = null;
            } else {
              _tmpVideoHeight = _cursor.getInt(_cursorIndexOfVideoHeight);
            }
            // videoBitrate is read with getLong into a Long, while audioBitrate below is read with
            // getInt into an Integer. Each read matches the type of the field it fills.
            final Long _tmpVideoBitrate;
            if (_cursor.isNull(_cursorIndexOfVideoBitrate)) {
              _tmpVideoBitrate = null;
            } else {
              _tmpVideoBitrate = _cursor.getLong(_cursorIndexOfVideoBitrate);
            }
            // getFloat narrows the stored double back to a float. Values that were written from a
            // Float survive this round trip unchanged.
            final Float _tmpVideoFrameRate;
            if (_cursor.isNull(_cursorIndexOfVideoFrameRate)) {
              _tmpVideoFrameRate = null;
            } else {
              _tmpVideoFrameRate = _cursor.getFloat(_cursorIndexOfVideoFrameRate);
            }
            final VideoHdrType _tmpVideoHdrType;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfVideoHdrType)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfVideoHdrType);
            }
            _tmpVideoHdrType = __mediaEnumConverters.toVideoHdrType(_tmp_4);
            final String _tmpVideoProfile;
            if (_cursor.isNull(_cursorIndexOfVideoProfile)) {
              _tmpVideoProfile = null;
            } else {
              _tmpVideoProfile = _cursor.getString(_cursorIndexOfVideoProfile);
            }
            final Integer _tmpAudioChannels;
            if (_cursor.isNull(_cursorIndexOfAudioChannels)) {
              _tmpAudioChannels = null;
            } else {
              _tmpAudioChannels = _cursor.getInt(_cursorIndexOfAudioChannels);
            }
            final String _tmpAudioChannelsLayout;
            if (_cursor.isNull(_cursorIndexOfAudioChannelsLayout)) {
              _tmpAudioChannelsLayout = null;
            } else {
              _tmpAudioChannelsLayout = _cursor.getString(_cursorIndexOfAudioChannelsLayout);
            }
            final String _tmpAudioProfile;
            if (_cursor.isNull(_cursorIndexOfAudioProfile)) {
              _tmpAudioProfile = null;
            } else {
              _tmpAudioProfile = _cursor.getString(_cursorIndexOfAudioProfile);
            }
            final Integer _tmpAudioBitrate;
            if (_cursor.isNull(_cursorIndexOfAudioBitrate)) {
              _tmpAudioBitrate = null;
            } else {
              _tmpAudioBitrate = _cursor.getInt(_cursorIndexOfAudioBitrate);
            }
            final boolean _tmpAudioIsAtmos;
            final int _tmp_5;
            // The stored integer is compared with zero to give the boolean. 0 reads as false and
            // any other value as true.
            _tmp_5 = _cursor.getInt(_cursorIndexOfAudioIsAtmos);
            _tmpAudioIsAtmos = _tmp_5 != 0;
            final boolean _tmpAudioIsDtsX;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfAudioIsDtsX);
            _tmpAudioIsDtsX = _tmp_6 != 0;
            final boolean _tmpSubtitleIsForced;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfSubtitleIsForced);
            _tmpSubtitleIsForced = _tmp_7 != 0;
            final boolean _tmpSubtitleIsDefault;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfSubtitleIsDefault);
            _tmpSubtitleIsDefault = _tmp_8 != 0;
            final boolean _tmpSubtitleIsSdh;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfSubtitleIsSdh);
            _tmpSubtitleIsSdh = _tmp_9 != 0;
            final TrackSource _tmpSource;
            final String _tmp_10;
            _tmp_10 = _cursor.getString(_cursorIndexOfSource);
            // source is read without an isNull check, like kind, and passed straight to
            // toTrackSource.
            _tmpSource = __mediaEnumConverters.toTrackSource(_tmp_10);
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            final String _tmpSidecarFilename;
            if (_cursor.isNull(_cursorIndexOfSidecarFilename)) {
              _tmpSidecarFilename = null;
            } else {
              _tmpSidecarFilename = _cursor.getString(_cursorIndexOfSidecarFilename);
            }
            final boolean _tmpIsDefault;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfIsDefault);
            _tmpIsDefault = _tmp_11 != 0;
            // The constructor arguments follow the column order of the insert statement.
            // Reordering the entity's constructor parameters requires this call to be reordered to
            // match.
            _item = new MediaTrackV2(_tmpMediaFileId,_tmpGroupIndex,_tmpTrackIndex,_tmpKind,_tmpLanguage,_tmpLabel,_tmpFormat,_tmpVideoCodec,_tmpAudioCodec,_tmpSubtitleFormat,_tmpVideoWidth,_tmpVideoHeight,_tmpVideoBitrate,_tmpVideoFrameRate,_tmpVideoHdrType,_tmpVideoProfile,_tmpAudioChannels,_tmpAudioChannelsLayout,_tmpAudioProfile,_tmpAudioBitrate,_tmpAudioIsAtmos,_tmpAudioIsDtsX,_tmpSubtitleIsForced,_tmpSubtitleIsDefault,_tmpSubtitleIsSdh,_tmpSource,_tmpUrl,_tmpSidecarFilename,_tmpIsDefault);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Each run closes its own cursor, while the bound query object stays open for the next
          // re-run.
          _cursor.close();
        }
      }

      // Runs only when the Callable is garbage-collected. The pooled query object therefore stays
      // bound for as long as the Flow may still re-query, and is then handed back to Room's shared
      // pool.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Same SELECT and row mapping as observeTracksForFile, but the query runs exactly once per call.
  // It returns an empty list when the file has no tracks.
  @Override
  public Object getTracksForFileOnce(final long mediaFileId,
      final Continuation<? super List<MediaTrackV2>> $completion) {
    final String _sql = "SELECT * FROM media_tracks_v2 WHERE mediaFileId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mediaFileId);
    // The CancellationSignal is passed to both execute and the query. If the calling coroutine is
    // cancelled, Room can abort a query that is still running.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag keeps the read outside a transaction. It is a single SELECT, so it still sees
    // one consistent snapshot.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<MediaTrackV2>>() {
      @Override
      @NonNull
      public List<MediaTrackV2> call() throws Exception {
        // The signal is not handed to this query call, which passes null; cancellation goes
        // through the signal given to execute.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMediaFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaFileId");
          final int _cursorIndexOfGroupIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "groupIndex");
          final int _cursorIndexOfTrackIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "trackIndex");
          final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "kind");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
          final int _cursorIndexOfVideoCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCodec");
          final int _cursorIndexOfAudioCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "audioCodec");
          final int _cursorIndexOfSubtitleFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitleFormat");
          final int _cursorIndexOfVideoWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "videoWidth");
          final int _cursorIndexOfVideoHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "videoHeight");
          final int _cursorIndexOfVideoBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "videoBitrate");
          final int _cursorIndexOfVideoFrameRate = CursorUtil.getColumnIndexOrThrow(_cursor, "videoFrameRate");
          final int _cursorIndexOfVideoHdrType = CursorUtil.getColumnIndexOrThrow(_cursor, "videoHdrType");
          final int _cursorIndexOfVideoProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "videoProfile");
          final int _cursorIndexOfAudioChannels = CursorUtil.getColumnIndexOrThrow(_cursor, "audioChannels");
          final int _cursorIndexOfAudioChannelsLayout = CursorUtil.getColumnIndexOrThrow(_cursor, "audioChannelsLayout");
          final int _cursorIndexOfAudioProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "audioProfile");
          final int _cursorIndexOfAudioBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "audioBitrate");
          final int _cursorIndexOfAudioIsAtmos = CursorUtil.getColumnIndexOrThrow(_cursor, "audioIsAtmos");
          final int _cursorIndexOfAudioIsDtsX = CursorUtil.getColumnIndexOrThrow(_cursor, "audioIsDtsX");
          final int _cursorIndexOfSubtitleIsForced = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitleIsForced");
          final int _cursorIndexOfSubtitleIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitleIsDefault");
          final int _cursorIndexOfSubtitleIsSdh = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitleIsSdh");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfSidecarFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "sidecarFilename");
          final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefault");
          // The list is presized from the cursor's row count, which can be zero.
          final List<MediaTrackV2> _result = new ArrayList<MediaTrackV2>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MediaTrackV2 _item;
            final long _tmpMediaFileId;
            _tmpMediaFileId = _cursor.getLong(_cursorIndexOfMediaFileId);
            final int _tmpGroupIndex;
            _tmpGroupIndex = _cursor.getInt(_cursorIndexOfGroupIndex);
            final int _tmpTrackIndex;
            _tmpTrackIndex = _cursor.getInt(_cursorIndexOfTrackIndex);
            final TrackKind _tmpKind;
            final String _tmp;
            // The non-null kind column is read the same way as in the Flow version, with no isNull
            // guard.
            _tmp = _cursor.getString(_cursorIndexOfKind);
            _tmpKind = __mediaEnumConverters.toTrackKind(_tmp);
            final String _tmpLanguage;
            if (_cursor.isNull(_cursorIndexOfLanguage)) {
              _tmpLanguage = null;
            } else {
              _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            }
            final String _tmpLabel;
            if (_cursor.isNull(_cursorIndexOfLabel)) {
              _tmpLabel = null;
            } else {
              _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            }
            final String _tmpFormat;
            if (_cursor.isNull(_cursorIndexOfFormat)) {
              _tmpFormat = null;
            } else {
              _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
            }
            final VideoCodec _tmpVideoCodec;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfVideoCodec)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfVideoCodec);
            }
            _tmpVideoCodec = __mediaEnumConverters.toVideoCodec(_tmp_1);
            final AudioCodec _tmpAudioCodec;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfAudioCodec)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfAudioCodec);
            }
            _tmpAudioCodec = __mediaEnumConverters.toAudioCodec(_tmp_2);
            final SubtitleFormat _tmpSubtitleFormat;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfSubtitleFormat)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfSubtitleFormat);
            }
            _tmpSubtitleFormat = __mediaEnumConverters.toSubtitleFormat(_tmp_3);
            final Integer _tmpVideoWidth;
            if (_cursor.isNull(_cursorIndexOfVideoWidth)) {
              _tmpVideoWidth = null;
            } else {
              _tmpVideoWidth = _cursor.getInt(_cursorIndexOfVideoWidth);
            }
            final Integer _tmpVideoHeight;
            if (_cursor.isNull(_cursorIndexOfVideoHeight)) {
              _tmpVideoHeight = null;
            } else {
              _tmpVideoHeight = _cursor.getInt(_cursorIndexOfVideoHeight);
            }
            final Long _tmpVideoBitrate;
            if (_cursor.isNull(_cursorIndexOfVideoBitrate)) {
              _tmpVideoBitrate = null;
            } else {
              _tmpVideoBitrate = _cursor.getLong(_cursorIndexOfVideoBitrate);
            }
            final Float _tmpVideoFrameRate;
            if (_cursor.isNull(_cursorIndexOfVideoFrameRate)) {
              _tmpVideoFrameRate = null;
            } else {
              _tmpVideoFrameRate = _cursor.getFloat(_cursorIndexOfVideoFrameRate);
            }
            final VideoHdrType _tmpVideoHdrType;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfVideoHdrType)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfVideoHdrType);
            }
            _tmpVideoHdrType = __mediaEnumConverters.toVideoHdrType(_tmp_4);
            final String _tmpVideoProfile;
            if (_cursor.isNull(_cursorIndexOfVideoProfile)) {
              _tmpVideoProfile = null;
            } else {
              _tmpVideoProfile = _cursor.getString(_cursorIndexOfVideoProfile);
            }
            final Integer _tmpAudioChannels;
            if (_cursor.isNull(_cursorIndexOfAudioChannels)) {
              _tmpAudioChannels = null;
            } else {
              _tmpAudioChannels = _cursor.getInt(_cursorIndexOfAudioChannels);
            }
            final String _tmpAudioChannelsLayout;
            if (_cursor.isNull(_cursorIndexOfAudioChannelsLayout)) {
              _tmpAudioChannelsLayout = null;
            } else {
              _tmpAudioChannelsLayout = _cursor.getString(_cursorIndexOfAudioChannelsLayout);
            }
            final String _tmpAudioProfile;
            if (_cursor.isNull(_cursorIndexOfAudioProfile)) {
              _tmpAudioProfile = null;
            } else {
              _tmpAudioProfile = _cursor.getString(_cursorIndexOfAudioProfile);
            }
            final Integer _tmpAudioBitrate;
            if (_cursor.isNull(_cursorIndexOfAudioBitrate)) {
              _tmpAudioBitrate = null;
            } else {
              _tmpAudioBitrate = _cursor.getInt(_cursorIndexOfAudioBitrate);
            }
            final boolean _tmpAudioIsAtmos;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfAudioIsAtmos);
            _tmpAudioIsAtmos = _tmp_5 != 0;
            final boolean _tmpAudioIsDtsX;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfAudioIsDtsX);
            _tmpAudioIsDtsX = _tmp_6 != 0;
            final boolean _tmpSubtitleIsForced;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfSubtitleIsForced);
            _tmpSubtitleIsForced = _tmp_7 != 0;
            final boolean _tmpSubtitleIsDefault;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfSubtitleIsDefault);
            _tmpSubtitleIsDefault = _tmp_8 != 0;
            final boolean _tmpSubtitleIsSdh;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfSubtitleIsSdh);
            _tmpSubtitleIsSdh = _tmp_9 != 0;
            final TrackSource _tmpSource;
            final String _tmp_10;
            _tmp_10 = _cursor.getString(_cursorIndexOfSource);
            _tmpSource = __mediaEnumConverters.toTrackSource(_tmp_10);
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            final String _tmpSidecarFilename;
            if (_cursor.isNull(_cursorIndexOfSidecarFilename)) {
              _tmpSidecarFilename = null;
            } else {
              _tmpSidecarFilename = _cursor.getString(_cursorIndexOfSidecarFilename);
            }
            final boolean _tmpIsDefault;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfIsDefault);
            _tmpIsDefault = _tmp_11 != 0;
            // Builds one entity per row from the 29 values read above, in insert-column order.
            _item = new MediaTrackV2(_tmpMediaFileId,_tmpGroupIndex,_tmpTrackIndex,_tmpKind,_tmpLanguage,_tmpLabel,_tmpFormat,_tmpVideoCodec,_tmpAudioCodec,_tmpSubtitleFormat,_tmpVideoWidth,_tmpVideoHeight,_tmpVideoBitrate,_tmpVideoFrameRate,_tmpVideoHdrType,_tmpVideoProfile,_tmpAudioChannels,_tmpAudioChannelsLayout,_tmpAudioProfile,_tmpAudioBitrate,_tmpAudioIsAtmos,_tmpAudioIsDtsX,_tmpSubtitleIsForced,_tmpSubtitleIsDefault,_tmpSubtitleIsSdh,_tmpSource,_tmpUrl,_tmpSidecarFilename,_tmpIsDefault);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed before the statement is released, so the pooled query object is
          // never returned while a cursor still depends on it.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // COUNT(*) always produces exactly one row, so a file with no tracks goes through the first
  // branch and returns 0 there. The else branch covers only a cursor with no rows at all.
  @Override
  public Object getTrackCountForFile(final long mediaFileId,
      final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM media_tracks_v2 WHERE mediaFileId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mediaFileId);
    // The signal lets a cancelled caller abort the count query, as in the once-only list reads.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final int _tmp;
            // The result has a single unnamed column, so it is read by position 0 and not looked
            // up by name.
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          // Released in finally because this query runs only once, unlike the Flow queries, which
          // keep theirs until finalize.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Counts one file's tracks whose stored source string equals the converted argument. Example: a
  // file with two tracks from source A and one from source B returns 2 for A, 1 for B, and 0 for
  // any other source.
  @Override
  public Object countTracksBySource(final long mediaFileId, final TrackSource source,
      final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM media_tracks_v2 WHERE mediaFileId = ? AND source = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mediaFileId);
    _argIndex = 2;
    // The source is converted and bound outside the Callable, so a conversion problem surfaces
    // when this method is called, before any work is dispatched.
    final String _tmp = __mediaEnumConverters.fromTrackSource(source);
    _statement.bindString(_argIndex, _tmp);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(0);
            // The count is boxed into the Integer result, and 0 when no row came back.
            _result = _tmp_1;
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

  // Emits every track of every file that belongs to one media item. It joins through media_files,
  // so it needs no list of file ids from the caller.
  @Override
  public Flow<List<MediaTrackV2>> observeTracksForMediaItem(final long mediaItemId) {
    // INNER JOIN keeps only tracks whose mediaFileId equals the id of a media_files row with the
    // given mediaItemId; tracks whose file row is absent are left out. t.* limits the result to
    // track columns, so the name lookups below see no media_files columns, such as id.
    final String _sql = "\n"
            + "        SELECT t.* FROM media_tracks_v2 t\n"
            + "        INNER JOIN media_files f ON t.mediaFileId = f.id\n"
            + "        WHERE f.mediaItemId = ?\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mediaItemId);
    // Both tables are watched. A change to media_files, such as a file moving to another media
    // item, re-runs the query even when no track row changed.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"media_tracks_v2",
        "media_files"}, new Callable<List<MediaTrackV2>>() {
      @Override
      @NonNull
      public List<MediaTrackV2> call() throws Exception {
        // The whole join is re-run on every invalidation of either table, with the same bound
        // query object.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMediaFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaFileId");
          final int _cursorIndexOfGroupIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "groupIndex");
          final int _cursorIndexOfTrackIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "trackIndex");
          final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "kind");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
          final int _cursorIndexOfVideoCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCodec");
          final int _cursorIndexOfAudioCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "audioCodec");
          final int _cursorIndexOfSubtitleFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitleFormat");
          final int _cursorIndexOfVideoWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "videoWidth");
          final int _cursorIndexOfVideoHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "videoHeight");
          final int _cursorIndexOfVideoBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "videoBitrate");
          final int _cursorIndexOfVideoFrameRate = CursorUtil.getColumnIndexOrThrow(_cursor, "videoFrameRate");
          final int _cursorIndexOfVideoHdrType = CursorUtil.getColumnIndexOrThrow(_cursor, "videoHdrType");
          final int _cursorIndexOfVideoProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "videoProfile");
          final int _cursorIndexOfAudioChannels = CursorUtil.getColumnIndexOrThrow(_cursor, "audioChannels");
          final int _cursorIndexOfAudioChannelsLayout = CursorUtil.getColumnIndexOrThrow(_cursor, "audioChannelsLayout");
          final int _cursorIndexOfAudioProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "audioProfile");
          final int _cursorIndexOfAudioBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "audioBitrate");
          final int _cursorIndexOfAudioIsAtmos = CursorUtil.getColumnIndexOrThrow(_cursor, "audioIsAtmos");
          final int _cursorIndexOfAudioIsDtsX = CursorUtil.getColumnIndexOrThrow(_cursor, "audioIsDtsX");
          final int _cursorIndexOfSubtitleIsForced = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitleIsForced");
          final int _cursorIndexOfSubtitleIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitleIsDefault");
          final int _cursorIndexOfSubtitleIsSdh = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitleIsSdh");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfSidecarFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "sidecarFilename");
          final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefault");
          // An item with no files, or with files that have no tracks, yields an empty list.
          final List<MediaTrackV2> _result = new ArrayList<MediaTrackV2>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MediaTrackV2 _item;
            final long _tmpMediaFileId;
            _tmpMediaFileId = _cursor.getLong(_cursorIndexOfMediaFileId);
            final int _tmpGroupIndex;
            _tmpGroupIndex = _cursor.getInt(_cursorIndexOfGroupIndex);
            final int _tmpTrackIndex;
            _tmpTrackIndex = _cursor.getInt(_cursorIndexOfTrackIndex);
            final TrackKind _tmpKind;
            final String _tmp;
            // Track rows are mapped exactly as in observeTracksForFile, since t.* produces the
            // same column names.
            _tmp = _cursor.getString(_cursorIndexOfKind);
            _tmpKind = __mediaEnumConverters.toTrackKind(_tmp);
            final String _tmpLanguage;
            if (_cursor.isNull(_cursorIndexOfLanguage)) {
              _tmpLanguage = null;
            } else {
              _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            }
            final String _tmpLabel;
            if (_cursor.isNull(_cursorIndexOfLabel)) {
              _tmpLabel = null;
            } else {
              _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            }
            final String _tmpFormat;
            if (_cursor.isNull(_cursorIndexOfFormat)) {
              _tmpFormat = null;
            } else {
              _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
            }
            final VideoCodec _tmpVideoCodec;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfVideoCodec)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfVideoCodec);
            }
            _tmpVideoCodec = __mediaEnumConverters.toVideoCodec(_tmp_1);
            final AudioCodec _tmpAudioCodec;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfAudioCodec)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfAudioCodec);
            }
            _tmpAudioCodec = __mediaEnumConverters.toAudioCodec(_tmp_2);
            final SubtitleFormat _tmpSubtitleFormat;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfSubtitleFormat)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfSubtitleFormat);
            }
            _tmpSubtitleFormat = __mediaEnumConverters.toSubtitleFormat(_tmp_3);
            final Integer _tmpVideoWidth;
            if (_cursor.isNull(_cursorIndexOfVideoWidth)) {
              _tmpVideoWidth = null;
            } else {
              _tmpVideoWidth = _cursor.getInt(_cursorIndexOfVideoWidth);
            }
            final Integer _tmpVideoHeight;
            if (_cursor.isNull(_cursorIndexOfVideoHeight)) {
              _tmpVideoHeight = null;
            } else {
              _tmpVideoHeight = _cursor.getInt(_cursorIndexOfVideoHeight);
            }
            final Long _tmpVideoBitrate;
            if (_cursor.isNull(_cursorIndexOfVideoBitrate)) {
              _tmpVideoBitrate = null;
            } else {
              _tmpVideoBitrate = _cursor.getLong(_cursorIndexOfVideoBitrate);
            }
            final Float _tmpVideoFrameRate;
            if (_cursor.isNull(_cursorIndexOfVideoFrameRate)) {
              _tmpVideoFrameRate = null;
            } else {
              _tmpVideoFrameRate = _cursor.getFloat(_cursorIndexOfVideoFrameRate);
            }
            final VideoHdrType _tmpVideoHdrType;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfVideoHdrType)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfVideoHdrType);
            }
            _tmpVideoHdrType = __mediaEnumConverters.toVideoHdrType(_tmp_4);
            final String _tmpVideoProfile;
            if (_cursor.isNull(_cursorIndexOfVideoProfile)) {
              _tmpVideoProfile = null;
            } else {
              _tmpVideoProfile = _cursor.getString(_cursorIndexOfVideoProfile);
            }
            final Integer _tmpAudioChannels;
            if (_cursor.isNull(_cursorIndexOfAudioChannels)) {
              _tmpAudioChannels = null;
            } else {
              _tmpAudioChannels = _cursor.getInt(_cursorIndexOfAudioChannels);
            }
            final String _tmpAudioChannelsLayout;
            if (_cursor.isNull(_cursorIndexOfAudioChannelsLayout)) {
              _tmpAudioChannelsLayout = null;
            } else {
              _tmpAudioChannelsLayout = _cursor.getString(_cursorIndexOfAudioChannelsLayout);
            }
            final String _tmpAudioProfile;
            if (_cursor.isNull(_cursorIndexOfAudioProfile)) {
              _tmpAudioProfile = null;
            } else {
              _tmpAudioProfile = _cursor.getString(_cursorIndexOfAudioProfile);
            }
            final Integer _tmpAudioBitrate;
            if (_cursor.isNull(_cursorIndexOfAudioBitrate)) {
              _tmpAudioBitrate = null;
            } else {
              _tmpAudioBitrate = _cursor.getInt(_cursorIndexOfAudioBitrate);
            }
            final boolean _tmpAudioIsAtmos;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfAudioIsAtmos);
            _tmpAudioIsAtmos = _tmp_5 != 0;
            final boolean _tmpAudioIsDtsX;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfAudioIsDtsX);
            _tmpAudioIsDtsX = _tmp_6 != 0;
            final boolean _tmpSubtitleIsForced;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfSubtitleIsForced);
            _tmpSubtitleIsForced = _tmp_7 != 0;
            final boolean _tmpSubtitleIsDefault;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfSubtitleIsDefault);
            _tmpSubtitleIsDefault = _tmp_8 != 0;
            final boolean _tmpSubtitleIsSdh;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfSubtitleIsSdh);
            _tmpSubtitleIsSdh = _tmp_9 != 0;
            final TrackSource _tmpSource;
            final String _tmp_10;
            _tmp_10 = _cursor.getString(_cursorIndexOfSource);
            _tmpSource = __mediaEnumConverters.toTrackSource(_tmp_10);
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            final String _tmpSidecarFilename;
            if (_cursor.isNull(_cursorIndexOfSidecarFilename)) {
              _tmpSidecarFilename = null;
            } else {
              _tmpSidecarFilename = _cursor.getString(_cursorIndexOfSidecarFilename);
            }
            final boolean _tmpIsDefault;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfIsDefault);
            _tmpIsDefault = _tmp_11 != 0;
            // Tracks from different files of the item appear in one list; mediaFileId on each
            // entity tells which file it belongs to.
            _item = new MediaTrackV2(_tmpMediaFileId,_tmpGroupIndex,_tmpTrackIndex,_tmpKind,_tmpLanguage,_tmpLabel,_tmpFormat,_tmpVideoCodec,_tmpAudioCodec,_tmpSubtitleFormat,_tmpVideoWidth,_tmpVideoHeight,_tmpVideoBitrate,_tmpVideoFrameRate,_tmpVideoHdrType,_tmpVideoProfile,_tmpAudioChannels,_tmpAudioChannelsLayout,_tmpAudioProfile,_tmpAudioBitrate,_tmpAudioIsAtmos,_tmpAudioIsDtsX,_tmpSubtitleIsForced,_tmpSubtitleIsDefault,_tmpSubtitleIsSdh,_tmpSource,_tmpUrl,_tmpSidecarFilename,_tmpIsDefault);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after each run; the query object is kept for the next one.
          _cursor.close();
        }
      }

      // As in observeTracksForFile, the bound statement stays out of the pool until the Callable
      // itself is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Single-shot form of observeTracksForMediaItem. It uses the same join and mapping, plus a
  // CancellationSignal, and releases its statement right after the read.
  @Override
  public Object getTracksForMediaItemOnce(final long mediaItemId,
      final Continuation<? super List<MediaTrackV2>> $completion) {
    final String _sql = "\n"
            + "        SELECT t.* FROM media_tracks_v2 t\n"
            + "        INNER JOIN media_files f ON t.mediaFileId = f.id\n"
            + "        WHERE f.mediaItemId = ?\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mediaItemId);
    // The signal lets Room abort the join query if the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<MediaTrackV2>>() {
      @Override
      @NonNull
      public List<MediaTrackV2> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMediaFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaFileId");
          final int _cursorIndexOfGroupIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "groupIndex");
          final int _cursorIndexOfTrackIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "trackIndex");
          final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "kind");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
          final int _cursorIndexOfVideoCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCodec");
          final int _cursorIndexOfAudioCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "audioCodec");
          final int _cursorIndexOfSubtitleFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitleFormat");
          final int _cursorIndexOfVideoWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "videoWidth");
          final int _cursorIndexOfVideoHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "videoHeight");
          final int _cursorIndexOfVideoBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "videoBitrate");
          final int _cursorIndexOfVideoFrameRate = CursorUtil.getColumnIndexOrThrow(_cursor, "videoFrameRate");
          final int _cursorIndexOfVideoHdrType = CursorUtil.getColumnIndexOrThrow(_cursor, "videoHdrType");
          final int _cursorIndexOfVideoProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "videoProfile");
          final int _cursorIndexOfAudioChannels = CursorUtil.getColumnIndexOrThrow(_cursor, "audioChannels");
          final int _cursorIndexOfAudioChannelsLayout = CursorUtil.getColumnIndexOrThrow(_cursor, "audioChannelsLayout");
          final int _cursorIndexOfAudioProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "audioProfile");
          final int _cursorIndexOfAudioBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "audioBitrate");
          final int _cursorIndexOfAudioIsAtmos = CursorUtil.getColumnIndexOrThrow(_cursor, "audioIsAtmos");
          final int _cursorIndexOfAudioIsDtsX = CursorUtil.getColumnIndexOrThrow(_cursor, "audioIsDtsX");
          final int _cursorIndexOfSubtitleIsForced = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitleIsForced");
          final int _cursorIndexOfSubtitleIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitleIsDefault");
          final int _cursorIndexOfSubtitleIsSdh = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitleIsSdh");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfSidecarFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "sidecarFilename");
          final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefault");
          // Presized to the row count of the joined result.
          final List<MediaTrackV2> _result = new ArrayList<MediaTrackV2>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MediaTrackV2 _item;
            final long _tmpMediaFileId;
            _tmpMediaFileId = _cursor.getLong(_cursorIndexOfMediaFileId);
            final int _tmpGroupIndex;
            _tmpGroupIndex = _cursor.getInt(_cursorIndexOfGroupIndex);
            final int _tmpTrackIndex;
            _tmpTrackIndex = _cursor.getInt(_cursorIndexOfTrackIndex);
            final TrackKind _tmpKind;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfKind);
            _tmpKind = __mediaEnumConverters.toTrackKind(_tmp);
            final String _tmpLanguage;
            if (_cursor.isNull(_cursorIndexOfLanguage)) {
              _tmpLanguage = null;
            } else {
              _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            }
            final String _tmpLabel;
            if (_cursor.isNull(_cursorIndexOfLabel)) {
              _tmpLabel = null;
            } else {
              _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            }
            final String _tmpFormat;
            if (_cursor.isNull(_cursorIndexOfFormat)) {
              _tmpFormat = null;
            } else {
              _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
            }
            final VideoCodec _tmpVideoCodec;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfVideoCodec)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfVideoCodec);
            }
            _tmpVideoCodec = __mediaEnumConverters.toVideoCodec(_tmp_1);
            final AudioCodec _tmpAudioCodec;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfAudioCodec)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfAudioCodec);
            }
            _tmpAudioCodec = __mediaEnumConverters.toAudioCodec(_tmp_2);
            final SubtitleFormat _tmpSubtitleFormat;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfSubtitleFormat)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfSubtitleFormat);
            }
            _tmpSubtitleFormat = __mediaEnumConverters.toSubtitleFormat(_tmp_3);
            final Integer _tmpVideoWidth;
            if (_cursor.isNull(_cursorIndexOfVideoWidth)) {
              _tmpVideoWidth = null;
            } else {
              _tmpVideoWidth = _cursor.getInt(_cursorIndexOfVideoWidth);
            }
            final Integer _tmpVideoHeight;
            if (_cursor.isNull(_cursorIndexOfVideoHeight)) {
              _tmpVideoHeight = null;
            } else {
              _tmpVideoHeight = _cursor.getInt(_cursorIndexOfVideoHeight);
            }
            final Long _tmpVideoBitrate;
            if (_cursor.isNull(_cursorIndexOfVideoBitrate)) {
              _tmpVideoBitrate = null;
            } else {
              _tmpVideoBitrate = _cursor.getLong(_cursorIndexOfVideoBitrate);
            }
            final Float _tmpVideoFrameRate;
            if (_cursor.isNull(_cursorIndexOfVideoFrameRate)) {
              _tmpVideoFrameRate = null;
            } else {
              _tmpVideoFrameRate = _cursor.getFloat(_cursorIndexOfVideoFrameRate);
            }
            final VideoHdrType _tmpVideoHdrType;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfVideoHdrType)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfVideoHdrType);
            }
            _tmpVideoHdrType = __mediaEnumConverters.toVideoHdrType(_tmp_4);
            final String _tmpVideoProfile;
            if (_cursor.isNull(_cursorIndexOfVideoProfile)) {
              _tmpVideoProfile = null;
            } else {
              _tmpVideoProfile = _cursor.getString(_cursorIndexOfVideoProfile);
            }
            final Integer _tmpAudioChannels;
            if (_cursor.isNull(_cursorIndexOfAudioChannels)) {
              _tmpAudioChannels = null;
            } else {
              _tmpAudioChannels = _cursor.getInt(_cursorIndexOfAudioChannels);
            }
            final String _tmpAudioChannelsLayout;
            if (_cursor.isNull(_cursorIndexOfAudioChannelsLayout)) {
              _tmpAudioChannelsLayout = null;
            } else {
              _tmpAudioChannelsLayout = _cursor.getString(_cursorIndexOfAudioChannelsLayout);
            }
            final String _tmpAudioProfile;
            if (_cursor.isNull(_cursorIndexOfAudioProfile)) {
              _tmpAudioProfile = null;
            } else {
              _tmpAudioProfile = _cursor.getString(_cursorIndexOfAudioProfile);
            }
            final Integer _tmpAudioBitrate;
            if (_cursor.isNull(_cursorIndexOfAudioBitrate)) {
              _tmpAudioBitrate = null;
            } else {
              _tmpAudioBitrate = _cursor.getInt(_cursorIndexOfAudioBitrate);
            }
            final boolean _tmpAudioIsAtmos;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfAudioIsAtmos);
            _tmpAudioIsAtmos = _tmp_5 != 0;
            final boolean _tmpAudioIsDtsX;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfAudioIsDtsX);
            _tmpAudioIsDtsX = _tmp_6 != 0;
            final boolean _tmpSubtitleIsForced;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfSubtitleIsForced);
            _tmpSubtitleIsForced = _tmp_7 != 0;
            final boolean _tmpSubtitleIsDefault;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfSubtitleIsDefault);
            _tmpSubtitleIsDefault = _tmp_8 != 0;
            final boolean _tmpSubtitleIsSdh;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfSubtitleIsSdh);
            _tmpSubtitleIsSdh = _tmp_9 != 0;
            final TrackSource _tmpSource;
            final String _tmp_10;
            _tmp_10 = _cursor.getString(_cursorIndexOfSource);
            _tmpSource = __mediaEnumConverters.toTrackSource(_tmp_10);
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            final String _tmpSidecarFilename;
            if (_cursor.isNull(_cursorIndexOfSidecarFilename)) {
              _tmpSidecarFilename = null;
            } else {
              _tmpSidecarFilename = _cursor.getString(_cursorIndexOfSidecarFilename);
            }
            final boolean _tmpIsDefault;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfIsDefault);
            _tmpIsDefault = _tmp_11 != 0;
            _item = new MediaTrackV2(_tmpMediaFileId,_tmpGroupIndex,_tmpTrackIndex,_tmpKind,_tmpLanguage,_tmpLabel,_tmpFormat,_tmpVideoCodec,_tmpAudioCodec,_tmpSubtitleFormat,_tmpVideoWidth,_tmpVideoHeight,_tmpVideoBitrate,_tmpVideoFrameRate,_tmpVideoHdrType,_tmpVideoProfile,_tmpAudioChannels,_tmpAudioChannelsLayout,_tmpAudioProfile,_tmpAudioBitrate,_tmpAudioIsAtmos,_tmpAudioIsDtsX,_tmpSubtitleIsForced,_tmpSubtitleIsDefault,_tmpSubtitleIsSdh,_tmpSource,_tmpUrl,_tmpSidecarFilename,_tmpIsDefault);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Released after the cursor is closed, since this query object is used for one read
          // only.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns no converter classes, so the database does not have to supply any converter instances
  // for this DAO. The MediaEnumConverters this class uses is constructed directly in its own
  // field.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
