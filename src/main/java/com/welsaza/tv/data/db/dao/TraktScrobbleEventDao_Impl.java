/*
 * Stores and reads a queue of scrobble events in the trakt_scrobble_event table through Room. The
 * constructor builds one insertion adapter and three reusable SQL statements, all tied to the same
 * RoomDatabase. Each suspend method hands a Callable to CoroutinesRoom.execute with the caller's
 * Continuation, so callers await the result without blocking. Every write runs in its own
 * transaction, which endTransaction closes in a finally block, so a thrown error rolls that write
 * back. The read path turns each row into a TraktScrobbleEvent by looking up column indexes.
 */
package com.welsaza.tv.data.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welsaza.tv.data.db.entities.TraktScrobbleEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implementation of TraktScrobbleEventDao over the trakt_scrobble_event queue. getAll reads the
 * queue in arrival order (enqueuedAt, then id).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TraktScrobbleEventDao_Impl implements TraktScrobbleEventDao {
  // Every statement, cursor and transaction in this class goes through this one database handle.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TraktScrobbleEvent> __insertionAdapterOfTraktScrobbleEvent;

  // Each shared statement is compiled once and handed out by acquire. It must be given back with
  // release in a finally block, or later calls cannot reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfIncrementAttempt;
  public TraktScrobbleEventDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTraktScrobbleEvent = new EntityInsertionAdapter<TraktScrobbleEvent>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT means that inserting an id that already exists fails with a constraint error
        // instead of replacing the row. nullif turns a bound id of 0 into NULL.
        return "INSERT OR ABORT INTO `trakt_scrobble_event` (`id`,`action`,`payloadJson`,`enqueuedAt`,`attemptCount`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TraktScrobbleEvent entity) {
        // The bind positions 1 to 5 follow the column order in the INSERT text, so adding a column
        // means changing both.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getAction());
        statement.bindString(3, entity.getPayloadJson());
        statement.bindLong(4, entity.getEnqueuedAt());
        // attemptCount is written as a long but read back with getInt in getAll.
        statement.bindLong(5, entity.getAttemptCount());
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Deleting an id that has no row changes zero rows, and the caller is not told, because
        // the affected count is ignored.
        final String _query = "DELETE FROM trakt_scrobble_event WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM trakt_scrobble_event";
        return _query;
      }
    };
    this.__preparedStmtOfIncrementAttempt = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The increment happens in SQL, so no separate read is needed. An unknown id updates
        // nothing and raises no error.
        final String _query = "UPDATE trakt_scrobble_event SET attemptCount = attemptCount + 1 WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public Object getAll(final Continuation<? super List<TraktScrobbleEvent>> $completion) {
    final String _sql = "SELECT * FROM trakt_scrobble_event ORDER BY enqueuedAt ASC, id ASC";
    // The zero means no arguments, since the query has no placeholders. The pooled query taken
    // here is released in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means the read runs outside a transaction. The cancellation signal lets a cancelled
    // coroutine stop the running query.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TraktScrobbleEvent>>() {
      @Override
      @NonNull
      public List<TraktScrobbleEvent> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The indexes are looked up once, before the loop. A missing column throws here instead
          // of reading the wrong field later.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
          final int _cursorIndexOfPayloadJson = CursorUtil.getColumnIndexOrThrow(_cursor, "payloadJson");
          final int _cursorIndexOfEnqueuedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "enqueuedAt");
          final int _cursorIndexOfAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "attemptCount");
          // The list is sized to the row count. An empty table gives an empty list, never null.
          final List<TraktScrobbleEvent> _result = new ArrayList<TraktScrobbleEvent>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TraktScrobbleEvent _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpAction;
            _tmpAction = _cursor.getString(_cursorIndexOfAction);
            final String _tmpPayloadJson;
            _tmpPayloadJson = _cursor.getString(_cursorIndexOfPayloadJson);
            final long _tmpEnqueuedAt;
            _tmpEnqueuedAt = _cursor.getLong(_cursorIndexOfEnqueuedAt);
            final int _tmpAttemptCount;
            _tmpAttemptCount = _cursor.getInt(_cursorIndexOfAttemptCount);
            _item = new TraktScrobbleEvent(_tmpId,_tmpAction,_tmpPayloadJson,_tmpEnqueuedAt,_tmpAttemptCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the statement happen in finally, so the pooled query
          // goes back to the pool even if building a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // An id of 0 is written as NULL, so the database assigns the next id, which is returned.
  @Override
  public Object insert(final TraktScrobbleEvent event, final Continuation<? super Long> $completion) {
    // true marks the call as a transaction, so Room runs it on its transaction executor.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // If the insert throws, for example on a duplicate non-zero id, setTransactionSuccessful
          // is skipped and endTransaction rolls the insert back.
          final Long _result = __insertionAdapterOfTraktScrobbleEvent.insertAndReturnId(event);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteById(final long id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        // The single placeholder in the DELETE text is at index 1. The value is bound before the
        // transaction starts.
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
          __preparedStmtOfDeleteById.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement has no placeholders, so nothing is bound before it runs and every row is
        // removed.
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

  @Override
  public Object incrementAttempt(final long id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfIncrementAttempt.acquire();
        int _argIndex = 1;
        // id fills the only placeholder. Binding it before the transaction means a bind failure
        // happens before any write, and the finally block still releases the statement.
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
          __preparedStmtOfIncrementAttempt.release(_stmt);
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, because every column maps to a long, an int or a String.
    return Collections.emptyList();
  }
}
