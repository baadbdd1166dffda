/*
 * Runs the media_item reads and writes: lists, counts, title and id lookups, inserts, updates and
 * cleanup deletes. Flow methods hand CoroutinesRoom a callable that reruns whenever a listed table
 * changes, and they keep their pooled statement until finalize. Suspend methods run once, stop on
 * coroutine cancellation through a CancellationSignal and release their statement in finally. Rows
 * are mapped by column name in the entity converters, and the composite builders then batch-load
 * related rows through the __fetch helpers, which split key sets larger than the bind-parameter
 * cap. __fetchIsAvailable also reads source_instance, so items whose files all sit on disabled
 * sources drop out of LogicalMediaItem lists after the SQL LIMIT has run.
 */
package com.welsaza.tv.data.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welsaza.tv.data.db.converters.MediaEnumConverters;
import com.welsaza.tv.data.db.entities.AudioCodec;
import com.welsaza.tv.data.db.entities.ContainerFormat;
import com.welsaza.tv.data.db.entities.FetchState;
import com.welsaza.tv.data.db.entities.IdentitySource;
import com.welsaza.tv.data.db.entities.MediaFile;
import com.welsaza.tv.data.db.entities.MediaItem;
import com.welsaza.tv.data.db.entities.MediaItemType;
import com.welsaza.tv.data.db.entities.MediaMetadataV2;
import com.welsaza.tv.data.db.entities.MediaSource;
import com.welsaza.tv.data.db.entities.MediaUserState;
import com.welsaza.tv.data.db.entities.MetadataSource;
import com.welsaza.tv.data.db.entities.ResolutionClass;
import com.welsaza.tv.data.db.entities.ShowStatus;
import com.welsaza.tv.data.db.entities.VideoHdrType;
import com.welsaza.tv.data.db.models.LogicalMediaItem;
import com.welsaza.tv.data.db.models.NoMetadataItem;
import com.welsaza.tv.data.db.models.UnavailableItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Room DAO implementation for the media_item table. The composite results (LogicalMediaItem,
 * UnavailableItem, NoMetadataItem) are built from the media_item rows a query selects: their
 * metadata, their parent's metadata, user state and files are loaded afterwards by id, in the same
 * transaction, the way Room loads relations. "Hidden" is per user (media_user_state.isHidden):
 * queries that take a userId hide what that user hid, the others hide what any user hid.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MediaItemDao_Impl implements MediaItemDao {
  // Every statement, cursor and transaction below goes through this database. The adapters and
  // shared statements built in the constructor hold the same instance, so all work in this class
  // stays on one connection pool.
  private final RoomDatabase __db;

  // Holds the INSERT text and binds one MediaItem to its nine placeholders in column-list order.
  // insert() wraps it in a transaction and reads back the row id it produces.
  private final EntityInsertionAdapter<MediaItem> __insertionAdapterOfMediaItem;

  // Maps enum values to the strings stored in the table and back. Binding and reading both go
  // through it, and several query texts compare type against fixed literals such as 'MOVIE',
  // 'SHOW', 'EPISODE' and 'TRAILER', so those literals and the converter's strings have to agree
  // or the queries silently match nothing.
  private final MediaEnumConverters __mediaEnumConverters = new MediaEnumConverters();

  // Holds the full-row UPDATE keyed on id; update() calls handle on it inside a transaction.
  private final EntityDeletionOrUpdateAdapter<MediaItem> __updateAdapterOfMediaItem;

  // A SharedSQLiteStatement keeps one compiled statement and hands it out again once released.
  // Each caller must acquire, bind, execute and release in that order, and must not keep the
  // statement after release, since the next caller gets the same object.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Shared cleanup statement for episode rows. It has no placeholders, so deleteOrphanedItems
  // binds nothing before executing it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteOrphanedItems;

  // Shared cleanup statement for show rows, run by deleteOrphanedShows, also without placeholders.
  private final SharedSQLiteStatement __preparedStmtOfDeleteOrphanedShows;

  // Builds the insert and update adapters and the three shared delete statements around the given
  // database. Each holder supplies its SQL through createQuery, which is called when a statement
  // is first needed, not here, so a faulty query text only shows up on first use.
  public MediaItemDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMediaItem = new EntityInsertionAdapter<MediaItem>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a constraint violation throw. nullif(?, 0) lets SQLite assign the id of a
        // new item whose id is 0.
        return "INSERT OR ABORT INTO `media_item` (`id`,`type`,`parentId`,`seasonNumber`,`episodeNumber`,`identitySource`,`metadataSource`,`createdAt`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final MediaItem entity) {
        // Index 1 feeds nullif(?, 0): an id of 0 turns into NULL so SQLite chooses one, while any
        // other id is inserted as given. If that id is already taken, OR ABORT raises the
        // constraint error and the insert fails.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, __mediaEnumConverters.fromMediaItemType(entity.getType()));
        // parentId, seasonNumber and episodeNumber bind SQL NULL when absent rather than a number.
        // Top-level items therefore store NULL, which the queries test with IS NULL, IS ? and
        // COALESCE; binding 0 instead would make them look like children of item 0.
        if (entity.getParentId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getParentId());
        }
        if (entity.getSeasonNumber() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getSeasonNumber());
        }
        if (entity.getEpisodeNumber() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getEpisodeNumber());
        }
        // Both source enums pass through the same converter as the type at index 2, so the cursor
        // converter can turn them back with the matching to-methods.
        statement.bindString(6, __mediaEnumConverters.fromIdentitySource(entity.getIdentitySource()));
        statement.bindString(7, __mediaEnumConverters.fromMetadataSource(entity.getMetadataSource()));
        // Timestamps are stored as plain longs. createdAt orders the recently-added queries and
        // the episode slots, and updatedAt breaks ties in the title lookups, newest first.
        statement.bindLong(8, entity.getCreatedAt());
        statement.bindLong(9, entity.getUpdatedAt());
      }
    };
    this.__updateAdapterOfMediaItem = new EntityDeletionOrUpdateAdapter<MediaItem>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Index 1 and index 10 both come from entity.getId(), so SET id = ? writes back the value
        // the row was matched on. A MediaItem whose id has no row changes nothing and raises no
        // error; it is not inserted.
        return "UPDATE OR ABORT `media_item` SET `id` = ?,`type` = ?,`parentId` = ?,`seasonNumber` = ?,`episodeNumber` = ?,`identitySource` = ?,`metadataSource` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final MediaItem entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, __mediaEnumConverters.fromMediaItemType(entity.getType()));
        if (entity.getParentId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getParentId());
        }
        if (entity.getSeasonNumber() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getSeasonNumber());
        }
        if (entity.getEpisodeNumber() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getEpisodeNumber());
        }
        statement.bindString(6, __mediaEnumConverters.fromIdentitySource(entity.getIdentitySource()));
        statement.bindString(7, __mediaEnumConverters.fromMetadataSource(entity.getMetadataSource()));
        statement.bindLong(8, entity.getCreatedAt());
        statement.bindLong(9, entity.getUpdatedAt());
        // This is the WHERE placeholder. It is bound last because it is the tenth ? in the text,
        // after the nine SET values.
        statement.bindLong(10, entity.getId());
      }
    };
    // Reused by deleteById for every call; only the bound id differs between runs.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The item's children, files, metadata and user states go with it (ON DELETE CASCADE).
        final String _query = "DELETE FROM media_item WHERE id = ?";
        return _query;
      }
    };
    // Only EPISODE rows are touched, so movies, shows and trailers without files stay. The file
    // test looks for any media_files row, not an available one: an episode whose single file is
    // marked unavailable keeps its row, while an episode with no file rows and no child rows is
    // deleted.
    this.__preparedStmtOfDeleteOrphanedItems = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Episodes with no file left and no child row. The second subquery skips NULL parentIds,
        // because a NULL in a NOT IN list makes the test NULL for every row.
        final String _query = "\n"
                + "        DELETE FROM media_item\n"
                + "        WHERE type = 'EPISODE' AND id NOT IN (\n"
                + "            SELECT mediaItemId FROM media_files\n"
                + "        ) AND id NOT IN (\n"
                + "            SELECT parentId FROM media_item WHERE parentId IS NOT NULL\n"
                + "        )\n"
                + "    ";
        return _query;
      }
    };
    // Example: a show with no episodes left but a trailer child that still has a file row survives
    // through the NOT EXISTS branch. A show with neither episodes nor child files is deleted, and
    // its remaining children and related rows go with it as described for deleteById.
    this.__preparedStmtOfDeleteOrphanedShows = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // A show survives if any episode points to it, or if any child row still has a file.
        final String _query = "\n"
                + "        DELETE FROM media_item\n"
                + "        WHERE type = 'SHOW' AND id NOT IN (\n"
                + "            SELECT DISTINCT parentId FROM media_item WHERE parentId IS NOT NULL AND type = 'EPISODE'\n"
                + "        ) AND NOT EXISTS (\n"
                + "            SELECT 1 FROM media_item AS ep\n"
                + "            JOIN media_files AS f ON f.mediaItemId = ep.id\n"
                + "            WHERE ep.parentId = media_item.id\n"
                + "        )\n"
                + "    ";
        return _query;
      }
    };
  }

  // Standalone movies (no parent, so no trailers) ordered by release date; an empty
  // date goes last.
  @Override
  public Flow<List<LogicalMediaItem>> observeRecentlyAddedMovies(final int limit) {
    // Ordering example with release dates '2021-05-01', NULL (also the case when there is no
    // metadata row) and '': the CASE puts only '' in the late group, and DESC sorts NULL below any
    // text, so the order is 2021-05-01, NULL, ''. Equal dates fall back to title ascending. Dates
    // are compared as text.
    final String _sql = "\n"
            + "        SELECT m.* FROM media_item m\n"
            + "        LEFT JOIN media_metadata_v2 meta ON meta.mediaItemId = m.id\n"
            + "        WHERE m.parentId IS NULL\n"
            + "          AND m.type = 'MOVIE'\n"
            + "          AND NOT EXISTS (SELECT 1 FROM media_user_state h WHERE h.mediaItemId = m.id AND h.isHidden = 1)\n"
            + "        ORDER BY CASE WHEN meta.releaseDate = '' THEN 1 ELSE 0 END ASC, meta.releaseDate DESC, meta.title ASC\n"
            + "        LIMIT ?\n"
            + "    ";
    // Takes a pooled statement with room for one argument. The flow keeps it bound for its whole
    // life, because every rerun reuses the same binding, and gives it back in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A limit of 0 gives an empty list; SQLite treats a negative LIMIT as no limit at all, so
    // every matching movie is returned.
    _statement.bindLong(_argIndex, limit);
    // inTransaction true together with the explicit transaction below makes each run read the rows
    // and their relations from one snapshot. The table list names every table the callable reads,
    // source_instance included for the visibility check, so a change to any of them reruns the
    // query and emits a new list.
    return CoroutinesRoom.createFlow(__db, true, new String[] {"media_item", "media_metadata_v2", "media_user_state", "media_files", "source_instance"}, new Callable<List<LogicalMediaItem>>() {
      @Override
      @NonNull
      public List<LogicalMediaItem> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            // LIMIT runs in SQL before __toLogicalMediaItems drops items whose files all sit on
            // disabled sources, so the list can hold fewer than limit entries even when more
            // eligible movies exist further down.
            final List<LogicalMediaItem> _result = __toLogicalMediaItems(__readMediaItems(_cursor), null, true);
            // Marked successful only after the relations are loaded. If any step throws,
            // endTransaction closes the transaction unmarked and the exception reaches the flow's
            // collector.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        // Released when the callable is garbage-collected rather than after a run, since the flow
        // may call it again after every table change and needs the binding each time.
        _statement.release();
      }
    });
  }

  // Started but unfinished items of this user, most recent play first; items the user hid, or hid
  // from Continue Watching, are left out.
  @Override
  public Flow<List<LogicalMediaItem>> observeContinueWatching(final String userId, final int limit, final long minResumeMs) {
    // Worked example with minResumeMs 30000: a position of 12000 is left out and 45000 is kept.
    // The extra resumePositionMs > 0 test matters when minResumeMs is 0, so an item opened but
    // never advanced still stays out. Only this user's rows are read, so another user's progress
    // never shows here.
    final String _sql = "\n"
            + "        SELECT m.* FROM media_item m\n"
            + "        INNER JOIN media_user_state us ON us.mediaItemId = m.id\n"
            + "        WHERE us.userId = ?\n"
            + "        AND us.isCompleted = 0\n"
            + "        AND us.resumePositionMs >= ?\n"
            + "        AND us.resumePositionMs > 0\n"
            + "        AND us.isHidden = 0\n"
            + "        AND us.hiddenFromContinueWatching = 0\n"
            + "        ORDER BY us.lastPlayedAt DESC\n"
            + "        LIMIT ?\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // Arguments are bound in placeholder order: userId at 1, minResumeMs at 2, limit at 3. Moving
    // a condition within the SQL text means renumbering these bindings.
    _statement.bindString(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, minResumeMs);
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    return CoroutinesRoom.createFlow(__db, true, new String[] {"media_item", "media_metadata_v2", "media_user_state", "media_files", "source_instance"}, new Callable<List<LogicalMediaItem>>() {
      @Override
      @NonNull
      public List<LogicalMediaItem> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            // userId with anyUser false attaches this user's own state, the same row the query
            // filtered on, so resumePositionMs and lastPlayedAt reach the caller.
            final List<LogicalMediaItem> _result = __toLogicalMediaItems(__readMediaItems(_cursor), userId, false);
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // One row per show: the show the user's most recently watched episode (finished, or played past
  // minResumeMs) belongs to. An episode without a parent stands for itself.
  @Override
  public Flow<List<LogicalMediaItem>> observeRecentlyWatchedShows(final String userId, final int limit, final long minResumeMs) {
    // Worked example: the user finished S1E2 of show 7 at time 100 and played S1E3 past
    // minResumeMs at 250. Both group under showId 7, watchedAt is 250, and the outer join returns
    // the show row once. An episode neither completed nor past minResumeMs counts for nothing, and
    // the outer join does not check the parent row's type.
    final String _sql = "\n"
            + "        SELECT s.* FROM media_item s\n"
            + "        INNER JOIN (\n"
            + "          SELECT COALESCE(e.parentId, e.id) AS showId, MAX(us.lastPlayedAt) AS watchedAt\n"
            + "          FROM media_item e\n"
            + "          INNER JOIN media_user_state us ON us.mediaItemId = e.id\n"
            + "          WHERE e.type = 'EPISODE'\n"
            + "            AND us.userId = ?\n"
            + "            AND us.isHidden = 0\n"
            + "            AND (us.isCompleted = 1 OR us.resumePositionMs >= ?)\n"
            + "          GROUP BY COALESCE(e.parentId, e.id)\n"
            + "        ) l ON s.id = l.showId\n"
            + "        WHERE NOT EXISTS (SELECT 1 FROM media_user_state h WHERE h.mediaItemId = s.id AND h.userId = ? AND h.isHidden = 1)\n"
            + "        ORDER BY l.watchedAt DESC\n"
            + "        LIMIT ?\n"
            + "    ";
    // Four placeholders: userId inside the grouping subquery, minResumeMs, userId again for the
    // show's own hide test, then limit.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindString(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, minResumeMs);
    _argIndex = 3;
    _statement.bindString(_argIndex, userId);
    _argIndex = 4;
    _statement.bindLong(_argIndex, limit);
    return CoroutinesRoom.createFlow(__db, true, new String[] {"media_item", "media_metadata_v2", "media_user_state", "media_files", "source_instance"}, new Callable<List<LogicalMediaItem>>() {
      @Override
      @NonNull
      public List<LogicalMediaItem> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            // The attached state is this user's state on the returned row, the show itself, not on
            // the episode that was watched; when the show has no state row for this user it stays
            // null.
            final List<LogicalMediaItem> _result = __toLogicalMediaItems(__readMediaItems(_cursor), userId, false);
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Movies this user finished or played past minResumeMs and has not hidden, newest play first,
  // with title breaking ties. Unlike Continue Watching, completed movies are included and
  // hiddenFromContinueWatching is not checked. The hide test reads this user's state row only.
  @Override
  public Flow<List<LogicalMediaItem>> observeRecentlyWatchedMovies(final String userId, final int limit, final long minResumeMs) {
    // With minResumeMs 0 any state row with a non-null resumePositionMs passes, even at position
    // 0. A NULL position fails the comparison, so such a row qualifies only through isCompleted.
    final String _sql = "\n"
            + "        SELECT m.* FROM media_item m\n"
            + "        INNER JOIN media_user_state us ON us.mediaItemId = m.id\n"
            + "        LEFT JOIN media_metadata_v2 meta ON meta.mediaItemId = m.id\n"
            + "        WHERE us.userId = ?\n"
            + "          AND (us.isCompleted = 1 OR us.resumePositionMs >= ?)\n"
            + "          AND us.isHidden = 0\n"
            + "          AND m.type = 'MOVIE'\n"
            + "        ORDER BY us.lastPlayedAt DESC, meta.title ASC\n"
            + "        LIMIT ?\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindString(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, minResumeMs);
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    return CoroutinesRoom.createFlow(__db, true, new String[] {"media_item", "media_metadata_v2", "media_user_state", "media_files", "source_instance"}, new Callable<List<LogicalMediaItem>>() {
      @Override
      @NonNull
      public List<LogicalMediaItem> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final List<LogicalMediaItem> _result = __toLogicalMediaItems(__readMediaItems(_cursor), userId, false);
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Takes the episodeWindow newest visible episodes, keeps the newest one of each show, and returns
  // the slotLimit shows whose newest episode is latest. Episodes without a parent share one slot.
  @Override
  public Flow<List<LogicalMediaItem>> observeRecentlyAddedEpisodeSlots(final int episodeWindow, final int slotLimit) {
    // Worked example with episodeWindow 3 and slotLimit 2: the newest visible episodes are A (show
    // 1, createdAt 300), B (show 2, 200) and C (show 1, 100). Grouping gives show 1 newest 300 and
    // show 2 newest 200, both within slotLimit, and the correlated subquery picks A and B. IS
    // makes NULL parentIds match each other, which = would not.
    final String _sql = "\n"
            + "        WITH recent AS (\n"
            + "          SELECT m.id, m.parentId, m.createdAt FROM media_item m\n"
            + "          WHERE m.type = 'EPISODE'\n"
            + "            AND NOT EXISTS (SELECT 1 FROM media_user_state h WHERE h.mediaItemId = m.id AND h.isHidden = 1)\n"
            + "          ORDER BY m.createdAt DESC, m.id DESC\n"
            + "          LIMIT ?\n"
            + "        ),\n"
            + "        slots AS (\n"
            + "          SELECT parentId, MAX(createdAt) AS newest FROM recent\n"
            + "          GROUP BY parentId\n"
            + "          ORDER BY newest DESC\n"
            + "          LIMIT ?\n"
            + "        )\n"
            + "        SELECT m.* FROM slots g\n"
            + "        INNER JOIN media_item m ON m.id = (\n"
            + "          SELECT r.id FROM recent r WHERE r.parentId IS g.parentId ORDER BY r.createdAt DESC, r.id DESC LIMIT 1\n"
            + "        )\n"
            + "        ORDER BY g.newest DESC\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // episodeWindow bounds the pool before grouping: a show whose newest episode is not among the
    // episodeWindow newest gets no slot even when slotLimit has room. slotLimit is bound second,
    // for the slots CTE.
    _statement.bindLong(_argIndex, episodeWindow);
    _argIndex = 2;
    _statement.bindLong(_argIndex, slotLimit);
    return CoroutinesRoom.createFlow(__db, true, new String[] {"media_item", "media_metadata_v2", "media_user_state", "media_files", "source_instance"}, new Callable<List<LogicalMediaItem>>() {
      @Override
      @NonNull
      public List<LogicalMediaItem> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final List<LogicalMediaItem> _result = __toLogicalMediaItems(__readMediaItems(_cursor), null, true);
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Items the user marked as favourite, of any type, most recently changed state first.
  @Override
  public Flow<List<LogicalMediaItem>> observeFavouriteMoviesAndShows(final String userId) {
    // Only this user's row decides: isFavourite and isHidden are read from the same state row, so
    // an item another user hid still shows here. Items with equal updatedAt fall back to title
    // ascending, and a missing metadata row gives a NULL title, which sorts first.
    final String _sql = "\n"
            + "        SELECT m.* FROM media_item m\n"
            + "        INNER JOIN media_user_state us ON us.mediaItemId = m.id\n"
            + "        LEFT JOIN media_metadata_v2 meta ON meta.mediaItemId = m.id\n"
            + "        WHERE us.userId = ?\n"
            + "          AND us.isFavourite = 1\n"
            + "          AND us.isHidden = 0\n"
            + "        ORDER BY us.updatedAt DESC, meta.title ASC\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, userId);
    return CoroutinesRoom.createFlow(__db, true, new String[] {"media_item", "media_metadata_v2", "media_user_state", "media_files", "source_instance"}, new Callable<List<LogicalMediaItem>>() {
      @Override
      @NonNull
      public List<LogicalMediaItem> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final List<LogicalMediaItem> _result = __toLogicalMediaItems(__readMediaItems(_cursor), userId, false);
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // One-shot form of observeAllMovies with the same SQL. The CancellationSignal lets a cancelled
  // coroutine stop the running query, and the statement is released in the finally after its
  // single run instead of in finalize.
  @Override
  public Object getAllMovies(final Continuation<? super List<LogicalMediaItem>> $completion) {
    final String _sql = "\n"
            + "        SELECT m.* FROM media_item m\n"
            + "        LEFT JOIN media_metadata_v2 meta ON meta.mediaItemId = m.id\n"
            + "        WHERE m.type = 'MOVIE'\n"
            + "          AND NOT EXISTS (SELECT 1 FROM media_user_state h WHERE h.mediaItemId = m.id AND h.isHidden = 1)\n"
            + "        ORDER BY CASE WHEN meta.releaseDate = '' THEN 1 ELSE 0 END ASC, meta.releaseDate DESC, meta.title ASC\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<LogicalMediaItem>>() {
      @Override
      @NonNull
      public List<LogicalMediaItem> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final List<LogicalMediaItem> _result = __toLogicalMediaItems(__readMediaItems(_cursor), null, true);
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<LogicalMediaItem>> observeAllMovies() {
    final String _sql = "\n"
            + "        SELECT m.* FROM media_item m\n"
            + "        LEFT JOIN media_metadata_v2 meta ON meta.mediaItemId = m.id\n"
            + "        WHERE m.type = 'MOVIE'\n"
            + "          AND NOT EXISTS (SELECT 1 FROM media_user_state h WHERE h.mediaItemId = m.id AND h.isHidden = 1)\n"
            + "        ORDER BY CASE WHEN meta.releaseDate = '' THEN 1 ELSE 0 END ASC, meta.releaseDate DESC, meta.title ASC\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, true, new String[] {"media_item", "media_metadata_v2", "media_user_state", "media_files", "source_instance"}, new Callable<List<LogicalMediaItem>>() {
      @Override
      @NonNull
      public List<LogicalMediaItem> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final List<LogicalMediaItem> _result = __toLogicalMediaItems(__readMediaItems(_cursor), null, true);
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Movies whose metadata names a TMDb collection.
  @Override
  public Object getAllMoviesWithCollectionId(final Continuation<? super List<LogicalMediaItem>> $completion) {
    // The IS NOT NULL test throws out rows the LEFT JOIN padded with NULLs, so only movies that
    // have a metadata row can match.
    final String _sql = "\n"
            + "        SELECT m.* FROM media_item m\n"
            + "        LEFT JOIN media_metadata_v2 meta ON meta.mediaItemId = m.id\n"
            + "        WHERE m.type = 'MOVIE'\n"
            + "          AND meta.tmdbCollectionId IS NOT NULL\n"
            + "          AND NOT EXISTS (SELECT 1 FROM media_user_state h WHERE h.mediaItemId = m.id AND h.isHidden = 1)\n"
            + "        ORDER BY CASE WHEN meta.releaseDate = '' THEN 1 ELSE 0 END ASC, meta.releaseDate DESC, meta.title ASC\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<LogicalMediaItem>>() {
      @Override
      @NonNull
      public List<LogicalMediaItem> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final List<LogicalMediaItem> _result = __toLogicalMediaItems(__readMediaItems(_cursor), null, true);
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getMoviesByTmdbCollectionId(final long tmdbCollectionId, final Continuation<? super List<LogicalMediaItem>> $completion) {
    // There is no type test: any item whose metadata carries this collection id is returned,
    // whatever its type. Items hidden by any user are left out, and the list is ordered like the
    // other movie lists.
    final String _sql = "\n"
            + "        SELECT m.* FROM media_item m\n"
            + "        LEFT JOIN media_metadata_v2 meta ON meta.mediaItemId = m.id\n"
            + "        WHERE meta.tmdbCollectionId = ?\n"
            + "          AND NOT EXISTS (SELECT 1 FROM media_user_state h WHERE h.mediaItemId = m.id AND h.isHidden = 1)\n"
            + "        ORDER BY CASE WHEN meta.releaseDate = '' THEN 1 ELSE 0 END ASC, meta.releaseDate DESC, meta.title ASC\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The collection id is a primitive long, so there is no null case to bind.
    _statement.bindLong(_argIndex, tmdbCollectionId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<LogicalMediaItem>>() {
      @Override
      @NonNull
      public List<LogicalMediaItem> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final List<LogicalMediaItem> _result = __toLogicalMediaItems(__readMediaItems(_cursor), null, true);
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<LogicalMediaItem>> observeAllShows() {
    // Same ordering as the movie lists: dated shows newest first, then shows with a NULL date,
    // then those with an empty date, with title breaking ties.
    final String _sql = "\n"
            + "        SELECT m.* FROM media_item m\n"
            + "        LEFT JOIN media_metadata_v2 meta ON meta.mediaItemId = m.id\n"
            + "        WHERE m.type = 'SHOW'\n"
            + "          AND NOT EXISTS (SELECT 1 FROM media_user_state h WHERE h.mediaItemId = m.id AND h.isHidden = 1)\n"
            + "        ORDER BY CASE WHEN meta.releaseDate = '' THEN 1 ELSE 0 END ASC, meta.releaseDate DESC, meta.title ASC\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, true, new String[] {"media_item", "media_metadata_v2", "media_user_state", "media_files", "source_instance"}, new Callable<List<LogicalMediaItem>>() {
      @Override
      @NonNull
      public List<LogicalMediaItem> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final List<LogicalMediaItem> _result = __toLogicalMediaItems(__readMediaItems(_cursor), null, true);
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object getAllShows(final Continuation<? super List<LogicalMediaItem>> $completion) {
    // Orders on releaseDate DESC alone: text dates come first, '' sorts below every other text and
    // so comes after them, and NULL dates come last. Shows with equal dates come back in no fixed
    // order, unlike observeAllShows, which adds the title tie-break.
    final String _sql = "\n"
            + "        SELECT m.* FROM media_item m\n"
            + "        LEFT JOIN media_metadata_v2 meta ON meta.mediaItemId = m.id\n"
            + "        WHERE m.type = 'SHOW'\n"
            + "          AND NOT EXISTS (SELECT 1 FROM media_user_state h WHERE h.mediaItemId = m.id AND h.isHidden = 1)\n"
            + "        ORDER BY meta.releaseDate DESC\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<LogicalMediaItem>>() {
      @Override
      @NonNull
      public List<LogicalMediaItem> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final List<LogicalMediaItem> _result = __toLogicalMediaItems(__readMediaItems(_cursor), null, true);
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<LogicalMediaItem> observeById(final long id) {
    // Emits null when no row has this id, and also when the row exists but all its files, or its
    // episodes' files for a show, sit on disabled sources, because __toLogicalMediaItems drops it.
    final String _sql = "SELECT * FROM media_item WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return CoroutinesRoom.createFlow(__db, true, new String[] {"media_item", "media_metadata_v2", "media_user_state", "media_files", "source_instance"}, new Callable<LogicalMediaItem>() {
      @Override
      @Nullable
      public LogicalMediaItem call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            // __firstOrNull turns the zero-or-one list into a nullable value; the flow emits every
            // result, null included.
            final LogicalMediaItem _result = __firstOrNull(__toLogicalMediaItems(__readMediaItems(_cursor), null, true));
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Items some user hid, of every type, unordered. The attached userState is a hidden one, so
  // writing it back with isHidden = false unhides the item for that user.
  @Override
  public Flow<List<LogicalMediaItem>> observeHiddenItems() {
    // No ordering is given, so rows come back in whatever order SQLite scans them.
    final String _sql = "\n"
            + "        SELECT m.* FROM media_item m\n"
            + "        WHERE EXISTS (SELECT 1 FROM media_user_state h WHERE h.mediaItemId = m.id AND h.isHidden = 1)\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, true, new String[] {"media_item", "media_metadata_v2", "media_user_state", "media_files", "source_instance"}, new Callable<List<LogicalMediaItem>>() {
      @Override
      @NonNull
      public List<LogicalMediaItem> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            // null and true make the state fetch read every user's rows; that fetch orders hidden
            // rows last, which is why the state attached to each listed item is a hidden one.
            final List<LogicalMediaItem> _result = __toLogicalMediaItems(__readMediaItems(_cursor), null, true);
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Movies and episodes that have files but none available; unavailableSince is the latest time one
  // of their files went missing.
  @Override
  public Flow<List<UnavailableItem>> observeUnavailableItems() {
    // MAX skips NULL unavailableSince values and yields NULL only when none of the item's files
    // has one. The first EXISTS keeps file-less items out, since elsewhere an item without files
    // counts as available. Items on disabled sources are not filtered here.
    final String _sql = "\n"
            + "        SELECT m.*, (SELECT MAX(f.unavailableSince) FROM media_files f WHERE f.mediaItemId = m.id) AS unavailableSince\n"
            + "        FROM media_item m\n"
            + "        LEFT JOIN media_metadata_v2 meta ON meta.mediaItemId = m.id\n"
            + "        WHERE (m.type = 'MOVIE' OR m.type = 'EPISODE')\n"
            + "          AND NOT EXISTS (SELECT 1 FROM media_user_state h WHERE h.mediaItemId = m.id AND h.isHidden = 1)\n"
            + "          AND EXISTS (SELECT 1 FROM media_files f WHERE f.mediaItemId = m.id)\n"
            + "          AND NOT EXISTS (SELECT 1 FROM media_files f WHERE f.mediaItemId = m.id AND f.isAvailable = 1)\n"
            + "        ORDER BY meta.title ASC\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // source_instance is left out of the watched tables because __toUnavailableItems never reads
    // it.
    return CoroutinesRoom.createFlow(__db, true, new String[] {"media_item", "media_metadata_v2", "media_user_state", "media_files"}, new Callable<List<UnavailableItem>>() {
      @Override
      @NonNull
      public List<UnavailableItem> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            // __toUnavailableItems reads the extra unavailableSince column from this cursor, so
            // the SELECT has to keep that alias.
            final List<UnavailableItem> _result = __toUnavailableItems(_cursor);
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Items with files whose TMDb lookup was attempted and found no match. An item with no metadata
  // row is not listed.
  @Override
  public Flow<List<NoMetadataItem>> observeItemsWithoutMetadata() {
    // lastFetchAttemptAt IS NOT NULL separates items already looked up from ones never tried; any
    // row that has a tmdbId is excluded whatever its fetch state.
    final String _sql = "\n"
            + "        SELECT m.* FROM media_item m\n"
            + "        INNER JOIN media_metadata_v2 meta ON meta.mediaItemId = m.id\n"
            + "        WHERE NOT EXISTS (SELECT 1 FROM media_user_state h WHERE h.mediaItemId = m.id AND h.isHidden = 1)\n"
            + "          AND meta.tmdbId IS NULL\n"
            + "          AND meta.lastFetchAttemptAt IS NOT NULL\n"
            + "          AND EXISTS (SELECT 1 FROM media_files f WHERE f.mediaItemId = m.id)\n"
            + "        ORDER BY meta.title ASC\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, true, new String[] {"media_item", "media_metadata_v2", "media_user_state", "media_files"}, new Callable<List<NoMetadataItem>>() {
      @Override
      @NonNull
      public List<NoMetadataItem> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            // Builds each NoMetadataItem with its own metadata, files and availability; parent
            // metadata is not loaded on this path.
            final List<NoMetadataItem> _result = __toNoMetadataItems(_cursor);
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object findMovieIdByTmdbId(final long tmdbId, final Continuation<? super Long> $completion) {
    // Hidden movies match too. If several movies share the tmdbId, LIMIT 1 without ORDER BY
    // returns one of them in no fixed order.
    final String _sql = "\n"
            + "        SELECT m.id FROM media_item m\n"
            + "        INNER JOIN media_metadata_v2 meta ON meta.mediaItemId = m.id\n"
            + "        WHERE m.type = 'MOVIE' AND meta.tmdbId = ?\n"
            + "        LIMIT 1\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tmdbId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // inTransaction false: one read with no relations needs no transaction, and none is opened
    // inside the callable.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      @Nullable
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          // moveToFirst is false on no match, which gives null; the isNull guard covers a NULL in
          // the id column.
          if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
            _result = _cursor.getLong(0);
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
  public Object findShowIdByTmdbId(final long tmdbId, final Continuation<? super Long> $completion) {
    // Show counterpart of findMovieIdByTmdbId, with the same rules: hidden shows match, and among
    // duplicates no row is preferred.
    final String _sql = "\n"
            + "        SELECT m.id FROM media_item m\n"
            + "        INNER JOIN media_metadata_v2 meta ON meta.mediaItemId = m.id\n"
            + "        WHERE m.type = 'SHOW' AND meta.tmdbId = ?\n"
            + "        LIMIT 1\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tmdbId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      @Nullable
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
            _result = _cursor.getLong(0);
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

  // A null year matches any releaseYear; the year is bound twice, once for the null test.
  @Override
  public Object findMovieByTitleAndYear(final String title, final Integer year, final Continuation<? super MediaItem> $completion) {
    // Worked example: title 'Alien' with year 1979 binds 1979 at both year placeholders and
    // matches only releaseYear 1979; with year null the first test is true and every 'Alien' movie
    // matches. Ties go to the most recently updated row, then the highest id. Hidden movies match
    // too.
    final String _sql = "\n"
            + "        SELECT m.* FROM media_item m\n"
            + "        INNER JOIN media_metadata_v2 meta ON meta.mediaItemId = m.id\n"
            + "        WHERE m.type = 'MOVIE' AND meta.title = ?\n"
            + "        AND (? IS NULL OR meta.releaseYear = ?)\n"
            + "        ORDER BY m.updatedAt DESC, m.id DESC\n"
            + "        LIMIT 1\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindString(_argIndex, title);
    _argIndex = 2;
    if (year == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, year);
    }
    _argIndex = 3;
    if (year == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, year);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<MediaItem>() {
      @Override
      @Nullable
      public MediaItem call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Only the media_item columns are mapped; the joined metadata served the WHERE and is
          // not returned.
          final MediaItem _result = __firstOrNull(__readMediaItems(_cursor));
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object findShowByTitle(final String title, final Continuation<? super MediaItem> $completion) {
    // Exact comparison on the metadata title. Ties go to the most recently updated row, then the
    // highest id, and hidden shows match too.
    final String _sql = "\n"
            + "        SELECT m.* FROM media_item m\n"
            + "        INNER JOIN media_metadata_v2 meta ON meta.mediaItemId = m.id\n"
            + "        WHERE m.type = 'SHOW' AND meta.title = ?\n"
            + "        ORDER BY m.updatedAt DESC, m.id DESC\n"
            + "        LIMIT 1\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, title);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<MediaItem>() {
      @Override
      @Nullable
      public MediaItem call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final MediaItem _result = __firstOrNull(__readMediaItems(_cursor));
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object findShowByNormalizedTitle(final String normalizedTitle, final Continuation<? super MediaItem> $completion) {
    // Only the stored title is lowered, so the argument must already be lower case: 'night
    // harbour' matches a stored 'Night Harbour', while 'Night Harbour' passed in matches nothing.
    // SQLite's built-in lower() folds only ASCII letters, so accented capitals stay as they are on
    // the stored side.
    final String _sql = "\n"
            + "        SELECT m.* FROM media_item m\n"
            + "        INNER JOIN media_metadata_v2 meta ON meta.mediaItemId = m.id\n"
            + "        WHERE m.type = 'SHOW' AND lower(meta.title) = ?\n"
            + "        ORDER BY m.updatedAt DESC, m.id DESC\n"
            + "        LIMIT 1\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, normalizedTitle);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<MediaItem>() {
      @Override
      @Nullable
      public MediaItem call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final MediaItem _result = __firstOrNull(__readMediaItems(_cursor));
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteById(final long id, final Continuation<? super Unit> $completion) {
    // The id is bound before the transaction opens. The outer finally returns the shared statement
    // even when the delete throws, so the next caller can acquire it.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // acquire hands out the shared compiled statement; only the id has to be bound again on
        // each call.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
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
  public Object deleteByIds(final List<Long> ids, final Continuation<? super Unit> $completion) {
    // A fresh statement is compiled on each call because the number of placeholders follows the
    // list size, so it cannot be shared the way the fixed deletes are.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM media_item WHERE id IN (");
        // One placeholder per id; an empty list gives IN (), which deletes nothing.
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // Each element is unboxed for bindLong, so a null element throws NullPointerException
        // before the DELETE runs and nothing is removed.
        for (Long _item : ids) {
          _stmt.bindLong(_argIndex, _item);
          _argIndex++;
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Deletes episodes left with no files and no children. Calling it before deleteOrphanedShows
  // lets shows whose last episodes it removed be caught by that second pass; in the other order
  // those shows survive until the next run.
  @Override
  public Object deleteOrphanedItems(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOrphanedItems.acquire();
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
          __preparedStmtOfDeleteOrphanedItems.release(_stmt);
        }
      }
    }, $completion);
  }

  // Runs the show cleanup in its own transaction; the statement takes no arguments and is returned
  // in the finally.
  @Override
  public Object deleteOrphanedShows(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOrphanedShows.acquire();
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
          __preparedStmtOfDeleteOrphanedShows.release(_stmt);
        }
      }
    }, $completion);
  }

  // Counts visible episodes with at least one available file.
  @Override
  public Flow<Integer> observeEpisodeCount() {
    // An episode is excluded when any user hid it. Availability uses the per-file flag only;
    // whether the file's source is enabled is not checked here.
    final String _sql = "\n"
            + "        SELECT COUNT(*) FROM media_item m\n"
            + "        WHERE m.type = 'EPISODE'\n"
            + "          AND NOT EXISTS (SELECT 1 FROM media_user_state h WHERE h.mediaItemId = m.id AND h.isHidden = 1)\n"
            + "          AND EXISTS (SELECT 1 FROM media_files f WHERE f.mediaItemId = m.id AND f.isAvailable = 1)\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // No transaction for a single COUNT. source_instance is not watched, which matches the query
    // never reading it.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"media_item", "media_user_state", "media_files"}, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) always returns exactly one row, so the 0 branch is only a guard.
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
        _statement.release();
      }
    });
  }

  @Override
  public Flow<Integer> observeMovieCount() {
    // Counts movie rows whether or not they have files, or available ones, unlike
    // observeEpisodeCount.
    final String _sql = "SELECT COUNT(*) FROM media_item m WHERE m.type = 'MOVIE' AND NOT EXISTS (SELECT 1 FROM media_user_state h WHERE h.mediaItemId = m.id AND h.isHidden = 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"media_item", "media_user_state"}, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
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
        _statement.release();
      }
    });
  }

  @Override
  public Flow<Integer> observeShowCount() {
    // Same rule as observeMovieCount applied to SHOW rows: file presence plays no part.
    final String _sql = "SELECT COUNT(*) FROM media_item m WHERE m.type = 'SHOW' AND NOT EXISTS (SELECT 1 FROM media_user_state h WHERE h.mediaItemId = m.id AND h.isHidden = 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"media_item", "media_user_state"}, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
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
        _statement.release();
      }
    });
  }

  // Counts visible movies and episodes; show rows themselves are not counted.
  @Override
  public Flow<Integer> observeTotalCount() {
    final String _sql = "SELECT COUNT(*) FROM media_item m WHERE (m.type = 'MOVIE' OR m.type = 'EPISODE') AND NOT EXISTS (SELECT 1 FROM media_user_state h WHERE h.mediaItemId = m.id AND h.isHidden = 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Only media_item and media_user_state are watched, since the count reads nothing else.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"media_item", "media_user_state"}, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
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
        _statement.release();
      }
    });
  }

  @Override
  public Object getContinueWatching(final String userId, final int limit, final long minResumeMs, final Continuation<? super List<LogicalMediaItem>> $completion) {
    // One-shot twin of observeContinueWatching: same SQL and bindings, with cancellation support
    // and the statement released after its single run.
    final String _sql = "\n"
            + "        SELECT m.* FROM media_item m\n"
            + "        INNER JOIN media_user_state us ON us.mediaItemId = m.id\n"
            + "        WHERE us.userId = ?\n"
            + "        AND us.isCompleted = 0\n"
            + "        AND us.resumePositionMs >= ?\n"
            + "        AND us.resumePositionMs > 0\n"
            + "        AND us.isHidden = 0\n"
            + "        AND us.hiddenFromContinueWatching = 0\n"
            + "        ORDER BY us.lastPlayedAt DESC\n"
            + "        LIMIT ?\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindString(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, minResumeMs);
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<LogicalMediaItem>>() {
      @Override
      @NonNull
      public List<LogicalMediaItem> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final List<LogicalMediaItem> _result = __toLogicalMediaItems(__readMediaItems(_cursor), userId, false);
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Section 1 holds the user's in-progress items, newest play first. Section 2 holds, for each show,
  // the first episode after the user's most recently finished one that the user has neither finished
  // nor hidden; an episode already in section 1 is not repeated. LIMIT applies to both sections
  // together.
  @Override
  public Object getContinueWatchingWithNextEpisodes(final String userId, final int limit, final long minResumeMs, final Continuation<? super List<LogicalMediaItem>> $completion) {
    // anchor relies on SQLite's rule that with a lone MAX() the bare columns come from the row
    // holding the maximum, so season and episode belong to the latest-played finished episode.
    // Example for show 5: S1E3 finished at 100, S1E5 at 90; the anchor is S1E3, and next_pick
    // returns S1E4 unless the user finished or hid it; S1E5 is then skipped as finished and S1E6
    // tried. A NULL season never compares true, so nothing is suggested from it.
    final String _sql = "\n"
            + "        WITH in_progress AS (\n"
            + "          SELECT us.mediaItemId AS id, 1 AS section, us.lastPlayedAt AS recency\n"
            + "          FROM media_user_state us\n"
            + "          WHERE us.userId = ?\n"
            + "            AND us.isCompleted = 0\n"
            + "            AND us.resumePositionMs >= ?\n"
            + "            AND us.resumePositionMs > 0\n"
            + "            AND us.isHidden = 0\n"
            + "            AND us.hiddenFromContinueWatching = 0\n"
            + "        ),\n"
            + "        anchor AS (\n"
            + "          SELECT e.parentId AS showId, e.seasonNumber AS season, e.episodeNumber AS episode, MAX(us.lastPlayedAt) AS recency\n"
            + "          FROM media_item e\n"
            + "          INNER JOIN media_user_state us ON us.mediaItemId = e.id\n"
            + "          WHERE e.type = 'EPISODE'\n"
            + "            AND e.parentId IS NOT NULL\n"
            + "            AND us.userId = ?\n"
            + "            AND us.isCompleted = 1\n"
            + "          GROUP BY e.parentId\n"
            + "        ),\n"
            + "        next_pick AS (\n"
            + "          SELECT (\n"
            + "            SELECT n.id FROM media_item n\n"
            + "            WHERE n.parentId = a.showId\n"
            + "              AND n.type = 'EPISODE'\n"
            + "              AND (n.seasonNumber > a.season OR (n.seasonNumber = a.season AND n.episodeNumber > a.episode))\n"
            + "              AND NOT EXISTS (\n"
            + "                SELECT 1 FROM media_user_state ns\n"
            + "                WHERE ns.mediaItemId = n.id AND ns.userId = ?\n"
            + "                  AND (ns.isCompleted = 1 OR ns.isHidden = 1 OR ns.hiddenFromContinueWatching = 1)\n"
            + "              )\n"
            + "            ORDER BY n.seasonNumber ASC, n.episodeNumber ASC\n"
            + "            LIMIT 1\n"
            + "          ) AS id, 2 AS section, a.recency AS recency\n"
            + "          FROM anchor a\n"
            + "        )\n"
            + "        SELECT m.* FROM (\n"
            + "          SELECT id, section, recency FROM in_progress\n"
            + "          UNION ALL\n"
            + "          SELECT id, section, recency FROM next_pick\n"
            + "          WHERE id IS NOT NULL AND id NOT IN (SELECT id FROM in_progress)\n"
            + "        ) s\n"
            + "        INNER JOIN media_item m ON m.id = s.id\n"
            + "        ORDER BY s.section ASC, s.recency DESC\n"
            + "        LIMIT ?\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    // userId serves in_progress, anchor and next_pick, so it is bound at 1, 3 and 4; minResumeMs
    // only filters in_progress; limit is last.
    _statement.bindString(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, minResumeMs);
    _argIndex = 3;
    _statement.bindString(_argIndex, userId);
    _argIndex = 4;
    _statement.bindString(_argIndex, userId);
    _argIndex = 5;
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<LogicalMediaItem>>() {
      @Override
      @NonNull
      public List<LogicalMediaItem> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            // The state attached is this user's, so each in-progress row carries the resume
            // position the SQL filtered on, and suggested episodes carry the user's state if one
            // exists.
            final List<LogicalMediaItem> _result = __toLogicalMediaItems(__readMediaItems(_cursor), userId, false);
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Same SQL as getContinueWatchingWithNextEpisodes.
  @Override
  public Flow<List<LogicalMediaItem>> observeContinueWatchingWithNextEpisodes(final String userId, final int limit, final long minResumeMs) {
    final String _sql = "\n"
            + "        WITH in_progress AS (\n"
            + "          SELECT us.mediaItemId AS id, 1 AS section, us.lastPlayedAt AS recency\n"
            + "          FROM media_user_state us\n"
            + "          WHERE us.userId = ?\n"
            + "            AND us.isCompleted = 0\n"
            + "            AND us.resumePositionMs >= ?\n"
            + "            AND us.resumePositionMs > 0\n"
            + "            AND us.isHidden = 0\n"
            + "            AND us.hiddenFromContinueWatching = 0\n"
            + "        ),\n"
            + "        anchor AS (\n"
            + "          SELECT e.parentId AS showId, e.seasonNumber AS season, e.episodeNumber AS episode, MAX(us.lastPlayedAt) AS recency\n"
            + "          FROM media_item e\n"
            + "          INNER JOIN media_user_state us ON us.mediaItemId = e.id\n"
            + "          WHERE e.type = 'EPISODE'\n"
            + "            AND e.parentId IS NOT NULL\n"
            + "            AND us.userId = ?\n"
            + "            AND us.isCompleted = 1\n"
            + "          GROUP BY e.parentId\n"
            + "        ),\n"
            + "        next_pick AS (\n"
            + "          SELECT (\n"
            + "            SELECT n.id FROM media_item n\n"
            + "            WHERE n.parentId = a.showId\n"
            + "              AND n.type = 'EPISODE'\n"
            + "              AND (n.seasonNumber > a.season OR (n.seasonNumber = a.season AND n.episodeNumber > a.episode))\n"
            + "              AND NOT EXISTS (\n"
            + "                SELECT 1 FROM media_user_state ns\n"
            + "                WHERE ns.mediaItemId = n.id AND ns.userId = ?\n"
            + "                  AND (ns.isCompleted = 1 OR ns.isHidden = 1 OR ns.hiddenFromContinueWatching = 1)\n"
            + "              )\n"
            + "            ORDER BY n.seasonNumber ASC, n.episodeNumber ASC\n"
            + "            LIMIT 1\n"
            + "          ) AS id, 2 AS section, a.recency AS recency\n"
            + "          FROM anchor a\n"
            + "        )\n"
            + "        SELECT m.* FROM (\n"
            + "          SELECT id, section, recency FROM in_progress\n"
            + "          UNION ALL\n"
            + "          SELECT id, section, recency FROM next_pick\n"
            + "          WHERE id IS NOT NULL AND id NOT IN (SELECT id FROM in_progress)\n"
            + "        ) s\n"
            + "        INNER JOIN media_item m ON m.id = s.id\n"
            + "        ORDER BY s.section ASC, s.recency DESC\n"
            + "        LIMIT ?\n"
            + "    ";
    // Same five bindings in the same order as the one-shot form; a change to one of the two SQL
    // texts has to be made in both.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindString(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, minResumeMs);
    _argIndex = 3;
    _statement.bindString(_argIndex, userId);
    _argIndex = 4;
    _statement.bindString(_argIndex, userId);
    _argIndex = 5;
    _statement.bindLong(_argIndex, limit);
    return CoroutinesRoom.createFlow(__db, true, new String[] {"media_item", "media_metadata_v2", "media_user_state", "media_files", "source_instance"}, new Callable<List<LogicalMediaItem>>() {
      @Override
      @NonNull
      public List<LogicalMediaItem> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final List<LogicalMediaItem> _result = __toLogicalMediaItems(__readMediaItems(_cursor), userId, false);
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Only an episode the user finished and last played after sinceMs can anchor a suggestion. The in-
  // progress section ignores sinceMs.
  @Override
  public Flow<List<LogicalMediaItem>> observeContinueWatchingWithNextEpisodesSince(final String userId, final int limit, final long minResumeMs, final long sinceMs) {
    // Worked example with sinceMs 1000: a finished episode last played at 1000 cannot anchor, one
    // at 1001 can, since the test is strictly greater. A show whose finished episodes are all
    // older drops out of section 2, while its in-progress episodes still appear in section 1.
    final String _sql = "\n"
            + "        WITH in_progress AS (\n"
            + "          SELECT us.mediaItemId AS id, 1 AS section, us.lastPlayedAt AS recency\n"
            + "          FROM media_user_state us\n"
            + "          WHERE us.userId = ?\n"
            + "            AND us.isCompleted = 0\n"
            + "            AND us.resumePositionMs >= ?\n"
            + "            AND us.resumePositionMs > 0\n"
            + "            AND us.isHidden = 0\n"
            + "            AND us.hiddenFromContinueWatching = 0\n"
            + "        ),\n"
            + "        anchor AS (\n"
            + "          SELECT e.parentId AS showId, e.seasonNumber AS season, e.episodeNumber AS episode, MAX(us.lastPlayedAt) AS recency\n"
            + "          FROM media_item e\n"
            + "          INNER JOIN media_user_state us ON us.mediaItemId = e.id\n"
            + "          WHERE e.type = 'EPISODE'\n"
            + "            AND e.parentId IS NOT NULL\n"
            + "            AND us.userId = ?\n"
            + "            AND us.isCompleted = 1\n"
            + "            AND us.lastPlayedAt > ?\n"
            + "          GROUP BY e.parentId\n"
            + "        ),\n"
            + "        next_pick AS (\n"
            + "          SELECT (\n"
            + "            SELECT n.id FROM media_item n\n"
            + "            WHERE n.parentId = a.showId\n"
            + "              AND n.type = 'EPISODE'\n"
            + "              AND (n.seasonNumber > a.season OR (n.seasonNumber = a.season AND n.episodeNumber > a.episode))\n"
            + "              AND NOT EXISTS (\n"
            + "                SELECT 1 FROM media_user_state ns\n"
            + "                WHERE ns.mediaItemId = n.id AND ns.userId = ?\n"
            + "                  AND (ns.isCompleted = 1 OR ns.isHidden = 1 OR ns.hiddenFromContinueWatching = 1)\n"
            + "              )\n"
            + "            ORDER BY n.seasonNumber ASC, n.episodeNumber ASC\n"
            + "            LIMIT 1\n"
            + "          ) AS id, 2 AS section, a.recency AS recency\n"
            + "          FROM anchor a\n"
            + "        )\n"
            + "        SELECT m.* FROM (\n"
            + "          SELECT id, section, recency FROM in_progress\n"
            + "          UNION ALL\n"
            + "          SELECT id, section, recency FROM next_pick\n"
            + "          WHERE id IS NOT NULL AND id NOT IN (SELECT id FROM in_progress)\n"
            + "        ) s\n"
            + "        INNER JOIN media_item m ON m.id = s.id\n"
            + "        ORDER BY s.section ASC, s.recency DESC\n"
            + "        LIMIT ?\n"
            + "    ";
    // Six placeholders: sinceMs sits at 4, between the anchor's userId and next_pick's, so the
    // userId bindings move to 1, 3 and 5 and limit to 6.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    int _argIndex = 1;
    _statement.bindString(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, minResumeMs);
    _argIndex = 3;
    _statement.bindString(_argIndex, userId);
    _argIndex = 4;
    _statement.bindLong(_argIndex, sinceMs);
    _argIndex = 5;
    _statement.bindString(_argIndex, userId);
    _argIndex = 6;
    _statement.bindLong(_argIndex, limit);
    return CoroutinesRoom.createFlow(__db, true, new String[] {"media_item", "media_metadata_v2", "media_user_state", "media_files", "source_instance"}, new Callable<List<LogicalMediaItem>>() {
      @Override
      @NonNull
      public List<LogicalMediaItem> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final List<LogicalMediaItem> _result = __toLogicalMediaItems(__readMediaItems(_cursor), userId, false);
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<LogicalMediaItem> observeMostRecentlyCompletedItem(final String userId) {
    // Any type qualifies, not only episodes. Emits null when the user has no completed, visible
    // item; a NULL lastPlayedAt sorts after every timestamp under DESC.
    final String _sql = "\n"
            + "        SELECT m.* FROM media_item m\n"
            + "        INNER JOIN media_user_state us ON us.mediaItemId = m.id\n"
            + "        WHERE us.userId = ?\n"
            + "          AND us.isCompleted = 1\n"
            + "          AND us.isHidden = 0\n"
            + "        ORDER BY us.lastPlayedAt DESC\n"
            + "        LIMIT 1\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, userId);
    return CoroutinesRoom.createFlow(__db, true, new String[] {"media_item", "media_metadata_v2", "media_user_state", "media_files", "source_instance"}, new Callable<LogicalMediaItem>() {
      @Override
      @Nullable
      public LogicalMediaItem call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final LogicalMediaItem _result = __firstOrNull(__toLogicalMediaItems(__readMediaItems(_cursor), userId, false));
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<LogicalMediaItem> observeNextEpisode(final long parentId, final int currentSeason, final int currentEpisode) {
    // Worked example with season 2, episode 5: S2E6 wins if present, otherwise the lowest-numbered
    // episode of the next season that exists, such as S3E1. An episode hidden by any user is
    // skipped, and one with a NULL season number never passes the comparison.
    final String _sql = "\n"
            + "        SELECT m.* FROM media_item m\n"
            + "        WHERE m.parentId = ?\n"
            + "          AND m.type = 'EPISODE'\n"
            + "          AND NOT EXISTS (SELECT 1 FROM media_user_state h WHERE h.mediaItemId = m.id AND h.isHidden = 1)\n"
            + "          AND (\n"
            + "            m.seasonNumber > ?\n"
            + "            OR (m.seasonNumber = ? AND m.episodeNumber > ?)\n"
            + "          )\n"
            + "        ORDER BY m.seasonNumber, m.episodeNumber\n"
            + "        LIMIT 1\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // currentSeason fills two placeholders, the later-season test and the same-season test, so it
    // is bound at 2 and 3, then currentEpisode at 4.
    _statement.bindLong(_argIndex, parentId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, currentSeason);
    _argIndex = 3;
    _statement.bindLong(_argIndex, currentSeason);
    _argIndex = 4;
    _statement.bindLong(_argIndex, currentEpisode);
    return CoroutinesRoom.createFlow(__db, true, new String[] {"media_item", "media_metadata_v2", "media_user_state", "media_files", "source_instance"}, new Callable<LogicalMediaItem>() {
      @Override
      @Nullable
      public LogicalMediaItem call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            // Without a userId the state follows the any-user rule of __toLogicalMediaItems; an
            // episode dropped for disabled sources also yields null.
            final LogicalMediaItem _result = __firstOrNull(__toLogicalMediaItems(__readMediaItems(_cursor), null, true));
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns the id SQLite stored, whether assigned or given. A constraint failure throws from
  // insertAndReturnId; the transaction then ends unmarked, so nothing is written.
  @Override
  public Object insert(final MediaItem mediaItem, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfMediaItem.insertAndReturnId(mediaItem);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Overwrites every column of the row with the same id; a missing row is not inserted.
  @Override
  public Object update(final MediaItem mediaItem, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds the entity and runs the UPDATE; a zero row count is not treated as an
          // error.
          __updateAdapterOfMediaItem.handle(mediaItem);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // parentId IS ? treats NULL as equal, so a null parentId finds top-level items. A null season or
  // episode matches any.
  @Override
  public Object findExistingItem(final MediaItemType type, final Long parentId, final Integer season, final Integer episode, final Continuation<? super MediaItem> $completion) {
    // Worked example: EPISODE, parentId 7, season 1, episode null matches any episode of item 7 in
    // season 1; with parentId null only top-level rows match. LIMIT 1 has no ORDER BY, so when
    // several rows match which one returns is not fixed. Hidden rows match too.
    final String _sql = "\n"
            + "        SELECT * FROM media_item\n"
            + "        WHERE type = ?\n"
            + "        AND parentId IS ?\n"
            + "        AND (? IS NULL OR seasonNumber = ?)\n"
            + "        AND (? IS NULL OR episodeNumber = ?)\n"
            + "        LIMIT 1\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    int _argIndex = 1;
    // The type goes through the same converter the insert adapter uses, so the bound string
    // matches what is stored.
    _statement.bindString(_argIndex, __mediaEnumConverters.fromMediaItemType(type));
    _argIndex = 2;
    if (parentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, parentId);
    }
    // season and episode each fill two placeholders, one for the IS NULL test and one for the
    // comparison, so both get the same value or NULL.
    _argIndex = 3;
    if (season == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, season);
    }
    _argIndex = 4;
    if (season == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, season);
    }
    _argIndex = 5;
    if (episode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, episode);
    }
    _argIndex = 6;
    if (episode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, episode);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<MediaItem>() {
      @Override
      @Nullable
      public MediaItem call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final MediaItem _result = __firstOrNull(__readMediaItems(_cursor));
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Every media_item row, hidden ones and rows on disabled sources included, in no fixed order,
  // with no relations loaded and no transaction.
  @Override
  public Object getAllOnce(final Continuation<? super List<MediaItem>> $completion) {
    final String _sql = "SELECT * FROM media_item";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<MediaItem>>() {
      @Override
      @NonNull
      public List<MediaItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<MediaItem> _result = __readMediaItems(_cursor);
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Null when no row has this id. Hidden and disabled-source rows are returned too, since only the
  // media_item row is read.
  @Override
  public Object getById(final long id, final Continuation<? super MediaItem> $completion) {
    final String _sql = "SELECT * FROM media_item WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<MediaItem>() {
      @Override
      @Nullable
      public MediaItem call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final MediaItem _result = __firstOrNull(__readMediaItems(_cursor));
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getEpisodesByParent(final long parentId, final Continuation<? super List<MediaItem>> $completion) {
    // Episodes hidden by any user are skipped. Ascending order puts a NULL seasonNumber or
    // episodeNumber before every number, so unnumbered episodes come first.
    final String _sql = "SELECT m.* FROM media_item m WHERE m.parentId = ? AND m.type = 'EPISODE' AND NOT EXISTS (SELECT 1 FROM media_user_state h WHERE h.mediaItemId = m.id AND h.isHidden = 1) ORDER BY m.seasonNumber, m.episodeNumber";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, parentId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<MediaItem>>() {
      @Override
      @NonNull
      public List<MediaItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<MediaItem> _result = __readMediaItems(_cursor);
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<LogicalMediaItem>> observeEpisodesByParent(final long parentId) {
    // Same SQL as getEpisodesByParent, wrapped with relations and rerun on table changes; episodes
    // on disabled sources are dropped after the query.
    final String _sql = "SELECT m.* FROM media_item m WHERE m.parentId = ? AND m.type = 'EPISODE' AND NOT EXISTS (SELECT 1 FROM media_user_state h WHERE h.mediaItemId = m.id AND h.isHidden = 1) ORDER BY m.seasonNumber, m.episodeNumber";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, parentId);
    return CoroutinesRoom.createFlow(__db, true, new String[] {"media_item", "media_metadata_v2", "media_user_state", "media_files", "source_instance"}, new Callable<List<LogicalMediaItem>>() {
      @Override
      @NonNull
      public List<LogicalMediaItem> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final List<LogicalMediaItem> _result = __toLogicalMediaItems(__readMediaItems(_cursor), null, true);
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object getTrailerByParent(final long parentId, final Continuation<? super MediaItem> $completion) {
    // The metadata join is LEFT, so a trailer with no metadata row gets a NULL title and, under
    // ASC, sorts first.
    final String _sql = "\n"
            + "        SELECT m.* FROM media_item m\n"
            + "        LEFT JOIN media_metadata_v2 meta ON meta.mediaItemId = m.id\n"
            + "        WHERE m.parentId = ?\n"
            + "          AND m.type = 'TRAILER'\n"
            + "          AND NOT EXISTS (SELECT 1 FROM media_user_state h WHERE h.mediaItemId = m.id AND h.isHidden = 1)\n"
            + "        ORDER BY meta.title ASC\n"
            + "        LIMIT 1\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, parentId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<MediaItem>() {
      @Override
      @Nullable
      public MediaItem call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final MediaItem _result = __firstOrNull(__readMediaItems(_cursor));
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<MediaItem> observeTrailerByParent(final long parentId) {
    final String _sql = "\n"
            + "        SELECT m.* FROM media_item m\n"
            + "        LEFT JOIN media_metadata_v2 meta ON meta.mediaItemId = m.id\n"
            + "        WHERE m.parentId = ?\n"
            + "          AND m.type = 'TRAILER'\n"
            + "          AND NOT EXISTS (SELECT 1 FROM media_user_state h WHERE h.mediaItemId = m.id AND h.isHidden = 1)\n"
            + "        ORDER BY meta.title ASC\n"
            + "        LIMIT 1\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, parentId);
    // A plain MediaItem needs no relations, so no transaction is opened; the flow reruns on
    // changes to the three tables the query reads.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"media_item", "media_metadata_v2", "media_user_state"}, new Callable<MediaItem>() {
      @Override
      @Nullable
      public MediaItem call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final MediaItem _result = __firstOrNull(__readMediaItems(_cursor));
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

  // DISTINCT collapses items with several files from the same source. Hidden items are included.
  @Override
  public Object getItemsBySource(final String sourceInstanceId, final Continuation<? super List<MediaItem>> $completion) {
    final String _sql = "SELECT DISTINCT m.* FROM media_item m INNER JOIN media_files f ON f.mediaItemId = m.id WHERE f.sourceInstanceId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, sourceInstanceId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<MediaItem>>() {
      @Override
      @NonNull
      public List<MediaItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<MediaItem> _result = __readMediaItems(_cursor);
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Items with no metadata row, no TMDb id, no overview (movies and shows) or an empty release date.
  @Override
  public Object getItemsMissingMetadata(final Continuation<? super List<MediaItem>> $completion) {
    // No hidden test, so hidden items are returned too. A NULL releaseDate does not match = '', so
    // only an empty string counts under that branch; an item meeting several tests still appears
    // once.
    final String _sql = "\n"
            + "        SELECT m.* FROM media_item m\n"
            + "        LEFT JOIN media_metadata_v2 meta ON meta.mediaItemId = m.id\n"
            + "        WHERE meta.mediaItemId IS NULL\n"
            + "          OR meta.tmdbId IS NULL\n"
            + "          OR (meta.overview IS NULL AND m.type IN ('MOVIE', 'SHOW'))\n"
            + "          OR meta.releaseDate = ''\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<MediaItem>>() {
      @Override
      @NonNull
      public List<MediaItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<MediaItem> _result = __readMediaItems(_cursor);
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Standalone items ordered by createdAt; id DESC breaks ties.
  @Override
  public Object getLatestAdded(final int limit, final Continuation<? super List<LogicalMediaItem>> $completion) {
    final String _sql = "\n"
            + "        SELECT m.* FROM media_item m\n"
            + "        WHERE m.parentId IS NULL\n"
            + "          AND NOT EXISTS (SELECT 1 FROM media_user_state h WHERE h.mediaItemId = m.id AND h.isHidden = 1)\n"
            + "        ORDER BY m.createdAt DESC, m.id DESC\n"
            + "        LIMIT ?\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Anything without a parent qualifies, movies and shows alike; episodes and trailers attached
    // to a parent are left out.
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<LogicalMediaItem>>() {
      @Override
      @NonNull
      public List<LogicalMediaItem> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final List<LogicalMediaItem> _result = __toLogicalMediaItems(__readMediaItems(_cursor), null, true);
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAllEnrichedMovies(final Continuation<? super List<TmdbIdRow>> $completion) {
    // Columns are read by position, id at 0 and tmdbId at 1, so the SELECT list must keep that
    // order. IS NOT NULL lets tmdbId be read as a primitive long.
    final String _sql = "SELECT m.id AS id, meta.tmdbId AS tmdbId FROM media_item m INNER JOIN media_metadata_v2 meta ON meta.mediaItemId = m.id WHERE m.type = 'MOVIE' AND meta.tmdbId IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TmdbIdRow>>() {
      @Override
      @NonNull
      public List<TmdbIdRow> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // getCount gives the exact size up front, so the list never has to grow.
          final List<TmdbIdRow> _result = new ArrayList<TmdbIdRow>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TmdbIdRow _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(0);
            final long _tmpTmdbId;
            _tmpTmdbId = _cursor.getLong(1);
            _item = new TmdbIdRow(_tmpId,_tmpTmdbId);
            _result.add(_item);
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
  public Object getAllEnrichedShows(final Continuation<? super List<TmdbIdRow>> $completion) {
    // Show counterpart of getAllEnrichedMovies, with the same column positions.
    final String _sql = "SELECT m.id AS id, meta.tmdbId AS tmdbId FROM media_item m INNER JOIN media_metadata_v2 meta ON meta.mediaItemId = m.id WHERE m.type = 'SHOW' AND meta.tmdbId IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TmdbIdRow>>() {
      @Override
      @NonNull
      public List<TmdbIdRow> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<TmdbIdRow> _result = new ArrayList<TmdbIdRow>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TmdbIdRow _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(0);
            final long _tmpTmdbId;
            _tmpTmdbId = _cursor.getLong(1);
            _item = new TmdbIdRow(_tmpId,_tmpTmdbId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Movies without a TMDb id that carry an IMDb id, with their metadata title and year.
  @Override
  public Object getAllUnenrichedMovies(final Continuation<? super List<UnenrichedMovieRow>> $completion) {
    // Read by position: mediaItemId at 0, title at 1, releaseYear at 2. title and releaseYear are
    // tested for NULL first, so a movie without them still yields a row holding nulls.
    final String _sql = "SELECT m.id AS mediaItemId, meta.title AS title, meta.releaseYear AS releaseYear FROM media_item m INNER JOIN media_metadata_v2 meta ON meta.mediaItemId = m.id WHERE m.type = 'MOVIE' AND meta.tmdbId IS NULL AND meta.imdbId IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<UnenrichedMovieRow>>() {
      @Override
      @NonNull
      public List<UnenrichedMovieRow> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<UnenrichedMovieRow> _result = new ArrayList<UnenrichedMovieRow>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UnenrichedMovieRow _item;
            final long _tmpMediaItemId;
            _tmpMediaItemId = _cursor.getLong(0);
            final String _tmpTitle;
            if (_cursor.isNull(1)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(1);
            }
            final Integer _tmpReleaseYear;
            if (_cursor.isNull(2)) {
              _tmpReleaseYear = null;
            } else {
              _tmpReleaseYear = _cursor.getInt(2);
            }
            _item = new UnenrichedMovieRow(_tmpMediaItemId,_tmpTitle,_tmpReleaseYear);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Every show with its metadata title, hidden ones included, so a show is found again by title
  // whoever hid it.
  @Override
  public Object getAllShowTitles(final Continuation<? super List<ShowTitleRow>> $completion) {
    // ORDER BY title resolves to the alias, which is meta.title; the INNER JOIN leaves out shows
    // with no metadata row.
    final String _sql = "SELECT m.id AS id, meta.title AS title FROM media_item m INNER JOIN media_metadata_v2 meta ON meta.mediaItemId = m.id WHERE m.type = 'SHOW' ORDER BY title ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ShowTitleRow>>() {
      @Override
      @NonNull
      public List<ShowTitleRow> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<ShowTitleRow> _result = new ArrayList<ShowTitleRow>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ShowTitleRow _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(0);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(1);
            _item = new ShowTitleRow(_tmpId,_tmpTitle);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Same as observeHiddenItems.
  @Override
  public Flow<List<LogicalMediaItem>> getHiddenItems() {
    final String _sql = "\n"
            + "        SELECT m.* FROM media_item m\n"
            + "        WHERE EXISTS (SELECT 1 FROM media_user_state h WHERE h.mediaItemId = m.id AND h.isHidden = 1)\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, true, new String[] {"media_item", "media_metadata_v2", "media_user_state", "media_files", "source_instance"}, new Callable<List<LogicalMediaItem>>() {
      @Override
      @NonNull
      public List<LogicalMediaItem> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final List<LogicalMediaItem> _result = __toLogicalMediaItems(__readMediaItems(_cursor), null, true);
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Same as observeItemsWithoutMetadata.
  @Override
  public Flow<List<NoMetadataItem>> streamNoMetadataItems() {
    final String _sql = "\n"
            + "        SELECT m.* FROM media_item m\n"
            + "        INNER JOIN media_metadata_v2 meta ON meta.mediaItemId = m.id\n"
            + "        WHERE NOT EXISTS (SELECT 1 FROM media_user_state h WHERE h.mediaItemId = m.id AND h.isHidden = 1)\n"
            + "          AND meta.tmdbId IS NULL\n"
            + "          AND meta.lastFetchAttemptAt IS NOT NULL\n"
            + "          AND EXISTS (SELECT 1 FROM media_files f WHERE f.mediaItemId = m.id)\n"
            + "        ORDER BY meta.title ASC\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, true, new String[] {"media_item", "media_metadata_v2", "media_user_state", "media_files"}, new Callable<List<NoMetadataItem>>() {
      @Override
      @NonNull
      public List<NoMetadataItem> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final List<NoMetadataItem> _result = __toNoMetadataItems(_cursor);
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Same as observeUnavailableItems.
  @Override
  public Flow<List<UnavailableItem>> streamUnavailableItems() {
    final String _sql = "\n"
            + "        SELECT m.*, (SELECT MAX(f.unavailableSince) FROM media_files f WHERE f.mediaItemId = m.id) AS unavailableSince\n"
            + "        FROM media_item m\n"
            + "        LEFT JOIN media_metadata_v2 meta ON meta.mediaItemId = m.id\n"
            + "        WHERE (m.type = 'MOVIE' OR m.type = 'EPISODE')\n"
            + "          AND NOT EXISTS (SELECT 1 FROM media_user_state h WHERE h.mediaItemId = m.id AND h.isHidden = 1)\n"
            + "          AND EXISTS (SELECT 1 FROM media_files f WHERE f.mediaItemId = m.id)\n"
            + "          AND NOT EXISTS (SELECT 1 FROM media_files f WHERE f.mediaItemId = m.id AND f.isAvailable = 1)\n"
            + "        ORDER BY meta.title ASC\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, true, new String[] {"media_item", "media_metadata_v2", "media_user_state", "media_files"}, new Callable<List<UnavailableItem>>() {
      @Override
      @NonNull
      public List<UnavailableItem> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final List<UnavailableItem> _result = __toUnavailableItems(_cursor);
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Same as observeTotalCount.
  @Override
  public Flow<Integer> streamVisibleLibraryCount() {
    final String _sql = "SELECT COUNT(*) FROM media_item m WHERE (m.type = 'MOVIE' OR m.type = 'EPISODE') AND NOT EXISTS (SELECT 1 FROM media_user_state h WHERE h.mediaItemId = m.id AND h.isHidden = 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches only the two tables the count reads.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"media_item", "media_user_state"}, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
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
        _statement.release();
      }
    });
  }

  // Takes the type in any case; 'tv_show' stands for SHOW. The type is bound twice.
  @Override
  public Flow<Integer> streamVisibleMediaCountByType(final String type) {
    // Worked example: 'movie' becomes upper 'MOVIE'; 'TV_SHOW' lowers to 'tv_show' and maps to
    // 'SHOW'; 'show' becomes 'SHOW' through the ELSE branch. A string matching no stored type
    // counts 0.
    final String _sql = "\n"
            + "        SELECT COUNT(*) FROM media_item m\n"
            + "        WHERE m.type = CASE lower(?) WHEN 'tv_show' THEN 'SHOW' ELSE upper(?) END\n"
            + "          AND NOT EXISTS (SELECT 1 FROM media_user_state h WHERE h.mediaItemId = m.id AND h.isHidden = 1)\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The same string fills both placeholders, one inside lower() and one inside upper().
    _statement.bindString(_argIndex, type);
    _argIndex = 2;
    _statement.bindString(_argIndex, type);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"media_item", "media_user_state"}, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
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
        _statement.release();
      }
    });
  }

  // The item with this user's state; a null userId gives no state.
  @Override
  public Flow<LogicalMediaItem> observeLogicalMediaItemById(final long mediaItemId, final String userId) {
    final String _sql = "SELECT * FROM media_item WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mediaItemId);
    return CoroutinesRoom.createFlow(__db, true, new String[] {"media_item", "media_metadata_v2", "media_user_state", "media_files", "source_instance"}, new Callable<LogicalMediaItem>() {
      @Override
      @Nullable
      public LogicalMediaItem call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            // A null userId together with anyUser false skips the state fetch, so the state is
            // null; a non-null userId keeps only that user's row, or null if they have none.
            final LogicalMediaItem _result = __firstOrNull(__toLogicalMediaItems(__readMediaItems(_cursor), userId, false));
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Every item the user has not hidden, with the user's state.
  @Override
  public Flow<List<LogicalMediaItem>> observeAllLogicalMediaItems(final String userId) {
    // Only this user's hide excludes an item; one another user hid still appears. No ORDER BY, so
    // rows come in scan order, and items on disabled sources are dropped afterwards.
    final String _sql = "\n"
            + "        SELECT m.* FROM media_item m\n"
            + "        WHERE NOT EXISTS (SELECT 1 FROM media_user_state h WHERE h.mediaItemId = m.id AND h.userId = ? AND h.isHidden = 1)\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, userId);
    return CoroutinesRoom.createFlow(__db, true, new String[] {"media_item", "media_metadata_v2", "media_user_state", "media_files", "source_instance"}, new Callable<List<LogicalMediaItem>>() {
      @Override
      @NonNull
      public List<LogicalMediaItem> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final List<LogicalMediaItem> _result = __toLogicalMediaItems(__readMediaItems(_cursor), userId, false);
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // The trailer of the top-level item of this type whose metadata title is the given one.
  @Override
  public Flow<MediaItem> observeTrailerExtra(final String title, final MediaItemType type) {
    // Example: title 'Night Harbour' and type MOVIE returns the lowest-id trailer under the movie
    // whose metadata title is exactly that. No hidden test is applied, and when two parents share
    // the title both supply candidates.
    final String _sql = "\n"
            + "        SELECT t.* FROM media_item t\n"
            + "        INNER JOIN media_item p ON p.id = t.parentId\n"
            + "        INNER JOIN media_metadata_v2 pm ON pm.mediaItemId = p.id\n"
            + "        WHERE t.type = 'TRAILER'\n"
            + "          AND p.type = ?\n"
            + "          AND pm.title = ?\n"
            + "        ORDER BY t.id ASC\n"
            + "        LIMIT 1\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The type is bound through the converter so it compares against the stored parent type; the
    // title is bound second.
    _statement.bindString(_argIndex, __mediaEnumConverters.fromMediaItemType(type));
    _argIndex = 2;
    _statement.bindString(_argIndex, title);
    // A plain MediaItem needs no relations, so no transaction is opened; only the two tables the
    // query reads are watched.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"media_item", "media_metadata_v2"}, new Callable<MediaItem>() {
      @Override
      @Nullable
      public MediaItem call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final MediaItem _result = __firstOrNull(__readMediaItems(_cursor));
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

  // Same as observeLogicalMediaItemById.
  @Override
  public Flow<LogicalMediaItem> observeMediaItemWithDetails(final long mediaItemId, final String userId) {
    final String _sql = "SELECT * FROM media_item WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mediaItemId);
    return CoroutinesRoom.createFlow(__db, true, new String[] {"media_item", "media_metadata_v2", "media_user_state", "media_files", "source_instance"}, new Callable<LogicalMediaItem>() {
      @Override
      @Nullable
      public LogicalMediaItem call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final LogicalMediaItem _result = __firstOrNull(__toLogicalMediaItems(__readMediaItems(_cursor), userId, false));
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // The show's episodes the user has not hidden, in season then episode order, with the user's
  // state.
  @Override
  public Flow<List<LogicalMediaItem>> observeTvShowEpisodes(final long showId, final String userId) {
    final String _sql = "\n"
            + "        SELECT m.* FROM media_item m\n"
            + "        WHERE m.parentId = ?\n"
            + "          AND m.type = 'EPISODE'\n"
            + "          AND NOT EXISTS (SELECT 1 FROM media_user_state h WHERE h.mediaItemId = m.id AND h.userId = ? AND h.isHidden = 1)\n"
            + "        ORDER BY m.seasonNumber ASC, m.episodeNumber ASC\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, showId);
    _argIndex = 2;
    // showId fills the parentId test at 1 and userId the hide test at 2.
    _statement.bindString(_argIndex, userId);
    return CoroutinesRoom.createFlow(__db, true, new String[] {"media_item", "media_metadata_v2", "media_user_state", "media_files", "source_instance"}, new Callable<List<LogicalMediaItem>>() {
      @Override
      @NonNull
      public List<LogicalMediaItem> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final List<LogicalMediaItem> _result = __toLogicalMediaItems(__readMediaItems(_cursor), userId, false);
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Same as observeTvShowEpisodes.
  @Override
  public Flow<List<LogicalMediaItem>> observeEpisodesForShow(final long showId, final String userId) {
    final String _sql = "\n"
            + "        SELECT m.* FROM media_item m\n"
            + "        WHERE m.parentId = ?\n"
            + "          AND m.type = 'EPISODE'\n"
            + "          AND NOT EXISTS (SELECT 1 FROM media_user_state h WHERE h.mediaItemId = m.id AND h.userId = ? AND h.isHidden = 1)\n"
            + "        ORDER BY m.seasonNumber ASC, m.episodeNumber ASC\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, showId);
    _argIndex = 2;
    _statement.bindString(_argIndex, userId);
    return CoroutinesRoom.createFlow(__db, true, new String[] {"media_item", "media_metadata_v2", "media_user_state", "media_files", "source_instance"}, new Callable<List<LogicalMediaItem>>() {
      @Override
      @NonNull
      public List<LogicalMediaItem> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final List<LogicalMediaItem> _result = __toLogicalMediaItems(__readMediaItems(_cursor), userId, false);
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Items of this type the user started and has not finished, most recent play first. A null userId
  // matches nothing.
  @Override
  public Flow<List<LogicalMediaItem>> observeRecentlyWatchedByType(final String type, final String userId) {
    // type is compared as given against the stored string, without the case folding of
    // streamVisibleMediaCountByType, so it must use the stored form such as 'MOVIE'. There is no
    // minResumeMs floor: any position above 0 counts.
    final String _sql = "\n"
            + "        SELECT m.* FROM media_item m\n"
            + "        INNER JOIN media_user_state us ON us.mediaItemId = m.id\n"
            + "        WHERE us.userId = ?\n"
            + "          AND m.type = ?\n"
            + "          AND us.isCompleted = 0\n"
            + "          AND us.resumePositionMs > 0\n"
            + "          AND us.isHidden = 0\n"
            + "          AND us.hiddenFromContinueWatching = 0\n"
            + "        ORDER BY us.lastPlayedAt DESC\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null userId binds SQL NULL, and us.userId = NULL is never true, which is why it matches
    // nothing.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    // type is bound as a plain string, not through the enum converter.
    _statement.bindString(_argIndex, type);
    return CoroutinesRoom.createFlow(__db, true, new String[] {"media_item", "media_metadata_v2", "media_user_state", "media_files", "source_instance"}, new Callable<List<LogicalMediaItem>>() {
      @Override
      @NonNull
      public List<LogicalMediaItem> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final List<LogicalMediaItem> _result = __toLogicalMediaItems(__readMediaItems(_cursor), userId, false);
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Reads every row of a cursor over media_item columns. Extra columns are ignored.
  private List<MediaItem> __readMediaItems(@NonNull final Cursor _cursor) {
    // The list is sized from getCount. moveToNext starts from the cursor's current position, so
    // the cursor must not have been advanced yet; the caller keeps ownership and closes it.
    final List<MediaItem> _result = new ArrayList<MediaItem>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      _result.add(__entityCursorConverter_comWelsazaTvDataDbEntitiesMediaItem(_cursor));
    }
    return _result;
  }

  @Nullable
  private static <T> T __firstOrNull(@NonNull final List<T> _list) {
    // Returns null on an empty list, otherwise the first element, which for the LIMIT 1 queries is
    // the only one.
    return _list.isEmpty() ? null : _list.get(0);
  }

  // Attaches to each item its metadata, its parent's metadata, a user state and its availability.
  // With a userId only that user's state is attached. With anyUser the state of whichever user
  // changed it last is attached, a hidden state taking precedence, and the caller scopes it to
  // its user. With neither, userState stays null.
  private List<LogicalMediaItem> __toLogicalMediaItems(@NonNull final List<MediaItem> _items,
      @Nullable final String userId, final boolean anyUser) {
    // Each LongSparseArray is keyed by item id and seeded with null. The fetch helpers fill only
    // keys already present, and a key they find nothing for keeps its null.
    final LongSparseArray<MediaMetadataV2> _collectionMetadata = new LongSparseArray<MediaMetadataV2>();
    final LongSparseArray<MediaUserState> _collectionUserState = new LongSparseArray<MediaUserState>();
    final LongSparseArray<Boolean> _collectionIsAvailable = new LongSparseArray<Boolean>();
    final LongSparseArray<Boolean> _collectionIsShown = new LongSparseArray<Boolean>();
    for (MediaItem _item : _items) {
      _collectionMetadata.put(_item.getId(), null);
      // The parent's id joins the same metadata map, so one query loads both; a parent that is
      // also in the list shares its entry.
      if (_item.getParentId() != null) {
        _collectionMetadata.put(_item.getParentId(), null);
      }
      // State, availability and visibility are needed only for the listed items, not for parents.
      _collectionUserState.put(_item.getId(), null);
      _collectionIsAvailable.put(_item.getId(), null);
      _collectionIsShown.put(_item.getId(), null);
    }
    __fetchRelationshipmediaMetadataV2AscomWelsazaTvDataDbEntitiesMediaMetadataV2(_collectionMetadata);
    // With no userId and anyUser false the fetch is skipped and every state stays null.
    if (userId != null || anyUser) {
      __fetchRelationshipmediaUserStateAscomWelsazaTvDataDbEntitiesMediaUserState(_collectionUserState, anyUser ? null : userId);
    }
    // True when the item has no files, or when any of its files, or its episodes' files for a
    // show, is available.
    __fetchIsAvailable(_collectionIsAvailable, "f.isAvailable = 1");
    // Items whose files all come from sources with "Show content in library" off are left out.
    __fetchIsAvailable(_collectionIsShown, "f.sourceInstanceId IN (SELECT s.id FROM source_instance s WHERE s.isEnabled = 1)");
    final List<LogicalMediaItem> _result = new ArrayList<LogicalMediaItem>(_items.size());
    for (MediaItem _item : _items) {
      // Only a definite false drops an item. Example: a movie whose two files both come from a
      // disabled source is skipped; one with no files at all, or with one file on an enabled
      // source, is kept.
      if (Boolean.FALSE.equals(_collectionIsShown.get(_item.getId()))) continue;
      final MediaMetadataV2 _tmpMetadata = _collectionMetadata.get(_item.getId());
      final MediaUserState _tmpUserState = _collectionUserState.get(_item.getId());
      final MediaMetadataV2 _tmpParentMetadata = _item.getParentId() == null ? null : _collectionMetadata.get(_item.getParentId());
      final Boolean _tmpIsAvailable = _collectionIsAvailable.get(_item.getId());
      // A null availability, meaning the query returned no row for that id, counts as available.
      _result.add(new LogicalMediaItem(_item,_tmpMetadata,_tmpUserState,_tmpParentMetadata,_tmpIsAvailable == null || _tmpIsAvailable));
    }
    return _result;
  }

  // The cursor holds media_item columns plus unavailableSince.
  private List<UnavailableItem> __toUnavailableItems(@NonNull final Cursor _cursor) {
    // getColumnIndexOrThrow fails at once when the query lacks the unavailableSince alias, since
    // every row needs it.
    final int _cursorIndexOfUnavailableSince = CursorUtil.getColumnIndexOrThrow(_cursor, "unavailableSince");
    final List<MediaItem> _items = new ArrayList<MediaItem>(_cursor.getCount());
    // Kept in step with _items by index, so the value read for a row stays with that row.
    final List<Long> _unavailableSince = new ArrayList<Long>(_cursor.getCount());
    final LongSparseArray<MediaMetadataV2> _collectionMetadata = new LongSparseArray<MediaMetadataV2>();
    final LongSparseArray<ArrayList<MediaFile>> _collectionFiles = new LongSparseArray<ArrayList<MediaFile>>();
    while (_cursor.moveToNext()) {
      final MediaItem _item = __entityCursorConverter_comWelsazaTvDataDbEntitiesMediaItem(_cursor);
      _items.add(_item);
      // A NULL MAX, when no file has an unavailableSince, stays null rather than becoming 0.
      _unavailableSince.add(_cursor.isNull(_cursorIndexOfUnavailableSince) ? null : _cursor.getLong(_cursorIndexOfUnavailableSince));
      _collectionMetadata.put(_item.getId(), null);
      if (_item.getParentId() != null) {
        _collectionMetadata.put(_item.getParentId(), null);
      }
      // Each item gets an empty list up front, so an item the file query returns nothing for still
      // gets an empty list, not null.
      if (!_collectionFiles.containsKey(_item.getId())) {
        _collectionFiles.put(_item.getId(), new ArrayList<MediaFile>());
      }
    }
    // Parent keys were added above, so this call also serves the parent-metadata lookup.
    __fetchRelationshipmediaMetadataV2AscomWelsazaTvDataDbEntitiesMediaMetadataV2(_collectionMetadata);
    __fetchRelationshipmediaFilesAscomWelsazaTvDataDbEntitiesMediaFile(_collectionFiles);
    final List<UnavailableItem> _result = new ArrayList<UnavailableItem>(_items.size());
    for (int _i = 0; _i < _items.size(); _i++) {
      final MediaItem _item = _items.get(_i);
      final MediaMetadataV2 _tmpParentMetadata = _item.getParentId() == null ? null : _collectionMetadata.get(_item.getParentId());
      // _i pairs each item with the unavailableSince read from the same cursor row.
      _result.add(new UnavailableItem(_item,_collectionMetadata.get(_item.getId()),_tmpParentMetadata,_collectionFiles.get(_item.getId()),_unavailableSince.get(_i)));
    }
    return _result;
  }

  private List<NoMetadataItem> __toNoMetadataItems(@NonNull final Cursor _cursor) {
    // Reads the rows first; relations are then fetched for the collected ids, without parent
    // metadata.
    final List<MediaItem> _items = __readMediaItems(_cursor);
    final LongSparseArray<MediaMetadataV2> _collectionMetadata = new LongSparseArray<MediaMetadataV2>();
    final LongSparseArray<ArrayList<MediaFile>> _collectionFiles = new LongSparseArray<ArrayList<MediaFile>>();
    final LongSparseArray<Boolean> _collectionIsAvailable = new LongSparseArray<Boolean>();
    for (MediaItem _item : _items) {
      _collectionMetadata.put(_item.getId(), null);
      if (!_collectionFiles.containsKey(_item.getId())) {
        _collectionFiles.put(_item.getId(), new ArrayList<MediaFile>());
      }
      _collectionIsAvailable.put(_item.getId(), null);
    }
    __fetchRelationshipmediaMetadataV2AscomWelsazaTvDataDbEntitiesMediaMetadataV2(_collectionMetadata);
    __fetchRelationshipmediaFilesAscomWelsazaTvDataDbEntitiesMediaFile(_collectionFiles);
    __fetchIsAvailable(_collectionIsAvailable, "f.isAvailable = 1");
    final List<NoMetadataItem> _result = new ArrayList<NoMetadataItem>(_items.size());
    for (MediaItem _item : _items) {
      final Boolean _tmpIsAvailable = _collectionIsAvailable.get(_item.getId());
      // As on the LogicalMediaItem path, a null availability counts as available.
      _result.add(new NoMetadataItem(_item,_collectionMetadata.get(_item.getId()),_collectionFiles.get(_item.getId()),_tmpIsAvailable == null || _tmpIsAvailable));
    }
    return _result;
  }

  private void __fetchRelationshipmediaMetadataV2AscomWelsazaTvDataDbEntitiesMediaMetadataV2(
      @NonNull final LongSparseArray<MediaMetadataV2> _map) {
    // An empty map returns before building IN (), so no query runs for an empty result.
    if (_map.isEmpty()) {
      return;
    }
    // More keys than SQLite takes bound parameters are fetched in chunks.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Example: with Room's cap of 999 and 2500 keys, the helper is called again on pieces of
      // 999, 999 and 502 keys, and the results land in this map.
      RelationUtil.recursiveFetchLongSparseArray(_map, false, (map) -> {
        __fetchRelationshipmediaMetadataV2AscomWelsazaTvDataDbEntitiesMediaMetadataV2(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // SELECT * lets the cursor converter find each column by name.
    _stringBuilder.append("SELECT * FROM `media_metadata_v2` WHERE `mediaItemId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Without the key column nothing can be matched, so every entry keeps its null.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "mediaItemId");
      if (_itemKeyIndex == -1) {
        return;
      }
      while (_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        // Only requested ids are filled; if several rows shared a mediaItemId, the last one read
        // would win.
        if (_map.containsKey(_tmpKey)) {
          _map.put(_tmpKey, __entityCursorConverter_comWelsazaTvDataDbEntitiesMediaMetadataV2(_cursor));
        }
      }
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }

  // userId null takes every user's state, ordered so that a hidden state, then the latest one,
  // is put last and wins.
  private void __fetchRelationshipmediaUserStateAscomWelsazaTvDataDbEntitiesMediaUserState(
      @NonNull final LongSparseArray<MediaUserState> _map, @Nullable final String userId) {
    if (_map.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchLongSparseArray(_map, false, (map) -> {
        __fetchRelationshipmediaUserStateAscomWelsazaTvDataDbEntitiesMediaUserState(map, userId);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM `media_user_state` WHERE `mediaItemId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // Example reading every user's rows: user A, visible, updatedAt 200, and user B, hidden,
    // updatedAt 100, sort as A then B, so B is put last and attached. Two visible rows at 100 and
    // 300 leave the one at 300.
    _stringBuilder.append(") ORDER BY `isHidden` ASC, `updatedAt` ASC");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "mediaItemId");
      if (_itemKeyIndex == -1) {
        return;
      }
      while (_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        if (_map.containsKey(_tmpKey)) {
          final MediaUserState _item_1 = __entityCursorConverter_comWelsazaTvDataDbEntitiesMediaUserState(_cursor);
          // With a userId, other users' rows are still read but skipped here, so an item this user
          // has no state for keeps null.
          if (userId == null || userId.equals(_item_1.getUserId())) {
            _map.put(_tmpKey, _item_1);
          }
        }
      }
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }

  private void __fetchRelationshipmediaFilesAscomWelsazaTvDataDbEntitiesMediaFile(
      @NonNull final LongSparseArray<ArrayList<MediaFile>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchLongSparseArray(_map, true, (map) -> {
        __fetchRelationshipmediaFilesAscomWelsazaTvDataDbEntitiesMediaFile(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM `media_files` WHERE `mediaItemId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // Ordered by id, so files are appended to each item's list in id order.
    _stringBuilder.append(") ORDER BY `id` ASC");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "mediaItemId");
      if (_itemKeyIndex == -1) {
        return;
      }
      while (_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        // get returns null for ids not requested, and those rows are skipped.
        final ArrayList<MediaFile> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          _tmpRelation.add(__entityCursorConverter_comWelsazaTvDataDbEntitiesMediaFile(_cursor));
        }
      }
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }

  // An item is unavailable when it has files and none of them meets _fileCondition (is available,
  // or comes from an enabled source); a show counts its episodes' files. An item without files counts as available.
  private void __fetchIsAvailable(@NonNull final LongSparseArray<Boolean> _map,
      @NonNull final String _fileCondition) {
    if (_map.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchLongSparseArray(_map, false, (map) -> {
        __fetchIsAvailable(map, _fileCondition);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT m.id, (");
    _stringBuilder.append("\n");
    _stringBuilder.append("          NOT EXISTS (SELECT 1 FROM media_files f WHERE f.mediaItemId = m.id");
    _stringBuilder.append("\n");
    // For a SHOW a file may also belong to any direct child, so a show without files of its own
    // takes its episodes' files. Example: episodes 8 and 9 of show 7 each have one file; 8's is
    // unavailable and 9's available, so show 7 counts as available.
    _stringBuilder.append("            OR (m.type = 'SHOW' AND f.mediaItemId IN (SELECT c.id FROM media_item c WHERE c.parentId = m.id)))");
    _stringBuilder.append("\n");
    // _fileCondition is placed into the SQL text as given and refers to the alias f, so any
    // condition passed in must be written against that alias.
    _stringBuilder.append("          OR EXISTS (SELECT 1 FROM media_files f WHERE " + _fileCondition + " AND (f.mediaItemId = m.id");
    _stringBuilder.append("\n");
    _stringBuilder.append("            OR (m.type = 'SHOW' AND f.mediaItemId IN (SELECT c.id FROM media_item c WHERE c.parentId = m.id))))");
    _stringBuilder.append("\n");
    // The map keys are bound into m.id IN (...), so only rows for requested ids come back.
    _stringBuilder.append("        ) AS isAvailable FROM media_item m WHERE m.id IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      while (_cursor.moveToNext()) {
        final long _tmpKey;
        // Columns are read by position: m.id at 0 and the computed flag at 1.
        _tmpKey = _cursor.getLong(0);
        if (_map.containsKey(_tmpKey)) {
          // SQLite returns 1 or 0 for the NOT EXISTS OR EXISTS expression; non-zero maps to true.
          _map.put(_tmpKey, _cursor.getInt(1) != 0);
        }
      }
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }

  // Arguments follow the MediaItem constructor's parameter order.
  private MediaItem __entityCursorConverter_comWelsazaTvDataDbEntitiesMediaItem(
      @NonNull final Cursor cursor) {
    final MediaItem _entity;
    // Columns are looked up by name, so SELECT m.* with an extra column such as unavailableSince
    // still maps. An absent column gives 0 for numbers and null for objects instead of throwing.
    final int _cursorIndexOfId = CursorUtil.getColumnIndex(cursor, "id");
    final int _cursorIndexOfType = CursorUtil.getColumnIndex(cursor, "type");
    final int _cursorIndexOfParentId = CursorUtil.getColumnIndex(cursor, "parentId");
    final int _cursorIndexOfSeasonNumber = CursorUtil.getColumnIndex(cursor, "seasonNumber");
    final int _cursorIndexOfEpisodeNumber = CursorUtil.getColumnIndex(cursor, "episodeNumber");
    final int _cursorIndexOfIdentitySource = CursorUtil.getColumnIndex(cursor, "identitySource");
    final int _cursorIndexOfMetadataSource = CursorUtil.getColumnIndex(cursor, "metadataSource");
    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndex(cursor, "createdAt");
    final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndex(cursor, "updatedAt");
    final long _tmpId;
    if (_cursorIndexOfId == -1) {
      _tmpId = 0;
    } else {
      _tmpId = cursor.getLong(_cursorIndexOfId);
    }
    final MediaItemType _tmpType;
    if (_cursorIndexOfType == -1) {
      _tmpType = null;
    } else {
      // Enum columns are read as strings and turned back by the shared converter.
      _tmpType = __mediaEnumConverters.toMediaItemType(cursor.getString(_cursorIndexOfType));
    }
    final Long _tmpParentId;
    // Nullable columns test isNull first so a NULL stays null instead of becoming a number.
    if (_cursorIndexOfParentId == -1 || cursor.isNull(_cursorIndexOfParentId)) {
      _tmpParentId = null;
    } else {
      _tmpParentId = cursor.getLong(_cursorIndexOfParentId);
    }
    final Integer _tmpSeasonNumber;
    if (_cursorIndexOfSeasonNumber == -1 || cursor.isNull(_cursorIndexOfSeasonNumber)) {
      _tmpSeasonNumber = null;
    } else {
      _tmpSeasonNumber = cursor.getInt(_cursorIndexOfSeasonNumber);
    }
    final Integer _tmpEpisodeNumber;
    if (_cursorIndexOfEpisodeNumber == -1 || cursor.isNull(_cursorIndexOfEpisodeNumber)) {
      _tmpEpisodeNumber = null;
    } else {
      _tmpEpisodeNumber = cursor.getInt(_cursorIndexOfEpisodeNumber);
    }
    final IdentitySource _tmpIdentitySource;
    if (_cursorIndexOfIdentitySource == -1) {
      _tmpIdentitySource = null;
    } else {
      _tmpIdentitySource = __mediaEnumConverters.toIdentitySource(cursor.getString(_cursorIndexOfIdentitySource));
    }
    final MetadataSource _tmpMetadataSource;
    if (_cursorIndexOfMetadataSource == -1) {
      _tmpMetadataSource = null;
    } else {
      _tmpMetadataSource = __mediaEnumConverters.toMetadataSource(cursor.getString(_cursorIndexOfMetadataSource));
    }
    final long _tmpCreatedAt;
    if (_cursorIndexOfCreatedAt == -1) {
      _tmpCreatedAt = 0;
    } else {
      _tmpCreatedAt = cursor.getLong(_cursorIndexOfCreatedAt);
    }
    final long _tmpUpdatedAt;
    if (_cursorIndexOfUpdatedAt == -1) {
      _tmpUpdatedAt = 0;
    } else {
      _tmpUpdatedAt = cursor.getLong(_cursorIndexOfUpdatedAt);
    }
    _entity = new MediaItem(_tmpId,_tmpType,_tmpParentId,_tmpSeasonNumber,_tmpEpisodeNumber,_tmpIdentitySource,_tmpMetadataSource,_tmpCreatedAt,_tmpUpdatedAt);
    return _entity;
  }

  private MediaMetadataV2 __entityCursorConverter_comWelsazaTvDataDbEntitiesMediaMetadataV2(@NonNull final Cursor cursor) {
    final MediaMetadataV2 _entity;
    // Same name-based lookup for a metadata row; it runs again for each row the relation fetch
    // reads.
    final int _cursorIndexOfMediaItemId = CursorUtil.getColumnIndex(cursor, "mediaItemId");
    final int _cursorIndexOfTmdbId = CursorUtil.getColumnIndex(cursor, "tmdbId");
    final int _cursorIndexOfTmdbCollectionId = CursorUtil.getColumnIndex(cursor, "tmdbCollectionId");
    final int _cursorIndexOfMetadataSource = CursorUtil.getColumnIndex(cursor, "metadataSource");
    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndex(cursor, "createdAt");
    final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndex(cursor, "updatedAt");
    final int _cursorIndexOfTitle = CursorUtil.getColumnIndex(cursor, "title");
    final int _cursorIndexOfParsedTitle = CursorUtil.getColumnIndex(cursor, "parsedTitle");
    final int _cursorIndexOfOriginalTitle = CursorUtil.getColumnIndex(cursor, "originalTitle");
    final int _cursorIndexOfOverview = CursorUtil.getColumnIndex(cursor, "overview");
    final int _cursorIndexOfTagline = CursorUtil.getColumnIndex(cursor, "tagline");
    final int _cursorIndexOfReleaseDate = CursorUtil.getColumnIndex(cursor, "releaseDate");
    final int _cursorIndexOfReleaseYear = CursorUtil.getColumnIndex(cursor, "releaseYear");
    final int _cursorIndexOfRuntimeMinutes = CursorUtil.getColumnIndex(cursor, "runtimeMinutes");
    final int _cursorIndexOfVoteAverage = CursorUtil.getColumnIndex(cursor, "voteAverage");
    final int _cursorIndexOfVoteCount = CursorUtil.getColumnIndex(cursor, "voteCount");
    final int _cursorIndexOfCertification = CursorUtil.getColumnIndex(cursor, "certification");
    final int _cursorIndexOfCertificationCountry = CursorUtil.getColumnIndex(cursor, "certificationCountry");
    final int _cursorIndexOfGenresCsv = CursorUtil.getColumnIndex(cursor, "genresCsv");
    final int _cursorIndexOfRemotePosterUrl = CursorUtil.getColumnIndex(cursor, "remotePosterUrl");
    final int _cursorIndexOfRemoteBackdropUrl = CursorUtil.getColumnIndex(cursor, "remoteBackdropUrl");
    final int _cursorIndexOfRemoteLogoUrl = CursorUtil.getColumnIndex(cursor, "remoteLogoUrl");
    final int _cursorIndexOfRemoteThumbUrl = CursorUtil.getColumnIndex(cursor, "remoteThumbUrl");
    final int _cursorIndexOfLocalPosterPath = CursorUtil.getColumnIndex(cursor, "localPosterPath");
    final int _cursorIndexOfLocalBackdropPath = CursorUtil.getColumnIndex(cursor, "localBackdropPath");
    final int _cursorIndexOfLocalLogoPath = CursorUtil.getColumnIndex(cursor, "localLogoPath");
    final int _cursorIndexOfLocalThumbPath = CursorUtil.getColumnIndex(cursor, "localThumbPath");
    final int _cursorIndexOfLastFetchAttemptAt = CursorUtil.getColumnIndex(cursor, "lastFetchAttemptAt");
    final int _cursorIndexOfLastFetchedAt = CursorUtil.getColumnIndex(cursor, "lastFetchedAt");
    final int _cursorIndexOfFetchState = CursorUtil.getColumnIndex(cursor, "fetchState");
    final int _cursorIndexOfFetchError = CursorUtil.getColumnIndex(cursor, "fetchError");
    final int _cursorIndexOfPreferredMetadataLanguage = CursorUtil.getColumnIndex(cursor, "preferredMetadataLanguage");
    final int _cursorIndexOfUsedMetadataLanguage = CursorUtil.getColumnIndex(cursor, "usedMetadataLanguage");
    final int _cursorIndexOfNumberOfSeasons = CursorUtil.getColumnIndex(cursor, "numberOfSeasons");
    final int _cursorIndexOfNumberOfEpisodes = CursorUtil.getColumnIndex(cursor, "numberOfEpisodes");
    final int _cursorIndexOfShowStatus = CursorUtil.getColumnIndex(cursor, "showStatus");
    final int _cursorIndexOfNetworkName = CursorUtil.getColumnIndex(cursor, "networkName");
    final int _cursorIndexOfEpisodeAirDate = CursorUtil.getColumnIndex(cursor, "episodeAirDate");
    final int _cursorIndexOfImdbId = CursorUtil.getColumnIndex(cursor, "imdbId");
    final int _cursorIndexOfNfoSourceFingerprint = CursorUtil.getColumnIndex(cursor, "nfoSourceFingerprint");
    final long _tmpMediaItemId;
    if (_cursorIndexOfMediaItemId == -1) {
      _tmpMediaItemId = 0;
    } else {
      _tmpMediaItemId = cursor.getLong(_cursorIndexOfMediaItemId);
    }
    final Long _tmpTmdbId;
    if (_cursorIndexOfTmdbId == -1 || cursor.isNull(_cursorIndexOfTmdbId)) {
      _tmpTmdbId = null;
    } else {
      _tmpTmdbId = cursor.getLong(_cursorIndexOfTmdbId);
    }
    final Long _tmpTmdbCollectionId;
    if (_cursorIndexOfTmdbCollectionId == -1 || cursor.isNull(_cursorIndexOfTmdbCollectionId)) {
      _tmpTmdbCollectionId = null;
    } else {
      _tmpTmdbCollectionId = cursor.getLong(_cursorIndexOfTmdbCollectionId);
    }
    final MetadataSource _tmpMetadataSource;
    if (_cursorIndexOfMetadataSource == -1) {
      _tmpMetadataSource = null;
    } else {
      _tmpMetadataSource = __mediaEnumConverters.toMetadataSource(cursor.getString(_cursorIndexOfMetadataSource));
    }
    final long _tmpCreatedAt;
    if (_cursorIndexOfCreatedAt == -1) {
      _tmpCreatedAt = 0;
    } else {
      _tmpCreatedAt = cursor.getLong(_cursorIndexOfCreatedAt);
    }
    final long _tmpUpdatedAt;
    if (_cursorIndexOfUpdatedAt == -1) {
      _tmpUpdatedAt = 0;
    } else {
      _tmpUpdatedAt = cursor.getLong(_cursorIndexOfUpdatedAt);
    }
    final String _tmpTitle;
    if (_cursorIndexOfTitle == -1) {
      _tmpTitle = null;
    } else {
      _tmpTitle = cursor.getString(_cursorIndexOfTitle);
    }
    final String _tmpParsedTitle;
    if (_cursorIndexOfParsedTitle == -1 || cursor.isNull(_cursorIndexOfParsedTitle)) {
      _tmpParsedTitle = null;
    } else {
      _tmpParsedTitle = cursor.getString(_cursorIndexOfParsedTitle);
    }
    final String _tmpOriginalTitle;
    if (_cursorIndexOfOriginalTitle == -1 || cursor.isNull(_cursorIndexOfOriginalTitle)) {
      _tmpOriginalTitle = null;
    } else {
      _tmpOriginalTitle = cursor.getString(_cursorIndexOfOriginalTitle);
    }
    final String _tmpOverview;
    if (_cursorIndexOfOverview == -1 || cursor.isNull(_cursorIndexOfOverview)) {
      _tmpOverview = null;
    } else {
      _tmpOverview = cursor.getString(_cursorIndexOfOverview);
    }
    final String _tmpTagline;
    if (_cursorIndexOfTagline == -1 || cursor.isNull(_cursorIndexOfTagline)) {
      _tmpTagline = null;
    } else {
      _tmpTagline = cursor.getString(_cursorIndexOfTagline);
    }
    final String _tmpReleaseDate;
    if (_cursorIndexOfReleaseDate == -1 || cursor.isNull(_cursorIndexOfReleaseDate)) {
      _tmpReleaseDate = null;
    } else {
      _tmpReleaseDate = cursor.getString(_cursorIndexOfReleaseDate);
    }
    final Integer _tmpReleaseYear;
    if (_cursorIndexOfReleaseYear == -1 || cursor.isNull(_cursorIndexOfReleaseYear)) {
      _tmpReleaseYear = null;
    } else {
      _tmpReleaseYear = cursor.getInt(_cursorIndexOfReleaseYear);
    }
    final Integer _tmpRuntimeMinutes;
    if (_cursorIndexOfRuntimeMinutes == -1 || cursor.isNull(_cursorIndexOfRuntimeMinutes)) {
      _tmpRuntimeMinutes = null;
    } else {
      _tmpRuntimeMinutes = cursor.getInt(_cursorIndexOfRuntimeMinutes);
    }
    // voteAverage is read as a float, as audioChannelsMax is for files; other numbers are read as
    // int or long.
    final Float _tmpVoteAverage;
    if (_cursorIndexOfVoteAverage == -1 || cursor.isNull(_cursorIndexOfVoteAverage)) {
      _tmpVoteAverage = null;
    } else {
      _tmpVoteAverage = cursor.getFloat(_cursorIndexOfVoteAverage);
    }
    final Integer _tmpVoteCount;
    if (_cursorIndexOfVoteCount == -1 || cursor.isNull(_cursorIndexOfVoteCount)) {
      _tmpVoteCount = null;
    } else {
      _tmpVoteCount = cursor.getInt(_cursorIndexOfVoteCount);
    }
    final String _tmpCertification;
    if (_cursorIndexOfCertification == -1 || cursor.isNull(_cursorIndexOfCertification)) {
      _tmpCertification = null;
    } else {
      _tmpCertification = cursor.getString(_cursorIndexOfCertification);
    }
    final String _tmpCertificationCountry;
    if (_cursorIndexOfCertificationCountry == -1 || cursor.isNull(_cursorIndexOfCertificationCountry)) {
      _tmpCertificationCountry = null;
    } else {
      _tmpCertificationCountry = cursor.getString(_cursorIndexOfCertificationCountry);
    }
    final String _tmpGenresCsv;
    if (_cursorIndexOfGenresCsv == -1 || cursor.isNull(_cursorIndexOfGenresCsv)) {
      _tmpGenresCsv = null;
    } else {
      _tmpGenresCsv = cursor.getString(_cursorIndexOfGenresCsv);
    }
    final String _tmpRemotePosterUrl;
    if (_cursorIndexOfRemotePosterUrl == -1 || cursor.isNull(_cursorIndexOfRemotePosterUrl)) {
      _tmpRemotePosterUrl = null;
    } else {
      _tmpRemotePosterUrl = cursor.getString(_cursorIndexOfRemotePosterUrl);
    }
    final String _tmpRemoteBackdropUrl;
    if (_cursorIndexOfRemoteBackdropUrl == -1 || cursor.isNull(_cursorIndexOfRemoteBackdropUrl)) {
      _tmpRemoteBackdropUrl = null;
    } else {
      _tmpRemoteBackdropUrl = cursor.getString(_cursorIndexOfRemoteBackdropUrl);
    }
    final String _tmpRemoteLogoUrl;
    if (_cursorIndexOfRemoteLogoUrl == -1 || cursor.isNull(_cursorIndexOfRemoteLogoUrl)) {
      _tmpRemoteLogoUrl = null;
    } else {
      _tmpRemoteLogoUrl = cursor.getString(_cursorIndexOfRemoteLogoUrl);
    }
    final String _tmpRemoteThumbUrl;
    if (_cursorIndexOfRemoteThumbUrl == -1 || cursor.isNull(_cursorIndexOfRemoteThumbUrl)) {
      _tmpRemoteThumbUrl = null;
    } else {
      _tmpRemoteThumbUrl = cursor.getString(_cursorIndexOfRemoteThumbUrl);
    }
    final String _tmpLocalPosterPath;
    if (_cursorIndexOfLocalPosterPath == -1 || cursor.isNull(_cursorIndexOfLocalPosterPath)) {
      _tmpLocalPosterPath = null;
    } else {
      _tmpLocalPosterPath = cursor.getString(_cursorIndexOfLocalPosterPath);
    }
    final String _tmpLocalBackdropPath;
    if (_cursorIndexOfLocalBackdropPath == -1 || cursor.isNull(_cursorIndexOfLocalBackdropPath)) {
      _tmpLocalBackdropPath = null;
    } else {
      _tmpLocalBackdropPath = cursor.getString(_cursorIndexOfLocalBackdropPath);
    }
    final String _tmpLocalLogoPath;
    if (_cursorIndexOfLocalLogoPath == -1 || cursor.isNull(_cursorIndexOfLocalLogoPath)) {
      _tmpLocalLogoPath = null;
    } else {
      _tmpLocalLogoPath = cursor.getString(_cursorIndexOfLocalLogoPath);
    }
    final String _tmpLocalThumbPath;
    if (_cursorIndexOfLocalThumbPath == -1 || cursor.isNull(_cursorIndexOfLocalThumbPath)) {
      _tmpLocalThumbPath = null;
    } else {
      _tmpLocalThumbPath = cursor.getString(_cursorIndexOfLocalThumbPath);
    }
    final Long _tmpLastFetchAttemptAt;
    if (_cursorIndexOfLastFetchAttemptAt == -1 || cursor.isNull(_cursorIndexOfLastFetchAttemptAt)) {
      _tmpLastFetchAttemptAt = null;
    } else {
      _tmpLastFetchAttemptAt = cursor.getLong(_cursorIndexOfLastFetchAttemptAt);
    }
    final Long _tmpLastFetchedAt;
    if (_cursorIndexOfLastFetchedAt == -1 || cursor.isNull(_cursorIndexOfLastFetchedAt)) {
      _tmpLastFetchedAt = null;
    } else {
      _tmpLastFetchedAt = cursor.getLong(_cursorIndexOfLastFetchedAt);
    }
    final FetchState _tmpFetchState;
    if (_cursorIndexOfFetchState == -1) {
      _tmpFetchState = null;
    } else {
      _tmpFetchState = __mediaEnumConverters.toFetchState(cursor.getString(_cursorIndexOfFetchState));
    }
    final String _tmpFetchError;
    if (_cursorIndexOfFetchError == -1 || cursor.isNull(_cursorIndexOfFetchError)) {
      _tmpFetchError = null;
    } else {
      _tmpFetchError = cursor.getString(_cursorIndexOfFetchError);
    }
    final String _tmpPreferredMetadataLanguage;
    if (_cursorIndexOfPreferredMetadataLanguage == -1 || cursor.isNull(_cursorIndexOfPreferredMetadataLanguage)) {
      _tmpPreferredMetadataLanguage = null;
    } else {
      _tmpPreferredMetadataLanguage = cursor.getString(_cursorIndexOfPreferredMetadataLanguage);
    }
    final String _tmpUsedMetadataLanguage;
    if (_cursorIndexOfUsedMetadataLanguage == -1 || cursor.isNull(_cursorIndexOfUsedMetadataLanguage)) {
      _tmpUsedMetadataLanguage = null;
    } else {
      _tmpUsedMetadataLanguage = cursor.getString(_cursorIndexOfUsedMetadataLanguage);
    }
    final Integer _tmpNumberOfSeasons;
    if (_cursorIndexOfNumberOfSeasons == -1 || cursor.isNull(_cursorIndexOfNumberOfSeasons)) {
      _tmpNumberOfSeasons = null;
    } else {
      _tmpNumberOfSeasons = cursor.getInt(_cursorIndexOfNumberOfSeasons);
    }
    final Integer _tmpNumberOfEpisodes;
    if (_cursorIndexOfNumberOfEpisodes == -1 || cursor.isNull(_cursorIndexOfNumberOfEpisodes)) {
      _tmpNumberOfEpisodes = null;
    } else {
      _tmpNumberOfEpisodes = cursor.getInt(_cursorIndexOfNumberOfEpisodes);
    }
    final ShowStatus _tmpShowStatus;
    if (_cursorIndexOfShowStatus == -1 || cursor.isNull(_cursorIndexOfShowStatus)) {
      _tmpShowStatus = null;
    } else {
      _tmpShowStatus = __mediaEnumConverters.toShowStatus(cursor.getString(_cursorIndexOfShowStatus));
    }
    final String _tmpNetworkName;
    if (_cursorIndexOfNetworkName == -1 || cursor.isNull(_cursorIndexOfNetworkName)) {
      _tmpNetworkName = null;
    } else {
      _tmpNetworkName = cursor.getString(_cursorIndexOfNetworkName);
    }
    final String _tmpEpisodeAirDate;
    if (_cursorIndexOfEpisodeAirDate == -1 || cursor.isNull(_cursorIndexOfEpisodeAirDate)) {
      _tmpEpisodeAirDate = null;
    } else {
      _tmpEpisodeAirDate = cursor.getString(_cursorIndexOfEpisodeAirDate);
    }
    final String _tmpImdbId;
    if (_cursorIndexOfImdbId == -1 || cursor.isNull(_cursorIndexOfImdbId)) {
      _tmpImdbId = null;
    } else {
      _tmpImdbId = cursor.getString(_cursorIndexOfImdbId);
    }
    final String _tmpNfoSourceFingerprint;
    if (_cursorIndexOfNfoSourceFingerprint == -1 || cursor.isNull(_cursorIndexOfNfoSourceFingerprint)) {
      _tmpNfoSourceFingerprint = null;
    } else {
      _tmpNfoSourceFingerprint = cursor.getString(_cursorIndexOfNfoSourceFingerprint);
    }
    _entity = new MediaMetadataV2(_tmpMediaItemId,_tmpTmdbId,_tmpTmdbCollectionId,_tmpMetadataSource,_tmpCreatedAt,_tmpUpdatedAt,_tmpTitle,_tmpParsedTitle,_tmpOriginalTitle,_tmpOverview,_tmpTagline,_tmpReleaseDate,_tmpReleaseYear,_tmpRuntimeMinutes,_tmpVoteAverage,_tmpVoteCount,_tmpCertification,_tmpCertificationCountry,_tmpGenresCsv,_tmpRemotePosterUrl,_tmpRemoteBackdropUrl,_tmpRemoteLogoUrl,_tmpRemoteThumbUrl,_tmpLocalPosterPath,_tmpLocalBackdropPath,_tmpLocalLogoPath,_tmpLocalThumbPath,_tmpLastFetchAttemptAt,_tmpLastFetchedAt,_tmpFetchState,_tmpFetchError,_tmpPreferredMetadataLanguage,_tmpUsedMetadataLanguage,_tmpNumberOfSeasons,_tmpNumberOfEpisodes,_tmpShowStatus,_tmpNetworkName,_tmpEpisodeAirDate,_tmpImdbId,_tmpNfoSourceFingerprint);
    return _entity;
  }

  private MediaUserState __entityCursorConverter_comWelsazaTvDataDbEntitiesMediaUserState(@NonNull final Cursor cursor) {
    final MediaUserState _entity;
    // Same lookup for a user-state row. Counters default to 0 and flags to false when their column
    // is absent from the cursor.
    final int _cursorIndexOfUserId = CursorUtil.getColumnIndex(cursor, "userId");
    final int _cursorIndexOfMediaItemId = CursorUtil.getColumnIndex(cursor, "mediaItemId");
    final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndex(cursor, "updatedAt");
    final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndex(cursor, "durationMs");
    final int _cursorIndexOfResumePositionMs = CursorUtil.getColumnIndex(cursor, "resumePositionMs");
    final int _cursorIndexOfLastPlayedAt = CursorUtil.getColumnIndex(cursor, "lastPlayedAt");
    final int _cursorIndexOfPlayCount = CursorUtil.getColumnIndex(cursor, "playCount");
    final int _cursorIndexOfIsCompleted = CursorUtil.getColumnIndex(cursor, "isCompleted");
    final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndex(cursor, "isFavourite");
    final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndex(cursor, "isHidden");
    final int _cursorIndexOfHiddenFromContinueWatching = CursorUtil.getColumnIndex(cursor, "hiddenFromContinueWatching");
    final int _cursorIndexOfCustomSortIndex = CursorUtil.getColumnIndex(cursor, "customSortIndex");
    final int _cursorIndexOfSubtitlesEnabled = CursorUtil.getColumnIndex(cursor, "subtitlesEnabled");
    final int _cursorIndexOfSubtitleOffsetMs = CursorUtil.getColumnIndex(cursor, "subtitleOffsetMs");
    final int _cursorIndexOfLastSubtitleKey = CursorUtil.getColumnIndex(cursor, "lastSubtitleKey");
    final int _cursorIndexOfPreferredFileId = CursorUtil.getColumnIndex(cursor, "preferredFileId");
    final String _tmpUserId;
    if (_cursorIndexOfUserId == -1) {
      _tmpUserId = null;
    } else {
      _tmpUserId = cursor.getString(_cursorIndexOfUserId);
    }
    final long _tmpMediaItemId;
    if (_cursorIndexOfMediaItemId == -1) {
      _tmpMediaItemId = 0;
    } else {
      _tmpMediaItemId = cursor.getLong(_cursorIndexOfMediaItemId);
    }
    final long _tmpUpdatedAt;
    if (_cursorIndexOfUpdatedAt == -1) {
      _tmpUpdatedAt = 0;
    } else {
      _tmpUpdatedAt = cursor.getLong(_cursorIndexOfUpdatedAt);
    }
    final Long _tmpDurationMs;
    if (_cursorIndexOfDurationMs == -1 || cursor.isNull(_cursorIndexOfDurationMs)) {
      _tmpDurationMs = null;
    } else {
      _tmpDurationMs = cursor.getLong(_cursorIndexOfDurationMs);
    }
    final Long _tmpResumePositionMs;
    if (_cursorIndexOfResumePositionMs == -1 || cursor.isNull(_cursorIndexOfResumePositionMs)) {
      _tmpResumePositionMs = null;
    } else {
      _tmpResumePositionMs = cursor.getLong(_cursorIndexOfResumePositionMs);
    }
    final Long _tmpLastPlayedAt;
    if (_cursorIndexOfLastPlayedAt == -1 || cursor.isNull(_cursorIndexOfLastPlayedAt)) {
      _tmpLastPlayedAt = null;
    } else {
      _tmpLastPlayedAt = cursor.getLong(_cursorIndexOfLastPlayedAt);
    }
    final int _tmpPlayCount;
    if (_cursorIndexOfPlayCount == -1) {
      _tmpPlayCount = 0;
    } else {
      _tmpPlayCount = cursor.getInt(_cursorIndexOfPlayCount);
    }
    final boolean _tmpIsCompleted;
    if (_cursorIndexOfIsCompleted == -1) {
      _tmpIsCompleted = false;
    } else {
      // Booleans are stored as integers, and any non-zero value reads true; isHidden read below is
      // the flag the state fetch orders last.
      _tmpIsCompleted = cursor.getInt(_cursorIndexOfIsCompleted) != 0;
    }
    final boolean _tmpIsFavourite;
    if (_cursorIndexOfIsFavourite == -1) {
      _tmpIsFavourite = false;
    } else {
      _tmpIsFavourite = cursor.getInt(_cursorIndexOfIsFavourite) != 0;
    }
    final boolean _tmpIsHidden;
    if (_cursorIndexOfIsHidden == -1) {
      _tmpIsHidden = false;
    } else {
      _tmpIsHidden = cursor.getInt(_cursorIndexOfIsHidden) != 0;
    }
    final boolean _tmpHiddenFromContinueWatching;
    if (_cursorIndexOfHiddenFromContinueWatching == -1) {
      _tmpHiddenFromContinueWatching = false;
    } else {
      _tmpHiddenFromContinueWatching = cursor.getInt(_cursorIndexOfHiddenFromContinueWatching) != 0;
    }
    final Integer _tmpCustomSortIndex;
    if (_cursorIndexOfCustomSortIndex == -1 || cursor.isNull(_cursorIndexOfCustomSortIndex)) {
      _tmpCustomSortIndex = null;
    } else {
      _tmpCustomSortIndex = cursor.getInt(_cursorIndexOfCustomSortIndex);
    }
    final boolean _tmpSubtitlesEnabled;
    if (_cursorIndexOfSubtitlesEnabled == -1) {
      _tmpSubtitlesEnabled = false;
    } else {
      _tmpSubtitlesEnabled = cursor.getInt(_cursorIndexOfSubtitlesEnabled) != 0;
    }
    final long _tmpSubtitleOffsetMs;
    if (_cursorIndexOfSubtitleOffsetMs == -1) {
      _tmpSubtitleOffsetMs = 0;
    } else {
      _tmpSubtitleOffsetMs = cursor.getLong(_cursorIndexOfSubtitleOffsetMs);
    }
    final String _tmpLastSubtitleKey;
    if (_cursorIndexOfLastSubtitleKey == -1 || cursor.isNull(_cursorIndexOfLastSubtitleKey)) {
      _tmpLastSubtitleKey = null;
    } else {
      _tmpLastSubtitleKey = cursor.getString(_cursorIndexOfLastSubtitleKey);
    }
    final Long _tmpPreferredFileId;
    if (_cursorIndexOfPreferredFileId == -1 || cursor.isNull(_cursorIndexOfPreferredFileId)) {
      _tmpPreferredFileId = null;
    } else {
      _tmpPreferredFileId = cursor.getLong(_cursorIndexOfPreferredFileId);
    }
    _entity = new MediaUserState(_tmpUserId,_tmpMediaItemId,_tmpUpdatedAt,_tmpDurationMs,_tmpResumePositionMs,_tmpLastPlayedAt,_tmpPlayCount,_tmpIsCompleted,_tmpIsFavourite,_tmpIsHidden,_tmpHiddenFromContinueWatching,_tmpCustomSortIndex,_tmpSubtitlesEnabled,_tmpSubtitleOffsetMs,_tmpLastSubtitleKey,_tmpPreferredFileId);
    return _entity;
  }

  private MediaFile __entityCursorConverter_comWelsazaTvDataDbEntitiesMediaFile(@NonNull final Cursor cursor) {
    final MediaFile _entity;
    // Same lookup for a file row; __toUnavailableItems and __toNoMetadataItems reach it through
    // the file relation fetch, once per row.
    final int _cursorIndexOfId = CursorUtil.getColumnIndex(cursor, "id");
    final int _cursorIndexOfMediaItemId = CursorUtil.getColumnIndex(cursor, "mediaItemId");
    final int _cursorIndexOfSourceInstanceId = CursorUtil.getColumnIndex(cursor, "sourceInstanceId");
    final int _cursorIndexOfSyncedFolderId = CursorUtil.getColumnIndex(cursor, "syncedFolderId");
    final int _cursorIndexOfPath = CursorUtil.getColumnIndex(cursor, "path");
    final int _cursorIndexOfPathLower = CursorUtil.getColumnIndex(cursor, "pathLower");
    final int _cursorIndexOfFilename = CursorUtil.getColumnIndex(cursor, "filename");
    final int _cursorIndexOfPackName = CursorUtil.getColumnIndex(cursor, "packName");
    final int _cursorIndexOfSource = CursorUtil.getColumnIndex(cursor, "source");
    final int _cursorIndexOfIsAvailable = CursorUtil.getColumnIndex(cursor, "isAvailable");
    final int _cursorIndexOfUnavailableSince = CursorUtil.getColumnIndex(cursor, "unavailableSince");
    final int _cursorIndexOfFileSizeBytes = CursorUtil.getColumnIndex(cursor, "fileSizeBytes");
    final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndex(cursor, "durationMs");
    final int _cursorIndexOfPartNumber = CursorUtil.getColumnIndex(cursor, "partNumber");
    final int _cursorIndexOfPartLabel = CursorUtil.getColumnIndex(cursor, "partLabel");
    final int _cursorIndexOfProbeFetchState = CursorUtil.getColumnIndex(cursor, "probeFetchState");
    final int _cursorIndexOfLastProbeAttemptAt = CursorUtil.getColumnIndex(cursor, "lastProbeAttemptAt");
    final int _cursorIndexOfContainerFormat = CursorUtil.getColumnIndex(cursor, "containerFormat");
    final int _cursorIndexOfResolutionClass = CursorUtil.getColumnIndex(cursor, "resolutionClass");
    final int _cursorIndexOfVideoHdrType = CursorUtil.getColumnIndex(cursor, "videoHdrType");
    final int _cursorIndexOfAudioBestCodec = CursorUtil.getColumnIndex(cursor, "audioBestCodec");
    final int _cursorIndexOfAudioChannelsMax = CursorUtil.getColumnIndex(cursor, "audioChannelsMax");
    final int _cursorIndexOfHasAtmos = CursorUtil.getColumnIndex(cursor, "hasAtmos");
    final int _cursorIndexOfHasTrueHd = CursorUtil.getColumnIndex(cursor, "hasTrueHd");
    final int _cursorIndexOfHasDtsHd = CursorUtil.getColumnIndex(cursor, "hasDtsHd");
    final int _cursorIndexOfHasDtsX = CursorUtil.getColumnIndex(cursor, "hasDtsX");
    final int _cursorIndexOfHasSubtitles = CursorUtil.getColumnIndex(cursor, "hasSubtitles");
    final int _cursorIndexOfHasExternalSubtitles = CursorUtil.getColumnIndex(cursor, "hasExternalSubtitles");
    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndex(cursor, "createdAt");
    final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndex(cursor, "updatedAt");
    final long _tmpId;
    if (_cursorIndexOfId == -1) {
      _tmpId = 0;
    } else {
      _tmpId = cursor.getLong(_cursorIndexOfId);
    }
    final long _tmpMediaItemId;
    if (_cursorIndexOfMediaItemId == -1) {
      _tmpMediaItemId = 0;
    } else {
      _tmpMediaItemId = cursor.getLong(_cursorIndexOfMediaItemId);
    }
    final String _tmpSourceInstanceId;
    if (_cursorIndexOfSourceInstanceId == -1) {
      _tmpSourceInstanceId = null;
    } else {
      _tmpSourceInstanceId = cursor.getString(_cursorIndexOfSourceInstanceId);
    }
    final Long _tmpSyncedFolderId;
    if (_cursorIndexOfSyncedFolderId == -1 || cursor.isNull(_cursorIndexOfSyncedFolderId)) {
      _tmpSyncedFolderId = null;
    } else {
      _tmpSyncedFolderId = cursor.getLong(_cursorIndexOfSyncedFolderId);
    }
    final String _tmpPath;
    if (_cursorIndexOfPath == -1) {
      _tmpPath = null;
    } else {
      _tmpPath = cursor.getString(_cursorIndexOfPath);
    }
    final String _tmpPathLower;
    if (_cursorIndexOfPathLower == -1) {
      _tmpPathLower = null;
    } else {
      _tmpPathLower = cursor.getString(_cursorIndexOfPathLower);
    }
    final String _tmpFilename;
    if (_cursorIndexOfFilename == -1) {
      _tmpFilename = null;
    } else {
      _tmpFilename = cursor.getString(_cursorIndexOfFilename);
    }
    final String _tmpPackName;
    if (_cursorIndexOfPackName == -1 || cursor.isNull(_cursorIndexOfPackName)) {
      _tmpPackName = null;
    } else {
      _tmpPackName = cursor.getString(_cursorIndexOfPackName);
    }
    final MediaSource _tmpSource;
    if (_cursorIndexOfSource == -1) {
      _tmpSource = null;
    } else {
      _tmpSource = __mediaEnumConverters.toMediaSource(cursor.getString(_cursorIndexOfSource));
    }
    final boolean _tmpIsAvailable;
    if (_cursorIndexOfIsAvailable == -1) {
      _tmpIsAvailable = false;
    } else {
      // isAvailable is the per-file flag that __fetchIsAvailable, observeUnavailableItems and
      // observeEpisodeCount test in SQL.
      _tmpIsAvailable = cursor.getInt(_cursorIndexOfIsAvailable) != 0;
    }
    final Long _tmpUnavailableSince;
    if (_cursorIndexOfUnavailableSince == -1 || cursor.isNull(_cursorIndexOfUnavailableSince)) {
      _tmpUnavailableSince = null;
    } else {
      // unavailableSince is the per-file time that observeUnavailableItems takes the MAX of.
      _tmpUnavailableSince = cursor.getLong(_cursorIndexOfUnavailableSince);
    }
    final Long _tmpFileSizeBytes;
    if (_cursorIndexOfFileSizeBytes == -1 || cursor.isNull(_cursorIndexOfFileSizeBytes)) {
      _tmpFileSizeBytes = null;
    } else {
      _tmpFileSizeBytes = cursor.getLong(_cursorIndexOfFileSizeBytes);
    }
    final Long _tmpDurationMs;
    if (_cursorIndexOfDurationMs == -1 || cursor.isNull(_cursorIndexOfDurationMs)) {
      _tmpDurationMs = null;
    } else {
      _tmpDurationMs = cursor.getLong(_cursorIndexOfDurationMs);
    }
    final Integer _tmpPartNumber;
    if (_cursorIndexOfPartNumber == -1 || cursor.isNull(_cursorIndexOfPartNumber)) {
      _tmpPartNumber = null;
    } else {
      _tmpPartNumber = cursor.getInt(_cursorIndexOfPartNumber);
    }
    final String _tmpPartLabel;
    if (_cursorIndexOfPartLabel == -1 || cursor.isNull(_cursorIndexOfPartLabel)) {
      _tmpPartLabel = null;
    } else {
      _tmpPartLabel = cursor.getString(_cursorIndexOfPartLabel);
    }
    final FetchState _tmpProbeFetchState;
    if (_cursorIndexOfProbeFetchState == -1) {
      _tmpProbeFetchState = null;
    } else {
      _tmpProbeFetchState = __mediaEnumConverters.toFetchState(cursor.getString(_cursorIndexOfProbeFetchState));
    }
    final Long _tmpLastProbeAttemptAt;
    if (_cursorIndexOfLastProbeAttemptAt == -1 || cursor.isNull(_cursorIndexOfLastProbeAttemptAt)) {
      _tmpLastProbeAttemptAt = null;
    } else {
      _tmpLastProbeAttemptAt = cursor.getLong(_cursorIndexOfLastProbeAttemptAt);
    }
    final ContainerFormat _tmpContainerFormat;
    if (_cursorIndexOfContainerFormat == -1 || cursor.isNull(_cursorIndexOfContainerFormat)) {
      _tmpContainerFormat = null;
    } else {
      _tmpContainerFormat = __mediaEnumConverters.toContainerFormat(cursor.getString(_cursorIndexOfContainerFormat));
    }
    final ResolutionClass _tmpResolutionClass;
    if (_cursorIndexOfResolutionClass == -1 || cursor.isNull(_cursorIndexOfResolutionClass)) {
      _tmpResolutionClass = null;
    } else {
      _tmpResolutionClass = __mediaEnumConverters.toResolutionClass(cursor.getString(_cursorIndexOfResolutionClass));
    }
    final VideoHdrType _tmpVideoHdrType;
    if (_cursorIndexOfVideoHdrType == -1 || cursor.isNull(_cursorIndexOfVideoHdrType)) {
      _tmpVideoHdrType = null;
    } else {
      _tmpVideoHdrType = __mediaEnumConverters.toVideoHdrType(cursor.getString(_cursorIndexOfVideoHdrType));
    }
    final AudioCodec _tmpAudioBestCodec;
    if (_cursorIndexOfAudioBestCodec == -1 || cursor.isNull(_cursorIndexOfAudioBestCodec)) {
      _tmpAudioBestCodec = null;
    } else {
      _tmpAudioBestCodec = __mediaEnumConverters.toAudioCodec(cursor.getString(_cursorIndexOfAudioBestCodec));
    }
    final Float _tmpAudioChannelsMax;
    if (_cursorIndexOfAudioChannelsMax == -1 || cursor.isNull(_cursorIndexOfAudioChannelsMax)) {
      _tmpAudioChannelsMax = null;
    } else {
      _tmpAudioChannelsMax = cursor.getFloat(_cursorIndexOfAudioChannelsMax);
    }
    final boolean _tmpHasAtmos;
    if (_cursorIndexOfHasAtmos == -1) {
      _tmpHasAtmos = false;
    } else {
      _tmpHasAtmos = cursor.getInt(_cursorIndexOfHasAtmos) != 0;
    }
    final boolean _tmpHasTrueHd;
    if (_cursorIndexOfHasTrueHd == -1) {
      _tmpHasTrueHd = false;
    } else {
      _tmpHasTrueHd = cursor.getInt(_cursorIndexOfHasTrueHd) != 0;
    }
    final boolean _tmpHasDtsHd;
    if (_cursorIndexOfHasDtsHd == -1) {
      _tmpHasDtsHd = false;
    } else {
      _tmpHasDtsHd = cursor.getInt(_cursorIndexOfHasDtsHd) != 0;
    }
    final boolean _tmpHasDtsX;
    if (_cursorIndexOfHasDtsX == -1) {
      _tmpHasDtsX = false;
    } else {
      _tmpHasDtsX = cursor.getInt(_cursorIndexOfHasDtsX) != 0;
    }
    final boolean _tmpHasSubtitles;
    if (_cursorIndexOfHasSubtitles == -1) {
      _tmpHasSubtitles = false;
    } else {
      _tmpHasSubtitles = cursor.getInt(_cursorIndexOfHasSubtitles) != 0;
    }
    final boolean _tmpHasExternalSubtitles;
    if (_cursorIndexOfHasExternalSubtitles == -1) {
      _tmpHasExternalSubtitles = false;
    } else {
      _tmpHasExternalSubtitles = cursor.getInt(_cursorIndexOfHasExternalSubtitles) != 0;
    }
    final long _tmpCreatedAt;
    if (_cursorIndexOfCreatedAt == -1) {
      _tmpCreatedAt = 0;
    } else {
      _tmpCreatedAt = cursor.getLong(_cursorIndexOfCreatedAt);
    }
    final long _tmpUpdatedAt;
    if (_cursorIndexOfUpdatedAt == -1) {
      _tmpUpdatedAt = 0;
    } else {
      _tmpUpdatedAt = cursor.getLong(_cursorIndexOfUpdatedAt);
    }
    _entity = new MediaFile(_tmpId,_tmpMediaItemId,_tmpSourceInstanceId,_tmpSyncedFolderId,_tmpPath,_tmpPathLower,_tmpFilename,_tmpPackName,_tmpSource,_tmpIsAvailable,_tmpUnavailableSince,_tmpFileSizeBytes,_tmpDurationMs,_tmpPartNumber,_tmpPartLabel,_tmpProbeFetchState,_tmpLastProbeAttemptAt,_tmpContainerFormat,_tmpResolutionClass,_tmpVideoHdrType,_tmpAudioBestCodec,_tmpAudioChannelsMax,_tmpHasAtmos,_tmpHasTrueHd,_tmpHasDtsHd,_tmpHasDtsX,_tmpHasSubtitles,_tmpHasExternalSubtitles,_tmpCreatedAt,_tmpUpdatedAt);
    return _entity;
  }

  // MediaEnumConverters is created directly above, so the database supplies no converters.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
