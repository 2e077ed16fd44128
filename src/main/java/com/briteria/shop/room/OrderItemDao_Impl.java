/*
 * Stores, deletes and lists line items of the OrderItem table over one shared RoomDatabase. An
 * insertion adapter and a deletion adapter are built once in the constructor; save and remove each
 * run one adapter call inside a transaction. getOrderItems binds an order id to a pooled query and
 * turns every matching cursor row into an OrderItem, keeping SQL NULLs in the nullable numeric
 * fields as null.
 */
package com.briteria.shop.room;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.briteria.shop.bean.OrderItem;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class OrderItemDao_Impl implements OrderItemDao {
  /**
   * Shared by both adapters and the query method.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfOrderItem;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfOrderItem;

  public OrderItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOrderItem = new EntityInsertionAdapter<OrderItem>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL: an item with id 0 is inserted with a NULL id, while
        // an item with id 42 writes 42 and, under INSERT OR REPLACE, replaces any row it clashes
        // with on a unique or primary key.
        return "INSERT OR REPLACE INTO `OrderItem`(`id`,`orderId`,`sid`,`gid`,`name`,`num`,`inprice`,`outprice`,`pic`,`comment`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OrderItem value) {
        // Slots 1 to 10 follow the INSERT column list. id is bound without a null check; num,
        // inprice and outprice bind NULL when null, so a missing value and 0 stay distinct in the
        // table.
        stmt.bindLong(1, value.getId());
        if (value.getOrderId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOrderId());
        }
        if (value.getSid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSid());
        }
        if (value.getGid() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getGid());
        }
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getName());
        }
        if (value.getNum() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getNum());
        }
        if (value.getInprice() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.getInprice());
        }
        if (value.getOutprice() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.getOutprice());
        }
        if (value.getPic() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPic());
        }
        if (value.getComment() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getComment());
        }
      }
    };
    // Rows are matched on id alone; every other field of the passed OrderItem is ignored.
    this.__deletionAdapterOfOrderItem = new EntityDeletionOrUpdateAdapter<OrderItem>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `OrderItem` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OrderItem value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public void save(OrderItem orderItem) {
    // A failing insert skips setTransactionSuccessful, so endTransaction rolls it back; otherwise
    // it commits.
    __db.beginTransaction();
    try {
      __insertionAdapterOfOrderItem.insert(orderItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void remove(OrderItem orderItem) {
    __db.beginTransaction();
    try {
      // The deleted-row count is dropped, so removing an item that is not stored completes
      // silently.
      __deletionAdapterOfOrderItem.handle(orderItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<OrderItem> getOrderItems(String orderid) {
    // The column is written as orderId on insert; SQLite matches identifiers regardless of case,
    // so orderid names the same column. A null orderid matches no row and yields an empty list.
    final String _sql = "SELECT * FROM OrderItem WHERE orderid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (orderid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, orderid);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Positions are resolved once before the loop; a missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfOrderId = _cursor.getColumnIndexOrThrow("orderId");
      final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
      final int _cursorIndexOfGid = _cursor.getColumnIndexOrThrow("gid");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfNum = _cursor.getColumnIndexOrThrow("num");
      final int _cursorIndexOfInprice = _cursor.getColumnIndexOrThrow("inprice");
      final int _cursorIndexOfOutprice = _cursor.getColumnIndexOrThrow("outprice");
      final int _cursorIndexOfPic = _cursor.getColumnIndexOrThrow("pic");
      final int _cursorIndexOfComment = _cursor.getColumnIndexOrThrow("comment");
      // Sized to the row count; no matches yield an empty list, never null.
      final List<OrderItem> _result = new ArrayList<OrderItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OrderItem _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpOrderId;
        _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
        final String _tmpSid;
        _tmpSid = _cursor.getString(_cursorIndexOfSid);
        final String _tmpGid;
        _tmpGid = _cursor.getString(_cursorIndexOfGid);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final Integer _tmpNum;
        // Each NULL in num, inprice or outprice comes back as null rather than a number, mirroring
        // how save binds them.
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
        // All ten values go through the constructor in column order; no setters are used
        // afterwards.
        _item = new OrderItem(_tmpId,_tmpOrderId,_tmpSid,_tmpGid,_tmpName,_tmpNum,_tmpInprice,_tmpOutprice,_tmpPic,_tmpComment);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on every path, so the cursor is closed and the statement returned to Room's pool even
      // when reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
