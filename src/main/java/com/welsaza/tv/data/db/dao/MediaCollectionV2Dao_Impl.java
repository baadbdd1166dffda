/*
 * Persists collections in media_collection_v2 and their member rows in media_collection_item_v2
 * through Room, with each DAO method running its work as a Callable handed to CoroutinesRoom.
 * Writes use adapters and shared statements built once in the constructor, and each write runs in
 * its own transaction that commits only if no exception is thrown. One-shot reads bind a pooled
 * query, read at most one row and release the query at once. Observe methods return Flows whose
 * query is kept for the Flow's life and re-run whenever a listed table changes. Enum fields pass
 * through one MediaEnumConverters instance as strings in both directions.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welsaza.tv.data.db.converters.MediaEnumConverters;
import com.welsaza.tv.data.db.entities.CollectionSortMode;
import com.welsaza.tv.data.db.entities.CollectionSource;
import com.welsaza.tv.data.db.entities.FetchState;
import com.welsaza.tv.data.db.entities.IdentitySource;
import com.welsaza.tv.data.db.entities.MediaCollectionItemV2;
import com.welsaza.tv.data.db.entities.MediaCollectionV2;
import com.welsaza.tv.data.db.entities.MediaItem;
import com.welsaza.tv.data.db.entities.MediaItemType;
import com.welsaza.tv.data.db.entities.MediaMetadataV2;
import com.welsaza.tv.data.db.entities.MetadataSource;
import com.welsaza.tv.data.db.entities.ShowStatus;
import com.welsaza.tv.data.db.models.LogicalMediaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Implementation of MediaCollectionV2Dao over media_collection_v2 and its membership table
 * media_collection_item_v2. observeItemsInCollection maps each member joined with its metadata
 * into a LogicalMediaItem by hand.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MediaCollectionV2Dao_Impl implements MediaCollectionV2Dao {
  // Database that every adapter, shared statement and query in this class runs against; it also
  // supplies the transactions and the table invalidation that the Flows listen to.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by insertCollection; the INSERT text from createQuery
  // is compiled when the adapter first acquires its statement, not at construction.
  private final EntityInsertionAdapter<MediaCollectionV2> __insertionAdapterOfMediaCollectionV2;

  // Adapter for membership rows; its OR REPLACE conflict mode makes SQLite delete any existing row
  // that clashes on a uniqueness constraint before inserting, so a clashing insert overwrites
  // instead of failing.
  private final EntityInsertionAdapter<MediaCollectionItemV2> __insertionAdapterOfMediaCollectionItemV2;

  // Used only by updateCollection; binds the entity's own id twice, once into SET and once into
  // WHERE.
  private final EntityDeletionOrUpdateAdapter<MediaCollectionV2> __updateAdapterOfMediaCollectionV2;

  // Reusable DELETE for one membership row; each call acquires it, binds both keys and releases it
  // so the compiled statement can serve the next call.
  private final SharedSQLiteStatement __preparedStmtOfRemoveCollectionItem;

  // Reusable DELETE for every membership row of one collection; the collection row in
  // media_collection_v2 is not touched.
  private final SharedSQLiteStatement __preparedStmtOfRemoveAllItemsFromCollection;

  // Single converter instance used by every bind and every cursor read to turn enum fields into
  // stored strings and stored strings back into enums.
  private final MediaEnumConverters __mediaEnumConverters = new MediaEnumConverters();

  // Only wires adapters and statements to the database; no SQL runs here, so constructing the DAO
  // is cheap and has no effect on stored data.
  public MediaCollectionV2Dao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Binds a MediaCollectionV2 into the 12 placeholders of the INSERT below, in the same order as
    // its column list.
    this.__insertionAdapterOfMediaCollectionV2 = new EntityInsertionAdapter<MediaCollectionV2>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) binds NULL in place of an id of 0, so a new entity with id 0 never stores
        // the literal 0; any other id, for example 42, is inserted as given, and OR ABORT makes a
        // constraint clash throw and undo this statement.
        return "INSERT OR ABORT INTO `media_collection_v2` (`id`,`collectionSource`,`collectionUserId`,`tmdbCollectionId`,`name`,`description`,`remotePosterUrl`,`remoteBackdropUrl`,`remoteLogoUrl`,`sortMode`,`createdAt`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Placeholder positions run 1 to 12 matching the column list above; moving a column in the
      // SQL without moving its bind here would shift every later value into the wrong column.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final MediaCollectionV2 entity) {
        // The raw id is bound even when it is 0, because the nullif in the SQL turns 0 into NULL.
        statement.bindLong(1, entity.getId());
        // The collection source is stored as the string the converter returns and bound with
        // bindString, with no null branch.
        final String _tmp = __mediaEnumConverters.fromCollectionSource(entity.getCollectionSource());
        statement.bindString(2, _tmp);
        // Each nullable field takes an explicit bindNull branch, since bindString and bindLong
        // take non-null values.
        if (entity.getCollectionUserId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getCollectionUserId());
        }
        if (entity.getTmdbCollectionId() == null) {
          statement.bindNull(4);
        } else {
          // tmdbCollectionId is a boxed Long; it is unboxed for bindLong only after the null check
          // above, so a null never reaches the unboxing.
          statement.bindLong(4, entity.getTmdbCollectionId());
        }
        // name is bound with no null branch, so the column is treated as always present.
        statement.bindString(5, entity.getName());
        if (entity.getDescription() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getDescription());
        }
        if (entity.getRemotePosterUrl() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getRemotePosterUrl());
        }
        if (entity.getRemoteBackdropUrl() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getRemoteBackdropUrl());
        }
        if (entity.getRemoteLogoUrl() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getRemoteLogoUrl());
        }
        // Sort mode is stored as the converter's string form and read back through the matching
        // converter method in every query below.
        final String _tmp_1 = __mediaEnumConverters.fromCollectionSortMode(entity.getSortMode());
        statement.bindString(10, _tmp_1);
        // Both timestamps are bound as plain longs and stored exactly as the entity holds them;
        // this class never sets or changes them.
        statement.bindLong(11, entity.getCreatedAt());
        statement.bindLong(12, entity.getUpdatedAt());
      }
    };
    // Finds the row by id and rewrites all other columns from the entity.
    this.__updateAdapterOfMediaCollectionV2 = new EntityDeletionOrUpdateAdapter<MediaCollectionV2>(__db) {
      // Binds a MediaCollectionV2 into 13 placeholders: 12 for SET and a 13th for the WHERE key.
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a constraint clash throw and undo only this statement; an id that matches
        // no row changes nothing and raises no error.
        return "UPDATE OR ABORT `media_collection_v2` SET `id` = ?,`collectionSource` = ?,`collectionUserId` = ?,`tmdbCollectionId` = ?,`name` = ?,`description` = ?,`remotePosterUrl` = ?,`remoteBackdropUrl` = ?,`remoteLogoUrl` = ?,`sortMode` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `id` = ?";
      }

      // Positions 1 to 12 mirror the insert binding; position 13 repeats the id so the WHERE
      // clause finds the row.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final MediaCollectionV2 entity) {
        // The SET clause writes the id back to the same value it was matched by, since positions 1
        // and 13 both take entity.getId().
        statement.bindLong(1, entity.getId());
        final String _tmp = __mediaEnumConverters.fromCollectionSource(entity.getCollectionSource());
        statement.bindString(2, _tmp);
        if (entity.getCollectionUserId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getCollectionUserId());
        }
        if (entity.getTmdbCollectionId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getTmdbCollectionId());
        }
        statement.bindString(5, entity.getName());
        if (entity.getDescription() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getDescription());
        }
        if (entity.getRemotePosterUrl() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getRemotePosterUrl());
        }
        if (entity.getRemoteBackdropUrl() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getRemoteBackdropUrl());
        }
        if (entity.getRemoteLogoUrl() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getRemoteLogoUrl());
        }
        // Same string conversion as the insert path, so a stored sort mode reads back through
        // toCollectionSortMode.
        final String _tmp_1 = __mediaEnumConverters.fromCollectionSortMode(entity.getSortMode());
        statement.bindString(10, _tmp_1);
        statement.bindLong(11, entity.getCreatedAt());
        statement.bindLong(12, entity.getUpdatedAt());
        // WHERE key; an entity whose id was never inserted, for example 0, matches no row and the
        // update is a no-op.
        statement.bindLong(13, entity.getId());
      }
    };
    // Binds a MediaCollectionItemV2 into four placeholders; the row has no id of its own, only the
    // collection and media item ids.
    this.__insertionAdapterOfMediaCollectionItemV2 = new EntityInsertionAdapter<MediaCollectionItemV2>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Re-adding a row that clashes on a uniqueness constraint overwrites it, so its sortIndex
        // and addedAt become the newly passed values.
        return "INSERT OR REPLACE INTO `media_collection_item_v2` (`collectionId`,`mediaItemId`,`sortIndex`,`addedAt`) VALUES (?,?,?,?)";
      }

      // collectionId and mediaItemId are bound as primitives with no null branch; only sortIndex
      // may be NULL.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final MediaCollectionItemV2 entity) {
        statement.bindLong(1, entity.getCollectionId());
        statement.bindLong(2, entity.getMediaItemId());
        // A null sortIndex is stored as SQL NULL rather than 0, so it stays distinguishable from
        // an explicit position of 0.
        if (entity.getSortIndex() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getSortIndex());
        }
        // addedAt is stored as given; this class does not fill in the current time.
        statement.bindLong(4, entity.getAddedAt());
      }
    };
    // DELETE keyed on both ids; removing a pair that is not stored affects zero rows and does not
    // fail.
    this.__preparedStmtOfRemoveCollectionItem = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Both conditions are required, so the same media item in another collection is not
        // removed.
        final String _query = "DELETE FROM media_collection_item_v2 WHERE collectionId = ? AND mediaItemId = ?";
        return _query;
      }
    };
    // Clears a collection's membership without deleting the collection or any media item.
    this.__preparedStmtOfRemoveAllItemsFromCollection = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // A collection id with no members deletes nothing and raises no error.
        final String _query = "DELETE FROM media_collection_item_v2 WHERE collectionId = ?";
        return _query;
      }
    };
  }

  // OR ABORT throws on a taken id or tmdbCollectionId (unique index).
  @Override
  public Object insertCollection(final MediaCollectionV2 collection, final Continuation<? super Long> $completion) {
    // Passing true to CoroutinesRoom.execute runs the Callable on Room's transaction executor, off
    // the caller's thread, and resumes the caller with its return value.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // endTransaction in the finally commits only when setTransactionSuccessful was reached; if
        // the insert throws, the transaction rolls back and the exception reaches the caller's
        // coroutine.
        __db.beginTransaction();
        try {
          // insertAndReturnId yields the rowid of the new row, so a caller that passed id 0 gets
          // back the id SQLite chose.
          final Long _result = __insertionAdapterOfMediaCollectionV2.insertAndReturnId(collection);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Same transaction pattern as insertCollection; handle reports how many rows changed, but the
  // count is dropped, so the caller cannot tell a missing id from a successful update.
  @Override
  public Object updateCollection(final MediaCollectionV2 collection, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Runs the UPDATE with the entity bound into all 13 placeholders.
          __updateAdapterOfMediaCollectionV2.handle(collection);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Adds one membership row in its own transaction; a clashing pair is replaced as described on
  // the adapter.
  @Override
  public Object insertCollectionItem(final MediaCollectionItemV2 item, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // insert discards the rowid, so the caller receives only Unit.
          __insertionAdapterOfMediaCollectionItemV2.insert(item);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // The shared statement is acquired and bound before the transaction opens, and released in the
  // outer finally so it returns for reuse even when the DELETE or the commit throws.
  @Override
  public Object removeCollectionItem(final long collectionId, final long mediaItemId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // acquire hands back the compiled DELETE if it is free, otherwise a fresh one; every
        // acquire must be matched by the release below.
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveCollectionItem.acquire();
        // SQLite placeholders are 1-based, so collectionId goes to 1 and mediaItemId to 2, in the
        // order they appear in the WHERE clause.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, collectionId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, mediaItemId);
        try {
          __db.beginTransaction();
          try {
            // The affected-row count is dropped, so removing a pair that was not stored looks the
            // same to the caller as a real removal.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Releasing after endTransaction means the statement is not reused while its transaction
          // is still open.
          __preparedStmtOfRemoveCollectionItem.release(_stmt);
        }
      }
    }, $completion);
  }

  // Same acquire, bind, transaction and release sequence as removeCollectionItem, with a single
  // bound key.
  @Override
  public Object removeAllItemsFromCollection(final long collectionId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAllItemsFromCollection.acquire();
        int _argIndex = 1;
        // Only the collection id is bound, so every member row with that id is deleted in one
        // statement.
        _stmt.bindLong(_argIndex, collectionId);
        try {
          __db.beginTransaction();
          try {
            // The affected-row count is dropped; an empty collection deletes zero rows without
            // error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Released in the outer finally so a failing DELETE still returns the statement for
          // reuse.
          __preparedStmtOfRemoveAllItemsFromCollection.release(_stmt);
        }
      }
    }, $completion);
  }

  // One-shot read: the query is acquired and bound on the caller's side, then run once with
  // inTransaction false, and the suspend call resumes with the row or null.
  @Override
  public Object getCollectionByTmdbId(final long tmdbId, final Continuation<? super MediaCollectionV2> $completion) {
    // LIMIT 1 with no ORDER BY: if several rows share a tmdbCollectionId, which one comes back is
    // not fixed by this query.
    final String _sql = "SELECT * FROM media_collection_v2 WHERE tmdbCollectionId = ? LIMIT 1";
    // Takes a pooled query with room for one argument; it goes back to the pool in the finally of
    // the Callable.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tmdbId);
    // This signal is handed to CoroutinesRoom.execute, which ties it to the cancellation of the
    // calling coroutine.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<MediaCollectionV2>() {
      @Override
      @Nullable
      public MediaCollectionV2 call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name once per query, so the order SELECT * returns them in
          // does not matter; a missing column throws IllegalArgumentException before any row is
          // read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCollectionSource = CursorUtil.getColumnIndexOrThrow(_cursor, "collectionSource");
          final int _cursorIndexOfCollectionUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "collectionUserId");
          final int _cursorIndexOfTmdbCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbCollectionId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfRemotePosterUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "remotePosterUrl");
          final int _cursorIndexOfRemoteBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteBackdropUrl");
          final int _cursorIndexOfRemoteLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteLogoUrl");
          final int _cursorIndexOfSortMode = CursorUtil.getColumnIndexOrThrow(_cursor, "sortMode");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final MediaCollectionV2 _result;
          // An empty result makes moveToFirst return false, and the method then returns null
          // instead of throwing.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final CollectionSource _tmpCollectionSource;
            final String _tmp;
            // The source column is read without an isNull check and passed straight to the
            // converter.
            _tmp = _cursor.getString(_cursorIndexOfCollectionSource);
            _tmpCollectionSource = __mediaEnumConverters.toCollectionSource(_tmp);
            final String _tmpCollectionUserId;
            // isNull is checked first because Cursor.getString and getLong return null or 0 for
            // SQL NULL depending on type; for example a NULL tmdbCollectionId read by getLong
            // would come back as 0, not null.
            if (_cursor.isNull(_cursorIndexOfCollectionUserId)) {
              _tmpCollectionUserId = null;
            } else {
              _tmpCollectionUserId = _cursor.getString(_cursorIndexOfCollectionUserId);
            }
            final Long _tmpTmdbCollectionId;
            if (_cursor.isNull(_cursorIndexOfTmdbCollectionId)) {
              _tmpTmdbCollectionId = null;
            } else {
              _tmpTmdbCollectionId = _cursor.getLong(_cursorIndexOfTmdbCollectionId);
            }
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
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
            final CollectionSortMode _tmpSortMode;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfSortMode);
            _tmpSortMode = __mediaEnumConverters.toCollectionSortMode(_tmp_1);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            // Arguments are positional and must follow the MediaCollectionV2 constructor order;
            // id, name, sort mode and timestamps are always set, the rest may be null.
            _result = new MediaCollectionV2(_tmpId,_tmpCollectionSource,_tmpCollectionUserId,_tmpTmdbCollectionId,_tmpName,_tmpDescription,_tmpRemotePosterUrl,_tmpRemoteBackdropUrl,_tmpRemoteLogoUrl,_tmpSortMode,_tmpCreatedAt,_tmpUpdatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Both the cursor and the pooled query are freed here, since this query runs only once.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Emits the full list once on collection and again after any write to media_collection_v2, so a
  // rename or a new collection produces a fresh list.
  @Override
  public Flow<List<MediaCollectionV2>> observeAllCollections() {
    // Order follows the name column's collation; under SQLite's default BINARY collation uppercase
    // sorts first, so "Zeta" comes before "alpha".
    final String _sql = "SELECT * FROM media_collection_v2 ORDER BY name ASC";
    // Acquired once and kept for the whole life of the Flow, because each re-run after an
    // invalidation binds nothing new and reuses it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means the query runs outside a transaction; the table array is what Room watches, so
    // writes to any other table do not re-run this query.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"media_collection_v2"}, new Callable<List<MediaCollectionV2>>() {
      @Override
      @NonNull
      public List<MediaCollectionV2> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCollectionSource = CursorUtil.getColumnIndexOrThrow(_cursor, "collectionSource");
          final int _cursorIndexOfCollectionUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "collectionUserId");
          final int _cursorIndexOfTmdbCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbCollectionId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfRemotePosterUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "remotePosterUrl");
          final int _cursorIndexOfRemoteBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteBackdropUrl");
          final int _cursorIndexOfRemoteLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteLogoUrl");
          final int _cursorIndexOfSortMode = CursorUtil.getColumnIndexOrThrow(_cursor, "sortMode");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          // The list is presized from the row count; an empty table yields an empty list, never
          // null.
          final List<MediaCollectionV2> _result = new ArrayList<MediaCollectionV2>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext both advances and ends the loop
          // after the last row.
          while (_cursor.moveToNext()) {
            final MediaCollectionV2 _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final CollectionSource _tmpCollectionSource;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCollectionSource);
            _tmpCollectionSource = __mediaEnumConverters.toCollectionSource(_tmp);
            final String _tmpCollectionUserId;
            if (_cursor.isNull(_cursorIndexOfCollectionUserId)) {
              _tmpCollectionUserId = null;
            } else {
              _tmpCollectionUserId = _cursor.getString(_cursorIndexOfCollectionUserId);
            }
            final Long _tmpTmdbCollectionId;
            if (_cursor.isNull(_cursorIndexOfTmdbCollectionId)) {
              _tmpTmdbCollectionId = null;
            } else {
              _tmpTmdbCollectionId = _cursor.getLong(_cursorIndexOfTmdbCollectionId);
            }
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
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
            final CollectionSortMode _tmpSortMode;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfSortMode);
            _tmpSortMode = __mediaEnumConverters.toCollectionSortMode(_tmp_1);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _item = new MediaCollectionV2(_tmpId,_tmpCollectionSource,_tmpCollectionUserId,_tmpTmdbCollectionId,_tmpName,_tmpDescription,_tmpRemotePosterUrl,_tmpRemoteBackdropUrl,_tmpRemoteLogoUrl,_tmpSortMode,_tmpCreatedAt,_tmpUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the query stays alive for the next emission and is
          // released in finalize.
          _cursor.close();
        }
      }

      // The pooled query is released only when this Callable is garbage collected, so its release
      // time depends on when the Flow and its collectors are dropped.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits null while no row has this id, including after the row is deleted; any write to
  // media_collection_v2 re-runs the query, so an unchanged row can be emitted again.
  @Override
  public Flow<MediaCollectionV2> observeCollectionById(final long id) {
    // LIMIT 1 stops the read after the first match on id.
    final String _sql = "SELECT * FROM media_collection_v2 WHERE id = ? LIMIT 1";
    // Bound once here; the id is fixed for the life of the returned Flow.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"media_collection_v2"}, new Callable<MediaCollectionV2>() {
      @Override
      @Nullable
      public MediaCollectionV2 call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCollectionSource = CursorUtil.getColumnIndexOrThrow(_cursor, "collectionSource");
          final int _cursorIndexOfCollectionUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "collectionUserId");
          final int _cursorIndexOfTmdbCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbCollectionId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfRemotePosterUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "remotePosterUrl");
          final int _cursorIndexOfRemoteBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteBackdropUrl");
          final int _cursorIndexOfRemoteLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteLogoUrl");
          final int _cursorIndexOfSortMode = CursorUtil.getColumnIndexOrThrow(_cursor, "sortMode");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final MediaCollectionV2 _result;
          // No row for this id makes moveToFirst false, and the emitted value is null.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final CollectionSource _tmpCollectionSource;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCollectionSource);
            _tmpCollectionSource = __mediaEnumConverters.toCollectionSource(_tmp);
            final String _tmpCollectionUserId;
            if (_cursor.isNull(_cursorIndexOfCollectionUserId)) {
              _tmpCollectionUserId = null;
            } else {
              _tmpCollectionUserId = _cursor.getString(_cursorIndexOfCollectionUserId);
            }
            final Long _tmpTmdbCollectionId;
            if (_cursor.isNull(_cursorIndexOfTmdbCollectionId)) {
              _tmpTmdbCollectionId = null;
            } else {
              _tmpTmdbCollectionId = _cursor.getLong(_cursorIndexOfTmdbCollectionId);
            }
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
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
            final CollectionSortMode _tmpSortMode;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfSortMode);
            _tmpSortMode = __mediaEnumConverters.toCollectionSortMode(_tmp_1);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _result = new MediaCollectionV2(_tmpId,_tmpCollectionSource,_tmpCollectionUserId,_tmpTmdbCollectionId,_tmpName,_tmpDescription,_tmpRemotePosterUrl,_tmpRemoteBackdropUrl,_tmpRemoteLogoUrl,_tmpSortMode,_tmpCreatedAt,_tmpUpdatedAt);
          } else {
            // A null emission is the signal that the collection does not exist right now.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed on each run, while the bound query is kept for re-runs.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the query bound to this id to the pool once the Flow is no longer referenced.
        _statement.release();
      }
    });
  }

  // Hidden is a per-user flag in media_user_state; with no user given, an item any user has hidden
  // is left out. Only top-level items (no parentId) are listed. userState stays null: the caller
  // scopes it per user. isAvailable is true while at least one of the item's files is available.
  @Override
  public Flow<List<LogicalMediaItem>> observeItemsInCollection(final long collectionId) {
    // Metadata columns carry an md_ prefix so they do not clash with media_item's own id,
    // metadataSource, createdAt and updatedAt in m.*. The INNER JOIN keeps only items with a
    // membership row for this collection; the LEFT JOIN keeps items lacking metadata. SQLite sorts
    // NULL below every value, so with DESC an item without a release year comes last: years 2010,
    // NULL, 1999 list as 2010, 1999, NULL, and equal years sort by title.
    final String _sql = "SELECT m.*, md.mediaItemId AS md_mediaItemId, md.tmdbId AS md_tmdbId, md.tmdbCollectionId AS md_tmdbCollectionId, md.metadataSource AS md_metadataSource, md.createdAt AS md_createdAt, md.updatedAt AS md_updatedAt, md.title AS md_title, md.parsedTitle AS md_parsedTitle, md.originalTitle AS md_originalTitle, md.overview AS md_overview, md.tagline AS md_tagline, md.releaseDate AS md_releaseDate, md.releaseYear AS md_releaseYear, md.runtimeMinutes AS md_runtimeMinutes, md.voteAverage AS md_voteAverage, md.voteCount AS md_voteCount, md.certification AS md_certification, md.certificationCountry AS md_certificationCountry, md.genresCsv AS md_genresCsv, md.remotePosterUrl AS md_remotePosterUrl, md.remoteBackdropUrl AS md_remoteBackdropUrl, md.remoteLogoUrl AS md_remoteLogoUrl, md.remoteThumbUrl AS md_remoteThumbUrl, md.localPosterPath AS md_localPosterPath, md.localBackdropPath AS md_localBackdropPath, md.localLogoPath AS md_localLogoPath, md.localThumbPath AS md_localThumbPath, md.lastFetchAttemptAt AS md_lastFetchAttemptAt, md.lastFetchedAt AS md_lastFetchedAt, md.fetchState AS md_fetchState, md.fetchError AS md_fetchError, md.preferredMetadataLanguage AS md_preferredMetadataLanguage, md.usedMetadataLanguage AS md_usedMetadataLanguage, md.numberOfSeasons AS md_numberOfSeasons, md.numberOfEpisodes AS md_numberOfEpisodes, md.showStatus AS md_showStatus, md.networkName AS md_networkName, md.episodeAirDate AS md_episodeAirDate, md.imdbId AS md_imdbId, md.nfoSourceFingerprint AS md_nfoSourceFingerprint, EXISTS (SELECT 1 FROM media_files f WHERE f.mediaItemId = m.id AND f.isAvailable = 1) AS isAvailable FROM media_item m INNER JOIN media_collection_item_v2 ci ON ci.mediaItemId = m.id LEFT JOIN media_metadata_v2 md ON md.mediaItemId = m.id WHERE ci.collectionId = ? AND m.parentId IS NULL AND NOT EXISTS (SELECT 1 FROM media_user_state us WHERE us.mediaItemId = m.id AND us.isHidden = 1) ORDER BY md.releaseYear DESC, md.title ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The only parameter is the collection id in the WHERE clause.
    _statement.bindLong(_argIndex, collectionId);
    // Any write to the item, membership, metadata, file or user-state tables re-runs the query, so
    // a file going unavailable or an item being hidden changes the emitted list.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"media_item","media_collection_item_v2","media_metadata_v2","media_files","media_user_state"}, new Callable<List<LogicalMediaItem>>() {
      @Override
      @NonNull
      public List<LogicalMediaItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Because every metadata column is aliased, plain names such as id, createdAt, updatedAt
          // and metadataSource resolve to media_item's columns from m.*.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
          final int _cursorIndexOfSeasonNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "seasonNumber");
          final int _cursorIndexOfEpisodeNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeNumber");
          final int _cursorIndexOfIdentitySource = CursorUtil.getColumnIndexOrThrow(_cursor, "identitySource");
          final int _cursorIndexOfMetadataSource = CursorUtil.getColumnIndexOrThrow(_cursor, "metadataSource");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          // md_mediaItemId is read first of the metadata columns; its NULL-ness decides whether
          // any other md_ column is read for a row.
          final int _cursorIndexOfMdMediaItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "md_mediaItemId");
          final int _cursorIndexOfMdTmdbId = CursorUtil.getColumnIndexOrThrow(_cursor, "md_tmdbId");
          final int _cursorIndexOfMdTmdbCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "md_tmdbCollectionId");
          final int _cursorIndexOfMdMetadataSource = CursorUtil.getColumnIndexOrThrow(_cursor, "md_metadataSource");
          final int _cursorIndexOfMdCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "md_createdAt");
          final int _cursorIndexOfMdUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "md_updatedAt");
          final int _cursorIndexOfMdTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "md_title");
          final int _cursorIndexOfMdParsedTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "md_parsedTitle");
          final int _cursorIndexOfMdOriginalTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "md_originalTitle");
          final int _cursorIndexOfMdOverview = CursorUtil.getColumnIndexOrThrow(_cursor, "md_overview");
          final int _cursorIndexOfMdTagline = CursorUtil.getColumnIndexOrThrow(_cursor, "md_tagline");
          final int _cursorIndexOfMdReleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "md_releaseDate");
          final int _cursorIndexOfMdReleaseYear = CursorUtil.getColumnIndexOrThrow(_cursor, "md_releaseYear");
          final int _cursorIndexOfMdRuntimeMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "md_runtimeMinutes");
          final int _cursorIndexOfMdVoteAverage = CursorUtil.getColumnIndexOrThrow(_cursor, "md_voteAverage");
          final int _cursorIndexOfMdVoteCount = CursorUtil.getColumnIndexOrThrow(_cursor, "md_voteCount");
          final int _cursorIndexOfMdCertification = CursorUtil.getColumnIndexOrThrow(_cursor, "md_certification");
          final int _cursorIndexOfMdCertificationCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "md_certificationCountry");
          final int _cursorIndexOfMdGenresCsv = CursorUtil.getColumnIndexOrThrow(_cursor, "md_genresCsv");
          final int _cursorIndexOfMdRemotePosterUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "md_remotePosterUrl");
          final int _cursorIndexOfMdRemoteBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "md_remoteBackdropUrl");
          final int _cursorIndexOfMdRemoteLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "md_remoteLogoUrl");
          final int _cursorIndexOfMdRemoteThumbUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "md_remoteThumbUrl");
          final int _cursorIndexOfMdLocalPosterPath = CursorUtil.getColumnIndexOrThrow(_cursor, "md_localPosterPath");
          final int _cursorIndexOfMdLocalBackdropPath = CursorUtil.getColumnIndexOrThrow(_cursor, "md_localBackdropPath");
          final int _cursorIndexOfMdLocalLogoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "md_localLogoPath");
          final int _cursorIndexOfMdLocalThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "md_localThumbPath");
          final int _cursorIndexOfMdLastFetchAttemptAt = CursorUtil.getColumnIndexOrThrow(_cursor, "md_lastFetchAttemptAt");
          final int _cursorIndexOfMdLastFetchedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "md_lastFetchedAt");
          final int _cursorIndexOfMdFetchState = CursorUtil.getColumnIndexOrThrow(_cursor, "md_fetchState");
          final int _cursorIndexOfMdFetchError = CursorUtil.getColumnIndexOrThrow(_cursor, "md_fetchError");
          final int _cursorIndexOfMdPreferredMetadataLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "md_preferredMetadataLanguage");
          final int _cursorIndexOfMdUsedMetadataLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "md_usedMetadataLanguage");
          final int _cursorIndexOfMdNumberOfSeasons = CursorUtil.getColumnIndexOrThrow(_cursor, "md_numberOfSeasons");
          final int _cursorIndexOfMdNumberOfEpisodes = CursorUtil.getColumnIndexOrThrow(_cursor, "md_numberOfEpisodes");
          final int _cursorIndexOfMdShowStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "md_showStatus");
          final int _cursorIndexOfMdNetworkName = CursorUtil.getColumnIndexOrThrow(_cursor, "md_networkName");
          final int _cursorIndexOfMdEpisodeAirDate = CursorUtil.getColumnIndexOrThrow(_cursor, "md_episodeAirDate");
          final int _cursorIndexOfMdImdbId = CursorUtil.getColumnIndexOrThrow(_cursor, "md_imdbId");
          final int _cursorIndexOfMdNfoSourceFingerprint = CursorUtil.getColumnIndexOrThrow(_cursor, "md_nfoSourceFingerprint");
          // isAvailable is the alias of the EXISTS subquery, which yields 1 or 0 for every row.
          final int _cursorIndexOfIsAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "isAvailable");
          // Rows are appended in the SQL order, so the list keeps release year descending with
          // titles ascending within a year.
          final List<LogicalMediaItem> _result = new ArrayList<LogicalMediaItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final LogicalMediaItem _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final MediaItemType _tmpType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfType);
            // The item type string is turned back into its enum through the shared converter.
            _tmpType = __mediaEnumConverters.toMediaItemType(_tmp);
            final Long _tmpParentId;
            // parentId is read generically even though the WHERE clause only lets rows with a NULL
            // parentId through.
            if (_cursor.isNull(_cursorIndexOfParentId)) {
              _tmpParentId = null;
            } else {
              _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
            }
            final Integer _tmpSeasonNumber;
            if (_cursor.isNull(_cursorIndexOfSeasonNumber)) {
              _tmpSeasonNumber = null;
            } else {
              _tmpSeasonNumber = _cursor.getInt(_cursorIndexOfSeasonNumber);
            }
            final Integer _tmpEpisodeNumber;
            if (_cursor.isNull(_cursorIndexOfEpisodeNumber)) {
              _tmpEpisodeNumber = null;
            } else {
              _tmpEpisodeNumber = _cursor.getInt(_cursorIndexOfEpisodeNumber);
            }
            final IdentitySource _tmpIdentitySource;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfIdentitySource);
            // identitySource and metadataSource are read without isNull checks and passed straight
            // to the converter.
            _tmpIdentitySource = __mediaEnumConverters.toIdentitySource(_tmp_1);
            final MetadataSource _tmpMetadataSource;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfMetadataSource);
            _tmpMetadataSource = __mediaEnumConverters.toMetadataSource(_tmp_2);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            // Built from the media_item columns only; metadata and availability are attached
            // separately in the LogicalMediaItem below.
            final MediaItem _tmpItem = new MediaItem(_tmpId,_tmpType,_tmpParentId,_tmpSeasonNumber,_tmpEpisodeNumber,_tmpIdentitySource,_tmpMetadataSource,_tmpCreatedAt,_tmpUpdatedAt);
            // A NULL md_mediaItemId means the LEFT JOIN found no metadata row.
            final MediaMetadataV2 _tmpMetadata;
            // Only when a metadata row matched are the remaining md_ columns read; otherwise the
            // whole block is skipped and metadata is null.
            if (!_cursor.isNull(_cursorIndexOfMdMediaItemId)) {
              final long _tmpMdMediaItemId;
              _tmpMdMediaItemId = _cursor.getLong(_cursorIndexOfMdMediaItemId);
              final Long _tmpMdTmdbId;
              if (_cursor.isNull(_cursorIndexOfMdTmdbId)) {
                _tmpMdTmdbId = null;
              } else {
                _tmpMdTmdbId = _cursor.getLong(_cursorIndexOfMdTmdbId);
              }
              final Long _tmpMdTmdbCollectionId;
              if (_cursor.isNull(_cursorIndexOfMdTmdbCollectionId)) {
                _tmpMdTmdbCollectionId = null;
              } else {
                _tmpMdTmdbCollectionId = _cursor.getLong(_cursorIndexOfMdTmdbCollectionId);
              }
              final MetadataSource _tmpMdMetadataSource;
              final String _tmp_3;
              _tmp_3 = _cursor.getString(_cursorIndexOfMdMetadataSource);
              // The metadata row's own source is read from md_metadataSource, separate from the
              // item's metadataSource read above.
              _tmpMdMetadataSource = __mediaEnumConverters.toMetadataSource(_tmp_3);
              final long _tmpMdCreatedAt;
              _tmpMdCreatedAt = _cursor.getLong(_cursorIndexOfMdCreatedAt);
              final long _tmpMdUpdatedAt;
              _tmpMdUpdatedAt = _cursor.getLong(_cursorIndexOfMdUpdatedAt);
              final String _tmpMdTitle;
              // title is read without an isNull check, unlike the optional metadata columns that
              // follow.
              _tmpMdTitle = _cursor.getString(_cursorIndexOfMdTitle);
              final String _tmpMdParsedTitle;
              if (_cursor.isNull(_cursorIndexOfMdParsedTitle)) {
                _tmpMdParsedTitle = null;
              } else {
                _tmpMdParsedTitle = _cursor.getString(_cursorIndexOfMdParsedTitle);
              }
              final String _tmpMdOriginalTitle;
              if (_cursor.isNull(_cursorIndexOfMdOriginalTitle)) {
                _tmpMdOriginalTitle = null;
              } else {
                _tmpMdOriginalTitle = _cursor.getString(_cursorIndexOfMdOriginalTitle);
              }
              final String _tmpMdOverview;
              if (_cursor.isNull(_cursorIndexOfMdOverview)) {
                _tmpMdOverview = null;
              } else {
                _tmpMdOverview = _cursor.getString(_cursorIndexOfMdOverview);
              }
              final String _tmpMdTagline;
              if (_cursor.isNull(_cursorIndexOfMdTagline)) {
                _tmpMdTagline = null;
              } else {
                _tmpMdTagline = _cursor.getString(_cursorIndexOfMdTagline);
              }
              final String _tmpMdReleaseDate;
              if (_cursor.isNull(_cursorIndexOfMdReleaseDate)) {
                _tmpMdReleaseDate = null;
              } else {
                _tmpMdReleaseDate = _cursor.getString(_cursorIndexOfMdReleaseDate);
              }
              final Integer _tmpMdReleaseYear;
              if (_cursor.isNull(_cursorIndexOfMdReleaseYear)) {
                _tmpMdReleaseYear = null;
              } else {
                _tmpMdReleaseYear = _cursor.getInt(_cursorIndexOfMdReleaseYear);
              }
              final Integer _tmpMdRuntimeMinutes;
              if (_cursor.isNull(_cursorIndexOfMdRuntimeMinutes)) {
                _tmpMdRuntimeMinutes = null;
              } else {
                _tmpMdRuntimeMinutes = _cursor.getInt(_cursorIndexOfMdRuntimeMinutes);
              }
              final Float _tmpMdVoteAverage;
              if (_cursor.isNull(_cursorIndexOfMdVoteAverage)) {
                _tmpMdVoteAverage = null;
              } else {
                // voteAverage is read with getFloat and boxed into a Float only when not NULL.
                _tmpMdVoteAverage = _cursor.getFloat(_cursorIndexOfMdVoteAverage);
              }
              final Integer _tmpMdVoteCount;
              if (_cursor.isNull(_cursorIndexOfMdVoteCount)) {
                _tmpMdVoteCount = null;
              } else {
                _tmpMdVoteCount = _cursor.getInt(_cursorIndexOfMdVoteCount);
              }
              final String _tmpMdCertification;
              if (_cursor.isNull(_cursorIndexOfMdCertification)) {
                _tmpMdCertification = null;
              } else {
                _tmpMdCertification = _cursor.getString(_cursorIndexOfMdCertification);
              }
              final String _tmpMdCertificationCountry;
              if (_cursor.isNull(_cursorIndexOfMdCertificationCountry)) {
                _tmpMdCertificationCountry = null;
              } else {
                _tmpMdCertificationCountry = _cursor.getString(_cursorIndexOfMdCertificationCountry);
              }
              final String _tmpMdGenresCsv;
              if (_cursor.isNull(_cursorIndexOfMdGenresCsv)) {
                _tmpMdGenresCsv = null;
              } else {
                _tmpMdGenresCsv = _cursor.getString(_cursorIndexOfMdGenresCsv);
              }
              final String _tmpMdRemotePosterUrl;
              if (_cursor.isNull(_cursorIndexOfMdRemotePosterUrl)) {
                _tmpMdRemotePosterUrl = null;
              } else {
                _tmpMdRemotePosterUrl = _cursor.getString(_cursorIndexOfMdRemotePosterUrl);
              }
              final String _tmpMdRemoteBackdropUrl;
              if (_cursor.isNull(_cursorIndexOfMdRemoteBackdropUrl)) {
                _tmpMdRemoteBackdropUrl = null;
              } else {
                _tmpMdRemoteBackdropUrl = _cursor.getString(_cursorIndexOfMdRemoteBackdropUrl);
              }
              final String _tmpMdRemoteLogoUrl;
              if (_cursor.isNull(_cursorIndexOfMdRemoteLogoUrl)) {
                _tmpMdRemoteLogoUrl = null;
              } else {
                _tmpMdRemoteLogoUrl = _cursor.getString(_cursorIndexOfMdRemoteLogoUrl);
              }
              final String _tmpMdRemoteThumbUrl;
              if (_cursor.isNull(_cursorIndexOfMdRemoteThumbUrl)) {
                _tmpMdRemoteThumbUrl = null;
              } else {
                _tmpMdRemoteThumbUrl = _cursor.getString(_cursorIndexOfMdRemoteThumbUrl);
              }
              final String _tmpMdLocalPosterPath;
              if (_cursor.isNull(_cursorIndexOfMdLocalPosterPath)) {
                _tmpMdLocalPosterPath = null;
              } else {
                _tmpMdLocalPosterPath = _cursor.getString(_cursorIndexOfMdLocalPosterPath);
              }
              final String _tmpMdLocalBackdropPath;
              if (_cursor.isNull(_cursorIndexOfMdLocalBackdropPath)) {
                _tmpMdLocalBackdropPath = null;
              } else {
                _tmpMdLocalBackdropPath = _cursor.getString(_cursorIndexOfMdLocalBackdropPath);
              }
              final String _tmpMdLocalLogoPath;
              if (_cursor.isNull(_cursorIndexOfMdLocalLogoPath)) {
                _tmpMdLocalLogoPath = null;
              } else {
                _tmpMdLocalLogoPath = _cursor.getString(_cursorIndexOfMdLocalLogoPath);
              }
              final String _tmpMdLocalThumbPath;
              if (_cursor.isNull(_cursorIndexOfMdLocalThumbPath)) {
                _tmpMdLocalThumbPath = null;
              } else {
                _tmpMdLocalThumbPath = _cursor.getString(_cursorIndexOfMdLocalThumbPath);
              }
              final Long _tmpMdLastFetchAttemptAt;
              if (_cursor.isNull(_cursorIndexOfMdLastFetchAttemptAt)) {
                _tmpMdLastFetchAttemptAt = null;
              } else {
                _tmpMdLastFetchAttemptAt = _cursor.getLong(_cursorIndexOfMdLastFetchAttemptAt);
              }
              final Long _tmpMdLastFetchedAt;
              if (_cursor.isNull(_cursorIndexOfMdLastFetchedAt)) {
                _tmpMdLastFetchedAt = null;
              } else {
                _tmpMdLastFetchedAt = _cursor.getLong(_cursorIndexOfMdLastFetchedAt);
              }
              final FetchState _tmpMdFetchState;
              final String _tmp_4;
              _tmp_4 = _cursor.getString(_cursorIndexOfMdFetchState);
              // fetchState is passed to the converter with no null branch, like the other required
              // enum columns.
              _tmpMdFetchState = __mediaEnumConverters.toFetchState(_tmp_4);
              final String _tmpMdFetchError;
              if (_cursor.isNull(_cursorIndexOfMdFetchError)) {
                _tmpMdFetchError = null;
              } else {
                _tmpMdFetchError = _cursor.getString(_cursorIndexOfMdFetchError);
              }
              final String _tmpMdPreferredMetadataLanguage;
              if (_cursor.isNull(_cursorIndexOfMdPreferredMetadataLanguage)) {
                _tmpMdPreferredMetadataLanguage = null;
              } else {
                _tmpMdPreferredMetadataLanguage = _cursor.getString(_cursorIndexOfMdPreferredMetadataLanguage);
              }
              final String _tmpMdUsedMetadataLanguage;
              if (_cursor.isNull(_cursorIndexOfMdUsedMetadataLanguage)) {
                _tmpMdUsedMetadataLanguage = null;
              } else {
                _tmpMdUsedMetadataLanguage = _cursor.getString(_cursorIndexOfMdUsedMetadataLanguage);
              }
              final Integer _tmpMdNumberOfSeasons;
              if (_cursor.isNull(_cursorIndexOfMdNumberOfSeasons)) {
                _tmpMdNumberOfSeasons = null;
              } else {
                _tmpMdNumberOfSeasons = _cursor.getInt(_cursorIndexOfMdNumberOfSeasons);
              }
              final Integer _tmpMdNumberOfEpisodes;
              if (_cursor.isNull(_cursorIndexOfMdNumberOfEpisodes)) {
                _tmpMdNumberOfEpisodes = null;
              } else {
                _tmpMdNumberOfEpisodes = _cursor.getInt(_cursorIndexOfMdNumberOfEpisodes);
              }
              final ShowStatus _tmpMdShowStatus;
              final String _tmp_5;
              // showStatus is the one enum column here with a null branch; a NULL is handed to the
              // converter as null, which then decides the resulting value.
              if (_cursor.isNull(_cursorIndexOfMdShowStatus)) {
                _tmp_5 = null;
              } else {
                _tmp_5 = _cursor.getString(_cursorIndexOfMdShowStatus);
              }
              _tmpMdShowStatus = __mediaEnumConverters.toShowStatus(_tmp_5);
              final String _tmpMdNetworkName;
              if (_cursor.isNull(_cursorIndexOfMdNetworkName)) {
                _tmpMdNetworkName = null;
              } else {
                _tmpMdNetworkName = _cursor.getString(_cursorIndexOfMdNetworkName);
              }
              final String _tmpMdEpisodeAirDate;
              if (_cursor.isNull(_cursorIndexOfMdEpisodeAirDate)) {
                _tmpMdEpisodeAirDate = null;
              } else {
                _tmpMdEpisodeAirDate = _cursor.getString(_cursorIndexOfMdEpisodeAirDate);
              }
              final String _tmpMdImdbId;
              if (_cursor.isNull(_cursorIndexOfMdImdbId)) {
                _tmpMdImdbId = null;
              } else {
                _tmpMdImdbId = _cursor.getString(_cursorIndexOfMdImdbId);
              }
              final String _tmpMdNfoSourceFingerprint;
              if (_cursor.isNull(_cursorIndexOfMdNfoSourceFingerprint)) {
                _tmpMdNfoSourceFingerprint = null;
              } else {
                _tmpMdNfoSourceFingerprint = _cursor.getString(_cursorIndexOfMdNfoSourceFingerprint);
              }
              // Forty positional arguments that must follow the MediaMetadataV2 constructor order;
              // a shifted column here would place values in the wrong fields without a compile
              // error where types line up.
              _tmpMetadata = new MediaMetadataV2(_tmpMdMediaItemId,_tmpMdTmdbId,_tmpMdTmdbCollectionId,_tmpMdMetadataSource,_tmpMdCreatedAt,_tmpMdUpdatedAt,_tmpMdTitle,_tmpMdParsedTitle,_tmpMdOriginalTitle,_tmpMdOverview,_tmpMdTagline,_tmpMdReleaseDate,_tmpMdReleaseYear,_tmpMdRuntimeMinutes,_tmpMdVoteAverage,_tmpMdVoteCount,_tmpMdCertification,_tmpMdCertificationCountry,_tmpMdGenresCsv,_tmpMdRemotePosterUrl,_tmpMdRemoteBackdropUrl,_tmpMdRemoteLogoUrl,_tmpMdRemoteThumbUrl,_tmpMdLocalPosterPath,_tmpMdLocalBackdropPath,_tmpMdLocalLogoPath,_tmpMdLocalThumbPath,_tmpMdLastFetchAttemptAt,_tmpMdLastFetchedAt,_tmpMdFetchState,_tmpMdFetchError,_tmpMdPreferredMetadataLanguage,_tmpMdUsedMetadataLanguage,_tmpMdNumberOfSeasons,_tmpMdNumberOfEpisodes,_tmpMdShowStatus,_tmpMdNetworkName,_tmpMdEpisodeAirDate,_tmpMdImdbId,_tmpMdNfoSourceFingerprint);
            } else {
              _tmpMetadata = null;
            }
            final boolean _tmpIsAvailable;
            // EXISTS yields 0 or 1, so any nonzero value becomes true.
            _tmpIsAvailable = _cursor.getInt(_cursorIndexOfIsAvailable) != 0;
            // The third and fourth arguments are passed as null here.
            _item = new LogicalMediaItem(_tmpItem,_tmpMetadata,null,null,_tmpIsAvailable);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed; the bound query is kept for the next re-run.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the query bound to this collection id once the Flow's Callable is garbage
        // collected.
        _statement.release();
      }
    });
  }

  // Lists no converter classes for the database to supply; the enum converter used here is created
  // directly in a field.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
