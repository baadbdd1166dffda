/*
 * Writes and reads per-user settings rows through Room: insert replaces a conflicting row, while
 * update only changes a row that is already there. Two adapters built in the constructor bind a
 * UserSettings to its twelve columns, turning booleans into 1/0, absent languages into SQL NULL
 * and the library layout into text through the converter field. The three reads undo that mapping
 * column by column. getSettingsForUser and getCurrentSettings return Flows whose statement lives
 * as long as the Flow's callable, while getSettingsForUserOnce runs one query and releases its
 * statement at once. getCurrentSettings picks its row by joining to the admin user, not by a given
 * id.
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
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welsaza.tv.data.db.converters.MediaEnumConverters;
import com.welsaza.tv.data.db.entities.LibraryLayout;
import com.welsaza.tv.data.db.entities.UserSettings;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Implementation of UserSettingsDao over the user_settings table, one row per user. The Flow reads
 * re-run whenever the table changes; the observe* aliases are interface defaults over
 * getSettingsForUser.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserSettingsDao_Impl implements UserSettingsDao {
  // Shared by both adapters and all three reads. Writes, Flow invalidation tracking and the
  // one-shot read all run against this database.
  private final RoomDatabase __db;

  // Insertion adapter whose statement uses OR REPLACE, so it can be used both to create a settings
  // row and to overwrite one.
  private final EntityInsertionAdapter<UserSettings> __insertionAdapterOfUserSettings;

  // Update adapter: it only changes an existing row whose userId matches, and never creates one.
  private final EntityDeletionOrUpdateAdapter<UserSettings> __updateAdapterOfUserSettings;

  // A single converter instance, used by both bind methods to turn the LibraryLayout into column
  // text and by all reads to turn that text back.
  private final MediaEnumConverters __mediaEnumConverters = new MediaEnumConverters();

  // Each adapter's SQL lists the twelve columns in the same order as its bind positions. The two
  // bind bodies must stay identical apart from the update's extra WHERE position.
  public UserSettingsDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserSettings = new EntityInsertionAdapter<UserSettings>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE deletes a row that clashes on a unique or primary key and writes the new one
        // in its place. Calling insert again for the same settings therefore overwrites instead of
        // failing, unlike the user table's OR ABORT insert.
        return "INSERT OR REPLACE INTO `user_settings` (`userId`,`preferredAudioLanguage`,`preferredSubtitleLanguage`,`subtitlesEnabledByDefault`,`defaultLibraryLayout`,`groupMoviesInCollections`,`prioritizeLocalArtwork`,`preferredMetadataLanguage`,`autoSkipSegments`,`autoPlayNext`,`displayPlayerStats`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final UserSettings entity) {
        // userId has no null branch, so it must be non-null on every settings object written.
        statement.bindString(1, entity.getUserId());
        // The two language preferences are optional. null goes to bindNull and reads back as null,
        // not as an empty string.
        if (entity.getPreferredAudioLanguage() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getPreferredAudioLanguage());
        }
        if (entity.getPreferredSubtitleLanguage() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getPreferredSubtitleLanguage());
        }
        // Each of the five booleans is stored as 1 or 0. The reads map any nonzero value back to
        // true.
        final int _tmp = entity.getSubtitlesEnabledByDefault() ? 1 : 0;
        statement.bindLong(4, _tmp);
        // The layout is written as the text the converter returns. There is no null branch, so
        // this relies on the converter giving a non-null string for every layout.
        final String _tmp_1 = __mediaEnumConverters.fromLibraryLayout(entity.getDefaultLibraryLayout());
        statement.bindString(5, _tmp_1);
        final int _tmp_2 = entity.getGroupMoviesInCollections() ? 1 : 0;
        statement.bindLong(6, _tmp_2);
        final int _tmp_3 = entity.getPrioritizeLocalArtwork() ? 1 : 0;
        statement.bindLong(7, _tmp_3);
        // The metadata language is nullable in the same way as the audio and subtitle languages.
        if (entity.getPreferredMetadataLanguage() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getPreferredMetadataLanguage());
        }
        final int _tmp_4 = entity.getAutoSkipSegments() ? 1 : 0;
        statement.bindLong(9, _tmp_4);
        final int _tmp_5 = entity.getAutoPlayNext() ? 1 : 0;
        statement.bindLong(10, _tmp_5);
        final int _tmp_6 = entity.getDisplayPlayerStats() ? 1 : 0;
        statement.bindLong(11, _tmp_6);
        // The timestamp is written unchanged as a long, in the last of the twelve positions.
        statement.bindLong(12, entity.getUpdatedAt());
      }
    };
    this.__updateAdapterOfUserSettings = new EntityDeletionOrUpdateAdapter<UserSettings>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Sets all twelve columns, userId included, and selects the row through the thirteenth
        // placeholder. Since both userId positions get the same value, a row's owner cannot change
        // through this statement.
        return "UPDATE OR ABORT `user_settings` SET `userId` = ?,`preferredAudioLanguage` = ?,`preferredSubtitleLanguage` = ?,`subtitlesEnabledByDefault` = ?,`defaultLibraryLayout` = ?,`groupMoviesInCollections` = ?,`prioritizeLocalArtwork` = ?,`preferredMetadataLanguage` = ?,`autoSkipSegments` = ?,`autoPlayNext` = ?,`displayPlayerStats` = ?,`updatedAt` = ? WHERE `userId` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final UserSettings entity) {
        statement.bindString(1, entity.getUserId());
        if (entity.getPreferredAudioLanguage() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getPreferredAudioLanguage());
        }
        if (entity.getPreferredSubtitleLanguage() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getPreferredSubtitleLanguage());
        }
        final int _tmp = entity.getSubtitlesEnabledByDefault() ? 1 : 0;
        statement.bindLong(4, _tmp);
        final String _tmp_1 = __mediaEnumConverters.fromLibraryLayout(entity.getDefaultLibraryLayout());
        statement.bindString(5, _tmp_1);
        final int _tmp_2 = entity.getGroupMoviesInCollections() ? 1 : 0;
        statement.bindLong(6, _tmp_2);
        final int _tmp_3 = entity.getPrioritizeLocalArtwork() ? 1 : 0;
        statement.bindLong(7, _tmp_3);
        if (entity.getPreferredMetadataLanguage() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getPreferredMetadataLanguage());
        }
        final int _tmp_4 = entity.getAutoSkipSegments() ? 1 : 0;
        statement.bindLong(9, _tmp_4);
        final int _tmp_5 = entity.getAutoPlayNext() ? 1 : 0;
        statement.bindLong(10, _tmp_5);
        final int _tmp_6 = entity.getDisplayPlayerStats() ? 1 : 0;
        statement.bindLong(11, _tmp_6);
        statement.bindLong(12, entity.getUpdatedAt());
        // Position 13 is the WHERE userId. A userId with no row updates nothing and raises no
        // error, so a first-time save has to use insert.
        statement.bindString(13, entity.getUserId());
      }
    };
  }

  @Override
  public Object insert(final UserSettings settings, final Continuation<? super Unit> $completion) {
    // Runs on Room's transaction path, with an explicit begin, success mark and end around the
    // single insert.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfUserSettings.insert(settings);
          // Marked successful only after the insert returns. If the insert throws, endTransaction
          // rolls back and the exception reaches the caller.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final UserSettings settings, final Continuation<? super Unit> $completion) {
    // The count of changed rows returned by handle is dropped, so the caller is not told whether
    // any row matched.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Binds thirteen placeholders from one settings object: twelve values plus the userId
          // again for the WHERE clause.
          __updateAdapterOfUserSettings.handle(settings);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<UserSettings> getSettingsForUser(@NonNull final String userId) {
    // LIMIT 1 stops the read after the first matching row. When the user has no row, each emission
    // is null.
    final String _sql = "SELECT * FROM user_settings WHERE userId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The userId is bound once, before the Flow exists. Every re-run reuses this statement, so one
    // Flow always follows the same user.
    _statement.bindString(_argIndex, userId);
    // Only user_settings is observed. A write to any user's settings row re-runs this query, which
    // may emit a value equal to the previous one.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"user_settings"}, new Callable<UserSettings>() {
      @Override
      @Nullable
      public UserSettings call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // All twelve column positions are resolved by name before reading. A missing column
          // throws instead of shifting the fields.
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfPreferredAudioLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "preferredAudioLanguage");
          final int _cursorIndexOfPreferredSubtitleLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "preferredSubtitleLanguage");
          final int _cursorIndexOfSubtitlesEnabledByDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitlesEnabledByDefault");
          final int _cursorIndexOfDefaultLibraryLayout = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultLibraryLayout");
          final int _cursorIndexOfGroupMoviesInCollections = CursorUtil.getColumnIndexOrThrow(_cursor, "groupMoviesInCollections");
          final int _cursorIndexOfPrioritizeLocalArtwork = CursorUtil.getColumnIndexOrThrow(_cursor, "prioritizeLocalArtwork");
          final int _cursorIndexOfPreferredMetadataLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "preferredMetadataLanguage");
          final int _cursorIndexOfAutoSkipSegments = CursorUtil.getColumnIndexOrThrow(_cursor, "autoSkipSegments");
          final int _cursorIndexOfAutoPlayNext = CursorUtil.getColumnIndexOrThrow(_cursor, "autoPlayNext");
          final int _cursorIndexOfDisplayPlayerStats = CursorUtil.getColumnIndexOrThrow(_cursor, "displayPlayerStats");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final UserSettings _result;
          // An empty result skips the mapping and yields null.
          if (_cursor.moveToFirst()) {
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpPreferredAudioLanguage;
            // Each nullable text column is checked with isNull before getString, keeping an absent
            // preference as null.
            if (_cursor.isNull(_cursorIndexOfPreferredAudioLanguage)) {
              _tmpPreferredAudioLanguage = null;
            } else {
              _tmpPreferredAudioLanguage = _cursor.getString(_cursorIndexOfPreferredAudioLanguage);
            }
            final String _tmpPreferredSubtitleLanguage;
            if (_cursor.isNull(_cursorIndexOfPreferredSubtitleLanguage)) {
              _tmpPreferredSubtitleLanguage = null;
            } else {
              _tmpPreferredSubtitleLanguage = _cursor.getString(_cursorIndexOfPreferredSubtitleLanguage);
            }
            final boolean _tmpSubtitlesEnabledByDefault;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSubtitlesEnabledByDefault);
            // Nonzero means true: a stored 1 reads as true and 0 as false.
            _tmpSubtitlesEnabledByDefault = _tmp != 0;
            final LibraryLayout _tmpDefaultLibraryLayout;
            final String _tmp_1;
            // The layout column is read as text with no isNull check and handed to the converter
            // to rebuild the enum value.
            _tmp_1 = _cursor.getString(_cursorIndexOfDefaultLibraryLayout);
            _tmpDefaultLibraryLayout = __mediaEnumConverters.toLibraryLayout(_tmp_1);
            final boolean _tmpGroupMoviesInCollections;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfGroupMoviesInCollections);
            _tmpGroupMoviesInCollections = _tmp_2 != 0;
            final boolean _tmpPrioritizeLocalArtwork;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfPrioritizeLocalArtwork);
            _tmpPrioritizeLocalArtwork = _tmp_3 != 0;
            final String _tmpPreferredMetadataLanguage;
            // Same null handling as the other two language columns.
            if (_cursor.isNull(_cursorIndexOfPreferredMetadataLanguage)) {
              _tmpPreferredMetadataLanguage = null;
            } else {
              _tmpPreferredMetadataLanguage = _cursor.getString(_cursorIndexOfPreferredMetadataLanguage);
            }
            final boolean _tmpAutoSkipSegments;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfAutoSkipSegments);
            _tmpAutoSkipSegments = _tmp_4 != 0;
            final boolean _tmpAutoPlayNext;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfAutoPlayNext);
            _tmpAutoPlayNext = _tmp_5 != 0;
            final boolean _tmpDisplayPlayerStats;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfDisplayPlayerStats);
            _tmpDisplayPlayerStats = _tmp_6 != 0;
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            // The constructor arguments follow the column order of the SQL. Reordering either side
            // without the other would put values into the wrong fields.
            _result = new UserSettings(_tmpUserId,_tmpPreferredAudioLanguage,_tmpPreferredSubtitleLanguage,_tmpSubtitlesEnabledByDefault,_tmpDefaultLibraryLayout,_tmpGroupMoviesInCollections,_tmpPrioritizeLocalArtwork,_tmpPreferredMetadataLanguage,_tmpAutoSkipSegments,_tmpAutoPlayNext,_tmpDisplayPlayerStats,_tmpUpdatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed after each run; the statement is kept for the Flow's later runs.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only when the callable is finalized, because the same bound statement serves
        // every re-run of the Flow.
        _statement.release();
      }
    });
  }

  @Override
  public Object getSettingsForUserOnce(@NonNull final String userId, final Continuation<? super UserSettings> $completion) {
    // Same query as getSettingsForUser, but run once per call instead of observed.
    final String _sql = "SELECT * FROM user_settings WHERE userId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, userId);
    // The cancellation signal lets cancelling the caller's coroutine interrupt the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<UserSettings>() {
      @Override
      @Nullable
      public UserSettings call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfPreferredAudioLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "preferredAudioLanguage");
          final int _cursorIndexOfPreferredSubtitleLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "preferredSubtitleLanguage");
          final int _cursorIndexOfSubtitlesEnabledByDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitlesEnabledByDefault");
          final int _cursorIndexOfDefaultLibraryLayout = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultLibraryLayout");
          final int _cursorIndexOfGroupMoviesInCollections = CursorUtil.getColumnIndexOrThrow(_cursor, "groupMoviesInCollections");
          final int _cursorIndexOfPrioritizeLocalArtwork = CursorUtil.getColumnIndexOrThrow(_cursor, "prioritizeLocalArtwork");
          final int _cursorIndexOfPreferredMetadataLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "preferredMetadataLanguage");
          final int _cursorIndexOfAutoSkipSegments = CursorUtil.getColumnIndexOrThrow(_cursor, "autoSkipSegments");
          final int _cursorIndexOfAutoPlayNext = CursorUtil.getColumnIndexOrThrow(_cursor, "autoPlayNext");
          final int _cursorIndexOfDisplayPlayerStats = CursorUtil.getColumnIndexOrThrow(_cursor, "displayPlayerStats");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final UserSettings _result;
          // The row is mapped exactly as in the Flow read, so the two methods return equal objects
          // for the same row.
          if (_cursor.moveToFirst()) {
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpPreferredAudioLanguage;
            if (_cursor.isNull(_cursorIndexOfPreferredAudioLanguage)) {
              _tmpPreferredAudioLanguage = null;
            } else {
              _tmpPreferredAudioLanguage = _cursor.getString(_cursorIndexOfPreferredAudioLanguage);
            }
            final String _tmpPreferredSubtitleLanguage;
            if (_cursor.isNull(_cursorIndexOfPreferredSubtitleLanguage)) {
              _tmpPreferredSubtitleLanguage = null;
            } else {
              _tmpPreferredSubtitleLanguage = _cursor.getString(_cursorIndexOfPreferredSubtitleLanguage);
            }
            final boolean _tmpSubtitlesEnabledByDefault;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSubtitlesEnabledByDefault);
            _tmpSubtitlesEnabledByDefault = _tmp != 0;
            final LibraryLayout _tmpDefaultLibraryLayout;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfDefaultLibraryLayout);
            _tmpDefaultLibraryLayout = __mediaEnumConverters.toLibraryLayout(_tmp_1);
            final boolean _tmpGroupMoviesInCollections;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfGroupMoviesInCollections);
            _tmpGroupMoviesInCollections = _tmp_2 != 0;
            final boolean _tmpPrioritizeLocalArtwork;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfPrioritizeLocalArtwork);
            _tmpPrioritizeLocalArtwork = _tmp_3 != 0;
            final String _tmpPreferredMetadataLanguage;
            if (_cursor.isNull(_cursorIndexOfPreferredMetadataLanguage)) {
              _tmpPreferredMetadataLanguage = null;
            } else {
              _tmpPreferredMetadataLanguage = _cursor.getString(_cursorIndexOfPreferredMetadataLanguage);
            }
            final boolean _tmpAutoSkipSegments;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfAutoSkipSegments);
            _tmpAutoSkipSegments = _tmp_4 != 0;
            final boolean _tmpAutoPlayNext;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfAutoPlayNext);
            _tmpAutoPlayNext = _tmp_5 != 0;
            final boolean _tmpDisplayPlayerStats;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfDisplayPlayerStats);
            _tmpDisplayPlayerStats = _tmp_6 != 0;
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _result = new UserSettings(_tmpUserId,_tmpPreferredAudioLanguage,_tmpPreferredSubtitleLanguage,_tmpSubtitlesEnabledByDefault,_tmpDefaultLibraryLayout,_tmpGroupMoviesInCollections,_tmpPrioritizeLocalArtwork,_tmpPreferredMetadataLanguage,_tmpAutoSkipSegments,_tmpAutoPlayNext,_tmpDisplayPlayerStats,_tmpUpdatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Released right after the single run, since this statement is never executed again.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<UserSettings> getCurrentSettings() {
    // The settings row is chosen through the user table: only a row whose owner has isAdmin = 1
    // qualifies. It is null when there is no admin or the admin has no settings row. With several
    // admins, LIMIT 1 without ORDER BY leaves the choice to SQLite.
    final String _sql = "SELECT s.* FROM user_settings s INNER JOIN user u ON u.id = s.userId WHERE u.isAdmin = 1 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Both tables are observed, so granting or removing the admin flag in user re-runs the query
    // just as a settings change does.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"user_settings","user"}, new Callable<UserSettings>() {
      @Override
      @Nullable
      public UserSettings call() throws Exception {
        // s.* returns only the settings columns, so the same column names as in the other two
        // reads can be looked up here.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfPreferredAudioLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "preferredAudioLanguage");
          final int _cursorIndexOfPreferredSubtitleLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "preferredSubtitleLanguage");
          final int _cursorIndexOfSubtitlesEnabledByDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitlesEnabledByDefault");
          final int _cursorIndexOfDefaultLibraryLayout = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultLibraryLayout");
          final int _cursorIndexOfGroupMoviesInCollections = CursorUtil.getColumnIndexOrThrow(_cursor, "groupMoviesInCollections");
          final int _cursorIndexOfPrioritizeLocalArtwork = CursorUtil.getColumnIndexOrThrow(_cursor, "prioritizeLocalArtwork");
          final int _cursorIndexOfPreferredMetadataLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "preferredMetadataLanguage");
          final int _cursorIndexOfAutoSkipSegments = CursorUtil.getColumnIndexOrThrow(_cursor, "autoSkipSegments");
          final int _cursorIndexOfAutoPlayNext = CursorUtil.getColumnIndexOrThrow(_cursor, "autoPlayNext");
          final int _cursorIndexOfDisplayPlayerStats = CursorUtil.getColumnIndexOrThrow(_cursor, "displayPlayerStats");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final UserSettings _result;
          // No qualifying joined row means null.
          if (_cursor.moveToFirst()) {
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpPreferredAudioLanguage;
            if (_cursor.isNull(_cursorIndexOfPreferredAudioLanguage)) {
              _tmpPreferredAudioLanguage = null;
            } else {
              _tmpPreferredAudioLanguage = _cursor.getString(_cursorIndexOfPreferredAudioLanguage);
            }
            final String _tmpPreferredSubtitleLanguage;
            if (_cursor.isNull(_cursorIndexOfPreferredSubtitleLanguage)) {
              _tmpPreferredSubtitleLanguage = null;
            } else {
              _tmpPreferredSubtitleLanguage = _cursor.getString(_cursorIndexOfPreferredSubtitleLanguage);
            }
            final boolean _tmpSubtitlesEnabledByDefault;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSubtitlesEnabledByDefault);
            _tmpSubtitlesEnabledByDefault = _tmp != 0;
            final LibraryLayout _tmpDefaultLibraryLayout;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfDefaultLibraryLayout);
            _tmpDefaultLibraryLayout = __mediaEnumConverters.toLibraryLayout(_tmp_1);
            final boolean _tmpGroupMoviesInCollections;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfGroupMoviesInCollections);
            _tmpGroupMoviesInCollections = _tmp_2 != 0;
            final boolean _tmpPrioritizeLocalArtwork;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfPrioritizeLocalArtwork);
            _tmpPrioritizeLocalArtwork = _tmp_3 != 0;
            final String _tmpPreferredMetadataLanguage;
            if (_cursor.isNull(_cursorIndexOfPreferredMetadataLanguage)) {
              _tmpPreferredMetadataLanguage = null;
            } else {
              _tmpPreferredMetadataLanguage = _cursor.getString(_cursorIndexOfPreferredMetadataLanguage);
            }
            final boolean _tmpAutoSkipSegments;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfAutoSkipSegments);
            _tmpAutoSkipSegments = _tmp_4 != 0;
            final boolean _tmpAutoPlayNext;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfAutoPlayNext);
            _tmpAutoPlayNext = _tmp_5 != 0;
            final boolean _tmpDisplayPlayerStats;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfDisplayPlayerStats);
            _tmpDisplayPlayerStats = _tmp_6 != 0;
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            // Built the same way as in the per-user reads, so consumers cannot tell from the
            // object whether it was found by id or by admin flag.
            _result = new UserSettings(_tmpUserId,_tmpPreferredAudioLanguage,_tmpPreferredSubtitleLanguage,_tmpSubtitlesEnabledByDefault,_tmpDefaultLibraryLayout,_tmpGroupMoviesInCollections,_tmpPrioritizeLocalArtwork,_tmpPreferredMetadataLanguage,_tmpAutoSkipSegments,_tmpAutoPlayNext,_tmpDisplayPlayerStats,_tmpUpdatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the statement outlives this run.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // As in the other Flow, the statement is released only once the callable itself is
        // finalized.
        _statement.release();
      }
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Returns an empty list. The one converter this class uses is created directly in its own
    // field.
    return Collections.emptyList();
  }
}
