/*
 * Reads and writes per-user playback state for media items, one row per user and item, through a
 * Room database. The constructor prepares one insertion adapter whose INSERT OR REPLACE text fixes
 * the column order, and its bind step copies each entity property onto the matching numbered
 * placeholder. Reads do the reverse: they look up cursor columns by name and rebuild the entity.
 * Both methods hand a Callable to CoroutinesRoom.execute and return its suspending result. The
 * write runs inside an explicit transaction, and the read's statement is released after a single
 * pass.
 */
package com.welsaza.tv.data.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welsaza.tv.data.db.entities.MediaUserState;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implementation of MediaUserStateDao over the media_user_state table, keyed by (userId,
 * mediaItemId). Writes run in their own transaction; upsert is the interface default that calls
 * insert.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MediaUserStateDao_Impl implements MediaUserStateDao {
  // Database that the insertion adapter, the lookup query and the insert transaction all go
  // through.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every insert call, binding one entity per
  // execution.
  private final EntityInsertionAdapter<MediaUserState> __insertionAdapterOfMediaUserState;
  public MediaUserStateDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMediaUserState = new EntityInsertionAdapter<MediaUserState>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The 16 column names here set the placeholder order that bind must follow. A new column
        // needs both an entry here and a matching bind index, or later values shift into the wrong
        // columns.
        return "INSERT OR REPLACE INTO `media_user_state` (`userId`,`mediaItemId`,`updatedAt`,`durationMs`,`resumePositionMs`,`lastPlayedAt`,`playCount`,`isCompleted`,`isFavourite`,`isHidden`,`hiddenFromContinueWatching`,`customSortIndex`,`subtitlesEnabled`,`subtitleOffsetMs`,`lastSubtitleKey`,`preferredFileId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final MediaUserState entity) {
        // userId is bound with bindString and no null check, so the entity must carry a non-null
        // userId. mediaItemId, updatedAt, playCount and subtitleOffsetMs are primitives and always
        // get a value.
        statement.bindString(1, entity.getUserId());
        statement.bindLong(2, entity.getMediaItemId());
        statement.bindLong(3, entity.getUpdatedAt());
        // Nullable numeric fields bind SQL NULL rather than 0. That keeps an unknown duration
        // distinct from a zero one when the row is read back.
        if (entity.getDurationMs() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getDurationMs());
        }
        if (entity.getResumePositionMs() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getResumePositionMs());
        }
        if (entity.getLastPlayedAt() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getLastPlayedAt());
        }
        statement.bindLong(7, entity.getPlayCount());
        // Booleans are stored as 1 for true and 0 for false. The read side treats any non-zero
        // value as true.
        final int _tmp = entity.isCompleted() ? 1 : 0;
        statement.bindLong(8, _tmp);
        final int _tmp_1 = entity.isFavourite() ? 1 : 0;
        statement.bindLong(9, _tmp_1);
        final int _tmp_2 = entity.isHidden() ? 1 : 0;
        statement.bindLong(10, _tmp_2);
        final int _tmp_3 = entity.getHiddenFromContinueWatching() ? 1 : 0;
        statement.bindLong(11, _tmp_3);
        if (entity.getCustomSortIndex() == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.getCustomSortIndex());
        }
        final int _tmp_4 = entity.getSubtitlesEnabled() ? 1 : 0;
        statement.bindLong(13, _tmp_4);
        statement.bindLong(14, entity.getSubtitleOffsetMs());
        if (entity.getLastSubtitleKey() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getLastSubtitleKey());
        }
        if (entity.getPreferredFileId() == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, entity.getPreferredFileId());
        }
      }
    };
  }

  // Null when the user has no state row for the item.
  @Override
  public Object getByUserAndItem(@NonNull final String userId, final long mediaItemId, final Continuation<? super MediaUserState> $completion) {
    // With LIMIT 1 and moveToFirst below, at most one row is mapped.
    final String _sql = "SELECT * FROM media_user_state WHERE userId = ? AND mediaItemId = ? LIMIT 1";
    // The 2 is the bound argument count and must equal the number of ? placeholders in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, mediaItemId);
    // Lets cancellation of the calling coroutine cancel the running SQLite query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means the read runs without a surrounding transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<MediaUserState>() {
      @Override
      @Nullable
      public MediaUserState call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, so the mapping does not depend on the column order SELECT *
          // returns. A renamed or missing column throws here before any row is read.
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfMediaItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaItemId");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
          final int _cursorIndexOfResumePositionMs = CursorUtil.getColumnIndexOrThrow(_cursor, "resumePositionMs");
          final int _cursorIndexOfLastPlayedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPlayedAt");
          final int _cursorIndexOfPlayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "playCount");
          final int _cursorIndexOfIsCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isCompleted");
          final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavourite");
          final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
          final int _cursorIndexOfHiddenFromContinueWatching = CursorUtil.getColumnIndexOrThrow(_cursor, "hiddenFromContinueWatching");
          final int _cursorIndexOfCustomSortIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "customSortIndex");
          final int _cursorIndexOfSubtitlesEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitlesEnabled");
          final int _cursorIndexOfSubtitleOffsetMs = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitleOffsetMs");
          final int _cursorIndexOfLastSubtitleKey = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSubtitleKey");
          final int _cursorIndexOfPreferredFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "preferredFileId");
          final MediaUserState _result;
          // moveToFirst returns false on an empty result, which produces the null result below.
          if (_cursor.moveToFirst()) {
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final long _tmpMediaItemId;
            _tmpMediaItemId = _cursor.getLong(_cursorIndexOfMediaItemId);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final Long _tmpDurationMs;
            // isNull is checked first because getLong on a NULL column gives 0, which would turn
            // an unknown duration into zero.
            if (_cursor.isNull(_cursorIndexOfDurationMs)) {
              _tmpDurationMs = null;
            } else {
              _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
            }
            final Long _tmpResumePositionMs;
            if (_cursor.isNull(_cursorIndexOfResumePositionMs)) {
              _tmpResumePositionMs = null;
            } else {
              _tmpResumePositionMs = _cursor.getLong(_cursorIndexOfResumePositionMs);
            }
            final Long _tmpLastPlayedAt;
            if (_cursor.isNull(_cursorIndexOfLastPlayedAt)) {
              _tmpLastPlayedAt = null;
            } else {
              _tmpLastPlayedAt = _cursor.getLong(_cursorIndexOfLastPlayedAt);
            }
            final int _tmpPlayCount;
            _tmpPlayCount = _cursor.getInt(_cursorIndexOfPlayCount);
            final boolean _tmpIsCompleted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsCompleted);
            // For example, a stored 1 gives true and a stored 0 gives false.
            _tmpIsCompleted = _tmp != 0;
            final boolean _tmpIsFavourite;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavourite);
            _tmpIsFavourite = _tmp_1 != 0;
            final boolean _tmpIsHidden;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsHidden);
            _tmpIsHidden = _tmp_2 != 0;
            final boolean _tmpHiddenFromContinueWatching;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfHiddenFromContinueWatching);
            _tmpHiddenFromContinueWatching = _tmp_3 != 0;
            final Integer _tmpCustomSortIndex;
            if (_cursor.isNull(_cursorIndexOfCustomSortIndex)) {
              _tmpCustomSortIndex = null;
            } else {
              _tmpCustomSortIndex = _cursor.getInt(_cursorIndexOfCustomSortIndex);
            }
            final boolean _tmpSubtitlesEnabled;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfSubtitlesEnabled);
            _tmpSubtitlesEnabled = _tmp_4 != 0;
            final long _tmpSubtitleOffsetMs;
            _tmpSubtitleOffsetMs = _cursor.getLong(_cursorIndexOfSubtitleOffsetMs);
            final String _tmpLastSubtitleKey;
            if (_cursor.isNull(_cursorIndexOfLastSubtitleKey)) {
              _tmpLastSubtitleKey = null;
            } else {
              _tmpLastSubtitleKey = _cursor.getString(_cursorIndexOfLastSubtitleKey);
            }
            final Long _tmpPreferredFileId;
            if (_cursor.isNull(_cursorIndexOfPreferredFileId)) {
              _tmpPreferredFileId = null;
            } else {
              _tmpPreferredFileId = _cursor.getLong(_cursorIndexOfPreferredFileId);
            }
            // Arguments are positional and must follow MediaUserState's parameter order. Swapping
            // two Long arguments would still compile and silently mix up fields.
            _result = new MediaUserState(_tmpUserId,_tmpMediaItemId,_tmpUpdatedAt,_tmpDurationMs,_tmpResumePositionMs,_tmpLastPlayedAt,_tmpPlayCount,_tmpIsCompleted,_tmpIsFavourite,_tmpIsHidden,_tmpHiddenFromContinueWatching,_tmpCustomSortIndex,_tmpSubtitlesEnabled,_tmpSubtitleOffsetMs,_tmpLastSubtitleKey,_tmpPreferredFileId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Both steps run in finally, on return and on exception alike. Because the statement is
          // released after this single run, the query object is not reused.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // OR REPLACE overwrites the whole row for the same (userId, mediaItemId).
  @Override
  public Object insert(final MediaUserState userState, final Continuation<? super Unit> $completion) {
    // The true flag marks this as a write in a transaction, so Room runs it on its transaction
    // executor.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // write back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfMediaUserState.insert(userState);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns an empty list: none of these columns uses a type converter.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
