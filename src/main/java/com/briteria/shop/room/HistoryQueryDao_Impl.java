/*
 * Stores and reads search-history rows in the `HistoryQuery` table through a `RoomDatabase`. Each
 * write (`save`, `update` and both `removeAll` forms) runs between `beginTransaction` and a
 * `finally` that calls `endTransaction`, so a statement that throws skips
 * `setTransactionSuccessful` and commits nothing. Insert and update statements come from adapters
 * built once in the constructor, while the two delete statements are shared statements acquired
 * and released around each call. Reads bind a `RoomSQLiteQuery`, map cursor columns by name into
 * `HistoryQuery` objects, and close the cursor and release the query in `finally`.
 */
package com.briteria.shop.room;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.briteria.shop.bean.HistoryQuery;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public class HistoryQueryDao_Impl implements HistoryQueryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfHistoryQuery;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfHistoryQuery;

  private final SharedSQLiteStatement __preparedStmtOfRemoveAll;

  private final SharedSQLiteStatement __preparedStmtOfRemoveAll_1;

  public HistoryQueryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHistoryQuery = new EntityInsertionAdapter<HistoryQuery>(__db) {
      @Override
      public String createQuery() {
        // `nullif(?, 0)` turns an id of 0 into NULL, so SQLite assigns the next AUTOINCREMENT id.
        // For example, a new object with id 0 becomes a fresh row, while id 5 hits the existing
        // row 5 and, through OR REPLACE, overwrites it.
        return "INSERT OR REPLACE INTO `HistoryQuery`(`id`,`name`,`type`,`time`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoryQuery value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getType());
        stmt.bindLong(4, value.getTime());
      }
    };
    this.__updateAdapterOfHistoryQuery = new EntityDeletionOrUpdateAdapter<HistoryQuery>(__db) {
      @Override
      public String createQuery() {
        // The id is bound twice: position 1 sets the column and position 5 picks the row. Both
        // take the same value, so a row is matched by its current key and its id stays unchanged.
        return "UPDATE OR ABORT `HistoryQuery` SET `id` = ?,`name` = ?,`type` = ?,`time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoryQuery value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getType());
        stmt.bindLong(4, value.getTime());
        stmt.bindLong(5, value.getId());
      }
    };
    this.__preparedStmtOfRemoveAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM HistoryQuery where type = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveAll_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM HistoryQuery";
        return _query;
      }
    };
  }

  @Override
  public void save(final HistoryQuery historyQuery) {
    __db.beginTransaction();
    try {
      // The adapter acquires its prepared statement, binds the object through `bind` above and
      // executes it inside this transaction.
      __insertionAdapterOfHistoryQuery.insert(historyQuery);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final HistoryQuery historyQuery) {
    __db.beginTransaction();
    try {
      // `handle` runs the UPDATE for this object. If no row has its id, nothing changes and no
      // exception is raised.
      __updateAdapterOfHistoryQuery.handle(historyQuery);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeAll(final int type) {
    // The statement is acquired before the transaction starts. It is released in `finally` only
    // after `endTransaction`, so it returns to the shared slot even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAll.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Only rows whose `type` equals the argument are deleted. A type with no rows deletes
      // nothing without error.
      _stmt.bindLong(_argIndex, type);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveAll.release(_stmt);
    }
  }

  @Override
  public void removeAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAll_1.acquire();
    __db.beginTransaction();
    try {
      // With no WHERE clause, this deletes every history row of every type.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveAll_1.release(_stmt);
    }
  }

  @Override
  public List<HistoryQuery> getHistoryQueryLists(final int type) {
    // Rows come newest first by `time` and are capped at 10. For example, if type 2 has 15 rows,
    // the 10 with the largest `time` are returned.
    final String _sql = "SELECT * FROM HistoryQuery where type = ? order by time DESC limit 10";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name before the loop. `getColumnIndexOrThrow`
      // throws `IllegalArgumentException` if a column is absent.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      // The list is presized to the cursor's row count, at most 10 here. An empty result gives an
      // empty list, not null.
      final List<HistoryQuery> _result = new ArrayList<HistoryQuery>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HistoryQuery _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item = new HistoryQuery(_tmpId,_tmpName,_tmpType,_tmpTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query both happen in `finally`, so they also
      // run when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public HistoryQuery getHistoryQuery(final String name) {
    final String _sql = "SELECT * FROM HistoryQuery where name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name is bound as SQL NULL. In SQL, `name = NULL` is never true, so the lookup finds
    // no row and the method returns null.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final HistoryQuery _result;
      // Only the first row is read. Without ORDER BY, if several rows share the name, which one
      // comes back is left to SQLite. If none match, the result is null.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _result = new HistoryQuery(_tmpId,_tmpName,_tmpType,_tmpTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
