/*
 * Stores and reads person rows through three operations: a list upsert, a lookup by integer id and
 * a row count. The constructor wraps a plain INSERT and an UPDATE keyed on id in one
 * EntityUpsertionAdapter. For each entity, that adapter tries the insert first and runs the update
 * when the insert fails on a unique-key conflict. Reads go through CoroutinesRoom.execute with a
 * cancellation signal, and the upsert writes its whole list in one transaction.
 */
package com.welsaza.tv.data.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welsaza.tv.data.db.entities.Person;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implementation of PersonDao over the person table, keyed by the TMDB person id.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PersonDao_Impl implements PersonDao {
  // Database used by the upsertion adapter, both queries and the upsert transaction.
  private final RoomDatabase __db;

  // Holds the insert and update statements together; only upsert uses it.
  private final EntityUpsertionAdapter<Person> __upsertionAdapterOfPerson;
  public PersonDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__upsertionAdapterOfPerson = new EntityUpsertionAdapter<Person>(new EntityInsertionAdapter<Person>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // A plain INSERT with no conflict clause, so a duplicate id raises a constraint error
        // instead of replacing the row. The upsertion adapter turns that error into the UPDATE
        // below.
        return "INSERT INTO `person` (`id`,`name`,`profilePath`,`updatedAt`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Person entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getName());
        // A null profilePath is stored as SQL NULL, and getById maps it back to null.
        if (entity.getProfilePath() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getProfilePath());
        }
        statement.bindLong(4, entity.getUpdatedAt());
      }
    }, new EntityDeletionOrUpdateAdapter<Person>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Rewrites every column, including id set to its own value, in the row whose id is bound
        // at index 5.
        return "UPDATE `person` SET `id` = ?,`name` = ?,`profilePath` = ?,`updatedAt` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Person entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getName());
        if (entity.getProfilePath() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getProfilePath());
        }
        statement.bindLong(4, entity.getUpdatedAt());
        // The same id as index 1, so the WHERE clause finds the existing row and its key is
        // unchanged.
        statement.bindLong(5, entity.getId());
      }
    });
  }

  // A known person is updated in place: deleting the row would cascade to that person's
  // media_item_credit rows of every title.
  @Override
  public Object upsert(final List<Person> people, final Continuation<? super Unit> $completion) {
    // The whole list shares one transaction. If any person fails, the ones already written in this
    // call are rolled back, and an empty list writes nothing.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __upsertionAdapterOfPerson.upsert(people);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getById(final int id, final Continuation<? super Person> $completion) {
    // Returns null when no row has this id, through the moveToFirst check below.
    final String _sql = "SELECT * FROM person WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Person>() {
      @Override
      @Nullable
      public Person call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfProfilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePath");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final Person _result;
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            // id is read with getInt to match the int parameter of getById and the Person
            // constructor.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpProfilePath;
            if (_cursor.isNull(_cursorIndexOfProfilePath)) {
              _tmpProfilePath = null;
            } else {
              _tmpProfilePath = _cursor.getString(_cursorIndexOfProfilePath);
            }
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _result = new Person(_tmpId,_tmpName,_tmpProfilePath,_tmpUpdatedAt);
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
  public Object count(final Continuation<? super Integer> $completion) {
    // COUNT(*) yields exactly one row even on an empty table. For example, three stored persons
    // give a single row holding 3, and no persons give a single row holding 0.
    final String _sql = "SELECT COUNT(*) FROM person";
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
            // Read by position 0 because the only column is the unnamed aggregate.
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

  // Returns an empty list: these columns need no type converter.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
