/*
 * Defines an SQLite schema of five tables and hands out one DAO per table. `createOpenHelper`
 * wraps a `RoomOpenHelper` delegate at schema version 4 that creates or drops the tables and
 * forwards create and open events to any registered callbacks. After a migration, it compares each
 * table's actual structure with the expected one and throws `IllegalStateException` on any
 * difference. The identity hash written into `room_master_table` is also handed to
 * `RoomOpenHelper`, so a file holding a different hash is detected on open.
 * `createInvalidationTracker` lists the same five tables, and each DAO accessor builds its
 * implementation once with double-checked locking on this instance.
 */
package com.briteria.shop.room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class MyDataBase_Impl extends MyDataBase {
  /**
   * `volatile` is needed for the double-checked locking below: a thread that reads a non-null
   * value outside the lock then sees a fully constructed DAO.
   */
  private volatile DownlaodTaskDao _downlaodTaskDao;

  private volatile OrderInfoDao _orderInfoDao;

  private volatile OrderItemDao _orderItemDao;

  private volatile GoodsDao _goodsDao;

  private volatile HistoryQueryDao _historyQueryDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // `Delegate(4)` declares schema version 4. `RoomOpenHelper` uses it as the version for the
    // underlying open callback, which decides between creating, upgrading or simply opening the
    // file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // `DownlaodTask` is keyed by its `version` text, and every column is NOT NULL, so inserts
        // must supply all seven values.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DownlaodTask` (`version` TEXT NOT NULL, `url` TEXT NOT NULL, `path` TEXT NOT NULL, `status` INTEGER NOT NULL, `process` REAL NOT NULL, `soFarBytes` INTEGER NOT NULL, `totalBytes` INTEGER NOT NULL, PRIMARY KEY(`version`))");
        // `OrderInfo` is keyed by `orderid`, and all six columns are NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OrderInfo` (`state` INTEGER NOT NULL, `sid` TEXT NOT NULL, `orderid` TEXT NOT NULL, `num` INTEGER NOT NULL, `total` REAL NOT NULL, `createtime` TEXT NOT NULL, PRIMARY KEY(`orderid`))");
        // `OrderItem` gets an AUTOINCREMENT integer key. Only `orderId`, `gid` and `name` are NOT
        // NULL. No foreign key is declared, so the database neither checks nor cascades between
        // items and `OrderInfo` rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OrderItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `orderId` TEXT NOT NULL, `sid` TEXT, `gid` TEXT NOT NULL, `name` TEXT NOT NULL, `num` INTEGER, `inprice` REAL, `outprice` REAL, `pic` TEXT, `comment` TEXT)");
        // `Goods` is keyed by `gid` text. Apart from `gid` and `name`, every column accepts NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Goods` (`pyname` TEXT, `pyfirsts` TEXT, `time` TEXT, `sid` TEXT, `gid` TEXT NOT NULL, `name` TEXT NOT NULL, `num` INTEGER, `inprice` REAL, `outprice` REAL, `pic` TEXT, `comment` TEXT, PRIMARY KEY(`gid`))");
        // `HistoryQuery` uses AUTOINCREMENT, which the `nullif(?, 0)` insert in
        // `HistoryQueryDao_Impl` relies on to assign ids. `name`, `type` and `time` are NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `HistoryQuery` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `type` INTEGER NOT NULL, `time` INTEGER NOT NULL)");
        // `room_master_table` holds a single row with id 42. Its `identity_hash` must equal the
        // string passed to `RoomOpenHelper` at the end of this delegate, or opening the file fails
        // the identity check.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"ebc268e0f80d1716cbc029e54c93af05\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the five entity tables are dropped; `room_master_table` stays. `RoomOpenHelper`
        // calls this before `createAllTables` when it rebuilds the database instead of migrating
        // it.
        _db.execSQL("DROP TABLE IF EXISTS `DownlaodTask`");
        _db.execSQL("DROP TABLE IF EXISTS `OrderInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `OrderItem`");
        _db.execSQL("DROP TABLE IF EXISTS `Goods`");
        _db.execSQL("DROP TABLE IF EXISTS `HistoryQuery`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // `mCallbacks` is null when no callback was registered. The index loop reads the size once
        // and calls each callback in registration order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // `mDatabase` is set before the invalidation tracker is initialised and before user
        // callbacks run, so both can reach the open database through this instance.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each block builds the expected shape of one table and compares it with what is on disk.
        // In `TableInfo.Column`, the third argument is NOT NULL and the fourth is the column's
        // position in the primary key (1 = first key column, 0 = not part of the key).
        final HashMap<String, TableInfo.Column> _columnsDownlaodTask = new HashMap<String, TableInfo.Column>(7);
        _columnsDownlaodTask.put("version", new TableInfo.Column("version", "TEXT", true, 1));
        _columnsDownlaodTask.put("url", new TableInfo.Column("url", "TEXT", true, 0));
        _columnsDownlaodTask.put("path", new TableInfo.Column("path", "TEXT", true, 0));
        _columnsDownlaodTask.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsDownlaodTask.put("process", new TableInfo.Column("process", "REAL", true, 0));
        _columnsDownlaodTask.put("soFarBytes", new TableInfo.Column("soFarBytes", "INTEGER", true, 0));
        _columnsDownlaodTask.put("totalBytes", new TableInfo.Column("totalBytes", "INTEGER", true, 0));
        // The expected foreign-key and index sets are empty. A migrated table that gained any
        // index or foreign key would therefore fail the comparison.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownlaodTask = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownlaodTask = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDownlaodTask = new TableInfo("DownlaodTask", _columnsDownlaodTask, _foreignKeysDownlaodTask, _indicesDownlaodTask);
        final TableInfo _existingDownlaodTask = TableInfo.read(_db, "DownlaodTask");
        // `equals` compares table name, columns (name, type, nullability, key position), foreign
        // keys and indices. Any difference stops the open, and the message shows both the expected
        // and the found layout.
        if (! _infoDownlaodTask.equals(_existingDownlaodTask)) {
          throw new IllegalStateException("Migration didn't properly handle DownlaodTask(com.briteria.shop.bean.DownlaodTask).\n"
                  + " Expected:\n" + _infoDownlaodTask + "\n"
                  + " Found:\n" + _existingDownlaodTask);
        }
        final HashMap<String, TableInfo.Column> _columnsOrderInfo = new HashMap<String, TableInfo.Column>(6);
        _columnsOrderInfo.put("state", new TableInfo.Column("state", "INTEGER", true, 0));
        _columnsOrderInfo.put("sid", new TableInfo.Column("sid", "TEXT", true, 0));
        // `orderid` carries key position 1, matching `PRIMARY KEY(orderid)` in `createAllTables`.
        // `state` and the other columns carry 0.
        _columnsOrderInfo.put("orderid", new TableInfo.Column("orderid", "TEXT", true, 1));
        _columnsOrderInfo.put("num", new TableInfo.Column("num", "INTEGER", true, 0));
        _columnsOrderInfo.put("total", new TableInfo.Column("total", "REAL", true, 0));
        _columnsOrderInfo.put("createtime", new TableInfo.Column("createtime", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOrderInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOrderInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOrderInfo = new TableInfo("OrderInfo", _columnsOrderInfo, _foreignKeysOrderInfo, _indicesOrderInfo);
        final TableInfo _existingOrderInfo = TableInfo.read(_db, "OrderInfo");
        if (! _infoOrderInfo.equals(_existingOrderInfo)) {
          throw new IllegalStateException("Migration didn't properly handle OrderInfo(com.briteria.shop.bean.OrderInfo).\n"
                  + " Expected:\n" + _infoOrderInfo + "\n"
                  + " Found:\n" + _existingOrderInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsOrderItem = new HashMap<String, TableInfo.Column>(10);
        // `id` is key position 1. From `sid` onward, only `gid` and `name` are NOT NULL, mirroring
        // the CREATE statement for `OrderItem`.
        _columnsOrderItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsOrderItem.put("orderId", new TableInfo.Column("orderId", "TEXT", true, 0));
        _columnsOrderItem.put("sid", new TableInfo.Column("sid", "TEXT", false, 0));
        _columnsOrderItem.put("gid", new TableInfo.Column("gid", "TEXT", true, 0));
        _columnsOrderItem.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsOrderItem.put("num", new TableInfo.Column("num", "INTEGER", false, 0));
        _columnsOrderItem.put("inprice", new TableInfo.Column("inprice", "REAL", false, 0));
        _columnsOrderItem.put("outprice", new TableInfo.Column("outprice", "REAL", false, 0));
        _columnsOrderItem.put("pic", new TableInfo.Column("pic", "TEXT", false, 0));
        _columnsOrderItem.put("comment", new TableInfo.Column("comment", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOrderItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOrderItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOrderItem = new TableInfo("OrderItem", _columnsOrderItem, _foreignKeysOrderItem, _indicesOrderItem);
        final TableInfo _existingOrderItem = TableInfo.read(_db, "OrderItem");
        if (! _infoOrderItem.equals(_existingOrderItem)) {
          throw new IllegalStateException("Migration didn't properly handle OrderItem(com.briteria.shop.bean.OrderItem).\n"
                  + " Expected:\n" + _infoOrderItem + "\n"
                  + " Found:\n" + _existingOrderItem);
        }
        final HashMap<String, TableInfo.Column> _columnsGoods = new HashMap<String, TableInfo.Column>(11);
        _columnsGoods.put("pyname", new TableInfo.Column("pyname", "TEXT", false, 0));
        _columnsGoods.put("pyfirsts", new TableInfo.Column("pyfirsts", "TEXT", false, 0));
        _columnsGoods.put("time", new TableInfo.Column("time", "TEXT", false, 0));
        _columnsGoods.put("sid", new TableInfo.Column("sid", "TEXT", false, 0));
        // `gid` is the sole primary-key column. `pyname`, `pyfirsts` and `time` are nullable TEXT
        // here, so a migration that made them NOT NULL would be rejected.
        _columnsGoods.put("gid", new TableInfo.Column("gid", "TEXT", true, 1));
        _columnsGoods.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsGoods.put("num", new TableInfo.Column("num", "INTEGER", false, 0));
        _columnsGoods.put("inprice", new TableInfo.Column("inprice", "REAL", false, 0));
        _columnsGoods.put("outprice", new TableInfo.Column("outprice", "REAL", false, 0));
        _columnsGoods.put("pic", new TableInfo.Column("pic", "TEXT", false, 0));
        _columnsGoods.put("comment", new TableInfo.Column("comment", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGoods = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGoods = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGoods = new TableInfo("Goods", _columnsGoods, _foreignKeysGoods, _indicesGoods);
        final TableInfo _existingGoods = TableInfo.read(_db, "Goods");
        if (! _infoGoods.equals(_existingGoods)) {
          throw new IllegalStateException("Migration didn't properly handle Goods(com.briteria.shop.bean.Goods).\n"
                  + " Expected:\n" + _infoGoods + "\n"
                  + " Found:\n" + _existingGoods);
        }
        final HashMap<String, TableInfo.Column> _columnsHistoryQuery = new HashMap<String, TableInfo.Column>(4);
        // The four `HistoryQuery` columns must all be NOT NULL, with `id` as the only key column,
        // exactly as created above.
        _columnsHistoryQuery.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsHistoryQuery.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsHistoryQuery.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsHistoryQuery.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHistoryQuery = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHistoryQuery = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHistoryQuery = new TableInfo("HistoryQuery", _columnsHistoryQuery, _foreignKeysHistoryQuery, _indicesHistoryQuery);
        final TableInfo _existingHistoryQuery = TableInfo.read(_db, "HistoryQuery");
        if (! _infoHistoryQuery.equals(_existingHistoryQuery)) {
          throw new IllegalStateException("Migration didn't properly handle HistoryQuery(com.briteria.shop.bean.HistoryQuery).\n"
                  + " Expected:\n" + _infoHistoryQuery + "\n"
                  + " Found:\n" + _existingHistoryQuery);
        }
      }
    }, "ebc268e0f80d1716cbc029e54c93af05");
    // The helper configuration carries the context, the database name and the `RoomOpenHelper`
    // callback. Creating, migrating and validating all run through that callback when the database
    // is first opened.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory supplied in the Room configuration decides which `SupportSQLiteOpenHelper`
    // implementation opens the file.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the created tables. A table left out here would never notify
    // observers when its rows change.
    return new InvalidationTracker(this, "DownlaodTask","OrderInfo","OrderItem","Goods","HistoryQuery");
  }

  @Override
  public DownlaodTaskDao downlaodTaskDao() {
    // This is the fast path: once the DAO exists, callers get it without taking the lock.
    if (_downlaodTaskDao != null) {
      return _downlaodTaskDao;
    } else {
      // The second null check inside the lock ensures that two threads which both saw null
      // construct only one `DownlaodTaskDao_Impl`.
      synchronized(this) {
        if(_downlaodTaskDao == null) {
          _downlaodTaskDao = new DownlaodTaskDao_Impl(this);
        }
        return _downlaodTaskDao;
      }
    }
  }

  @Override
  public OrderInfoDao orderInfoDao() {
    // This follows the same once-only, double-checked creation as `downlaodTaskDao`, applied to
    // `OrderInfoDao_Impl`.
    if (_orderInfoDao != null) {
      return _orderInfoDao;
    } else {
      synchronized(this) {
        if(_orderInfoDao == null) {
          _orderInfoDao = new OrderInfoDao_Impl(this);
        }
        return _orderInfoDao;
      }
    }
  }

  @Override
  public OrderItemDao orderItemDao() {
    // `OrderItemDao_Impl` is built at most once per database instance, using the same locking
    // pattern.
    if (_orderItemDao != null) {
      return _orderItemDao;
    } else {
      synchronized(this) {
        if(_orderItemDao == null) {
          _orderItemDao = new OrderItemDao_Impl(this);
        }
        return _orderItemDao;
      }
    }
  }

  @Override
  public GoodsDao goodsDao() {
    // `GoodsDao_Impl` is built at most once per database instance, using the same locking pattern.
    if (_goodsDao != null) {
      return _goodsDao;
    } else {
      synchronized(this) {
        if(_goodsDao == null) {
          _goodsDao = new GoodsDao_Impl(this);
        }
        return _goodsDao;
      }
    }
  }

  @Override
  public HistoryQueryDao historyQueryDao() {
    if (_historyQueryDao != null) {
      return _historyQueryDao;
    } else {
      synchronized(this) {
        if(_historyQueryDao == null) {
          // `HistoryQueryDao_Impl` prepares its adapters and shared statements in its constructor.
          // Keeping one instance means those objects are built once and reused by every caller.
          _historyQueryDao = new HistoryQueryDao_Impl(this);
        }
        return _historyQueryDao;
      }
    }
  }
}
