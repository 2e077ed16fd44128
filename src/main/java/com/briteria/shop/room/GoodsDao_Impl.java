/*
 * Saves, clears and reads Goods rows through Room's RoomDatabase. save writes all eleven columns
 * with an insert-or-replace, and removeAll empties the table with one shared DELETE statement.
 * getGoodsLists rebuilds every row, while getNewGoods rebuilds only the first row when sorted by
 * time descending. Both reads build each Goods from eight columns through its constructor and then
 * set pyname, pyfirsts and time with setters, so both read paths must stay in step with the Goods
 * class. Writes commit only when the statement finishes without throwing.
 */
package com.briteria.shop.room;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.briteria.shop.bean.Goods;

import java.util.ArrayList;
import java.util.List;

public class GoodsDao_Impl implements GoodsDao {
  private final RoomDatabase __db;

  /**
   * Reused insert statement whose eleven placeholders follow the column order of its query.
   */
  private final EntityInsertionAdapter __insertionAdapterOfGoods;

  /**
   * One DELETE statement shared across calls; removeAll must acquire it before use and release it
   * afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveAll;

  public GoodsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGoods = new EntityInsertionAdapter<Goods>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE overwrites a row that clashes with a unique constraint instead of
        // failing, so save also serves as an update.
        return "INSERT OR REPLACE INTO `Goods`(`pyname`,`pyfirsts`,`time`,`sid`,`gid`,`name`,`num`,`inprice`,`outprice`,`pic`,`comment`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Goods value) {
        // Each of the eleven fields is checked for null and bound as SQL NULL when absent, the
        // boxed number fields included.
        if (value.getPyname() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPyname());
        }
        if (value.getPyfirsts() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPyfirsts());
        }
        if (value.getTime() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTime());
        }
        if (value.getSid() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSid());
        }
        if (value.getGid() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getGid());
        }
        if (value.getName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getName());
        }
        // num goes in with bindLong and the two prices with bindDouble, each unboxed only after
        // its null check.
        if (value.getNum() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getNum());
        }
        if (value.getInprice() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.getInprice());
        }
        if (value.getOutprice() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindDouble(9, value.getOutprice());
        }
        if (value.getPic() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPic());
        }
        if (value.getComment() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getComment());
        }
      }
    };
    this.__preparedStmtOfRemoveAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Goods";
        return _query;
      }
    };
  }

  @Override
  public void save(Goods goods) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfGoods.insert(goods);
      // The commit happens only if insert returned; an exception skips this line and
      // endTransaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeAll() {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it returns to the shared slot even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAll.acquire();
    __db.beginTransaction();
    try {
      // Deletes every row; on an empty table it simply affects nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveAll.release(_stmt);
    }
  }

  @Override
  public List<Goods> getGoodsLists() {
    final String _sql = "SELECT * FROM Goods";
    // Zero bind arguments because the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indices are looked up by column name once, before the loop, and reused for every row; a
      // renamed column makes getColumnIndexOrThrow throw.
      final int _cursorIndexOfPyname = _cursor.getColumnIndexOrThrow("pyname");
      final int _cursorIndexOfPyfirsts = _cursor.getColumnIndexOrThrow("pyfirsts");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
      final int _cursorIndexOfGid = _cursor.getColumnIndexOrThrow("gid");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfNum = _cursor.getColumnIndexOrThrow("num");
      final int _cursorIndexOfInprice = _cursor.getColumnIndexOrThrow("inprice");
      final int _cursorIndexOfOutprice = _cursor.getColumnIndexOrThrow("outprice");
      final int _cursorIndexOfPic = _cursor.getColumnIndexOrThrow("pic");
      final int _cursorIndexOfComment = _cursor.getColumnIndexOrThrow("comment");
      // Sized to the row count up front; an empty table yields an empty list, never null.
      final List<Goods> _result = new ArrayList<Goods>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpSid;
        _tmpSid = _cursor.getString(_cursorIndexOfSid);
        final String _tmpGid;
        _tmpGid = _cursor.getString(_cursorIndexOfGid);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final Integer _tmpNum;
        // isNull is checked first so that a NULL num or price comes back as null rather than as a
        // number such as zero.
        if (_cursor.isNull(_cursorIndexOfNum)) {
          _tmpNum = null;
        } else {
          _tmpNum = _cursor.getInt(_cursorIndexOfNum);
        }
        final Float _tmpInprice;
        if (_cursor.isNull(_cursorIndexOfInprice)) {
          _tmpInprice = null;
        } else {
          _tmpInprice = _cursor.getFloat(_cursorIndexOfInprice);
        }
        final Float _tmpOutprice;
        if (_cursor.isNull(_cursorIndexOfOutprice)) {
          _tmpOutprice = null;
        } else {
          _tmpOutprice = _cursor.getFloat(_cursorIndexOfOutprice);
        }
        final String _tmpPic;
        _tmpPic = _cursor.getString(_cursorIndexOfPic);
        final String _tmpComment;
        _tmpComment = _cursor.getString(_cursorIndexOfComment);
        // The constructor takes eight columns; the other three are applied through setters right
        // after.
        final Goods _item = new Goods(_tmpSid,_tmpGid,_tmpName,_tmpNum,_tmpInprice,_tmpOutprice,_tmpPic,_tmpComment);
        final String _tmpPyname;
        _tmpPyname = _cursor.getString(_cursorIndexOfPyname);
        _item.setPyname(_tmpPyname);
        final String _tmpPyfirsts;
        _tmpPyfirsts = _cursor.getString(_cursorIndexOfPyfirsts);
        _item.setPyfirsts(_tmpPyfirsts);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed and the pooled query released even if building a Goods throws partway
      // through.
      _statement.release();
    }
  }

  @Override
  public Goods getNewGoods() {
    // Sorts on time descending and keeps only the first row, so it returns the row with the
    // greatest time value. If time holds text, comparison goes character by character, so "9"
    // ranks above "10".
    final String _sql = "SELECT * FROM Goods order by time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPyname = _cursor.getColumnIndexOrThrow("pyname");
      final int _cursorIndexOfPyfirsts = _cursor.getColumnIndexOrThrow("pyfirsts");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
      final int _cursorIndexOfGid = _cursor.getColumnIndexOrThrow("gid");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfNum = _cursor.getColumnIndexOrThrow("num");
      final int _cursorIndexOfInprice = _cursor.getColumnIndexOrThrow("inprice");
      final int _cursorIndexOfOutprice = _cursor.getColumnIndexOrThrow("outprice");
      final int _cursorIndexOfPic = _cursor.getColumnIndexOrThrow("pic");
      final int _cursorIndexOfComment = _cursor.getColumnIndexOrThrow("comment");
      final Goods _result;
      // No rows gives null rather than an empty Goods.
      if(_cursor.moveToFirst()) {
        final String _tmpSid;
        _tmpSid = _cursor.getString(_cursorIndexOfSid);
        final String _tmpGid;
        _tmpGid = _cursor.getString(_cursorIndexOfGid);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final Integer _tmpNum;
        if (_cursor.isNull(_cursorIndexOfNum)) {
          _tmpNum = null;
        } else {
          _tmpNum = _cursor.getInt(_cursorIndexOfNum);
        }
        final Float _tmpInprice;
        if (_cursor.isNull(_cursorIndexOfInprice)) {
          _tmpInprice = null;
        } else {
          _tmpInprice = _cursor.getFloat(_cursorIndexOfInprice);
        }
        final Float _tmpOutprice;
        if (_cursor.isNull(_cursorIndexOfOutprice)) {
          _tmpOutprice = null;
        } else {
          _tmpOutprice = _cursor.getFloat(_cursorIndexOfOutprice);
        }
        final String _tmpPic;
        _tmpPic = _cursor.getString(_cursorIndexOfPic);
        final String _tmpComment;
        _tmpComment = _cursor.getString(_cursorIndexOfComment);
        // Built the same way as each list item: eight constructor columns, then pyname, pyfirsts
        // and time set afterwards.
        _result = new Goods(_tmpSid,_tmpGid,_tmpName,_tmpNum,_tmpInprice,_tmpOutprice,_tmpPic,_tmpComment);
        final String _tmpPyname;
        _tmpPyname = _cursor.getString(_cursorIndexOfPyname);
        _result.setPyname(_tmpPyname);
        final String _tmpPyfirsts;
        _tmpPyfirsts = _cursor.getString(_cursorIndexOfPyfirsts);
        _result.setPyfirsts(_tmpPyfirsts);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        _result.setTime(_tmpTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing and releasing run whether the read succeeds or throws.
      _cursor.close();
      _statement.release();
    }
  }
}
