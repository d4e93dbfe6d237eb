/*
 * Keeps a local SQLite record of in-app purchase orders in order_table, behind a process-wide
 * singleton that shares one writable connection. Each public operation calls openDatabase, runs
 * one insert, update or query, then calls closeDatabase. A reference count shared by all callers
 * makes only the first open create the connection and only the last close release it. A row is
 * inserted with its four status columns at zero, and later updates find it by order id or purchase
 * token as consumption, acknowledgement, verification and delivery move on. Purchase objects are
 * flattened to JSON text before they are stored.
 */
package com.ralvodex.sdk.purchase.cache;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.billingclient.api.Purchase;
import com.ralvodex.sdk.purchase.GooglePurchase;
import com.ralvodex.sdk.purchase.log.PurchaseLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDatabase {
    /**
     * Connection returned by the last getWritableDatabase call; every caller shares it while
     * referenceCount is above zero.
     */
    public SQLiteDatabase database;

    //使用Holder 单例模式 保证线程安全
    private OrderDatabase() {
    }

    /**
     * The JVM creates the instance when this holder class is first used, so one OrderDatabase
     * exists per class loader without explicit locking.
     */
    static class OrderDatabaseHolder {
        private final static OrderDatabase instance = new OrderDatabase();
    }

    /**
     * A non-null context replaces the static helper with OrderDbHelper's singleton, and a null
     * context leaves the current helper in place. At least one call must pass a non-null context
     * before any database method runs; otherwise dbHelper is null, openDatabase throws, and the
     * callers' catch blocks turn that into false or null.
     */
    public static OrderDatabase getInstance(Context context) {
        if (context != null) {
            dbHelper = OrderDbHelper.getInstance(context);
        }
        return OrderDatabaseHolder.instance;
    }

    /**
     * Static, so it is shared with the singleton instance and set only through getInstance.
     */
    private static SQLiteOpenHelper dbHelper;
    /**
     * Number of openDatabase calls not yet matched by closeDatabase; it decides when the
     * connection is really opened or closed.
     */
    private AtomicInteger referenceCount = new AtomicInteger();


    /**
     * Copies the billing Purchase getters into a JSON object; putOpt skips null values, so absent
     * fields leave out their keys. On a JSONException the keys added so far are kept and still
     * serialised. The result is stored in the __purchase column.
     */
    private String purchaseToJson(Purchase purchase) {
        String purchaseJson;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("orderId", purchase.getOrderId());
            jsonObject.putOpt("originalJson", purchase.getOriginalJson());
            jsonObject.putOpt("purchaseState", purchase.getPurchaseState());
            jsonObject.putOpt("skus", purchase.getSkus());
            jsonObject.putOpt("purchaseTime", purchase.getPurchaseTime());
            jsonObject.putOpt("purchaseToken", purchase.getPurchaseToken());
            jsonObject.putOpt("signature", purchase.getSignature());
            jsonObject.putOpt("quantity", purchase.getQuantity());
            jsonObject.putOpt("developerPayload", purchase.getDeveloperPayload());
            jsonObject.putOpt("accountIdentifiers", purchase.getAccountIdentifiers());
            jsonObject.putOpt("packageName", purchase.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        purchaseJson = jsonObject.toString();
        logDebug("getPurchaseJson:" + purchaseJson);
        return purchaseJson;
    }

    /**
     * Reads productId and priceAmountMicros back from a stored __googlepurchase JSON string. For
     * {"productId":"gold","priceAmountMicros":990000} it returns "gold 当前单位：990000". If productId
     * is missing it returns null. If only priceAmountMicros is missing it returns the bare product
     * id, because price was already assigned before the second getString threw.
     */
    private String formatProductPrice(String iapJSON) {
        String price = null;
        try {
            JSONObject jsonObject = new JSONObject(iapJSON);
            price = jsonObject.getString("productId");
            price = price + " 当前单位：" + jsonObject.getString("priceAmountMicros");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return price;
    }

    /**
     * Turns a millisecond string into "yyyy-MM-dd HH:mm:ss" in the device's default time zone; the
     * format, parse and format round trip gives back the first formatted text. A null or
     * non-numeric argument throws NumberFormatException out of this method, because only
     * ParseException is caught.
     */
    public static String formatTime(String time) {
        String result = null;
        Long timeMillis = Long.parseLong(time);
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            result = sm.format(sm.parse(sm.format(timeMillis)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Serialises the server-side verification result. The productId and priceAmountMicros keys
     * written here are the ones formatProductPrice later reads in listAllOrders.
     */
    private String googlePurchaseToJson(GooglePurchase googlePurchase) {
        String googlePurchaseJson;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("orderId", googlePurchase.getOrderId());
            jsonObject.putOpt("purchaseType", googlePurchase.getPurchaseType());
            jsonObject.putOpt("packageName", googlePurchase.getPackageName());
            jsonObject.putOpt("purchaseTime", googlePurchase.getPurchaseTime());
            jsonObject.putOpt("purchaseToken", googlePurchase.getPurchaseToken());
            jsonObject.putOpt("productId", googlePurchase.getProductId());
            jsonObject.putOpt("skuType", googlePurchase.getSkuType());
            jsonObject.putOpt("billingResponse", googlePurchase.getBillingResponse());
            jsonObject.putOpt("state", googlePurchase.getState());
            jsonObject.putOpt("purchaseState", googlePurchase.getPurchaseState());
            jsonObject.putOpt("consumptionState", googlePurchase.getConsumptionState());
            jsonObject.putOpt("price", googlePurchase.getPrice());
            jsonObject.putOpt("priceCurrencyCode", googlePurchase.getPriceCurrencyCode());
            jsonObject.putOpt("startTimeMillis", googlePurchase.getStartTimeMillis());
            jsonObject.putOpt("expiryTimeMillis", googlePurchase.getExpiryTimeMillis());
            jsonObject.putOpt("serverTimeMillis", googlePurchase.getServerTimeMillis());
            jsonObject.putOpt("subPaymentState", googlePurchase.getSubPaymentState());
            jsonObject.putOpt("resultTime", googlePurchase.getResultTime());
            jsonObject.putOpt("localTime", googlePurchase.getLocalTime());
            jsonObject.putOpt("notes", googlePurchase.getNotes());
            jsonObject.putOpt("priceAmountMicros", googlePurchase.getPriceAmountMicros());
            jsonObject.putOpt("autoRenewing", googlePurchase.isAutoRenewing());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        googlePurchaseJson = jsonObject.toString();
        logDebug("getGooglePurchaseJson:" + googlePurchaseJson);
        return googlePurchaseJson;

    }

    private void logDebug(String msg) {
        PurchaseLogger.debug("SDK_Example_DBAdapter", msg);
    }

    private void logError(String msg) {
        PurchaseLogger.error("SDK_Example_DBAdapter", msg);
    }

    /**
     * Synchronized together with closeDatabase, so the count change and the open or close happen
     * as one step. Trace: count 0 to 1 calls getWritableDatabase; a second caller moves it from 1
     * to 2 and gets the same object back.
     */
    public synchronized SQLiteDatabase openDatabase() {
        String st = "atomicInteger==1 获取写入对象";
        if (referenceCount.incrementAndGet() == 1) {
            // Opening new database
            database = dbHelper.getWritableDatabase();
        } else {
            st = "atomicInteger！=1 直接返回对象";
        }
        logDebug(st);
        return database;
    }

    /**
     * Each call must follow exactly one openDatabase. Trace: 2 to 1 leaves the connection open for
     * the other holder; 1 to 0 closes it. An exception from close is swallowed, so callers never
     * see it.
     */
    public synchronized void closeDatabase() {
        int count = referenceCount.decrementAndGet();
        String msg = "atomicInteger!=0 close 没有处理";
        try {
            if (count == 0) {
                // Closing database
                database.close();
                msg = "真的进行了 close";
            }
            logDebug(msg);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * 更新订单的谷歌验证信息和sku类型
     *
     * @return true-操作成功
     */
    public boolean updateSdkOrder(String orderId, String skuType, GooglePurchase purchase) {
        logDebug("更新sdk订单信息-开始");
        logDebug("updae data update skutype:" + skuType);
        try {
            SQLiteDatabase db = openDatabase();
            ContentValues values = new ContentValues();
            // Replaces the verification JSON and sku type on every row with this order id. If no
            // row matches, update changes nothing, and the method still returns true because the
            // row count is ignored.
            values.put("__googlepurchase", googlePurchaseToJson(purchase));
            values.put("__skutype", skuType);
            String whereClause = "__orderid=?";
            logDebug("updateVerParams whereClause:" + whereClause);
            // String.valueOf turns a null orderId into the text "null", so the match compares
            // against that literal instead of failing.
            db.update("order_table", values, whereClause, new String[]{String.valueOf(orderId)});
            closeDatabase();
            logDebug("更新sdk订单信息-结束");
        } catch (Exception e) {
            logError("updateVerParams error:" + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Range is suppressed because getColumnIndex may return -1 for an unknown column; the names
     * used here come from the projection. The method returns true when at least one row has the
     * order id. A query failure also returns false, so it cannot be told apart from a missing
     * order.
     */
    @SuppressLint("Range")
    public boolean hasOrder(String orderId) {
        logDebug("查询本地数据库是否存在订单-开始");
        boolean flag = false;
        try {
            SQLiteDatabase database = openDatabase();
            String whereClause = "__orderid=?";
            logDebug("selectOneStartPucrchase whereClause:" + whereClause);
            Cursor cursor = database.query("order_table", new String[]{"__orderid"}, whereClause, new String[]{String.valueOf(orderId)}, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                // Every matching row is logged and sets the flag, so duplicate order ids still
                // give true.
                while (cursor.moveToNext()) {
                    String order = cursor.getString(cursor.getColumnIndex("__orderid"));
                    logDebug("查询本地数据库存在订单 orderid:" + order);
                    flag = true;
                }
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    logDebug("cursor.close error:" + e.getLocalizedMessage());
                }
            }
            closeDatabase();
            logDebug("查询本地数据库是否存在订单-结束");
        } catch (Exception e) {
            logDebug("select error:" + e.getLocalizedMessage());
            return false;
        }
        return flag;
    }

    /**
     * Always adds a new row without looking for an existing one with this order id. Every status
     * starts at 0, which is the __ver_status value queryEarliestFailedOrder selects, so the new
     * order counts as unverified until updateVerStatus writes another value.
     */
    public boolean insertPaidOrder(final String orderId, final long createTime, Purchase purchase) {
        logDebug("插入一条已付款订单-开始");
        logDebug("save data insert orderid:" + orderId + " create_time:" + createTime);
        try {
            SQLiteDatabase db = openDatabase();
            String token = purchase.getPurchaseToken();
            String purchaseJson = purchaseToJson(purchase);
            ContentValues values = new ContentValues();
            values.put("__creattime", createTime);
            values.put("__orderid", orderId);
            values.put("__purchasetoken", token);

            values.put("__consume_status", 0);
            values.put("__acknowledge_status", 0);
            values.put("__ver_status", 0);
            values.put("__delivery_status", 0);
            values.put("__purchase", purchaseJson);

            // insert reports a failed row through a -1 return value rather than an exception; that
            // value is not checked, so true means only that nothing threw.
            db.insert("order_table", null, values);
            closeDatabase();
            logDebug("插入一条已付款订单-完成");
        } catch (Exception e) {
            logError("save data insert error:" + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Matches by purchase token rather than order id, so every row sharing the token gets the new
     * consume status.
     */
    public boolean updateConsumeStatus(final String purchaseToken, int status) {
        logDebug("更新消耗状态-开始");
        logDebug("updateConsumeStatus update for purchasetoken:" + purchaseToken + " status:" + status);
        try {
            SQLiteDatabase db = openDatabase();
            ContentValues values = new ContentValues();
            values.put("__consume_status", status);
            String whereClause = "__purchasetoken=?";
            logDebug("updateConsumeStatus whereClause:" + whereClause);
            db.update("order_table", values, whereClause, new String[]{String.valueOf(purchaseToken)});
            closeDatabase();
            logDebug("更新消耗状态-结束");
        } catch (Exception e) {
            logError("updateConsumeStatus error:" + e.getMessage());
            return false;
        }
        return true;
    }

    public boolean updateAcknowledgeStatus(final String orderid, int status) {
        logDebug("更新确认状态-开始");
        logDebug("updateAcknowledgeStatus update for orderid:" + orderid + " status:" + status);
        try {
            SQLiteDatabase db = openDatabase();
            ContentValues values = new ContentValues();
            values.put("__acknowledge_status", status);
            String whereClause = "__orderid=?";
            logDebug("updateAcknowledgeStatus whereClause:" + whereClause);
            db.update("order_table", values, whereClause, new String[]{String.valueOf(orderid)});
            closeDatabase();
            logDebug("更新确认状态-结束");
        } catch (Exception e) {
            logError("updateAcknowledgeStatus error:" + e.getMessage());
            return false;
        }
        return true;
    }

    public boolean updatePayRequestToken(final String orderid, final String requestToken) {
        logDebug("更新内购验证中的请求token-开始");
        logDebug("updatePayRequestToken update for oid:" + orderid + " token:" + requestToken);
        // Returns before openDatabase, so a null token never touches the reference count.
        if (requestToken == null) return false;
        try {
            SQLiteDatabase db = openDatabase();
            ContentValues values = new ContentValues();
            values.put("__pay_requestToken", requestToken);
            String whereClause = "__orderid=?";
            logDebug("updatePayRequestToken whereClause:" + whereClause);
            db.update("order_table", values, whereClause, new String[]{String.valueOf(orderid)});
            closeDatabase();
            logDebug("更新内购验证中的请求token-结束");
        } catch (Exception e) {
            logError("updatePayRequestToken error:" + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Keyed by purchase token; querySubRequestToken reads the value back with the same key.
     */
    public boolean updateSubRequestToken(final String purchaseToken, final String requestToken) {
        logDebug("更新查询订阅有效期结果请求token-开始");
        logDebug("updateSubSelectRequestToken update for purchaseToken:" + purchaseToken + " token:" + requestToken);
        if (requestToken == null) return false;
        try {
            SQLiteDatabase db = openDatabase();
            ContentValues values = new ContentValues();
            values.put("__sub_requestToken", requestToken);
            String whereClause = "__purchasetoken=?";
            logDebug("updateSubSelectRequestToken whereClause:" + whereClause);
            db.update("order_table", values, whereClause, new String[]{String.valueOf(purchaseToken)});
            closeDatabase();
            logDebug("更新查询订阅有效期结果请求token-结束");
        } catch (Exception e) {
            logError("updateSubSelectRequestToken error:" + e.getMessage());
            return false;
        }
        return true;
    }


    public boolean updateVerStatus(final String orderid, GooglePurchase googlePurchase,
                                   int status) {
        logDebug("更新订单验证状态-开始");
        logDebug("updateVerStatus update for oid:" + orderid + " status:" + status);
        try {
            SQLiteDatabase db = openDatabase();
            ContentValues values = new ContentValues();
            values.put("__ver_status", status);
            // The status and a fresh verification JSON are written in one update, so the row never
            // holds a new status next to an old result.
            values.put("__googlepurchase", googlePurchaseToJson(googlePurchase));
            String whereClause = "__orderid=?";
            logDebug("updateVerStatus whereClause:" + whereClause);
            db.update("order_table", values, whereClause, new String[]{String.valueOf(orderid)});
            closeDatabase();
            logDebug("更新订单验证状态-结束");
        } catch (Exception e) {
            logError("updateVerStatus error:" + e.getMessage());
            return false;
        }
        return true;
    }


    /**
     * Matches by order id; zero matching rows still returns true.
     */
    public boolean updateDeliveryStatus(final String orderid, int status) {
        logDebug("更新订单发货状态-开始");
        logDebug("updateDeliveryStatus update for oid:" + orderid + " status:" + status);
        try {
            SQLiteDatabase db = openDatabase();
            ContentValues values = new ContentValues();
            values.put("__delivery_status", status);
            String whereClause = "__orderid=?";
            logDebug("updateDeliveryStatus whereClause:" + whereClause);
            db.update("order_table", values, whereClause, new String[]{String.valueOf(orderid)});
            closeDatabase();
            logDebug("更新订单发货状态-结束");
        } catch (Exception e) {
            logError("updateDeliveryStatus error:" + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 查找最早的虽然已付款但验证失败的订单
     *
     * @return JSONObject dump
     */
    @SuppressLint("Range")
    public JSONObject queryEarliestFailedOrder() {
        logDebug("查询最早验证失败订单-开始");
        Cursor cursor = null;
        JSONObject jsonObject = null;
        try {
            SQLiteDatabase db = openDatabase();
            // __ver_status has INTEGER affinity, so SQLite converts the text literal '0' to the
            // integer 0 before comparing.
            String whereClause = "__ver_status='0'";
            logDebug("selectOneStartPucrchase whereClause:" + whereClause);
            // Ascending creation time with a limit of 1 picks the single oldest unverified row.
            // The order among rows with equal times is not defined.
            String orderBy = "__creattime asc";
            logDebug("selectOneStartPucrchase orderBy:" + orderBy);
            final int limitCount = 1;
            cursor = db.query("order_table", new String[]{"__orderid", "__googlepurchase", "__creattime"}, whereClause, null, null, null, orderBy, String.valueOf(limitCount));
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String orderid = cursor.getString(cursor.getColumnIndex("__orderid"));
                    String googleiap = cursor.getString(cursor.getColumnIndex("__googlepurchase"));
                    // getString on the INTEGER column returns its decimal text, so __creattime
                    // appears as a string in the returned JSON.
                    String creattime = cursor.getString(cursor.getColumnIndex("__creattime"));
                    try {
                        jsonObject = new JSONObject();
                        jsonObject.putOpt("__creattime", creattime);
                        jsonObject.putOpt("__orderid", orderid);
                        // The verification result is nested as an escaped string, not an object.
                        // If the column is null, putOpt leaves the key out, so callers must handle
                        // a missing __googlepurchase. With no matching row the method returns
                        // null.
                        jsonObject.putOpt("__googlepurchase", googleiap);
                        logDebug("当前查询最早验证失败订单 json:" + jsonObject.toString());
                    } catch (Exception e) {
                        logDebug("cursor error:" + e.getLocalizedMessage());
                    }
                }
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    logDebug("cursor.close error:" + e.getLocalizedMessage());
                }
            }
            closeDatabase();
            logDebug("查询最早验证失败订单-结束");
            return jsonObject;
        } catch (Exception e) {
            logDebug("select error:" + e.getLocalizedMessage());
            return null;
        }
    }


    /**
     * Reads __pay_requestToken for the order id. If several rows match, the loop keeps the last
     * one read. The result is null when there is no row, the column is empty or the query fails.
     */
    @SuppressLint("Range")
    public String queryPayRequestToken(String orderId) {
        logDebug("查询对应订单号的requestToken-开始");
        String token = null;
        try {
            SQLiteDatabase database = openDatabase();
            String whereClause = "__orderid=?";
            logDebug("selectPayRequestToken whereClause:" + whereClause);
            Cursor cursor = database.query("order_table", new String[]{"__pay_requestToken"}, whereClause, new String[]{String.valueOf(orderId)}, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    token = cursor.getString(cursor.getColumnIndex("__pay_requestToken"));
                }
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    logDebug("cursor.close error:" + e.getLocalizedMessage());
                }
            }
            closeDatabase();
            logDebug("查询对应订单号的requestToken-结束");
        } catch (Exception e) {
            logDebug("select error:" + e.getLocalizedMessage());
            return null;
        }
        return token;
    }

    @SuppressLint("Range")
    public String querySubRequestToken(String purchaseToken) {
        logDebug("查询对应订阅信息订单号的requestToken-开始");
        String token = null;
        try {
            SQLiteDatabase db = openDatabase();
            String whereClause = "__purchasetoken=?";
            logDebug("selectSubRequestToken whereClause:" + whereClause);
            Cursor cursor = db.query("order_table", new String[]{"__sub_requestToken"}, whereClause, new String[]{String.valueOf(purchaseToken)}, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    token = cursor.getString(cursor.getColumnIndex("__sub_requestToken"));
                }
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    logDebug("cursor.close error:" + e.getLocalizedMessage());
                }
            }
            closeDatabase();
            logDebug("查询对应订阅信息订单号的requestToken-结束");
        } catch (Exception e) {
            logDebug("selectSubRequestToken error:" + e.getLocalizedMessage());
            return null;
        }
        return token;
    }

    /**
     * Builds one readable line per row with every status, for logging and display. On any
     * exception it returns the lines collected so far.
     */
    @SuppressLint("Range")
    public ArrayList<String> listAllOrders() {
        ArrayList<String> list = new ArrayList<>();
        try {
            SQLiteDatabase db = openDatabase();
            Cursor cursor = db.query("order_table", null, null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("__id"));
                    int consumestatus = cursor.getInt(cursor.getColumnIndex("__consume_status"));
                    int acknowledgestatus = cursor.getInt(cursor.getColumnIndex("__acknowledge_status"));
                    int verstatus = cursor.getInt(cursor.getColumnIndex("__ver_status"));
                    int deliverystatus = cursor.getInt(cursor.getColumnIndex("__delivery_status"));
                    String orderid = cursor.getString(cursor.getColumnIndex("__orderid"));
                    String iapjsontest = cursor.getString(cursor.getColumnIndex("__googlepurchase"));
                    String creattime = cursor.getString(cursor.getColumnIndex("__creattime"));
                    String skutype = cursor.getString(cursor.getColumnIndex("__skutype"));

                    String sku = "";
                    // The sku text is derived only once a verification JSON has been stored.
                    // formatProductPrice can still return null, which appears as "null" in the
                    // line.
                    if (iapjsontest != null) {
                        sku = formatProductPrice(iapjsontest);
                    }
                    // creattime is non-null because the column is NOT NULL. formatTime throws
                    // NumberFormatException on non-numeric text, which ends the loop through the
                    // outer catch.
                    String msg = "编号:" + id + "创建时间：" + formatTime(creattime) + " sku:" + sku + " 订单:" + orderid + " 类型:" + skutype + " 消耗状态：" + consumestatus +
                            " 确认状态：" + acknowledgestatus + " 验证状态：" + verstatus + " 发货状态：" + deliverystatus;

                    logDebug(msg);
                    list.add(msg);
                }
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    logDebug("cursor.close error:" + e.getLocalizedMessage());
                }
            }
            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            logDebug("select error:" + e.getLocalizedMessage());
            return list;
        }
        return list;
    }
}
