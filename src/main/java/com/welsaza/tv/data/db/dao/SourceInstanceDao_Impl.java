/*
 * Stores and reads the configured media sources: connection details, the outcome of the latest
 * connection check, and on/off flags. Whole-row writes use two adapters built in the constructor:
 * INSERT OR REPLACE for insert and UPDATE OR ABORT keyed on id for update. Single-column updates,
 * the connection-status write and delete reuse shared prepared statements, each acquired, bound,
 * run in a transaction and released per call. The sourceType and lastConnectionStatus enums pass
 * through one MediaEnumConverters instance for both writing and reading, so the two directions
 * depend on that class agreeing on the text form. Reads come as two Flows that watch the table and
 * two one-shot suspending lookups, all mapping columns by name into SourceInstance.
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
import com.welsaza.tv.data.db.entities.SourceInstance;
import com.welsaza.tv.data.db.entities.SourceType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Implementation of SourceInstanceDao over the source_instance table. The connection state lives
 * in lastConnectionStatus, lastConnectionCheckAt and lastErrorMessage; the list queries are Flows
 * that re-run whenever the table changes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SourceInstanceDao_Impl implements SourceInstanceDao {
  // Database behind every adapter, shared statement, query and transaction in this class.
  private final RoomDatabase __db;

  // Whole-row insert used only by insert.
  private final EntityInsertionAdapter<SourceInstance> __insertionAdapterOfSourceInstance;

  // Whole-row update keyed on id, used only by update.
  private final EntityDeletionOrUpdateAdapter<SourceInstance> __updateAdapterOfSourceInstance;

  // Each shared statement is compiled once and handed out by acquire. Every caller releases it in
  // a finally block so the next call can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfUpdateIncludeSavedLinks;

  private final SharedSQLiteStatement __preparedStmtOfUpdateIsEnabled;

  private final SharedSQLiteStatement __preparedStmtOfUpdateConnectionStatus;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Created together with the DAO and used wherever sourceType or lastConnectionStatus is bound or
  // read.
  private final MediaEnumConverters __mediaEnumConverters = new MediaEnumConverters();

  public SourceInstanceDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSourceInstance = new EntityInsertionAdapter<SourceInstance>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Fifteen columns. bind must fill placeholders 1 to 15 in exactly this order, so a column
        // added here needs a matching bind index.
        return "INSERT OR REPLACE INTO `source_instance` (`id`,`sourceType`,`displayName`,`host`,`port`,`rootPath`,`credentialUuid`,`createdAt`,`updatedAt`,`lastConnectionCheckAt`,`lastConnectionStatus`,`lastErrorMessage`,`isEnabled`,`trustSelfSignedCerts`,`includeSavedLinks`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SourceInstance entity) {
        // id, the converted sourceType and the converted lastConnectionStatus go through
        // bindString without a null check. The entity and the converter must therefore supply
        // non-null values for these three.
        statement.bindString(1, entity.getId());
        final String _tmp = __mediaEnumConverters.fromSourceType(entity.getSourceType());
        statement.bindString(2, _tmp);
        if (entity.getDisplayName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getDisplayName());
        }
        if (entity.getHost() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getHost());
        }
        // port is a nullable Integer bound as a long. An unset port stays NULL instead of becoming
        // 0, and the readers map NULL back to null.
        if (entity.getPort() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getPort());
        }
        if (entity.getRootPath() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getRootPath());
        }
        if (entity.getCredentialUuid() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getCredentialUuid());
        }
        // createdAt and updatedAt are primitives and always get a value.
        statement.bindLong(8, entity.getCreatedAt());
        statement.bindLong(9, entity.getUpdatedAt());
        if (entity.getLastConnectionCheckAt() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getLastConnectionCheckAt());
        }
        final String _tmp_1 = __mediaEnumConverters.fromConnectionStatus(entity.getLastConnectionStatus());
        statement.bindString(11, _tmp_1);
        if (entity.getLastErrorMessage() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getLastErrorMessage());
        }
        // Flags are stored as 1 or 0. The isEnabled = 1 filter in getEnabledSources depends on
        // exactly this encoding.
        final int _tmp_2 = entity.isEnabled() ? 1 : 0;
        statement.bindLong(13, _tmp_2);
        final int _tmp_3 = entity.getTrustSelfSignedCerts() ? 1 : 0;
        statement.bindLong(14, _tmp_3);
        final int _tmp_4 = entity.getIncludeSavedLinks() ? 1 : 0;
        statement.bindLong(15, _tmp_4);
      }
    };
    this.__updateAdapterOfSourceInstance = new EntityDeletionOrUpdateAdapter<SourceInstance>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a constraint failure undo this statement and throw. An entity whose id
        // matches no row changes nothing and raises no error.
        return "UPDATE OR ABORT `source_instance` SET `id` = ?,`sourceType` = ?,`displayName` = ?,`host` = ?,`port` = ?,`rootPath` = ?,`credentialUuid` = ?,`createdAt` = ?,`updatedAt` = ?,`lastConnectionCheckAt` = ?,`lastConnectionStatus` = ?,`lastErrorMessage` = ?,`isEnabled` = ?,`trustSelfSignedCerts` = ?,`includeSavedLinks` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SourceInstance entity) {
        statement.bindString(1, entity.getId());
        final String _tmp = __mediaEnumConverters.fromSourceType(entity.getSourceType());
        statement.bindString(2, _tmp);
        if (entity.getDisplayName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getDisplayName());
        }
        if (entity.getHost() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getHost());
        }
        if (entity.getPort() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getPort());
        }
        if (entity.getRootPath() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getRootPath());
        }
        if (entity.getCredentialUuid() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getCredentialUuid());
        }
        statement.bindLong(8, entity.getCreatedAt());
        statement.bindLong(9, entity.getUpdatedAt());
        if (entity.getLastConnectionCheckAt() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getLastConnectionCheckAt());
        }
        final String _tmp_1 = __mediaEnumConverters.fromConnectionStatus(entity.getLastConnectionStatus());
        statement.bindString(11, _tmp_1);
        if (entity.getLastErrorMessage() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getLastErrorMessage());
        }
        final int _tmp_2 = entity.isEnabled() ? 1 : 0;
        statement.bindLong(13, _tmp_2);
        final int _tmp_3 = entity.getTrustSelfSignedCerts() ? 1 : 0;
        statement.bindLong(14, _tmp_3);
        final int _tmp_4 = entity.getIncludeSavedLinks() ? 1 : 0;
        statement.bindLong(15, _tmp_4);
        // Index 16 feeds the WHERE clause, so the row is found by the entity's own id. Index 1
        // writes that same id back, which leaves the key unchanged.
        statement.bindString(16, entity.getId());
      }
    };
    this.__preparedStmtOfUpdateIncludeSavedLinks = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Touches only includeSavedLinks and leaves every other column of the row as it was.
        final String _query = "UPDATE source_instance SET includeSavedLinks = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateIsEnabled = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Changes only the isEnabled flag. The Flows watching source_instance still rerun
        // afterwards, because the table was written.
        final String _query = "UPDATE source_instance SET isEnabled = ? WHERE id = ?";
        return _query;
      }
    };
    // A null error clears any earlier message.
    this.__preparedStmtOfUpdateConnectionStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Writes status, check time and error in one statement, so the three columns always
        // describe the same check.
        final String _query = "UPDATE source_instance SET lastConnectionStatus = ?, lastConnectionCheckAt = ?, lastErrorMessage = ? WHERE id = ?";
        return _query;
      }
    };
    // Synced folders and media files of the source go with it through their cascading foreign keys.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes at most the row with this id; unknown ids delete nothing.
        final String _query = "DELETE FROM source_instance WHERE id = ?";
        return _query;
      }
    };
  }

  // OR REPLACE deletes a row with the same id first, so the cascades on synced_folder_v2 and
  // media_files fire for it.
  @Override
  public Object insert(final SourceInstance sourceInstance, final Continuation<? super Unit> $completion) {
    // The true flag runs this write on Room's transaction executor.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // If the adapter throws, setTransactionSuccessful is never reached and endTransaction
        // rolls the change back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfSourceInstance.insert(sourceInstance);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final SourceInstance sourceInstance, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of rows changed, and this method discards it. Callers
          // therefore cannot tell an unknown id from a successful update.
          __updateAdapterOfSourceInstance.handle(sourceInstance);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateIncludeSavedLinks(@NonNull final String id, final boolean enabled, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is acquired before the transaction and released in the outer finally. It
        // goes back to the shared slot even when execution or the transaction throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateIncludeSavedLinks.acquire();
        int _argIndex = 1;
        final int _tmp = enabled ? 1 : 0;
        // true goes in as 1 and false as 0, the same encoding the adapters use for
        // includeSavedLinks.
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _stmt.bindString(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            // Returns the affected row count, which is ignored here. An unknown id updates zero
            // rows and the call still completes normally.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateIncludeSavedLinks.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<SourceInstance>> getEnabledSources() {
    // Sorts by the stored text of sourceType, then by displayName. In SQLite's ascending order,
    // NULL names come before any text within the same type. For example, names NULL and "Films" of
    // one type come out NULL first.
    final String _sql = "SELECT * FROM source_instance WHERE isEnabled = 1 ORDER BY sourceType, displayName";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Flow watches the source_instance table. Every committed change to that table reruns the
    // Callable and emits a freshly built list, and a collector also gets the current list when it
    // starts.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"source_instance"}, new Callable<List<SourceInstance>>() {
      @Override
      @NonNull
      public List<SourceInstance> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceType");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfHost = CursorUtil.getColumnIndexOrThrow(_cursor, "host");
          final int _cursorIndexOfPort = CursorUtil.getColumnIndexOrThrow(_cursor, "port");
          final int _cursorIndexOfRootPath = CursorUtil.getColumnIndexOrThrow(_cursor, "rootPath");
          final int _cursorIndexOfCredentialUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "credentialUuid");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfLastConnectionCheckAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastConnectionCheckAt");
          final int _cursorIndexOfLastConnectionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "lastConnectionStatus");
          final int _cursorIndexOfLastErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastErrorMessage");
          final int _cursorIndexOfIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnabled");
          final int _cursorIndexOfTrustSelfSignedCerts = CursorUtil.getColumnIndexOrThrow(_cursor, "trustSelfSignedCerts");
          final int _cursorIndexOfIncludeSavedLinks = CursorUtil.getColumnIndexOrThrow(_cursor, "includeSavedLinks");
          // The list is presized to the cursor's row count. An empty result gives an empty list,
          // never null.
          final List<SourceInstance> _result = new ArrayList<SourceInstance>(_cursor.getCount());
          // A fresh cursor sits before the first row, so moveToNext visits each row exactly once.
          while (_cursor.moveToNext()) {
            final SourceInstance _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final SourceType _tmpSourceType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfSourceType);
            // Text to enum through the same converter instance the writes use.
            _tmpSourceType = __mediaEnumConverters.toSourceType(_tmp);
            final String _tmpDisplayName;
            if (_cursor.isNull(_cursorIndexOfDisplayName)) {
              _tmpDisplayName = null;
            } else {
              _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            }
            final String _tmpHost;
            if (_cursor.isNull(_cursorIndexOfHost)) {
              _tmpHost = null;
            } else {
              _tmpHost = _cursor.getString(_cursorIndexOfHost);
            }
            // isNull is checked first because getInt on NULL gives 0, which would show an unset
            // port as port 0.
            final Integer _tmpPort;
            if (_cursor.isNull(_cursorIndexOfPort)) {
              _tmpPort = null;
            } else {
              _tmpPort = _cursor.getInt(_cursorIndexOfPort);
            }
            final String _tmpRootPath;
            if (_cursor.isNull(_cursorIndexOfRootPath)) {
              _tmpRootPath = null;
            } else {
              _tmpRootPath = _cursor.getString(_cursorIndexOfRootPath);
            }
            final String _tmpCredentialUuid;
            if (_cursor.isNull(_cursorIndexOfCredentialUuid)) {
              _tmpCredentialUuid = null;
            } else {
              _tmpCredentialUuid = _cursor.getString(_cursorIndexOfCredentialUuid);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final Long _tmpLastConnectionCheckAt;
            if (_cursor.isNull(_cursorIndexOfLastConnectionCheckAt)) {
              _tmpLastConnectionCheckAt = null;
            } else {
              _tmpLastConnectionCheckAt = _cursor.getLong(_cursorIndexOfLastConnectionCheckAt);
            }
            final ConnectionStatus _tmpLastConnectionStatus;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfLastConnectionStatus);
            _tmpLastConnectionStatus = __mediaEnumConverters.toConnectionStatus(_tmp_1);
            final String _tmpLastErrorMessage;
            if (_cursor.isNull(_cursorIndexOfLastErrorMessage)) {
              _tmpLastErrorMessage = null;
            } else {
              _tmpLastErrorMessage = _cursor.getString(_cursorIndexOfLastErrorMessage);
            }
            final boolean _tmpIsEnabled;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsEnabled);
            // Any non-zero stored value counts as enabled here, although the query filter above
            // only admits rows holding exactly 1.
            _tmpIsEnabled = _tmp_2 != 0;
            final boolean _tmpTrustSelfSignedCerts;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfTrustSelfSignedCerts);
            _tmpTrustSelfSignedCerts = _tmp_3 != 0;
            final boolean _tmpIncludeSavedLinks;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIncludeSavedLinks);
            _tmpIncludeSavedLinks = _tmp_4 != 0;
            // Arguments are positional, so their order must follow SourceInstance's constructor.
            // Swapping two String arguments, such as host and rootPath, would compile and silently
            // mix fields.
            _item = new SourceInstance(_tmpId,_tmpSourceType,_tmpDisplayName,_tmpHost,_tmpPort,_tmpRootPath,_tmpCredentialUuid,_tmpCreatedAt,_tmpUpdatedAt,_tmpLastConnectionCheckAt,_tmpLastConnectionStatus,_tmpLastErrorMessage,_tmpIsEnabled,_tmpTrustSelfSignedCerts,_tmpIncludeSavedLinks);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run. The statement stays alive because the next
          // table change runs it again.
          _cursor.close();
        }
      }

      // The statement is released only when this Callable is finalized, since every emission of
      // the Flow reuses it until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object getSourceById(@NonNull final String id, final Continuation<? super SourceInstance> $completion) {
    // There is no LIMIT here; moveToFirst below maps only the first matching row.
    final String _sql = "SELECT * FROM source_instance WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<SourceInstance>() {
      @Override
      @Nullable
      public SourceInstance call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceType");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfHost = CursorUtil.getColumnIndexOrThrow(_cursor, "host");
          final int _cursorIndexOfPort = CursorUtil.getColumnIndexOrThrow(_cursor, "port");
          final int _cursorIndexOfRootPath = CursorUtil.getColumnIndexOrThrow(_cursor, "rootPath");
          final int _cursorIndexOfCredentialUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "credentialUuid");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfLastConnectionCheckAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastConnectionCheckAt");
          final int _cursorIndexOfLastConnectionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "lastConnectionStatus");
          final int _cursorIndexOfLastErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastErrorMessage");
          final int _cursorIndexOfIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnabled");
          final int _cursorIndexOfTrustSelfSignedCerts = CursorUtil.getColumnIndexOrThrow(_cursor, "trustSelfSignedCerts");
          final int _cursorIndexOfIncludeSavedLinks = CursorUtil.getColumnIndexOrThrow(_cursor, "includeSavedLinks");
          final SourceInstance _result;
          // An empty result leaves the cursor with no first row and gives a null return.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final SourceType _tmpSourceType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfSourceType);
            _tmpSourceType = __mediaEnumConverters.toSourceType(_tmp);
            final String _tmpDisplayName;
            if (_cursor.isNull(_cursorIndexOfDisplayName)) {
              _tmpDisplayName = null;
            } else {
              _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            }
            final String _tmpHost;
            if (_cursor.isNull(_cursorIndexOfHost)) {
              _tmpHost = null;
            } else {
              _tmpHost = _cursor.getString(_cursorIndexOfHost);
            }
            final Integer _tmpPort;
            if (_cursor.isNull(_cursorIndexOfPort)) {
              _tmpPort = null;
            } else {
              _tmpPort = _cursor.getInt(_cursorIndexOfPort);
            }
            final String _tmpRootPath;
            if (_cursor.isNull(_cursorIndexOfRootPath)) {
              _tmpRootPath = null;
            } else {
              _tmpRootPath = _cursor.getString(_cursorIndexOfRootPath);
            }
            final String _tmpCredentialUuid;
            if (_cursor.isNull(_cursorIndexOfCredentialUuid)) {
              _tmpCredentialUuid = null;
            } else {
              _tmpCredentialUuid = _cursor.getString(_cursorIndexOfCredentialUuid);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final Long _tmpLastConnectionCheckAt;
            if (_cursor.isNull(_cursorIndexOfLastConnectionCheckAt)) {
              _tmpLastConnectionCheckAt = null;
            } else {
              _tmpLastConnectionCheckAt = _cursor.getLong(_cursorIndexOfLastConnectionCheckAt);
            }
            final ConnectionStatus _tmpLastConnectionStatus;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfLastConnectionStatus);
            _tmpLastConnectionStatus = __mediaEnumConverters.toConnectionStatus(_tmp_1);
            final String _tmpLastErrorMessage;
            if (_cursor.isNull(_cursorIndexOfLastErrorMessage)) {
              _tmpLastErrorMessage = null;
            } else {
              _tmpLastErrorMessage = _cursor.getString(_cursorIndexOfLastErrorMessage);
            }
            final boolean _tmpIsEnabled;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsEnabled);
            _tmpIsEnabled = _tmp_2 != 0;
            final boolean _tmpTrustSelfSignedCerts;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfTrustSelfSignedCerts);
            _tmpTrustSelfSignedCerts = _tmp_3 != 0;
            final boolean _tmpIncludeSavedLinks;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIncludeSavedLinks);
            _tmpIncludeSavedLinks = _tmp_4 != 0;
            _result = new SourceInstance(_tmpId,_tmpSourceType,_tmpDisplayName,_tmpHost,_tmpPort,_tmpRootPath,_tmpCredentialUuid,_tmpCreatedAt,_tmpUpdatedAt,_tmpLastConnectionCheckAt,_tmpLastConnectionStatus,_tmpLastErrorMessage,_tmpIsEnabled,_tmpTrustSelfSignedCerts,_tmpIncludeSavedLinks);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // A one-shot read, so the statement is released as soon as the single run ends.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateIsEnabled(@NonNull final String id, final boolean isEnabled, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Follows the same acquire, bind, transaction and release order as
        // updateIncludeSavedLinks.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateIsEnabled.acquire();
        int _argIndex = 1;
        // true becomes 1, which is the value the getEnabledSources filter matches.
        final int _tmp = isEnabled ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _stmt.bindString(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            // An unknown id updates no row, and the call still returns normally.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateIsEnabled.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<SourceInstance>> getAllSources() {
    // There is no ORDER BY, so the list comes in whatever order SQLite returns and callers should
    // not rely on it.
    final String _sql = "SELECT * FROM source_instance";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches the same table as getEnabledSources. A change to any source, enabled or not,
    // triggers a new emission here.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"source_instance"}, new Callable<List<SourceInstance>>() {
      @Override
      @NonNull
      public List<SourceInstance> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceType");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfHost = CursorUtil.getColumnIndexOrThrow(_cursor, "host");
          final int _cursorIndexOfPort = CursorUtil.getColumnIndexOrThrow(_cursor, "port");
          final int _cursorIndexOfRootPath = CursorUtil.getColumnIndexOrThrow(_cursor, "rootPath");
          final int _cursorIndexOfCredentialUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "credentialUuid");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfLastConnectionCheckAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastConnectionCheckAt");
          final int _cursorIndexOfLastConnectionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "lastConnectionStatus");
          final int _cursorIndexOfLastErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastErrorMessage");
          final int _cursorIndexOfIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnabled");
          final int _cursorIndexOfTrustSelfSignedCerts = CursorUtil.getColumnIndexOrThrow(_cursor, "trustSelfSignedCerts");
          final int _cursorIndexOfIncludeSavedLinks = CursorUtil.getColumnIndexOrThrow(_cursor, "includeSavedLinks");
          final List<SourceInstance> _result = new ArrayList<SourceInstance>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SourceInstance _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final SourceType _tmpSourceType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfSourceType);
            _tmpSourceType = __mediaEnumConverters.toSourceType(_tmp);
            final String _tmpDisplayName;
            if (_cursor.isNull(_cursorIndexOfDisplayName)) {
              _tmpDisplayName = null;
            } else {
              _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            }
            final String _tmpHost;
            if (_cursor.isNull(_cursorIndexOfHost)) {
              _tmpHost = null;
            } else {
              _tmpHost = _cursor.getString(_cursorIndexOfHost);
            }
            final Integer _tmpPort;
            if (_cursor.isNull(_cursorIndexOfPort)) {
              _tmpPort = null;
            } else {
              _tmpPort = _cursor.getInt(_cursorIndexOfPort);
            }
            final String _tmpRootPath;
            if (_cursor.isNull(_cursorIndexOfRootPath)) {
              _tmpRootPath = null;
            } else {
              _tmpRootPath = _cursor.getString(_cursorIndexOfRootPath);
            }
            final String _tmpCredentialUuid;
            if (_cursor.isNull(_cursorIndexOfCredentialUuid)) {
              _tmpCredentialUuid = null;
            } else {
              _tmpCredentialUuid = _cursor.getString(_cursorIndexOfCredentialUuid);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final Long _tmpLastConnectionCheckAt;
            if (_cursor.isNull(_cursorIndexOfLastConnectionCheckAt)) {
              _tmpLastConnectionCheckAt = null;
            } else {
              _tmpLastConnectionCheckAt = _cursor.getLong(_cursorIndexOfLastConnectionCheckAt);
            }
            final ConnectionStatus _tmpLastConnectionStatus;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfLastConnectionStatus);
            _tmpLastConnectionStatus = __mediaEnumConverters.toConnectionStatus(_tmp_1);
            final String _tmpLastErrorMessage;
            if (_cursor.isNull(_cursorIndexOfLastErrorMessage)) {
              _tmpLastErrorMessage = null;
            } else {
              _tmpLastErrorMessage = _cursor.getString(_cursorIndexOfLastErrorMessage);
            }
            final boolean _tmpIsEnabled;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsEnabled);
            _tmpIsEnabled = _tmp_2 != 0;
            final boolean _tmpTrustSelfSignedCerts;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfTrustSelfSignedCerts);
            _tmpTrustSelfSignedCerts = _tmp_3 != 0;
            final boolean _tmpIncludeSavedLinks;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIncludeSavedLinks);
            _tmpIncludeSavedLinks = _tmp_4 != 0;
            _item = new SourceInstance(_tmpId,_tmpSourceType,_tmpDisplayName,_tmpHost,_tmpPort,_tmpRootPath,_tmpCredentialUuid,_tmpCreatedAt,_tmpUpdatedAt,_tmpLastConnectionCheckAt,_tmpLastConnectionStatus,_tmpLastErrorMessage,_tmpIsEnabled,_tmpTrustSelfSignedCerts,_tmpIncludeSavedLinks);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object getAllOnce(final Continuation<? super List<SourceInstance>> $completion) {
    // The same query as getAllSources, but run once: the returned list is a snapshot that does not
    // follow later changes.
    final String _sql = "SELECT * FROM source_instance";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The cancellation signal ties the running query to the calling coroutine, and false runs it
    // without a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SourceInstance>>() {
      @Override
      @NonNull
      public List<SourceInstance> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceType");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfHost = CursorUtil.getColumnIndexOrThrow(_cursor, "host");
          final int _cursorIndexOfPort = CursorUtil.getColumnIndexOrThrow(_cursor, "port");
          final int _cursorIndexOfRootPath = CursorUtil.getColumnIndexOrThrow(_cursor, "rootPath");
          final int _cursorIndexOfCredentialUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "credentialUuid");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfLastConnectionCheckAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastConnectionCheckAt");
          final int _cursorIndexOfLastConnectionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "lastConnectionStatus");
          final int _cursorIndexOfLastErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastErrorMessage");
          final int _cursorIndexOfIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnabled");
          final int _cursorIndexOfTrustSelfSignedCerts = CursorUtil.getColumnIndexOrThrow(_cursor, "trustSelfSignedCerts");
          final int _cursorIndexOfIncludeSavedLinks = CursorUtil.getColumnIndexOrThrow(_cursor, "includeSavedLinks");
          // An empty table gives an empty list rather than null.
          final List<SourceInstance> _result = new ArrayList<SourceInstance>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SourceInstance _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final SourceType _tmpSourceType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfSourceType);
            _tmpSourceType = __mediaEnumConverters.toSourceType(_tmp);
            final String _tmpDisplayName;
            if (_cursor.isNull(_cursorIndexOfDisplayName)) {
              _tmpDisplayName = null;
            } else {
              _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            }
            final String _tmpHost;
            if (_cursor.isNull(_cursorIndexOfHost)) {
              _tmpHost = null;
            } else {
              _tmpHost = _cursor.getString(_cursorIndexOfHost);
            }
            final Integer _tmpPort;
            if (_cursor.isNull(_cursorIndexOfPort)) {
              _tmpPort = null;
            } else {
              _tmpPort = _cursor.getInt(_cursorIndexOfPort);
            }
            final String _tmpRootPath;
            if (_cursor.isNull(_cursorIndexOfRootPath)) {
              _tmpRootPath = null;
            } else {
              _tmpRootPath = _cursor.getString(_cursorIndexOfRootPath);
            }
            final String _tmpCredentialUuid;
            if (_cursor.isNull(_cursorIndexOfCredentialUuid)) {
              _tmpCredentialUuid = null;
            } else {
              _tmpCredentialUuid = _cursor.getString(_cursorIndexOfCredentialUuid);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final Long _tmpLastConnectionCheckAt;
            if (_cursor.isNull(_cursorIndexOfLastConnectionCheckAt)) {
              _tmpLastConnectionCheckAt = null;
            } else {
              _tmpLastConnectionCheckAt = _cursor.getLong(_cursorIndexOfLastConnectionCheckAt);
            }
            final ConnectionStatus _tmpLastConnectionStatus;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfLastConnectionStatus);
            _tmpLastConnectionStatus = __mediaEnumConverters.toConnectionStatus(_tmp_1);
            final String _tmpLastErrorMessage;
            if (_cursor.isNull(_cursorIndexOfLastErrorMessage)) {
              _tmpLastErrorMessage = null;
            } else {
              _tmpLastErrorMessage = _cursor.getString(_cursorIndexOfLastErrorMessage);
            }
            final boolean _tmpIsEnabled;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsEnabled);
            _tmpIsEnabled = _tmp_2 != 0;
            final boolean _tmpTrustSelfSignedCerts;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfTrustSelfSignedCerts);
            _tmpTrustSelfSignedCerts = _tmp_3 != 0;
            final boolean _tmpIncludeSavedLinks;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIncludeSavedLinks);
            _tmpIncludeSavedLinks = _tmp_4 != 0;
            _item = new SourceInstance(_tmpId,_tmpSourceType,_tmpDisplayName,_tmpHost,_tmpPort,_tmpRootPath,_tmpCredentialUuid,_tmpCreatedAt,_tmpUpdatedAt,_tmpLastConnectionCheckAt,_tmpLastConnectionStatus,_tmpLastErrorMessage,_tmpIsEnabled,_tmpTrustSelfSignedCerts,_tmpIncludeSavedLinks);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Released right after the single run, unlike the two Flow reads, which keep their
          // statement for further emissions.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateConnectionStatus(@NonNull final String id, @NonNull final ConnectionStatus status, final long timestamp, @Nullable final String error, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateConnectionStatus.acquire();
        int _argIndex = 1;
        // The status is converted with the same method the adapters use, so the readers'
        // toConnectionStatus reads it back the same way.
        final String _tmp = __mediaEnumConverters.fromConnectionStatus(status);
        _stmt.bindString(_argIndex, _tmp);
        _argIndex = 2;
        // Stored exactly as passed in; readers return it as lastConnectionCheckAt.
        _stmt.bindLong(_argIndex, timestamp);
        _argIndex = 3;
        // A null error binds SQL NULL, and readers map that back to a null lastErrorMessage.
        if (error == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, error);
        }
        _argIndex = 4;
        _stmt.bindString(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            // An unknown id matches no row, so nothing is written and no error is raised.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Released in the outer finally, so a failure inside the transaction still returns the
          // statement for the next call.
          __preparedStmtOfUpdateConnectionStatus.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(@NonNull final String id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            // Deleting an id that does not exist affects zero rows and still completes normally.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Release runs whether the delete succeeded or threw, so the shared delete statement is
          // available to the next caller.
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns an empty list: MediaEnumConverters is constructed in this class, so no converter
  // instance has to be supplied from outside.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
