/*
 * Stores, deletes and reads rows of the OrderInfo table, all through the one RoomDatabase handed
 * to the constructor. Writes go through two prepared-statement adapters built once in the
 * constructor; save and remove each wrap a single adapter call in a transaction, and the adapters
 * copy OrderInfo fields into statement slots. Reads bind their arguments to a pooled query, walk
 * the returned cursor and rebuild OrderInfo objects from its columns.
 */
package com.briteria.shop.room;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.briteria.shop.bean.OrderInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class OrderInfoDao_Impl implements OrderInfoDao {
  /**
   * Shared by both adapters and both query methods; every statement in this class runs against
   * this database.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfOrderInfo;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfOrderInfo;

  public OrderInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The statement comes from createQuery and each insert binds one OrderInfo through bind.
    // INSERT OR REPLACE means a row that clashes with an existing row on a unique or primary key
    // replaces it instead of raising a constraint error.
    this.__insertionAdapterOfOrderInfo = new EntityInsertionAdapter<OrderInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `OrderInfo`(`state`,`sid`,`orderid`,`num`,`total`,`createtime`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OrderInfo value) {
        // Slots are 1-based and follow the INSERT column list (state 1, sid 2, orderid 3, num 4,
        // total 5, createtime 6), so reordering that list means reordering these binds. String
        // fields bind SQL NULL when null; the numeric ones are bound directly.
        stmt.bindLong(1, value.getState());
        if (value.getSid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSid());
        }
        if (value.getOrderid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOrderid());
        }
        stmt.bindLong(4, value.getNum());
        stmt.bindDouble(5, value.getTotal());
        if (value.getCreatetime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCreatetime());
        }
      }
    };
    // Rows are matched on orderid alone; every other field of the passed OrderInfo is ignored.
    this.__deletionAdapterOfOrderInfo = new EntityDeletionOrUpdateAdapter<OrderInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `OrderInfo` WHERE `orderid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OrderInfo value) {
        // A null orderid binds NULL, and `orderid = NULL` is never true in SQL, so such an object
        // deletes nothing.
        if (value.getOrderid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getOrderid());
        }
      }
    };
  }

  @Override
  public void save(OrderInfo orderInfo) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // rolls the write back; otherwise the insert is committed.
    __db.beginTransaction();
    try {
      __insertionAdapterOfOrderInfo.insert(orderInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void remove(OrderInfo orderInfo) {
    __db.beginTransaction();
    try {
      // The deleted-row count that handle returns is dropped, so removing an order that is not
      // stored completes without any signal.
      __deletionAdapterOfOrderInfo.handle(orderInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public OrderInfo getOrder(String orderid) {
    final String _sql = "SELECT * FROM OrderInfo WHERE orderid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // With a null orderid the WHERE clause matches no row, so the method returns null.
    if (orderid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, orderid);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name; getColumnIndexOrThrow throws
      // IllegalArgumentException if the result lacks one of them.
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
      final int _cursorIndexOfOrderid = _cursor.getColumnIndexOrThrow("orderid");
      final int _cursorIndexOfNum = _cursor.getColumnIndexOrThrow("num");
      final int _cursorIndexOfTotal = _cursor.getColumnIndexOrThrow("total");
      final int _cursorIndexOfCreatetime = _cursor.getColumnIndexOrThrow("createtime");
      final OrderInfo _result;
      // Only the first matching row is read; an empty cursor gives null.
      if(_cursor.moveToFirst()) {
        final String _tmpOrderid;
        _tmpOrderid = _cursor.getString(_cursorIndexOfOrderid);
        final int _tmpNum;
        _tmpNum = _cursor.getInt(_cursorIndexOfNum);
        final float _tmpTotal;
        _tmpTotal = _cursor.getFloat(_cursorIndexOfTotal);
        final String _tmpCreatetime;
        _tmpCreatetime = _cursor.getString(_cursorIndexOfCreatetime);
        // The constructor takes orderid, num, total and createtime; state and sid are filled in
        // afterwards through setters. total is read back as a float though written with
        // bindDouble.
        _result = new OrderInfo(_tmpOrderid,_tmpNum,_tmpTotal,_tmpCreatetime);
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        _result.setState(_tmpState);
        final String _tmpSid;
        _tmpSid = _cursor.getString(_cursorIndexOfSid);
        _result.setSid(_tmpSid);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement back to Room's query pool happen on every
      // path, including exceptions.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OrderInfo> getOrderList(long time, int row, int offset) {
    // Returns one page ordered by createtime descending: with row 20 and offset 40, the first 40
    // matching rows are skipped and up to the next 20 are returned.
    final String _sql = "SELECT * FROM OrderInfo  where createtime >= ? order by createtime DESC limit ? offset ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, time);
    _argIndex = 2;
    _statement.bindLong(_argIndex, row);
    _argIndex = 3;
    _statement.bindLong(_argIndex, offset);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
      final int _cursorIndexOfOrderid = _cursor.getColumnIndexOrThrow("orderid");
      final int _cursorIndexOfNum = _cursor.getColumnIndexOrThrow("num");
      final int _cursorIndexOfTotal = _cursor.getColumnIndexOrThrow("total");
      final int _cursorIndexOfCreatetime = _cursor.getColumnIndexOrThrow("createtime");
      // Sized to the cursor's row count; no matches yield an empty list, never null.
      final List<OrderInfo> _result = new ArrayList<OrderInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OrderInfo _item;
        final String _tmpOrderid;
        _tmpOrderid = _cursor.getString(_cursorIndexOfOrderid);
        final int _tmpNum;
        _tmpNum = _cursor.getInt(_cursorIndexOfNum);
        final float _tmpTotal;
        _tmpTotal = _cursor.getFloat(_cursorIndexOfTotal);
        final String _tmpCreatetime;
        _tmpCreatetime = _cursor.getString(_cursorIndexOfCreatetime);
        _item = new OrderInfo(_tmpOrderid,_tmpNum,_tmpTotal,_tmpCreatetime);
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        _item.setState(_tmpState);
        final String _tmpSid;
        _tmpSid = _cursor.getString(_cursorIndexOfSid);
        _item.setSid(_tmpSid);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
