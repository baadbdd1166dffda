/*
 * Maps SyncedFolderV2 objects to and from rows of the synced_folder_v2 table through Room,
 * implementing SyncedFolderV2Dao. The constructor builds an insert adapter, a delete adapter, an
 * update adapter and four reusable single-statement writers, all tied to one RoomDatabase. Each
 * suspending write method runs its statement inside a transaction on Room's coroutine executor and
 * completes with Unit. Reads come in two shapes: two Flows that rerun their SELECT whenever the
 * table is invalidated, and a one-shot lookup by id that yields null when no row matches. Enum
 * columns pass through one MediaEnumConverters instance in both directions, and booleans are
 * stored as 1 or 0.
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
import com.welsaza.tv.data.db.entities.ConnectionStatus;
import com.welsaza.tv.data.db.entities.ContentHint;
import com.welsaza.tv.data.db.entities.ScanMode;
import com.welsaza.tv.data.db.entities.SyncedFolderV2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * All state is held in final fields set in the constructor, so the adapters and shared statements
 * are built once per instance and reused by every later call.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SyncedFolderV2Dao_Impl implements SyncedFolderV2Dao {
  // Database that every adapter and statement below is bound to. Transactions begin and end on it,
  // and the Flows watch it for invalidation of the synced_folder_v2 table.
  private final RoomDatabase __db;

  // Writes a whole entity with INSERT OR REPLACE and is used only by insert.
  private final EntityInsertionAdapter<SyncedFolderV2> __insertionAdapterOfSyncedFolderV2;

  // Deletes one row keyed on the entity's id alone; no other field of the passed object is read.
  private final EntityDeletionOrUpdateAdapter<SyncedFolderV2> __deletionAdapterOfSyncedFolderV2;

  // Rewrites every column of the row whose id equals the entity's id.
  private final EntityDeletionOrUpdateAdapter<SyncedFolderV2> __updateAdapterOfSyncedFolderV2;

  // The four partial writers each hold one fixed UPDATE or DELETE text and hand out a compiled
  // statement through acquire. Every acquire must be paired with release so the next call can
  // reuse the statement.
  private final SharedSQLiteStatement __preparedStmtOfUpdateConnectionStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLastSuccessfulSyncAt;

  private final SharedSQLiteStatement __preparedStmtOfUpdateCursor;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // One converter instance is shared by every bind and every read in this class. It turns
  // ContentHint, ScanMode and ConnectionStatus values into strings for storage and back again.
  private final MediaEnumConverters __mediaEnumConverters = new MediaEnumConverters();

  // Creates all adapters and statements up front, and each one compiles its SQL on first use. The
  // column names in these SQL texts must match the table, or a statement fails at run time when it
  // is first used.
  public SyncedFolderV2Dao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSyncedFolderV2 = new EntityInsertionAdapter<SyncedFolderV2>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an entity built with id 0 gets a key chosen
        // by the database, while any other id is written as given. OR REPLACE deletes any existing
        // row that clashes on a unique key and puts the new row in its place. Example: inserting
        // id 7 when row 7 already exists leaves a single row 7 that holds only the new values.
        return "INSERT OR REPLACE INTO `synced_folder_v2` (`id`,`sourceInstanceId`,`path`,`pathLower`,`displayName`,`enabled`,`contentHint`,`scanMode`,`maxDepth`,`includeExtensions`,`excludeExtensions`,`excludePathPatterns`,`followSymlinks`,`allowDeletes`,`priority`,`cursor`,`lastSuccessfulSyncAt`,`lastConnectionStatus`,`lastConnectionCheckAt`,`lastErrorMessage`,`createdAt`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SyncedFolderV2 entity) {
        // Parameter positions 1 to 22 follow the column list of the INSERT text exactly, so adding
        // or reordering a column means changing both together. The id is bound even when it is 0,
        // because nullif handles that case in SQL.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getSourceInstanceId());
        statement.bindString(3, entity.getPath());
        statement.bindString(4, entity.getPathLower());
        // Nullable fields bind SQL NULL rather than an empty string or zero, so a reader can tell
        // an unset value from a real one.
        if (entity.getDisplayName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getDisplayName());
        }
        // Booleans are stored as integers, with true as 1 and false as 0. The Flows' enabled = 1
        // filter relies on this encoding.
        final int _tmp = entity.getEnabled() ? 1 : 0;
        statement.bindLong(6, _tmp);
        // Enum fields are converted to text and bound with bindString. The converter's text for
        // each value is what lands in the column, and the read path must parse that same text
        // back.
        final String _tmp_1 = __mediaEnumConverters.fromContentHint(entity.getContentHint());
        statement.bindString(7, _tmp_1);
        final String _tmp_2 = __mediaEnumConverters.fromScanMode(entity.getScanMode());
        statement.bindString(8, _tmp_2);
        // maxDepth is a boxed Integer. A null is bound as NULL here instead of being passed to
        // bindLong, where unboxing it would throw NullPointerException.
        if (entity.getMaxDepth() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getMaxDepth());
        }
        // The three filter strings are stored exactly as the entity holds them; this layer neither
        // splits nor checks them.
        if (entity.getIncludeExtensions() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getIncludeExtensions());
        }
        if (entity.getExcludeExtensions() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getExcludeExtensions());
        }
        if (entity.getExcludePathPatterns() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getExcludePathPatterns());
        }
        // followSymlinks and allowDeletes use the same 1 or 0 encoding as enabled.
        final int _tmp_3 = entity.getFollowSymlinks() ? 1 : 0;
        statement.bindLong(13, _tmp_3);
        final int _tmp_4 = entity.getAllowDeletes() ? 1 : 0;
        statement.bindLong(14, _tmp_4);
        // priority is a primitive int, so it is always bound, widened to long.
        statement.bindLong(15, entity.getPriority());
        if (entity.getCursor() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getCursor());
        }
        // Both nullable Long timestamps keep NULL in the column when the entity has no value.
        if (entity.getLastSuccessfulSyncAt() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.getLastSuccessfulSyncAt());
        }
        // Unlike the nullable fields, the connection status has no null branch; the converter's
        // result is bound directly as text.
        final String _tmp_5 = __mediaEnumConverters.fromConnectionStatus(entity.getLastConnectionStatus());
        statement.bindString(18, _tmp_5);
        if (entity.getLastConnectionCheckAt() == null) {
          statement.bindNull(19);
        } else {
          statement.bindLong(19, entity.getLastConnectionCheckAt());
        }
        if (entity.getLastErrorMessage() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getLastErrorMessage());
        }
        // createdAt and updatedAt are copied from the entity as they are, and nothing in this
        // class stamps them.
        statement.bindLong(21, entity.getCreatedAt());
        statement.bindLong(22, entity.getUpdatedAt());
      }
    };
    this.__deletionAdapterOfSyncedFolderV2 = new EntityDeletionOrUpdateAdapter<SyncedFolderV2>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Deleting an id that has no row is not an error; the statement simply affects zero rows.
        return "DELETE FROM `synced_folder_v2` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SyncedFolderV2 entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfSyncedFolderV2 = new EntityDeletionOrUpdateAdapter<SyncedFolderV2>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // With OR ABORT, new values that break a constraint make the statement fail and its
        // changes are undone. The exception then leaves update before setTransactionSuccessful, so
        // the whole transaction rolls back. The SET list includes id itself, bound to the same
        // value as the WHERE id, so the key never changes here.
        return "UPDATE OR ABORT `synced_folder_v2` SET `id` = ?,`sourceInstanceId` = ?,`path` = ?,`pathLower` = ?,`displayName` = ?,`enabled` = ?,`contentHint` = ?,`scanMode` = ?,`maxDepth` = ?,`includeExtensions` = ?,`excludeExtensions` = ?,`excludePathPatterns` = ?,`followSymlinks` = ?,`allowDeletes` = ?,`priority` = ?,`cursor` = ?,`lastSuccessfulSyncAt` = ?,`lastConnectionStatus` = ?,`lastConnectionCheckAt` = ?,`lastErrorMessage` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SyncedFolderV2 entity) {
        // Positions 1 to 22 mirror the insert binding, and position 23 is the WHERE key.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getSourceInstanceId());
        statement.bindString(3, entity.getPath());
        statement.bindString(4, entity.getPathLower());
        // These null checks must stay the same as those in the insert adapter. Otherwise one
        // entity could be stored differently by insert and by update.
        if (entity.getDisplayName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getDisplayName());
        }
        final int _tmp = entity.getEnabled() ? 1 : 0;
        statement.bindLong(6, _tmp);
        final String _tmp_1 = __mediaEnumConverters.fromContentHint(entity.getContentHint());
        statement.bindString(7, _tmp_1);
        final String _tmp_2 = __mediaEnumConverters.fromScanMode(entity.getScanMode());
        statement.bindString(8, _tmp_2);
        if (entity.getMaxDepth() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getMaxDepth());
        }
        if (entity.getIncludeExtensions() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getIncludeExtensions());
        }
        if (entity.getExcludeExtensions() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getExcludeExtensions());
        }
        if (entity.getExcludePathPatterns() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getExcludePathPatterns());
        }
        final int _tmp_3 = entity.getFollowSymlinks() ? 1 : 0;
        statement.bindLong(13, _tmp_3);
        final int _tmp_4 = entity.getAllowDeletes() ? 1 : 0;
        statement.bindLong(14, _tmp_4);
        statement.bindLong(15, entity.getPriority());
        if (entity.getCursor() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getCursor());
        }
        if (entity.getLastSuccessfulSyncAt() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.getLastSuccessfulSyncAt());
        }
        // As in the insert adapter, the status is bound without a null branch.
        final String _tmp_5 = __mediaEnumConverters.fromConnectionStatus(entity.getLastConnectionStatus());
        statement.bindString(18, _tmp_5);
        if (entity.getLastConnectionCheckAt() == null) {
          statement.bindNull(19);
        } else {
          statement.bindLong(19, entity.getLastConnectionCheckAt());
        }
        if (entity.getLastErrorMessage() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getLastErrorMessage());
        }
        // Timestamps are written exactly as the entity carries them, so a caller that wants
        // updatedAt to move must set it before calling update.
        statement.bindLong(21, entity.getCreatedAt());
        statement.bindLong(22, entity.getUpdatedAt());
        // The entity's id is used twice, once as the new value and once to find the row. If no row
        // has that id, nothing is written and no error is raised.
        statement.bindLong(23, entity.getId());
      }
    };
    this.__preparedStmtOfUpdateConnectionStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Touches only the three connection fields; every other column, including updatedAt, is
        // left as it was.
        final String _query = "UPDATE synced_folder_v2 SET lastConnectionStatus = ?, lastConnectionCheckAt = ?, lastErrorMessage = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastSuccessfulSyncAt = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Changes only lastSuccessfulSyncAt for the matching row.
        final String _query = "UPDATE synced_folder_v2 SET lastSuccessfulSyncAt = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCursor = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Sets only the cursor column of the table, which is unrelated to the Android Cursor
        // objects used by the readers below; binding null clears it.
        final String _query = "UPDATE synced_folder_v2 SET cursor = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Has the same effect as the entity-based delete adapter, but is keyed directly by an id
        // value.
        final String _query = "DELETE FROM synced_folder_v2 WHERE id = ?";
        return _query;
      }
    };
  }

  // Suspends until the row is written. CoroutinesRoom.execute with true runs the Callable on
  // Room's transaction executor, and the explicit begin and end pair inside decides whether the
  // write commits or rolls back.
  @Override
  public Object insert(final SyncedFolderV2 syncedFolder,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // setTransactionSuccessful must run before endTransaction for the write to commit. If
        // insert throws, the finally block still ends the transaction, which then rolls back, and
        // the exception reaches the caller's coroutine.
        __db.beginTransaction();
        try {
          __insertionAdapterOfSyncedFolderV2.insert(syncedFolder);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Deletes by the entity's id through the delete adapter. The count of removed rows that handle
  // returns is dropped, so the caller cannot tell whether a row existed.
  @Override
  public Object deleteFolder(final SyncedFolderV2 syncedFolder,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Uses the same commit-or-rollback pattern as insert: the delete is kept only if handle
        // returns normally.
        __db.beginTransaction();
        try {
          __deletionAdapterOfSyncedFolderV2.handle(syncedFolder);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Writes every field of the entity over the row with the same id. Unlike insert, it never
  // creates a row; a missing id means zero rows updated and a normal return.
  @Override
  public Object update(final SyncedFolderV2 syncedFolder,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfSyncedFolderV2.handle(syncedFolder);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Records the outcome of a connection check for one folder: the status, the time of the check
  // and an optional error text.
  @Override
  public Object updateConnectionStatus(final long id, @NonNull final ConnectionStatus status,
      final long timestamp, @Nullable final String error,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is acquired before binding because parameters go onto a shared compiled
        // statement. acquire hands out the cached statement, or a new one if another call is still
        // using it, so two concurrent calls never bind onto the same object.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateConnectionStatus.acquire();
        int _argIndex = 1;
        // The status goes through the same converter as the adapters, so the stored text matches
        // what insert and update write.
        final String _tmp = __mediaEnumConverters.fromConnectionStatus(status);
        _stmt.bindString(_argIndex, _tmp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, timestamp);
        _argIndex = 3;
        // A null error binds NULL, so a call with null clears any message stored by an earlier
        // call.
        if (error == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, error);
        }
        _argIndex = 4;
        _stmt.bindLong(_argIndex, id);
        // There are two nested finally blocks. The inner one ends the transaction and commits only
        // if setTransactionSuccessful ran. The outer one calls release even when execution throws,
        // so a failure never leaves the statement marked as in use.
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
          __preparedStmtOfUpdateConnectionStatus.release(_stmt);
        }
      }
    }, $completion);
  }

  // Stamps one folder's lastSuccessfulSyncAt with the given value. An unknown id updates nothing
  // and the call returns normally.
  @Override
  public Object updateLastSuccessfulSyncAt(final long id, final long timestamp,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastSuccessfulSyncAt.acquire();
        int _argIndex = 1;
        // Values are bound in the order the placeholders appear in the SQL: the timestamp fills
        // the first and the id the second.
        _stmt.bindLong(_argIndex, timestamp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        try {
          // The transaction wraps a single statement but gives the same commit-or-rollback
          // behaviour as the whole-entity writes.
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateLastSuccessfulSyncAt.release(_stmt);
        }
      }
    }, $completion);
  }

  // Stores or clears the cursor string for one folder without touching any other column.
  @Override
  public Object updateCursor(final long id, @Nullable final String cursor,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCursor.acquire();
        int _argIndex = 1;
        // A null cursor binds NULL, so the stored value is cleared rather than set to an empty
        // string.
        if (cursor == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, cursor);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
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
          __preparedStmtOfUpdateCursor.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes by a bare id without needing a loaded entity; an id with no row changes nothing.
  @Override
  public Object delete(final long id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Each call acquires the statement and rebinds every parameter, so nothing depends on the
        // bindings left by an earlier call.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns the affected row count, which is dropped here, so
            // deleting a missing id returns normally.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns a Flow whose values are lists of the enabled folders for one source. The query is
  // built and bound once, here, and the Callable reruns it on collection and each time Room sees
  // synced_folder_v2 change, so every emitted list is a fresh snapshot.
  @Override
  public Flow<List<SyncedFolderV2>> getEnabledFoldersForSource(
      @NonNull final String sourceInstanceId) {
    // Matches enabled = 1 exactly. The write path stores only 1 or 0, so this picks up every
    // folder whose flag was true.
    final String _sql = "SELECT * FROM synced_folder_v2 WHERE sourceInstanceId = ? AND enabled = 1";
    // Takes a pooled query object with one argument slot. It is released in finalize rather than
    // after each run, because the Flow reuses the same bound query for every rerun.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, sourceInstanceId);
    // false means the read is not wrapped in a transaction. The table array names what Room
    // watches, so writes to other tables never trigger a rerun.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"synced_folder_v2"}, new Callable<List<SyncedFolderV2>>() {
      @Override
      @NonNull
      public List<SyncedFolderV2> call() throws Exception {
        // No cancellation signal is passed, so once a run starts it reads the cursor to the end.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run instead of being assumed from
          // SELECT *, so the order of columns in the table does not matter. A missing column
          // throws here, before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSourceInstanceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceInstanceId");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfPathLower = CursorUtil.getColumnIndexOrThrow(_cursor, "pathLower");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          final int _cursorIndexOfContentHint = CursorUtil.getColumnIndexOrThrow(_cursor, "contentHint");
          final int _cursorIndexOfScanMode = CursorUtil.getColumnIndexOrThrow(_cursor, "scanMode");
          final int _cursorIndexOfMaxDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDepth");
          final int _cursorIndexOfIncludeExtensions = CursorUtil.getColumnIndexOrThrow(_cursor, "includeExtensions");
          final int _cursorIndexOfExcludeExtensions = CursorUtil.getColumnIndexOrThrow(_cursor, "excludeExtensions");
          final int _cursorIndexOfExcludePathPatterns = CursorUtil.getColumnIndexOrThrow(_cursor, "excludePathPatterns");
          final int _cursorIndexOfFollowSymlinks = CursorUtil.getColumnIndexOrThrow(_cursor, "followSymlinks");
          final int _cursorIndexOfAllowDeletes = CursorUtil.getColumnIndexOrThrow(_cursor, "allowDeletes");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
          final int _cursorIndexOfCursor = CursorUtil.getColumnIndexOrThrow(_cursor, "cursor");
          final int _cursorIndexOfLastSuccessfulSyncAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSuccessfulSyncAt");
          final int _cursorIndexOfLastConnectionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "lastConnectionStatus");
          final int _cursorIndexOfLastConnectionCheckAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastConnectionCheckAt");
          final int _cursorIndexOfLastErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastErrorMessage");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          // The list is sized to the row count up front. An empty result yields an empty list,
          // never null.
          final List<SyncedFolderV2> _result = new ArrayList<SyncedFolderV2>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SyncedFolderV2 _item;
            final long _tmpId;
            // Non-null columns are read without an isNull check. Each nullable column is guarded
            // so that NULL comes back as null rather than as 0 from getInt or getLong.
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpSourceInstanceId;
            _tmpSourceInstanceId = _cursor.getString(_cursorIndexOfSourceInstanceId);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final String _tmpPathLower;
            _tmpPathLower = _cursor.getString(_cursorIndexOfPathLower);
            final String _tmpDisplayName;
            if (_cursor.isNull(_cursorIndexOfDisplayName)) {
              _tmpDisplayName = null;
            } else {
              _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            }
            final boolean _tmpEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEnabled);
            // Any nonzero integer reads as true, so reading accepts more than writing produces,
            // which is only 1 or 0.
            _tmpEnabled = _tmp != 0;
            final ContentHint _tmpContentHint;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfContentHint);
            // The stored text is handed back to the shared converter to rebuild the enum value.
            _tmpContentHint = __mediaEnumConverters.toContentHint(_tmp_1);
            final ScanMode _tmpScanMode;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfScanMode);
            _tmpScanMode = __mediaEnumConverters.toScanMode(_tmp_2);
            final Integer _tmpMaxDepth;
            if (_cursor.isNull(_cursorIndexOfMaxDepth)) {
              _tmpMaxDepth = null;
            } else {
              // getInt yields a primitive, which is boxed into the nullable Integer only when the
              // column is not NULL.
              _tmpMaxDepth = _cursor.getInt(_cursorIndexOfMaxDepth);
            }
            final String _tmpIncludeExtensions;
            if (_cursor.isNull(_cursorIndexOfIncludeExtensions)) {
              _tmpIncludeExtensions = null;
            } else {
              _tmpIncludeExtensions = _cursor.getString(_cursorIndexOfIncludeExtensions);
            }
            final String _tmpExcludeExtensions;
            if (_cursor.isNull(_cursorIndexOfExcludeExtensions)) {
              _tmpExcludeExtensions = null;
            } else {
              _tmpExcludeExtensions = _cursor.getString(_cursorIndexOfExcludeExtensions);
            }
            final String _tmpExcludePathPatterns;
            if (_cursor.isNull(_cursorIndexOfExcludePathPatterns)) {
              _tmpExcludePathPatterns = null;
            } else {
              _tmpExcludePathPatterns = _cursor.getString(_cursorIndexOfExcludePathPatterns);
            }
            final boolean _tmpFollowSymlinks;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfFollowSymlinks);
            _tmpFollowSymlinks = _tmp_3 != 0;
            final boolean _tmpAllowDeletes;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfAllowDeletes);
            _tmpAllowDeletes = _tmp_4 != 0;
            final int _tmpPriority;
            _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
            final String _tmpCursor;
            if (_cursor.isNull(_cursorIndexOfCursor)) {
              _tmpCursor = null;
            } else {
              _tmpCursor = _cursor.getString(_cursorIndexOfCursor);
            }
            final Long _tmpLastSuccessfulSyncAt;
            if (_cursor.isNull(_cursorIndexOfLastSuccessfulSyncAt)) {
              _tmpLastSuccessfulSyncAt = null;
            } else {
              _tmpLastSuccessfulSyncAt = _cursor.getLong(_cursorIndexOfLastSuccessfulSyncAt);
            }
            final ConnectionStatus _tmpLastConnectionStatus;
            final String _tmp_5;
            // The status column is read without an isNull check and passed straight to the
            // converter, matching the write side, which always binds a string.
            _tmp_5 = _cursor.getString(_cursorIndexOfLastConnectionStatus);
            _tmpLastConnectionStatus = __mediaEnumConverters.toConnectionStatus(_tmp_5);
            final Long _tmpLastConnectionCheckAt;
            if (_cursor.isNull(_cursorIndexOfLastConnectionCheckAt)) {
              _tmpLastConnectionCheckAt = null;
            } else {
              _tmpLastConnectionCheckAt = _cursor.getLong(_cursorIndexOfLastConnectionCheckAt);
            }
            final String _tmpLastErrorMessage;
            if (_cursor.isNull(_cursorIndexOfLastErrorMessage)) {
              _tmpLastErrorMessage = null;
            } else {
              _tmpLastErrorMessage = _cursor.getString(_cursorIndexOfLastErrorMessage);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            // Arguments follow the constructor's parameter order, which is the same field order
            // used by the binds.
            _item = new SyncedFolderV2(_tmpId,_tmpSourceInstanceId,_tmpPath,_tmpPathLower,_tmpDisplayName,_tmpEnabled,_tmpContentHint,_tmpScanMode,_tmpMaxDepth,_tmpIncludeExtensions,_tmpExcludeExtensions,_tmpExcludePathPatterns,_tmpFollowSymlinks,_tmpAllowDeletes,_tmpPriority,_tmpCursor,_tmpLastSuccessfulSyncAt,_tmpLastConnectionStatus,_tmpLastConnectionCheckAt,_tmpLastErrorMessage,_tmpCreatedAt,_tmpUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the pooled query only when the Callable is garbage-collected, which can happen
      // only once the Flow is no longer referenced. The query therefore stays acquired for the
      // Flow's whole life.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Same as the per-source Flow but across all sources. There are no arguments, so the pooled
  // query is acquired with zero bind slots.
  @Override
  public Flow<List<SyncedFolderV2>> getAllEnabledFolders() {
    final String _sql = "SELECT * FROM synced_folder_v2 WHERE enabled = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"synced_folder_v2"}, new Callable<List<SyncedFolderV2>>() {
      @Override
      @NonNull
      public List<SyncedFolderV2> call() throws Exception {
        // The SQL has no ORDER BY, so list order is whatever SQLite returns and may differ between
        // emissions.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The column lookup and row mapping below match the per-source Flow and getById, so a
          // schema change must be made in all three readers.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSourceInstanceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceInstanceId");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfPathLower = CursorUtil.getColumnIndexOrThrow(_cursor, "pathLower");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          final int _cursorIndexOfContentHint = CursorUtil.getColumnIndexOrThrow(_cursor, "contentHint");
          final int _cursorIndexOfScanMode = CursorUtil.getColumnIndexOrThrow(_cursor, "scanMode");
          final int _cursorIndexOfMaxDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDepth");
          final int _cursorIndexOfIncludeExtensions = CursorUtil.getColumnIndexOrThrow(_cursor, "includeExtensions");
          final int _cursorIndexOfExcludeExtensions = CursorUtil.getColumnIndexOrThrow(_cursor, "excludeExtensions");
          final int _cursorIndexOfExcludePathPatterns = CursorUtil.getColumnIndexOrThrow(_cursor, "excludePathPatterns");
          final int _cursorIndexOfFollowSymlinks = CursorUtil.getColumnIndexOrThrow(_cursor, "followSymlinks");
          final int _cursorIndexOfAllowDeletes = CursorUtil.getColumnIndexOrThrow(_cursor, "allowDeletes");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
          final int _cursorIndexOfCursor = CursorUtil.getColumnIndexOrThrow(_cursor, "cursor");
          final int _cursorIndexOfLastSuccessfulSyncAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSuccessfulSyncAt");
          final int _cursorIndexOfLastConnectionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "lastConnectionStatus");
          final int _cursorIndexOfLastConnectionCheckAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastConnectionCheckAt");
          final int _cursorIndexOfLastErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastErrorMessage");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final List<SyncedFolderV2> _result = new ArrayList<SyncedFolderV2>(_cursor.getCount());
          // moveToNext starts before the first row, so the loop visits each row once and stops
          // after the last.
          while (_cursor.moveToNext()) {
            final SyncedFolderV2 _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpSourceInstanceId;
            _tmpSourceInstanceId = _cursor.getString(_cursorIndexOfSourceInstanceId);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final String _tmpPathLower;
            _tmpPathLower = _cursor.getString(_cursorIndexOfPathLower);
            final String _tmpDisplayName;
            if (_cursor.isNull(_cursorIndexOfDisplayName)) {
              _tmpDisplayName = null;
            } else {
              _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            }
            final boolean _tmpEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEnabled);
            _tmpEnabled = _tmp != 0;
            final ContentHint _tmpContentHint;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfContentHint);
            _tmpContentHint = __mediaEnumConverters.toContentHint(_tmp_1);
            final ScanMode _tmpScanMode;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfScanMode);
            _tmpScanMode = __mediaEnumConverters.toScanMode(_tmp_2);
            final Integer _tmpMaxDepth;
            if (_cursor.isNull(_cursorIndexOfMaxDepth)) {
              _tmpMaxDepth = null;
            } else {
              _tmpMaxDepth = _cursor.getInt(_cursorIndexOfMaxDepth);
            }
            final String _tmpIncludeExtensions;
            if (_cursor.isNull(_cursorIndexOfIncludeExtensions)) {
              _tmpIncludeExtensions = null;
            } else {
              _tmpIncludeExtensions = _cursor.getString(_cursorIndexOfIncludeExtensions);
            }
            final String _tmpExcludeExtensions;
            if (_cursor.isNull(_cursorIndexOfExcludeExtensions)) {
              _tmpExcludeExtensions = null;
            } else {
              _tmpExcludeExtensions = _cursor.getString(_cursorIndexOfExcludeExtensions);
            }
            final String _tmpExcludePathPatterns;
            if (_cursor.isNull(_cursorIndexOfExcludePathPatterns)) {
              _tmpExcludePathPatterns = null;
            } else {
              _tmpExcludePathPatterns = _cursor.getString(_cursorIndexOfExcludePathPatterns);
            }
            final boolean _tmpFollowSymlinks;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfFollowSymlinks);
            _tmpFollowSymlinks = _tmp_3 != 0;
            final boolean _tmpAllowDeletes;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfAllowDeletes);
            _tmpAllowDeletes = _tmp_4 != 0;
            final int _tmpPriority;
            _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
            final String _tmpCursor;
            if (_cursor.isNull(_cursorIndexOfCursor)) {
              _tmpCursor = null;
            } else {
              _tmpCursor = _cursor.getString(_cursorIndexOfCursor);
            }
            final Long _tmpLastSuccessfulSyncAt;
            if (_cursor.isNull(_cursorIndexOfLastSuccessfulSyncAt)) {
              _tmpLastSuccessfulSyncAt = null;
            } else {
              _tmpLastSuccessfulSyncAt = _cursor.getLong(_cursorIndexOfLastSuccessfulSyncAt);
            }
            final ConnectionStatus _tmpLastConnectionStatus;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfLastConnectionStatus);
            _tmpLastConnectionStatus = __mediaEnumConverters.toConnectionStatus(_tmp_5);
            final Long _tmpLastConnectionCheckAt;
            if (_cursor.isNull(_cursorIndexOfLastConnectionCheckAt)) {
              _tmpLastConnectionCheckAt = null;
            } else {
              _tmpLastConnectionCheckAt = _cursor.getLong(_cursorIndexOfLastConnectionCheckAt);
            }
            final String _tmpLastErrorMessage;
            if (_cursor.isNull(_cursorIndexOfLastErrorMessage)) {
              _tmpLastErrorMessage = null;
            } else {
              _tmpLastErrorMessage = _cursor.getString(_cursorIndexOfLastErrorMessage);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _item = new SyncedFolderV2(_tmpId,_tmpSourceInstanceId,_tmpPath,_tmpPathLower,_tmpDisplayName,_tmpEnabled,_tmpContentHint,_tmpScanMode,_tmpMaxDepth,_tmpIncludeExtensions,_tmpExcludeExtensions,_tmpExcludePathPatterns,_tmpFollowSymlinks,_tmpAllowDeletes,_tmpPriority,_tmpCursor,_tmpLastSuccessfulSyncAt,_tmpLastConnectionStatus,_tmpLastConnectionCheckAt,_tmpLastErrorMessage,_tmpCreatedAt,_tmpUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the pooled query when this Flow's Callable is collected, for the same reason as
      // in the per-source Flow.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Fetches one folder by id, suspending until done, and completes with null when no row has that
  // id.
  @Override
  public Object getById(final long id, final Continuation<? super SyncedFolderV2> $completion) {
    // With LIMIT 1 and moveToFirst below, at most one row is ever mapped.
    final String _sql = "SELECT * FROM synced_folder_v2 WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // The cancellation signal lets Room stop the running query if the calling coroutine is
    // cancelled; the Flows pass no such signal.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false runs the read outside a transaction on Room's query executor.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<SyncedFolderV2>() {
      @Override
      @Nullable
      public SyncedFolderV2 call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSourceInstanceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceInstanceId");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfPathLower = CursorUtil.getColumnIndexOrThrow(_cursor, "pathLower");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          final int _cursorIndexOfContentHint = CursorUtil.getColumnIndexOrThrow(_cursor, "contentHint");
          final int _cursorIndexOfScanMode = CursorUtil.getColumnIndexOrThrow(_cursor, "scanMode");
          final int _cursorIndexOfMaxDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDepth");
          final int _cursorIndexOfIncludeExtensions = CursorUtil.getColumnIndexOrThrow(_cursor, "includeExtensions");
          final int _cursorIndexOfExcludeExtensions = CursorUtil.getColumnIndexOrThrow(_cursor, "excludeExtensions");
          final int _cursorIndexOfExcludePathPatterns = CursorUtil.getColumnIndexOrThrow(_cursor, "excludePathPatterns");
          final int _cursorIndexOfFollowSymlinks = CursorUtil.getColumnIndexOrThrow(_cursor, "followSymlinks");
          final int _cursorIndexOfAllowDeletes = CursorUtil.getColumnIndexOrThrow(_cursor, "allowDeletes");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
          final int _cursorIndexOfCursor = CursorUtil.getColumnIndexOrThrow(_cursor, "cursor");
          final int _cursorIndexOfLastSuccessfulSyncAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSuccessfulSyncAt");
          final int _cursorIndexOfLastConnectionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "lastConnectionStatus");
          final int _cursorIndexOfLastConnectionCheckAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastConnectionCheckAt");
          final int _cursorIndexOfLastErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastErrorMessage");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final SyncedFolderV2 _result;
          // moveToFirst returns false on an empty cursor, which leads to the null result below.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpSourceInstanceId;
            _tmpSourceInstanceId = _cursor.getString(_cursorIndexOfSourceInstanceId);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final String _tmpPathLower;
            _tmpPathLower = _cursor.getString(_cursorIndexOfPathLower);
            final String _tmpDisplayName;
            if (_cursor.isNull(_cursorIndexOfDisplayName)) {
              _tmpDisplayName = null;
            } else {
              _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            }
            final boolean _tmpEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEnabled);
            _tmpEnabled = _tmp != 0;
            final ContentHint _tmpContentHint;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfContentHint);
            _tmpContentHint = __mediaEnumConverters.toContentHint(_tmp_1);
            final ScanMode _tmpScanMode;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfScanMode);
            _tmpScanMode = __mediaEnumConverters.toScanMode(_tmp_2);
            final Integer _tmpMaxDepth;
            if (_cursor.isNull(_cursorIndexOfMaxDepth)) {
              _tmpMaxDepth = null;
            } else {
              _tmpMaxDepth = _cursor.getInt(_cursorIndexOfMaxDepth);
            }
            final String _tmpIncludeExtensions;
            if (_cursor.isNull(_cursorIndexOfIncludeExtensions)) {
              _tmpIncludeExtensions = null;
            } else {
              _tmpIncludeExtensions = _cursor.getString(_cursorIndexOfIncludeExtensions);
            }
            final String _tmpExcludeExtensions;
            if (_cursor.isNull(_cursorIndexOfExcludeExtensions)) {
              _tmpExcludeExtensions = null;
            } else {
              _tmpExcludeExtensions = _cursor.getString(_cursorIndexOfExcludeExtensions);
            }
            final String _tmpExcludePathPatterns;
            if (_cursor.isNull(_cursorIndexOfExcludePathPatterns)) {
              _tmpExcludePathPatterns = null;
            } else {
              _tmpExcludePathPatterns = _cursor.getString(_cursorIndexOfExcludePathPatterns);
            }
            final boolean _tmpFollowSymlinks;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfFollowSymlinks);
            _tmpFollowSymlinks = _tmp_3 != 0;
            final boolean _tmpAllowDeletes;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfAllowDeletes);
            _tmpAllowDeletes = _tmp_4 != 0;
            final int _tmpPriority;
            _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
            final String _tmpCursor;
            if (_cursor.isNull(_cursorIndexOfCursor)) {
              _tmpCursor = null;
            } else {
              _tmpCursor = _cursor.getString(_cursorIndexOfCursor);
            }
            final Long _tmpLastSuccessfulSyncAt;
            if (_cursor.isNull(_cursorIndexOfLastSuccessfulSyncAt)) {
              _tmpLastSuccessfulSyncAt = null;
            } else {
              _tmpLastSuccessfulSyncAt = _cursor.getLong(_cursorIndexOfLastSuccessfulSyncAt);
            }
            final ConnectionStatus _tmpLastConnectionStatus;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfLastConnectionStatus);
            _tmpLastConnectionStatus = __mediaEnumConverters.toConnectionStatus(_tmp_5);
            final Long _tmpLastConnectionCheckAt;
            if (_cursor.isNull(_cursorIndexOfLastConnectionCheckAt)) {
              _tmpLastConnectionCheckAt = null;
            } else {
              _tmpLastConnectionCheckAt = _cursor.getLong(_cursorIndexOfLastConnectionCheckAt);
            }
            final String _tmpLastErrorMessage;
            if (_cursor.isNull(_cursorIndexOfLastErrorMessage)) {
              _tmpLastErrorMessage = null;
            } else {
              _tmpLastErrorMessage = _cursor.getString(_cursorIndexOfLastErrorMessage);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            // Built the same way as the items in the list readers, but assigned to _result
            // directly, since only one row is mapped.
            _result = new SyncedFolderV2(_tmpId,_tmpSourceInstanceId,_tmpPath,_tmpPathLower,_tmpDisplayName,_tmpEnabled,_tmpContentHint,_tmpScanMode,_tmpMaxDepth,_tmpIncludeExtensions,_tmpExcludeExtensions,_tmpExcludePathPatterns,_tmpFollowSymlinks,_tmpAllowDeletes,_tmpPriority,_tmpCursor,_tmpLastSuccessfulSyncAt,_tmpLastConnectionStatus,_tmpLastConnectionCheckAt,_tmpLastErrorMessage,_tmpCreatedAt,_tmpUpdatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // This query runs only once, so unlike the Flows it releases the pooled statement right
          // after the cursor closes, even when reading throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list, so no converter instance has to be handed to the database for this DAO;
  // the converter used here is the field created inline above.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
