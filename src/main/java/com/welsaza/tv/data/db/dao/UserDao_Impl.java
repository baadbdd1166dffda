/*
 * Stores, changes and reads rows of the user table through Room for Kotlin suspend callers. The
 * constructor builds three statement adapters once, and insert, update and delete each pass a User
 * to one of them inside its own transaction. Reads build a query and map each cursor row to a User
 * by column name. getAllUsers re-queries after every change, while the single-row reads return
 * null, and the count returns 0, when nothing matches. ensureAdminExists wraps the interface's
 * default logic in one database transaction. Writers and readers share one storage convention:
 * booleans as 1/0 and absent optional fields as SQL NULL.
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
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welsaza.tv.data.db.entities.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Implementation of UserDao over the user table. getAllUsers is a Flow that re-runs whenever the
 * table changes; the other reads are one-shot suspend reads.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDao_Impl implements UserDao {
  // Shared by every method and by the three adapters. Queries, transactions and Flow invalidation
  // tracking all go through this one database object.
  private final RoomDatabase __db;

  // Built once in the constructor and reused for every insert call. Its SQL and bind order must
  // stay in step with the user table's columns.
  private final EntityInsertionAdapter<User> __insertionAdapterOfUser;

  // Deletion adapter: only the id of the passed User reaches the statement, so its other fields
  // have no effect on which row is removed.
  private final EntityDeletionOrUpdateAdapter<User> __deletionAdapterOfUser;

  // Update adapter: rewrites every column of the row whose id equals the passed User's id.
  private final EntityDeletionOrUpdateAdapter<User> __updateAdapterOfUser;
  // Each adapter pairs an SQL string with a bind method whose parameter positions must match the
  // order of the placeholders. Adding a column to User means changing the SQL and the bind in
  // every adapter, and the reads below.
  public UserDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The placeholders are positions 1 to 7 in column order, id first and updatedAt last. OR
        // ABORT makes a clash with an existing id end the statement with an exception instead of
        // overwriting the row.
        return "INSERT OR ABORT INTO `user` (`id`,`displayName`,`avatarId`,`ageRestrictionLevel`,`isAdmin`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final User entity) {
        // id and displayName are bound without a null branch, so both must be non-null on every
        // User written.
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getDisplayName());
        // Optional text has to be routed to bindNull, because bindString takes only a real string.
        if (entity.getAvatarId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getAvatarId());
        }
        // A null level is stored as SQL NULL, which the reads turn back into null rather than 0,
        // so "no restriction set" stays distinct from level 0.
        if (entity.getAgeRestrictionLevel() == null) {
          statement.bindNull(4);
        } else {
          // The Integer is unboxed here; this is safe only because the null case was taken by the
          // branch above.
          statement.bindLong(4, entity.getAgeRestrictionLevel());
        }
        // SQLite has no boolean type, so isAdmin is written as 1 for true and 0 for false. The
        // reads treat any nonzero value as true.
        final int _tmp = entity.isAdmin() ? 1 : 0;
        statement.bindLong(5, _tmp);
        // Both timestamps are stored as the raw long values from the entity, with no conversion in
        // either direction.
        statement.bindLong(6, entity.getCreatedAt());
        statement.bindLong(7, entity.getUpdatedAt());
      }
    };
    this.__deletionAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Matches on id alone, so a User carrying stale fields still deletes the right row. An id
        // with no row deletes nothing and raises no error.
        return "DELETE FROM `user` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final User entity) {
        statement.bindString(1, entity.getId());
      }
    };
    this.__updateAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Sets all seven columns, id included, and selects the row through the eighth placeholder.
        // Because both id positions receive the same getId value, this statement can never move a
        // row to a new id.
        return "UPDATE OR ABORT `user` SET `id` = ?,`displayName` = ?,`avatarId` = ?,`ageRestrictionLevel` = ?,`isAdmin` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final User entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getDisplayName());
        if (entity.getAvatarId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getAvatarId());
        }
        if (entity.getAgeRestrictionLevel() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getAgeRestrictionLevel());
        }
        final int _tmp = entity.isAdmin() ? 1 : 0;
        statement.bindLong(5, _tmp);
        statement.bindLong(6, entity.getCreatedAt());
        statement.bindLong(7, entity.getUpdatedAt());
        // Position 8 is the WHERE id. A User whose id is not in the table updates zero rows
        // without an error.
        statement.bindString(8, entity.getId());
      }
    };
  }

  // OR ABORT throws on an id that is already taken.
  @Override
  public Object insert(final User user, final Continuation<? super Unit> $completion) {
    // Passing true runs the callable on Room's transaction path. The explicit begin/end inside
    // keeps the single insert atomic.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Begin, mark successful, then end in finally. If the insert throws, the success mark is
        // skipped, endTransaction rolls back, and the exception reaches the suspended caller.
        __db.beginTransaction();
        try {
          __insertionAdapterOfUser.insert(user);
          // Must come after the write and before endTransaction, otherwise the transaction is
          // rolled back even though no error occurred.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final User user, final Continuation<? super Unit> $completion) {
    // handle returns the number of rows changed, but that count is discarded, so callers cannot
    // tell from this method whether a row matched.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Binds all eight placeholders from the same User through the update adapter's bind
          // method.
          __updateAdapterOfUser.handle(user);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // The user's settings, states and own collections go with it through their cascading foreign
  // keys.
  @Override
  public Object delete(final User user, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Runs the DELETE inside the same begin/success/end pattern as insert and update, so a
          // failure rolls the deletion back.
          __deletionAdapterOfUser.handle(user);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<User>> getAllUsers() {
    // Sorted by displayName so that every emission has a stable order. Rows with equal names come
    // back in whatever order SQLite yields.
    final String _sql = "SELECT * FROM user ORDER BY displayName ASC";
    // Zero bind arguments. The statement is acquired once and reused for every re-run of the Flow
    // below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table list tells Room which invalidations restart the query. Any write to user, through
    // this class or elsewhere, makes the Flow re-query and emit a fresh list.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"user"}, new Callable<List<User>>() {
      @Override
      @NonNull
      public List<User> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name on each run, so a missing column fails with an
          // exception instead of silently reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfAvatarId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarId");
          final int _cursorIndexOfAgeRestrictionLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "ageRestrictionLevel");
          final int _cursorIndexOfIsAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "isAdmin");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          // The list is sized from the row count. An empty table yields an empty list, never null.
          final List<User> _result = new ArrayList<User>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final User _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            final String _tmpAvatarId;
            // Nullable columns are checked with isNull first, because getString on a NULL column
            // does not give a usable value for the entity.
            if (_cursor.isNull(_cursorIndexOfAvatarId)) {
              _tmpAvatarId = null;
            } else {
              _tmpAvatarId = _cursor.getString(_cursorIndexOfAvatarId);
            }
            final Integer _tmpAgeRestrictionLevel;
            if (_cursor.isNull(_cursorIndexOfAgeRestrictionLevel)) {
              _tmpAgeRestrictionLevel = null;
            } else {
              _tmpAgeRestrictionLevel = _cursor.getInt(_cursorIndexOfAgeRestrictionLevel);
            }
            final boolean _tmpIsAdmin;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsAdmin);
            // Any nonzero stored value means true, so 1 reads as true and 0 as false, matching the
            // 1/0 written by the adapters.
            _tmpIsAdmin = _tmp != 0;
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _item = new User(_tmpId,_tmpDisplayName,_tmpAvatarId,_tmpAgeRestrictionLevel,_tmpIsAdmin,_tmpCreatedAt,_tmpUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after every run, while the statement itself stays open for the
          // next run.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement cannot be released in the finally above, because the same statement is
        // executed again each time the table changes. It is released only when the callable is
        // finalized.
        _statement.release();
      }
    });
  }

  @Override
  public Object getAdminUser(final Continuation<? super User> $completion) {
    // LIMIT 1 without ORDER BY: if several rows have isAdmin = 1, the query does not fix which of
    // them is returned.
    final String _sql = "SELECT * FROM user WHERE isAdmin = 1 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The cancellation signal lets cancelling the calling coroutine interrupt a query that is
    // still running.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<User>() {
      @Override
      @Nullable
      public User call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfAvatarId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarId");
          final int _cursorIndexOfAgeRestrictionLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "ageRestrictionLevel");
          final int _cursorIndexOfIsAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "isAdmin");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final User _result;
          // moveToFirst returns false on an empty result, and the method then returns null instead
          // of throwing.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            final String _tmpAvatarId;
            if (_cursor.isNull(_cursorIndexOfAvatarId)) {
              _tmpAvatarId = null;
            } else {
              _tmpAvatarId = _cursor.getString(_cursorIndexOfAvatarId);
            }
            final Integer _tmpAgeRestrictionLevel;
            if (_cursor.isNull(_cursorIndexOfAgeRestrictionLevel)) {
              _tmpAgeRestrictionLevel = null;
            } else {
              _tmpAgeRestrictionLevel = _cursor.getInt(_cursorIndexOfAgeRestrictionLevel);
            }
            final boolean _tmpIsAdmin;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsAdmin);
            _tmpIsAdmin = _tmp != 0;
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _result = new User(_tmpId,_tmpDisplayName,_tmpAvatarId,_tmpAgeRestrictionLevel,_tmpIsAdmin,_tmpCreatedAt,_tmpUpdatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // A one-shot read releases its statement as soon as the single run ends, unlike the Flow
          // read above.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getUserById(@NonNull final String userId, final Continuation<? super User> $completion) {
    // The id is bound as parameter 1 before the query runs. Because SQLite compares text exactly
    // by default, an id that differs only in case does not match.
    final String _sql = "SELECT * FROM user WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, userId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<User>() {
      @Override
      @Nullable
      public User call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfAvatarId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarId");
          final int _cursorIndexOfAgeRestrictionLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "ageRestrictionLevel");
          final int _cursorIndexOfIsAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "isAdmin");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final User _result;
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            final String _tmpAvatarId;
            if (_cursor.isNull(_cursorIndexOfAvatarId)) {
              _tmpAvatarId = null;
            } else {
              _tmpAvatarId = _cursor.getString(_cursorIndexOfAvatarId);
            }
            final Integer _tmpAgeRestrictionLevel;
            if (_cursor.isNull(_cursorIndexOfAgeRestrictionLevel)) {
              _tmpAgeRestrictionLevel = null;
            } else {
              _tmpAgeRestrictionLevel = _cursor.getInt(_cursorIndexOfAgeRestrictionLevel);
            }
            final boolean _tmpIsAdmin;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsAdmin);
            _tmpIsAdmin = _tmp != 0;
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _result = new User(_tmpId,_tmpDisplayName,_tmpAvatarId,_tmpAgeRestrictionLevel,_tmpIsAdmin,_tmpCreatedAt,_tmpUpdatedAt);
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

  @Override
  public Object getUserCount(final Continuation<? super Integer> $completion) {
    // COUNT(*) returns exactly one row even for an empty table, so the 0 branch below is a
    // fallback when no row is returned.
    final String _sql = "SELECT COUNT(*) FROM user";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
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
            // Column 0 is the only column in the result, the count itself.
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

  @Override
  public Object getSoleUser(final Continuation<? super User> $completion) {
    // The subquery makes the WHERE true only when the table holds exactly one row. With 0 users
    // there is no row to return, and with 2 users the count 2 is not 1, so both cases give null.
    final String _sql = "SELECT * FROM user WHERE (SELECT COUNT(*) FROM user) = 1 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<User>() {
      @Override
      @Nullable
      public User call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfAvatarId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarId");
          final int _cursorIndexOfAgeRestrictionLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "ageRestrictionLevel");
          final int _cursorIndexOfIsAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "isAdmin");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final User _result;
          // Reached only in the one-user case; the row is mapped exactly as in the other reads.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            final String _tmpAvatarId;
            if (_cursor.isNull(_cursorIndexOfAvatarId)) {
              _tmpAvatarId = null;
            } else {
              _tmpAvatarId = _cursor.getString(_cursorIndexOfAvatarId);
            }
            final Integer _tmpAgeRestrictionLevel;
            if (_cursor.isNull(_cursorIndexOfAgeRestrictionLevel)) {
              _tmpAgeRestrictionLevel = null;
            } else {
              _tmpAgeRestrictionLevel = _cursor.getInt(_cursorIndexOfAgeRestrictionLevel);
            }
            final boolean _tmpIsAdmin;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsAdmin);
            _tmpIsAdmin = _tmp != 0;
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _result = new User(_tmpId,_tmpDisplayName,_tmpAvatarId,_tmpAgeRestrictionLevel,_tmpIsAdmin,_tmpCreatedAt,_tmpUpdatedAt);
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

  // Runs the interface's default body inside one transaction, so two callers cannot both find no
  // admin and create one each.
  @Override
  public Object ensureAdminExists(final Continuation<? super String> $completion) {
    // withTransaction runs the suspend lambda inside one transaction and passes the lambda's
    // String result back as this method's result. The default body receives this instance, so the
    // DAO calls it makes are the methods above, all within that transaction.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> UserDao.DefaultImpls.ensureAdminExists(UserDao_Impl.this, __cont), $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // This DAO reads and writes no converted types, so there are no converters to supply.
    return Collections.emptyList();
  }
}
