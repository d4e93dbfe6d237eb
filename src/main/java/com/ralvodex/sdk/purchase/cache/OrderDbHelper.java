/*
 * Provides the single SQLiteOpenHelper for the order database, which holds one table, order_table.
 * getInstance records the application context before it touches the holder, and the holder builds
 * the helper from that context the first time. onCreate creates the table at version 1. onUpgrade
 * drops and recreates it, which discards every stored order.
 */
package com.ralvodex.sdk.purchase.cache;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class OrderDbHelper extends SQLiteOpenHelper {
    private OrderDbHelper(Context context) {
        // Database name and schema version 1; raising the version runs onUpgrade, which erases all
        // rows.
        super(context, "yifan_googleiap_v", null, 1);
    }

    private static Context appContext;

    //使用Holder 单例模式 保证线程安全
    public static OrderDbHelper getInstance(Context context) {
        // Only the first context is kept. It is converted to the application context so the helper
        // never holds a short-lived component.
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        return OrderDbHelperHolder.instance;
    }

    public static class OrderDbHelperHolder {
        /**
         * Evaluated when the holder is first accessed, so appContext must already be set;
         * getInstance assigns it first.
         */
        private final static OrderDbHelper instance = new OrderDbHelper(appContext);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            //主键为自增长，自动赋值
            sqLiteDatabase.execSQL("CREATE TABLE order_table (__id INTEGER PRIMARY KEY AUTOINCREMENT,__orderid TEXT, __purchasetoken TEXT, __creattime INTEGER NOT NULL, __consume_status INTEGER NOT NULL,  __acknowledge_status INTEGER NOT NULL,  __ver_status INTEGER NOT NULL,  __delivery_status INTEGER NOT NULL,  __googlepurchase TEXT,  __pay_requestToken TEXT,  __sub_requestToken TEXT,  __skutype TEXT,  __purchase TEXT )");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Both version numbers are ignored; every upgrade drops the table with its data and
        // rebuilds the same schema.
        String sql = "DROP TABLE IF EXISTS order_table";
        sqLiteDatabase.execSQL(sql);
        sqLiteDatabase.execSQL("CREATE TABLE order_table (__id INTEGER PRIMARY KEY AUTOINCREMENT,__orderid TEXT, __purchasetoken TEXT, __creattime INTEGER NOT NULL, __consume_status INTEGER NOT NULL,  __acknowledge_status INTEGER NOT NULL,  __ver_status INTEGER NOT NULL,  __delivery_status INTEGER NOT NULL,  __googlepurchase TEXT,  __pay_requestToken TEXT,  __sub_requestToken TEXT,  __skutype TEXT,  __purchase TEXT )");
    }
}
