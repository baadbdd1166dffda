/*
 * Stores and reads the credits that link media items to people in a Room database, and turns each
 * joined row into a MediaItemCreditWithPerson. Writes go through an insertion adapter and a delete
 * statement that the constructor builds once and every call reuses, and replaceForItem runs the
 * delete and the insert inside one outer transaction. One-shot reads are suspending calls that
 * release their query when they finish. The observe methods return Flows that re-run their query
 * whenever media_item_credit or person changes. Every list-returning read uses the same
 * eight-column select and row mapping, and they differ only in filter, ordering and limit.
 */
package com.welsaza.tv.data.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welsaza.tv.data.db.entities.MediaItemCredit;
import com.welsaza.tv.data.db.entities.MediaItemCreditWithPerson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Implementation of MediaItemCreditDao over media_item_credit joined with person for personName
 * and personProfilePath. A cast credit has a NULL job and a crew credit a job (as the 66 to 67
 * migration and TmdbRepository store them), so "cast before crew" orders by job IS NOT NULL.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MediaItemCreditDao_Impl implements MediaItemCreditDao {
  // The database that every statement, transaction and Flow in this DAO is bound to.
  private final RoomDatabase __db;

  // Built once and reused by every insertAll call. It compiles its INSERT lazily and binds one
  // entity per execution.
  private final EntityInsertionAdapter<MediaItemCredit> __insertionAdapterOfMediaItemCredit;

  // A compiled DELETE shared across calls. Each acquire must be paired with a release in a finally
  // so that the cached statement can be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByMediaItemId;
  // Only builds the statement holders here. No SQL is compiled or run until a DAO method first
  // uses them.
  public MediaItemCreditDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMediaItemCredit = new EntityInsertionAdapter<MediaItemCredit>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so a new credit built with id 0 is not stored under
        // key 0 and the database can supply the key. A nonzero id is written as given, and OR
        // REPLACE overwrites any row it conflicts with instead of failing.
        return "INSERT OR REPLACE INTO `media_item_credit` (`id`,`mediaItemId`,`personId`,`character`,`job`,`billingOrder`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final MediaItemCredit entity) {
        // The bind indexes 1 to 6 must follow the column order in createQuery. Reordering either
        // one without the other writes values into the wrong columns.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getMediaItemId());
        statement.bindLong(3, entity.getPersonId());
        // bindString does not take null, so a missing character is bound as SQL NULL through its
        // own branch.
        if (entity.getCharacter() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getCharacter());
        }
        // The same null branch applies to job. Whether job is NULL or set is what every cast and
        // crew query below filters and sorts on.
        if (entity.getJob() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getJob());
        }
        // billingOrder is always bound, so it cannot be NULL in a row written here.
        statement.bindLong(6, entity.getBillingOrder());
      }
    };
    // The mediaItemId placeholder is bound fresh on each call to deleteByMediaItemId, so one
    // compiled statement can serve every item.
    this.__preparedStmtOfDeleteByMediaItemId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM media_item_credit WHERE mediaItemId = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insertAll(final List<MediaItemCredit> credits, final Continuation<? super Unit> $completion) {
    // The true argument marks this as a transactional write, so Room runs it on its transaction
    // executor instead of the caller's thread.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The whole list is written in one transaction. If any row throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back the rows already
        // inserted, so a list is stored fully or not at all. An empty list commits nothing.
        __db.beginTransaction();
        try {
          __insertionAdapterOfMediaItemCredit.insert(credits);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteByMediaItemId(final long mediaItemId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The id is bound before the transaction opens. The outer finally releases the statement
        // even if the delete or the commit throws, so the shared statement is never left acquired.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByMediaItemId.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, mediaItemId);
        try {
          __db.beginTransaction();
          try {
            // Removes every credit of the item, cast and crew alike. A mediaItemId with no credits
            // deletes zero rows and still commits.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteByMediaItemId.release(_stmt);
        }
      }
    }, $completion);
  }

  // Runs the interface's default body (delete, then insert) inside one transaction.
  @Override
  public Object replaceForItem(final long mediaItemId, final List<MediaItemCredit> credits,
      final Continuation<? super Unit> $completion) {
    // The DAO itself is passed as receiver, so the delete and insert of the default body run
    // through deleteByMediaItemId and insertAll above. Both are nested in this transaction, so if
    // the insert fails the delete is rolled back too and the item keeps its old credits.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> MediaItemCreditDao.DefaultImpls.replaceForItem(MediaItemCreditDao_Impl.this, mediaItemId, credits, __cont), $completion);
  }

  @Override
  public Object getCreditsForItem(final long mediaItemId, final Continuation<? super List<MediaItemCreditWithPerson>> $completion) {
    // The order is by billingOrder only, so cast and crew interleave. For example, a cast credit
    // with billing 0 and a crew credit with billing 0 tie, and their relative order is not fixed.
    // The INNER JOIN drops any credit whose personId has no person row.
    final String _sql = "SELECT c.id, c.mediaItemId, c.personId, c.character, c.job, c.billingOrder, p.name AS personName, p.profilePath AS personProfilePath FROM media_item_credit c INNER JOIN person p ON p.id = c.personId WHERE c.mediaItemId = ? ORDER BY c.billingOrder ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mediaItemId);
    // The signal lets coroutine cancellation abort the running query instead of waiting for it to
    // finish.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<MediaItemCreditWithPerson>>() {
      @Override
      @NonNull
      public List<MediaItemCreditWithPerson> call() throws Exception {
        __db.beginTransaction();
        try {
          // The read runs inside a transaction because execute was given true. Nothing is written,
          // so the commit at the end only closes that transaction.
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            // The lookups go by the SQL aliases, so renaming personName or personProfilePath in
            // the query without changing these strings throws here before any row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfMediaItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaItemId");
            final int _cursorIndexOfPersonId = CursorUtil.getColumnIndexOrThrow(_cursor, "personId");
            final int _cursorIndexOfCharacter = CursorUtil.getColumnIndexOrThrow(_cursor, "character");
            final int _cursorIndexOfJob = CursorUtil.getColumnIndexOrThrow(_cursor, "job");
            final int _cursorIndexOfBillingOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "billingOrder");
            final int _cursorIndexOfPersonName = CursorUtil.getColumnIndexOrThrow(_cursor, "personName");
            final int _cursorIndexOfPersonProfilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "personProfilePath");
            // The cursor's row count sizes the list up front. A query with no matches yields an
            // empty list, never null.
            final List<MediaItemCreditWithPerson> _result = new ArrayList<MediaItemCreditWithPerson>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final MediaItemCreditWithPerson _item;
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              final long _tmpMediaItemId;
              _tmpMediaItemId = _cursor.getLong(_cursorIndexOfMediaItemId);
              final int _tmpPersonId;
              // personId is read as an int to match the entity's constructor, while id and
              // mediaItemId are read as longs.
              _tmpPersonId = _cursor.getInt(_cursorIndexOfPersonId);
              final String _tmpCharacter;
              // character, job and profile path are nullable columns, so each is checked with
              // isNull before reading. personName is read directly.
              if (_cursor.isNull(_cursorIndexOfCharacter)) {
                _tmpCharacter = null;
              } else {
                _tmpCharacter = _cursor.getString(_cursorIndexOfCharacter);
              }
              final String _tmpJob;
              if (_cursor.isNull(_cursorIndexOfJob)) {
                _tmpJob = null;
              } else {
                _tmpJob = _cursor.getString(_cursorIndexOfJob);
              }
              final int _tmpBillingOrder;
              _tmpBillingOrder = _cursor.getInt(_cursorIndexOfBillingOrder);
              final String _tmpPersonName;
              _tmpPersonName = _cursor.getString(_cursorIndexOfPersonName);
              final String _tmpPersonProfilePath;
              if (_cursor.isNull(_cursorIndexOfPersonProfilePath)) {
                _tmpPersonProfilePath = null;
              } else {
                _tmpPersonProfilePath = _cursor.getString(_cursorIndexOfPersonProfilePath);
              }
              // The arguments follow the constructor's parameter order, not the cursor's column
              // order. The two happen to match here.
              _item = new MediaItemCreditWithPerson(_tmpId,_tmpMediaItemId,_tmpPersonId,_tmpCharacter,_tmpJob,_tmpBillingOrder,_tmpPersonName,_tmpPersonProfilePath);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          // The query is released only after the transaction ends, because this one-shot call
          // never runs the statement again.
          __db.endTransaction();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<MediaItemCreditWithPerson>> observeCastForItem(final long mediaItemId) {
    // Only rows with a NULL job are returned, capped at the 20 lowest billing orders. For example,
    // 25 cast members with billing 0 to 24 give billing 0 to 19, and every crew credit is left
    // out.
    final String _sql = "SELECT c.id, c.mediaItemId, c.personId, c.character, c.job, c.billingOrder, p.name AS personName, p.profilePath AS personProfilePath FROM media_item_credit c INNER JOIN person p ON p.id = c.personId WHERE c.mediaItemId = ? AND c.job IS NULL ORDER BY c.billingOrder ASC LIMIT 20";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mediaItemId);
    // The Flow re-runs this callable after any write to either listed table, including a person's
    // name or photo change, and emits a fresh list each time.
    return CoroutinesRoom.createFlow(__db, true, new String[] {"media_item_credit","person"}, new Callable<List<MediaItemCreditWithPerson>>() {
      @Override
      @NonNull
      public List<MediaItemCreditWithPerson> call() throws Exception {
        // Each emission builds its list inside its own transaction and cursor, so no state carries
        // over between runs.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfMediaItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaItemId");
            final int _cursorIndexOfPersonId = CursorUtil.getColumnIndexOrThrow(_cursor, "personId");
            final int _cursorIndexOfCharacter = CursorUtil.getColumnIndexOrThrow(_cursor, "character");
            final int _cursorIndexOfJob = CursorUtil.getColumnIndexOrThrow(_cursor, "job");
            final int _cursorIndexOfBillingOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "billingOrder");
            final int _cursorIndexOfPersonName = CursorUtil.getColumnIndexOrThrow(_cursor, "personName");
            final int _cursorIndexOfPersonProfilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "personProfilePath");
            final List<MediaItemCreditWithPerson> _result = new ArrayList<MediaItemCreditWithPerson>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final MediaItemCreditWithPerson _item;
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              final long _tmpMediaItemId;
              _tmpMediaItemId = _cursor.getLong(_cursorIndexOfMediaItemId);
              final int _tmpPersonId;
              _tmpPersonId = _cursor.getInt(_cursorIndexOfPersonId);
              final String _tmpCharacter;
              if (_cursor.isNull(_cursorIndexOfCharacter)) {
                _tmpCharacter = null;
              } else {
                _tmpCharacter = _cursor.getString(_cursorIndexOfCharacter);
              }
              final String _tmpJob;
              if (_cursor.isNull(_cursorIndexOfJob)) {
                _tmpJob = null;
              } else {
                _tmpJob = _cursor.getString(_cursorIndexOfJob);
              }
              final int _tmpBillingOrder;
              _tmpBillingOrder = _cursor.getInt(_cursorIndexOfBillingOrder);
              final String _tmpPersonName;
              _tmpPersonName = _cursor.getString(_cursorIndexOfPersonName);
              final String _tmpPersonProfilePath;
              if (_cursor.isNull(_cursorIndexOfPersonProfilePath)) {
                _tmpPersonProfilePath = null;
              } else {
                _tmpPersonProfilePath = _cursor.getString(_cursorIndexOfPersonProfilePath);
              }
              _item = new MediaItemCreditWithPerson(_tmpId,_tmpMediaItemId,_tmpPersonId,_tmpCharacter,_tmpJob,_tmpBillingOrder,_tmpPersonName,_tmpPersonProfilePath);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // The Flow reuses the bound query on every emission, so it is released only when the
      // callable itself is collected, not after each run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // TMDB files directors under the Directing department and writers under Writing; those jobs come
  // first, in that order.
  @Override
  public Flow<List<MediaItemCreditWithPerson>> observeCrewForItem(final long mediaItemId) {
    // Rows are bucketed first and then sorted by billing within each bucket, and LIMIT 20 applies
    // after both sorts. For example, Editor at billing 0, Screenplay at 3 and Director at 5 get
    // buckets 2, 1 and 0 and come out as Director, Screenplay, Editor.
    final String _sql = "SELECT c.id, c.mediaItemId, c.personId, c.character, c.job, c.billingOrder, p.name AS personName, p.profilePath AS personProfilePath FROM media_item_credit c INNER JOIN person p ON p.id = c.personId WHERE c.mediaItemId = ? AND c.job IS NOT NULL ORDER BY CASE WHEN c.job IN ('Director', 'Co-Director') THEN 0 WHEN c.job IN ('Writer', 'Screenplay', 'Story', 'Novel', 'Teleplay', 'Author', 'Characters') THEN 1 ELSE 2 END ASC, c.billingOrder ASC LIMIT 20";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mediaItemId);
    // It watches the same two tables as the cast Flow, so a change to either re-runs this crew
    // query as well.
    return CoroutinesRoom.createFlow(__db, true, new String[] {"media_item_credit","person"}, new Callable<List<MediaItemCreditWithPerson>>() {
      @Override
      @NonNull
      public List<MediaItemCreditWithPerson> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfMediaItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaItemId");
            final int _cursorIndexOfPersonId = CursorUtil.getColumnIndexOrThrow(_cursor, "personId");
            final int _cursorIndexOfCharacter = CursorUtil.getColumnIndexOrThrow(_cursor, "character");
            final int _cursorIndexOfJob = CursorUtil.getColumnIndexOrThrow(_cursor, "job");
            final int _cursorIndexOfBillingOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "billingOrder");
            final int _cursorIndexOfPersonName = CursorUtil.getColumnIndexOrThrow(_cursor, "personName");
            final int _cursorIndexOfPersonProfilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "personProfilePath");
            final List<MediaItemCreditWithPerson> _result = new ArrayList<MediaItemCreditWithPerson>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final MediaItemCreditWithPerson _item;
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              final long _tmpMediaItemId;
              _tmpMediaItemId = _cursor.getLong(_cursorIndexOfMediaItemId);
              final int _tmpPersonId;
              _tmpPersonId = _cursor.getInt(_cursorIndexOfPersonId);
              final String _tmpCharacter;
              if (_cursor.isNull(_cursorIndexOfCharacter)) {
                _tmpCharacter = null;
              } else {
                _tmpCharacter = _cursor.getString(_cursorIndexOfCharacter);
              }
              final String _tmpJob;
              if (_cursor.isNull(_cursorIndexOfJob)) {
                _tmpJob = null;
              } else {
                _tmpJob = _cursor.getString(_cursorIndexOfJob);
              }
              final int _tmpBillingOrder;
              _tmpBillingOrder = _cursor.getInt(_cursorIndexOfBillingOrder);
              final String _tmpPersonName;
              _tmpPersonName = _cursor.getString(_cursorIndexOfPersonName);
              final String _tmpPersonProfilePath;
              if (_cursor.isNull(_cursorIndexOfPersonProfilePath)) {
                _tmpPersonProfilePath = null;
              } else {
                _tmpPersonProfilePath = _cursor.getString(_cursorIndexOfPersonProfilePath);
              }
              _item = new MediaItemCreditWithPerson(_tmpId,_tmpMediaItemId,_tmpPersonId,_tmpCharacter,_tmpJob,_tmpBillingOrder,_tmpPersonName,_tmpPersonProfilePath);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // The query is released here for the same reason as in the cast Flow: each re-run binds
      // nothing new and reuses the statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<List<MediaItemCreditWithPerson>> observeCreditsForItem(final long mediaItemId) {
    // There is no LIMIT, so every credit of the item is emitted. For example, cast at billing 2
    // and 0 and crew at billing 1 come out as cast 0, cast 2, crew 1.
    final String _sql = "SELECT c.id, c.mediaItemId, c.personId, c.character, c.job, c.billingOrder, p.name AS personName, p.profilePath AS personProfilePath FROM media_item_credit c INNER JOIN person p ON p.id = c.personId WHERE c.mediaItemId = ? ORDER BY c.job IS NOT NULL, c.billingOrder ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mediaItemId);
    // Each emission holds the item's full cast and crew, and a change in either table re-runs the
    // query.
    return CoroutinesRoom.createFlow(__db, true, new String[] {"media_item_credit","person"}, new Callable<List<MediaItemCreditWithPerson>>() {
      @Override
      @NonNull
      public List<MediaItemCreditWithPerson> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfMediaItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaItemId");
            final int _cursorIndexOfPersonId = CursorUtil.getColumnIndexOrThrow(_cursor, "personId");
            final int _cursorIndexOfCharacter = CursorUtil.getColumnIndexOrThrow(_cursor, "character");
            final int _cursorIndexOfJob = CursorUtil.getColumnIndexOrThrow(_cursor, "job");
            final int _cursorIndexOfBillingOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "billingOrder");
            final int _cursorIndexOfPersonName = CursorUtil.getColumnIndexOrThrow(_cursor, "personName");
            final int _cursorIndexOfPersonProfilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "personProfilePath");
            final List<MediaItemCreditWithPerson> _result = new ArrayList<MediaItemCreditWithPerson>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final MediaItemCreditWithPerson _item;
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              final long _tmpMediaItemId;
              _tmpMediaItemId = _cursor.getLong(_cursorIndexOfMediaItemId);
              final int _tmpPersonId;
              _tmpPersonId = _cursor.getInt(_cursorIndexOfPersonId);
              final String _tmpCharacter;
              if (_cursor.isNull(_cursorIndexOfCharacter)) {
                _tmpCharacter = null;
              } else {
                _tmpCharacter = _cursor.getString(_cursorIndexOfCharacter);
              }
              final String _tmpJob;
              if (_cursor.isNull(_cursorIndexOfJob)) {
                _tmpJob = null;
              } else {
                _tmpJob = _cursor.getString(_cursorIndexOfJob);
              }
              final int _tmpBillingOrder;
              _tmpBillingOrder = _cursor.getInt(_cursorIndexOfBillingOrder);
              final String _tmpPersonName;
              _tmpPersonName = _cursor.getString(_cursorIndexOfPersonName);
              final String _tmpPersonProfilePath;
              if (_cursor.isNull(_cursorIndexOfPersonProfilePath)) {
                _tmpPersonProfilePath = null;
              } else {
                _tmpPersonProfilePath = _cursor.getString(_cursorIndexOfPersonProfilePath);
              }
              _item = new MediaItemCreditWithPerson(_tmpId,_tmpMediaItemId,_tmpPersonId,_tmpCharacter,_tmpJob,_tmpBillingOrder,_tmpPersonName,_tmpPersonProfilePath);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // The finalize release matches the other Flows. The statement stays bound to this
      // mediaItemId for the Flow's whole life.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object getCreditsForPersons(@NonNull final List<Integer> personIds, final Continuation<? super List<MediaItemCreditWithPerson>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The IN list is built at call time because its length depends on personIds. A new statement
    // is acquired for each call, sized to that length.
    _stringBuilder.append("SELECT c.id, c.mediaItemId, c.personId, c.character, c.job, c.billingOrder, p.name AS personName, p.profilePath AS personProfilePath FROM media_item_credit c INNER JOIN person p ON p.id = c.personId WHERE c.personId IN (");
    final int _inputSize = personIds.size();
    // One placeholder is appended per id. For example, ids [7, 9] give "?,?" and an argument count
    // of 2. An empty list gives IN (), which SQLite accepts and which matches no rows.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // The rows are grouped by media item, then cast before crew within each item, then by billing.
    // A person's credits across several items therefore come out one item at a time.
    _stringBuilder.append(") ORDER BY c.mediaItemId, c.job IS NOT NULL, c.billingOrder ASC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // The ids are bound to 1, 2 and so on in list order. A null element throws on unboxing.
    // Repeating an id adds a placeholder but no extra rows, since IN only tests membership. Each
    // id uses one bound parameter, so the list must stay within SQLite's limit on parameters.
    for (Integer _item : personIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<MediaItemCreditWithPerson>>() {
      @Override
      @NonNull
      public List<MediaItemCreditWithPerson> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfMediaItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaItemId");
            final int _cursorIndexOfPersonId = CursorUtil.getColumnIndexOrThrow(_cursor, "personId");
            final int _cursorIndexOfCharacter = CursorUtil.getColumnIndexOrThrow(_cursor, "character");
            final int _cursorIndexOfJob = CursorUtil.getColumnIndexOrThrow(_cursor, "job");
            final int _cursorIndexOfBillingOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "billingOrder");
            final int _cursorIndexOfPersonName = CursorUtil.getColumnIndexOrThrow(_cursor, "personName");
            final int _cursorIndexOfPersonProfilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "personProfilePath");
            final List<MediaItemCreditWithPerson> _result = new ArrayList<MediaItemCreditWithPerson>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final MediaItemCreditWithPerson _item;
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              final long _tmpMediaItemId;
              _tmpMediaItemId = _cursor.getLong(_cursorIndexOfMediaItemId);
              final int _tmpPersonId;
              _tmpPersonId = _cursor.getInt(_cursorIndexOfPersonId);
              final String _tmpCharacter;
              if (_cursor.isNull(_cursorIndexOfCharacter)) {
                _tmpCharacter = null;
              } else {
                _tmpCharacter = _cursor.getString(_cursorIndexOfCharacter);
              }
              final String _tmpJob;
              if (_cursor.isNull(_cursorIndexOfJob)) {
                _tmpJob = null;
              } else {
                _tmpJob = _cursor.getString(_cursorIndexOfJob);
              }
              final int _tmpBillingOrder;
              _tmpBillingOrder = _cursor.getInt(_cursorIndexOfBillingOrder);
              final String _tmpPersonName;
              _tmpPersonName = _cursor.getString(_cursorIndexOfPersonName);
              final String _tmpPersonProfilePath;
              if (_cursor.isNull(_cursorIndexOfPersonProfilePath)) {
                _tmpPersonProfilePath = null;
              } else {
                _tmpPersonProfilePath = _cursor.getString(_cursorIndexOfPersonProfilePath);
              }
              _item = new MediaItemCreditWithPerson(_tmpId,_tmpMediaItemId,_tmpPersonId,_tmpCharacter,_tmpJob,_tmpBillingOrder,_tmpPersonName,_tmpPersonProfilePath);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
          // This statement was built for this one call, so it is released once the read finishes
          // or fails.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object count(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM media_item_credit";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false runs the count without a transaction because it is a single statement.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) returns one row even on an empty table, which reads as 0. The else branch
          // also yields 0 if the cursor has no row at all.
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
          // The cursor is closed before the query is released, in the same finally, so both happen
          // even when the read throws.
          _statement.release();
        }
      }
    }, $completion);
  }

  // The list is empty because every column maps to a primitive or a String, so no type converters
  // are required.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
