/*
 * Stores and reads metadata rows in the media_metadata_v2 table for the MediaMetadataV2Dao
 * interface, using Room on the RoomDatabase it is given. Writes use a 40-column INSERT OR REPLACE
 * adapter and a shared UPDATE statement. Both are built once in the constructor and reused on
 * every call, while reads build a fresh query on each call. Each suspend method hands a Callable
 * to CoroutinesRoom.execute, so the SQL runs off the caller's thread and the result comes back
 * through the Continuation. Enum columns pass through one MediaEnumConverters instance in both
 * directions, and observeMetadataCount returns a Flow that re-runs its count whenever the table
 * changes.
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
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welsaza.tv.data.db.converters.MediaEnumConverters;
import com.welsaza.tv.data.db.entities.FetchState;
import com.welsaza.tv.data.db.entities.MediaMetadataV2;
import com.welsaza.tv.data.db.entities.MetadataSource;
import com.welsaza.tv.data.db.entities.ShowStatus;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Three things must stay in step when a column is added or moved: the column order in the insert
 * SQL, the bind positions, and the constructor argument order in getById.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MediaMetadataV2Dao_Impl implements MediaMetadataV2Dao {
  // Every statement and transaction in this class runs against this database, and the Flow in
  // observeMetadataCount listens to it for table changes.
  private final RoomDatabase __db;

  // Created once per instance; each insert call binds an entity into the INSERT OR REPLACE
  // statement and executes it.
  private final EntityInsertionAdapter<MediaMetadataV2> __insertionAdapterOfMediaMetadataV2;

  // A single converter instance serves both the write path, which binds enum fields as text, and
  // the read path, which rebuilds them from cursor strings, so both directions use the same
  // mapping.
  private final MediaEnumConverters __mediaEnumConverters = new MediaEnumConverters();

  // Holds the UPDATE of lastFetchAttemptAt, so repeated updateFetchTimestamp calls reuse one
  // statement instead of building the SQL again.
  private final SharedSQLiteStatement __preparedStmtOfUpdateFetchTimestamp;

  // Both statement holders are set up here, once per instance, and each supplies its SQL through
  // createQuery.
  public MediaMetadataV2Dao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMediaMetadataV2 = new EntityInsertionAdapter<MediaMetadataV2>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // With OR REPLACE, a row that collides with an existing row on a unique or primary key is
        // not merged into it. SQLite deletes the old row and inserts the new one, so every column
        // takes the entity's value and callers must pass a fully populated entity, not a partial
        // update. The 40 names here fix what placeholder positions 1 to 40 in bind mean.
        return "INSERT OR REPLACE INTO `media_metadata_v2` (`mediaItemId`,`tmdbId`,`tmdbCollectionId`,`metadataSource`,`createdAt`,`updatedAt`,`title`,`parsedTitle`,`originalTitle`,`overview`,`tagline`,`releaseDate`,`releaseYear`,`runtimeMinutes`,`voteAverage`,`voteCount`,`certification`,`certificationCountry`,`genresCsv`,`remotePosterUrl`,`remoteBackdropUrl`,`remoteLogoUrl`,`remoteThumbUrl`,`localPosterPath`,`localBackdropPath`,`localLogoPath`,`localThumbPath`,`lastFetchAttemptAt`,`lastFetchedAt`,`fetchState`,`fetchError`,`preferredMetadataLanguage`,`usedMetadataLanguage`,`numberOfSeasons`,`numberOfEpisodes`,`showStatus`,`networkName`,`episodeAirDate`,`imdbId`,`nfoSourceFingerprint`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Bind positions match the column list in createQuery one to one, so a new column needs a
      // new name there, one more placeholder and a bind at the matching index here.
      @Override
      protected void bind(@NonNull SupportSQLiteStatement statement,
          @NonNull MediaMetadataV2 entity) {
        // mediaItemId, createdAt, updatedAt and title are bound without a null check. The nullable
        // columns instead choose between bindNull and a typed bind.
        statement.bindLong(1, entity.getMediaItemId());
        if (entity.getTmdbId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.getTmdbId());
        }
        if (entity.getTmdbCollectionId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getTmdbCollectionId());
        }
        // The enum is stored as whatever string the converter returns, and getById must turn it
        // back with the matching toMetadataSource.
        statement.bindString(4, __mediaEnumConverters.fromMetadataSource(entity.getMetadataSource()));
        statement.bindLong(5, entity.getCreatedAt());
        statement.bindLong(6, entity.getUpdatedAt());
        statement.bindString(7, entity.getTitle());
        if (entity.getParsedTitle() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getParsedTitle());
        }
        if (entity.getOriginalTitle() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getOriginalTitle());
        }
        if (entity.getOverview() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getOverview());
        }
        if (entity.getTagline() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getTagline());
        }
        if (entity.getReleaseDate() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getReleaseDate());
        }
        if (entity.getReleaseYear() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.getReleaseYear());
        }
        if (entity.getRuntimeMinutes() == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, entity.getRuntimeMinutes());
        }
        if (entity.getVoteAverage() == null) {
          statement.bindNull(15);
        } else {
          // The Float is widened to double for storage, and getById reads it back with getFloat.
          // For example, 7.3f is stored as about 7.300000190734863 and comes back as exactly 7.3f.
          statement.bindDouble(15, entity.getVoteAverage());
        }
        if (entity.getVoteCount() == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, entity.getVoteCount());
        }
        if (entity.getCertification() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getCertification());
        }
        if (entity.getCertificationCountry() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getCertificationCountry());
        }
        if (entity.getGenresCsv() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getGenresCsv());
        }
        if (entity.getRemotePosterUrl() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getRemotePosterUrl());
        }
        if (entity.getRemoteBackdropUrl() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getRemoteBackdropUrl());
        }
        if (entity.getRemoteLogoUrl() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getRemoteLogoUrl());
        }
        if (entity.getRemoteThumbUrl() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getRemoteThumbUrl());
        }
        if (entity.getLocalPosterPath() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getLocalPosterPath());
        }
        if (entity.getLocalBackdropPath() == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, entity.getLocalBackdropPath());
        }
        if (entity.getLocalLogoPath() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getLocalLogoPath());
        }
        if (entity.getLocalThumbPath() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getLocalThumbPath());
        }
        // A null lastFetchAttemptAt or lastFetchedAt is stored as SQL NULL rather than zero, so
        // reads can tell that the field was never set.
        if (entity.getLastFetchAttemptAt() == null) {
          statement.bindNull(28);
        } else {
          statement.bindLong(28, entity.getLastFetchAttemptAt());
        }
        if (entity.getLastFetchedAt() == null) {
          statement.bindNull(29);
        } else {
          statement.bindLong(29, entity.getLastFetchedAt());
        }
        // fetchState is always converted and bound as text. Unlike showStatus, the converter's
        // result is not checked for null before binding.
        statement.bindString(30, __mediaEnumConverters.fromFetchState(entity.getFetchState()));
        if (entity.getFetchError() == null) {
          statement.bindNull(31);
        } else {
          statement.bindString(31, entity.getFetchError());
        }
        if (entity.getPreferredMetadataLanguage() == null) {
          statement.bindNull(32);
        } else {
          statement.bindString(32, entity.getPreferredMetadataLanguage());
        }
        if (entity.getUsedMetadataLanguage() == null) {
          statement.bindNull(33);
        } else {
          statement.bindString(33, entity.getUsedMetadataLanguage());
        }
        if (entity.getNumberOfSeasons() == null) {
          statement.bindNull(34);
        } else {
          statement.bindLong(34, entity.getNumberOfSeasons());
        }
        if (entity.getNumberOfEpisodes() == null) {
          statement.bindNull(35);
        } else {
          statement.bindLong(35, entity.getNumberOfEpisodes());
        }
        // The null check is on the converted string, not on the enum, so whenever the converter
        // returns null, position 36 is stored as SQL NULL.
        final String _tmp = __mediaEnumConverters.fromShowStatus(entity.getShowStatus());
        if (_tmp == null) {
          statement.bindNull(36);
        } else {
          statement.bindString(36, _tmp);
        }
        if (entity.getNetworkName() == null) {
          statement.bindNull(37);
        } else {
          statement.bindString(37, entity.getNetworkName());
        }
        if (entity.getEpisodeAirDate() == null) {
          statement.bindNull(38);
        } else {
          statement.bindString(38, entity.getEpisodeAirDate());
        }
        if (entity.getImdbId() == null) {
          statement.bindNull(39);
        } else {
          statement.bindString(39, entity.getImdbId());
        }
        if (entity.getNfoSourceFingerprint() == null) {
          statement.bindNull(40);
        } else {
          statement.bindString(40, entity.getNfoSourceFingerprint());
        }
      }
    };
    // Only lastFetchAttemptAt changes. The first placeholder is the new value and the second is
    // the row key, and updateFetchTimestamp must bind them in that order.
    this.__preparedStmtOfUpdateFetchTimestamp = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE media_metadata_v2 SET lastFetchAttemptAt = ? WHERE mediaItemId = ?";
        return _query;
      }
    };
  }

  // The true flag asks CoroutinesRoom to run the block as a transaction, and the block also opens
  // its own. If the insert throws, setTransactionSuccessful is skipped, endTransaction in finally
  // rolls back, and the exception reaches the calling coroutine.
  @Override
  public Object insert(final MediaMetadataV2 metadata, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfMediaMetadataV2.insert(metadata);
          // Marking success before endTransaction is what commits the insert; without this call,
          // the finally block would roll back even an insert that worked.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Sets lastFetchAttemptAt on one row. If no row has that mediaItemId, the update changes nothing
  // and still completes normally, because the affected-row count from executeUpdateDelete is
  // ignored.
  @Override
  public Object updateFetchTimestamp(final long mediaItemId, final long timestamp,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // acquire hands out the shared statement, and binding happens before the transaction
        // opens. The release in the outer finally returns the statement even when the update or
        // the transaction fails, so later calls can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFetchTimestamp.acquire();
        int _argIndex = 1;
        // Index 1 is the SET value and index 2 is the WHERE key. Swapping them would write the
        // mediaItemId as the timestamp on whichever row has a key equal to the timestamp.
        _stmt.bindLong(_argIndex, timestamp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, mediaItemId);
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
          // The statement goes back only after endTransaction has run, so it is never returned
          // while its update is still inside an open transaction.
          __preparedStmtOfUpdateFetchTimestamp.release(_stmt);
        }
      }
    }, $completion);
  }

  // Loads one row by mediaItemId, or returns null when no row matches. The query object is
  // acquired here, before the coroutine runs, and released in the Callable's finally after the
  // cursor closes.
  @Override
  public Object getById(final long mediaItemId,
      final Continuation<? super MediaMetadataV2> $completion) {
    final String _sql = "SELECT * FROM media_metadata_v2 WHERE mediaItemId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mediaItemId);
    // The same signal goes to both execute and the query, so cancelling the calling coroutine can
    // abort a query that is still running.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag marks this as a plain read, so no transaction is requested, unlike the two
    // write methods.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<MediaMetadataV2>() {
      @Override
      @Nullable
      public MediaMetadataV2 call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          // SELECT * does not fix column positions, so each index is looked up by name.
          // getColumnIndexOrThrow throws if the table lacks any of these columns, so a schema that
          // is missing one fails here instead of producing a partial entity.
          final int _cursorIndexOfMediaItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaItemId");
          final int _cursorIndexOfTmdbId = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbId");
          final int _cursorIndexOfTmdbCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbCollectionId");
          final int _cursorIndexOfMetadataSource = CursorUtil.getColumnIndexOrThrow(_cursor, "metadataSource");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfParsedTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "parsedTitle");
          final int _cursorIndexOfOriginalTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "originalTitle");
          final int _cursorIndexOfOverview = CursorUtil.getColumnIndexOrThrow(_cursor, "overview");
          final int _cursorIndexOfTagline = CursorUtil.getColumnIndexOrThrow(_cursor, "tagline");
          final int _cursorIndexOfReleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "releaseDate");
          final int _cursorIndexOfReleaseYear = CursorUtil.getColumnIndexOrThrow(_cursor, "releaseYear");
          final int _cursorIndexOfRuntimeMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "runtimeMinutes");
          final int _cursorIndexOfVoteAverage = CursorUtil.getColumnIndexOrThrow(_cursor, "voteAverage");
          final int _cursorIndexOfVoteCount = CursorUtil.getColumnIndexOrThrow(_cursor, "voteCount");
          final int _cursorIndexOfCertification = CursorUtil.getColumnIndexOrThrow(_cursor, "certification");
          final int _cursorIndexOfCertificationCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "certificationCountry");
          final int _cursorIndexOfGenresCsv = CursorUtil.getColumnIndexOrThrow(_cursor, "genresCsv");
          final int _cursorIndexOfRemotePosterUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "remotePosterUrl");
          final int _cursorIndexOfRemoteBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteBackdropUrl");
          final int _cursorIndexOfRemoteLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteLogoUrl");
          final int _cursorIndexOfRemoteThumbUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteThumbUrl");
          final int _cursorIndexOfLocalPosterPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPosterPath");
          final int _cursorIndexOfLocalBackdropPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localBackdropPath");
          final int _cursorIndexOfLocalLogoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localLogoPath");
          final int _cursorIndexOfLocalThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localThumbPath");
          final int _cursorIndexOfLastFetchAttemptAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastFetchAttemptAt");
          final int _cursorIndexOfLastFetchedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastFetchedAt");
          final int _cursorIndexOfFetchState = CursorUtil.getColumnIndexOrThrow(_cursor, "fetchState");
          final int _cursorIndexOfFetchError = CursorUtil.getColumnIndexOrThrow(_cursor, "fetchError");
          final int _cursorIndexOfPreferredMetadataLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "preferredMetadataLanguage");
          final int _cursorIndexOfUsedMetadataLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "usedMetadataLanguage");
          final int _cursorIndexOfNumberOfSeasons = CursorUtil.getColumnIndexOrThrow(_cursor, "numberOfSeasons");
          final int _cursorIndexOfNumberOfEpisodes = CursorUtil.getColumnIndexOrThrow(_cursor, "numberOfEpisodes");
          final int _cursorIndexOfShowStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "showStatus");
          final int _cursorIndexOfNetworkName = CursorUtil.getColumnIndexOrThrow(_cursor, "networkName");
          final int _cursorIndexOfEpisodeAirDate = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeAirDate");
          final int _cursorIndexOfImdbId = CursorUtil.getColumnIndexOrThrow(_cursor, "imdbId");
          final int _cursorIndexOfNfoSourceFingerprint = CursorUtil.getColumnIndexOrThrow(_cursor, "nfoSourceFingerprint");
          final MediaMetadataV2 _result;
          // Only the first row is read. An empty cursor makes the method return null.
          if (_cursor.moveToFirst()) {
            final long _tmpMediaItemId;
            // Columns bound without a null check are read directly. Nullable ones test isNull
            // first, so SQL NULL stays null instead of turning into a primitive default.
            _tmpMediaItemId = _cursor.getLong(_cursorIndexOfMediaItemId);
            final Long _tmpTmdbId;
            if (_cursor.isNull(_cursorIndexOfTmdbId)) {
              _tmpTmdbId = null;
            } else {
              _tmpTmdbId = _cursor.getLong(_cursorIndexOfTmdbId);
            }
            final Long _tmpTmdbCollectionId;
            if (_cursor.isNull(_cursorIndexOfTmdbCollectionId)) {
              _tmpTmdbCollectionId = null;
            } else {
              _tmpTmdbCollectionId = _cursor.getLong(_cursorIndexOfTmdbCollectionId);
            }
            final MetadataSource _tmpMetadataSource;
            final String _tmp;
            // Read without an isNull check and passed straight to the converter, which matches the
            // unconditional bind at position 4.
            _tmp = _cursor.getString(_cursorIndexOfMetadataSource);
            _tmpMetadataSource = __mediaEnumConverters.toMetadataSource(_tmp);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpParsedTitle;
            if (_cursor.isNull(_cursorIndexOfParsedTitle)) {
              _tmpParsedTitle = null;
            } else {
              _tmpParsedTitle = _cursor.getString(_cursorIndexOfParsedTitle);
            }
            final String _tmpOriginalTitle;
            if (_cursor.isNull(_cursorIndexOfOriginalTitle)) {
              _tmpOriginalTitle = null;
            } else {
              _tmpOriginalTitle = _cursor.getString(_cursorIndexOfOriginalTitle);
            }
            final String _tmpOverview;
            if (_cursor.isNull(_cursorIndexOfOverview)) {
              _tmpOverview = null;
            } else {
              _tmpOverview = _cursor.getString(_cursorIndexOfOverview);
            }
            final String _tmpTagline;
            if (_cursor.isNull(_cursorIndexOfTagline)) {
              _tmpTagline = null;
            } else {
              _tmpTagline = _cursor.getString(_cursorIndexOfTagline);
            }
            final String _tmpReleaseDate;
            if (_cursor.isNull(_cursorIndexOfReleaseDate)) {
              _tmpReleaseDate = null;
            } else {
              _tmpReleaseDate = _cursor.getString(_cursorIndexOfReleaseDate);
            }
            final Integer _tmpReleaseYear;
            if (_cursor.isNull(_cursorIndexOfReleaseYear)) {
              _tmpReleaseYear = null;
            } else {
              // Integer columns are written with bindLong and read back with getInt into Integer
              // fields. Values that started as Integer fit in an int, so they come back unchanged.
              _tmpReleaseYear = _cursor.getInt(_cursorIndexOfReleaseYear);
            }
            final Integer _tmpRuntimeMinutes;
            if (_cursor.isNull(_cursorIndexOfRuntimeMinutes)) {
              _tmpRuntimeMinutes = null;
            } else {
              _tmpRuntimeMinutes = _cursor.getInt(_cursorIndexOfRuntimeMinutes);
            }
            final Float _tmpVoteAverage;
            if (_cursor.isNull(_cursorIndexOfVoteAverage)) {
              _tmpVoteAverage = null;
            } else {
              _tmpVoteAverage = _cursor.getFloat(_cursorIndexOfVoteAverage);
            }
            final Integer _tmpVoteCount;
            if (_cursor.isNull(_cursorIndexOfVoteCount)) {
              _tmpVoteCount = null;
            } else {
              _tmpVoteCount = _cursor.getInt(_cursorIndexOfVoteCount);
            }
            final String _tmpCertification;
            if (_cursor.isNull(_cursorIndexOfCertification)) {
              _tmpCertification = null;
            } else {
              _tmpCertification = _cursor.getString(_cursorIndexOfCertification);
            }
            final String _tmpCertificationCountry;
            if (_cursor.isNull(_cursorIndexOfCertificationCountry)) {
              _tmpCertificationCountry = null;
            } else {
              _tmpCertificationCountry = _cursor.getString(_cursorIndexOfCertificationCountry);
            }
            final String _tmpGenresCsv;
            if (_cursor.isNull(_cursorIndexOfGenresCsv)) {
              _tmpGenresCsv = null;
            } else {
              _tmpGenresCsv = _cursor.getString(_cursorIndexOfGenresCsv);
            }
            final String _tmpRemotePosterUrl;
            if (_cursor.isNull(_cursorIndexOfRemotePosterUrl)) {
              _tmpRemotePosterUrl = null;
            } else {
              _tmpRemotePosterUrl = _cursor.getString(_cursorIndexOfRemotePosterUrl);
            }
            final String _tmpRemoteBackdropUrl;
            if (_cursor.isNull(_cursorIndexOfRemoteBackdropUrl)) {
              _tmpRemoteBackdropUrl = null;
            } else {
              _tmpRemoteBackdropUrl = _cursor.getString(_cursorIndexOfRemoteBackdropUrl);
            }
            final String _tmpRemoteLogoUrl;
            if (_cursor.isNull(_cursorIndexOfRemoteLogoUrl)) {
              _tmpRemoteLogoUrl = null;
            } else {
              _tmpRemoteLogoUrl = _cursor.getString(_cursorIndexOfRemoteLogoUrl);
            }
            final String _tmpRemoteThumbUrl;
            if (_cursor.isNull(_cursorIndexOfRemoteThumbUrl)) {
              _tmpRemoteThumbUrl = null;
            } else {
              _tmpRemoteThumbUrl = _cursor.getString(_cursorIndexOfRemoteThumbUrl);
            }
            final String _tmpLocalPosterPath;
            if (_cursor.isNull(_cursorIndexOfLocalPosterPath)) {
              _tmpLocalPosterPath = null;
            } else {
              _tmpLocalPosterPath = _cursor.getString(_cursorIndexOfLocalPosterPath);
            }
            final String _tmpLocalBackdropPath;
            if (_cursor.isNull(_cursorIndexOfLocalBackdropPath)) {
              _tmpLocalBackdropPath = null;
            } else {
              _tmpLocalBackdropPath = _cursor.getString(_cursorIndexOfLocalBackdropPath);
            }
            final String _tmpLocalLogoPath;
            if (_cursor.isNull(_cursorIndexOfLocalLogoPath)) {
              _tmpLocalLogoPath = null;
            } else {
              _tmpLocalLogoPath = _cursor.getString(_cursorIndexOfLocalLogoPath);
            }
            final String _tmpLocalThumbPath;
            if (_cursor.isNull(_cursorIndexOfLocalThumbPath)) {
              _tmpLocalThumbPath = null;
            } else {
              _tmpLocalThumbPath = _cursor.getString(_cursorIndexOfLocalThumbPath);
            }
            final Long _tmpLastFetchAttemptAt;
            if (_cursor.isNull(_cursorIndexOfLastFetchAttemptAt)) {
              _tmpLastFetchAttemptAt = null;
            } else {
              _tmpLastFetchAttemptAt = _cursor.getLong(_cursorIndexOfLastFetchAttemptAt);
            }
            final Long _tmpLastFetchedAt;
            if (_cursor.isNull(_cursorIndexOfLastFetchedAt)) {
              _tmpLastFetchedAt = null;
            } else {
              _tmpLastFetchedAt = _cursor.getLong(_cursorIndexOfLastFetchedAt);
            }
            final FetchState _tmpFetchState;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfFetchState);
            // Like metadataSource, fetchState goes to its converter without a null check, matching
            // the unconditional bind at position 30.
            _tmpFetchState = __mediaEnumConverters.toFetchState(_tmp_1);
            final String _tmpFetchError;
            if (_cursor.isNull(_cursorIndexOfFetchError)) {
              _tmpFetchError = null;
            } else {
              _tmpFetchError = _cursor.getString(_cursorIndexOfFetchError);
            }
            final String _tmpPreferredMetadataLanguage;
            if (_cursor.isNull(_cursorIndexOfPreferredMetadataLanguage)) {
              _tmpPreferredMetadataLanguage = null;
            } else {
              _tmpPreferredMetadataLanguage = _cursor.getString(_cursorIndexOfPreferredMetadataLanguage);
            }
            final String _tmpUsedMetadataLanguage;
            if (_cursor.isNull(_cursorIndexOfUsedMetadataLanguage)) {
              _tmpUsedMetadataLanguage = null;
            } else {
              _tmpUsedMetadataLanguage = _cursor.getString(_cursorIndexOfUsedMetadataLanguage);
            }
            final Integer _tmpNumberOfSeasons;
            if (_cursor.isNull(_cursorIndexOfNumberOfSeasons)) {
              _tmpNumberOfSeasons = null;
            } else {
              _tmpNumberOfSeasons = _cursor.getInt(_cursorIndexOfNumberOfSeasons);
            }
            final Integer _tmpNumberOfEpisodes;
            if (_cursor.isNull(_cursorIndexOfNumberOfEpisodes)) {
              _tmpNumberOfEpisodes = null;
            } else {
              _tmpNumberOfEpisodes = _cursor.getInt(_cursorIndexOfNumberOfEpisodes);
            }
            final ShowStatus _tmpShowStatus;
            final String _tmp_2;
            // showStatus is the only enum column whose NULL is kept and passed to the converter as
            // null, matching the null-checked bind at position 36.
            if (_cursor.isNull(_cursorIndexOfShowStatus)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfShowStatus);
            }
            _tmpShowStatus = __mediaEnumConverters.toShowStatus(_tmp_2);
            final String _tmpNetworkName;
            if (_cursor.isNull(_cursorIndexOfNetworkName)) {
              _tmpNetworkName = null;
            } else {
              _tmpNetworkName = _cursor.getString(_cursorIndexOfNetworkName);
            }
            final String _tmpEpisodeAirDate;
            if (_cursor.isNull(_cursorIndexOfEpisodeAirDate)) {
              _tmpEpisodeAirDate = null;
            } else {
              _tmpEpisodeAirDate = _cursor.getString(_cursorIndexOfEpisodeAirDate);
            }
            final String _tmpImdbId;
            if (_cursor.isNull(_cursorIndexOfImdbId)) {
              _tmpImdbId = null;
            } else {
              _tmpImdbId = _cursor.getString(_cursorIndexOfImdbId);
            }
            final String _tmpNfoSourceFingerprint;
            if (_cursor.isNull(_cursorIndexOfNfoSourceFingerprint)) {
              _tmpNfoSourceFingerprint = null;
            } else {
              _tmpNfoSourceFingerprint = _cursor.getString(_cursorIndexOfNfoSourceFingerprint);
            }
            // Arguments are positional and must follow the order of the MediaMetadataV2
            // constructor's parameters. Swapping two adjacent String columns here would still
            // compile, but each value would land in the other field.
            _result = new MediaMetadataV2(_tmpMediaItemId,_tmpTmdbId,_tmpTmdbCollectionId,_tmpMetadataSource,_tmpCreatedAt,_tmpUpdatedAt,_tmpTitle,_tmpParsedTitle,_tmpOriginalTitle,_tmpOverview,_tmpTagline,_tmpReleaseDate,_tmpReleaseYear,_tmpRuntimeMinutes,_tmpVoteAverage,_tmpVoteCount,_tmpCertification,_tmpCertificationCountry,_tmpGenresCsv,_tmpRemotePosterUrl,_tmpRemoteBackdropUrl,_tmpRemoteLogoUrl,_tmpRemoteThumbUrl,_tmpLocalPosterPath,_tmpLocalBackdropPath,_tmpLocalLogoPath,_tmpLocalThumbPath,_tmpLastFetchAttemptAt,_tmpLastFetchedAt,_tmpFetchState,_tmpFetchError,_tmpPreferredMetadataLanguage,_tmpUsedMetadataLanguage,_tmpNumberOfSeasons,_tmpNumberOfEpisodes,_tmpShowStatus,_tmpNetworkName,_tmpEpisodeAirDate,_tmpImdbId,_tmpNfoSourceFingerprint);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // This cleanup runs on every path, including a throw from getColumnIndexOrThrow or a
          // converter, so neither the cursor nor the query object is left open.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Emits the number of rows with a non-null tmdbId, then emits again each time Room reports a
  // change to media_metadata_v2. Rows without a tmdbId are never counted.
  @Override
  public Flow<Integer> observeMetadataCount() {
    final String _sql = "SELECT COUNT(*) FROM media_metadata_v2 WHERE tmdbId IS NOT NULL";
    // The query takes no bind arguments. The same query object serves every re-run of the Flow, so
    // it cannot be released after each call; it is released only in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"media_metadata_v2"}, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // Passing null gives this query no cancellation signal, unlike getById; the cursor is
        // still closed after every run.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) returns one row even on an empty table, so getInt gives 0 there. The else
          // branch also yields 0 if no row is present.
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
        }
      }

      @Override
      protected void finalize() {
        // Releases the query only when the Callable is garbage collected, because the Flow may run
        // it any number of times before then.
        _statement.release();
      }
    });
  }

  // Returns an empty list: the only converter used here, MediaEnumConverters, is created directly
  // in a field rather than supplied to this class.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
