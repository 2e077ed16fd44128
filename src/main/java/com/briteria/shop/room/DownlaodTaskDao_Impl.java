/*
 * Stores and reads DownlaodTask rows through Room's RoomDatabase. saveDownLoad writes all seven
 * fields with an insert-or-replace, remove deletes rows whose version matches, and
 * getDownloadTaskByVersion rebuilds one task from the first matching row. Both writes run inside a
 * transaction that commits only when the statement finishes without throwing.
 */
package com.briteria.shop.room;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.briteria.shop.bean.DownlaodTask;

public class DownlaodTaskDao_Impl implements DownlaodTaskDao {
  private final RoomDatabase __db;

  /**
   * Reused insert statement whose seven placeholders are filled in the column order of the query
   * below.
   */
  private final EntityInsertionAdapter __insertionAdapterOfDownlaodTask;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDownlaodTask;

  public DownlaodTaskDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownlaodTask = new EntityInsertionAdapter<DownlaodTask>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE removes any existing row that clashes with a unique constraint before
        // inserting, so saving the same task again overwrites it instead of failing.
        return "INSERT OR REPLACE INTO `DownlaodTask`(`version`,`url`,`path`,`status`,`process`,`soFarBytes`,`totalBytes`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownlaodTask value) {
        // The three string fields are bound as SQL NULL when absent; the four numeric fields below
        // are bound without a null check.
        if (value.getVersion() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getVersion());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        if (value.getPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPath());
        }
        stmt.bindLong(4, value.getStatus());
        // process is bound as a double and read back with getFloat, so a value such as 25.0
        // round-trips unchanged.
        stmt.bindDouble(5, value.getProcess());
        stmt.bindLong(6, value.getSoFarBytes());
        stmt.bindLong(7, value.getTotalBytes());
      }
    };
    this.__deletionAdapterOfDownlaodTask = new EntityDeletionOrUpdateAdapter<DownlaodTask>(__db) {
      @Override
      public String createQuery() {
        // Deletes by version alone, so every row sharing the task's version is removed.
        return "DELETE FROM `DownlaodTask` WHERE `version` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownlaodTask value) {
        if (value.getVersion() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getVersion());
        }
      }
    };
  }

  @Override
  public void saveDownLoad(DownlaodTask downloadTask) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfDownlaodTask.insert(downloadTask);
      // Marking success before endTransaction commits the write; if insert throws, this line is
      // skipped and endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void remove(DownlaodTask downloadTask) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfDownlaodTask.handle(downloadTask);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public DownlaodTask getDownloadTaskByVersion(String version) {
    final String _sql = "SELECT * FROM DownlaodTask WHERE version = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null version binds NULL, and because `version = NULL` is never true in SQL, that lookup
    // always returns null.
    if (version == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, version);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are found by name, so the order in which SELECT * returns them does not matter; a
      // missing column makes getColumnIndexOrThrow throw.
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfProcess = _cursor.getColumnIndexOrThrow("process");
      final int _cursorIndexOfSoFarBytes = _cursor.getColumnIndexOrThrow("soFarBytes");
      final int _cursorIndexOfTotalBytes = _cursor.getColumnIndexOrThrow("totalBytes");
      final DownlaodTask _result;
      // Only the first matching row is read; no match gives null.
      if(_cursor.moveToFirst()) {
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final float _tmpProcess;
        _tmpProcess = _cursor.getFloat(_cursorIndexOfProcess);
        final int _tmpSoFarBytes;
        _tmpSoFarBytes = _cursor.getInt(_cursorIndexOfSoFarBytes);
        final int _tmpTotalBytes;
        _tmpTotalBytes = _cursor.getInt(_cursorIndexOfTotalBytes);
        _result = new DownlaodTask(_tmpVersion,_tmpUrl,_tmpPath,_tmpStatus,_tmpProcess,_tmpSoFarBytes,_tmpTotalBytes);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when reading throws.
      _cursor.close();
      _statement.release();
    }
  }
}
