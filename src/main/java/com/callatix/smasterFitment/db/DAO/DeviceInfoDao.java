/*
 * Stores devices in one SQLite table keyed by MAC, with name, password, product id and the XDevice
 * kept as JSON text. The constructor opens a writable database that this object holds until
 * closeDb, and every query and write goes through that handle. insertSingleData writes the XDevice
 * with XlinkAgent.deviceToJson, and readDevice rebuilds it with XlinkAgent.JsonToDevice. Both must
 * stay in step with the columns created in DbHelper.
 */
package com.callatix.smasterFitment.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.callatix.smasterFitment.data.DeviceInfoCache;
import com.callatix.smasterFitment.utl.BaseVolume;
import com.callatix.smasterFitment.utl.TableObject;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 设备表的读写 (一行一个灯，MAC 为主键)
 */
public class DeviceInfoDao {

    private DbHelper dbHelper;
    private SQLiteDatabase db;

    public DeviceInfoDao(Context context) {
        dbHelper = new DbHelper(context);
        // Opening the database here runs DbHelper.onCreate on first use, which creates the table.
        db = dbHelper.getWritableDatabase();
    }

    public void closeDb() {
        dbHelper.close();
    }

    /**
     * 所有设备，按添加的先后
     */
    public ArrayList<DeviceInfoCache> queryAllDevice() {
        ArrayList<DeviceInfoCache> list = new ArrayList<DeviceInfoCache>();
        // Ordering by SQLite's implicit rowid gives the order of insertion, since rowid normally
        // grows with each insert.
        Cursor cursor = db.query(TableObject.DEVICE_TABLE_NAME, null, null, null, null, null, "rowid");
        while (cursor.moveToNext()) {
            list.add(readDevice(cursor));
        }
        cursor.close();
        return list;
    }

    public boolean isDeviceExist(String mac) {
        Cursor cursor = db.query(TableObject.DEVICE_TABLE_NAME, null, TableObject.DEVICE_ID + "=?", new String[]{mac}, null, null, null);
        // Any matching row counts as present; since MAC is the primary key, there is at most one.
        boolean exist = cursor.getCount() > 0;
        cursor.close();
        return exist;
    }

    public void insertSingleData(DeviceInfoCache device) {
        ContentValues values = new ContentValues();
        values.put(TableObject.DEVICE_ID, device.getMac());
        values.put(TableObject.DEVICE_NAME, device.getName());
        values.put(TableObject.PASSWORD, device.getPassword());
        values.put(TableObject.DEVICE_TYPE, device.getProductId());
        values.put(TableObject.DEVICE_URL, XlinkAgent.deviceToJson(device.getXDevice()).toString());
        // SQLiteDatabase.insert returns -1 instead of throwing when the MAC already exists. The
        // result is not checked here, so a duplicate leaves the old row unchanged.
        db.insert(TableObject.DEVICE_TABLE_NAME, null, values);
    }

    /**
     * 按 MAC 取设备，没有时返回 null
     */
    public DeviceInfoCache featchDeviceByID(String mac) {
        DeviceInfoCache device = null;
        Cursor cursor = db.query(TableObject.DEVICE_TABLE_NAME, null, TableObject.DEVICE_ID + "=?", new String[]{mac}, null, null, null);
        // moveToFirst is false when no row matches, so device stays null.
        if (cursor.moveToFirst()) {
            device = readDevice(cursor);
        }
        cursor.close();
        return device;
    }

    /**
     * 修改设备名称
     */
    public void updateData(DeviceInfoCache device) {
        ContentValues values = new ContentValues();
        values.put(TableObject.DEVICE_NAME, device.getName());
        // Only the name column changes; a MAC with no row updates nothing.
        db.update(TableObject.DEVICE_TABLE_NAME, values, TableObject.DEVICE_ID + "=?", new String[]{device.getMac()});
    }

    public void deleteData(String mac) {
        db.delete(TableObject.DEVICE_TABLE_NAME, TableObject.DEVICE_ID + "=?", new String[]{mac});
    }

    private DeviceInfoCache readDevice(Cursor cursor) {
        String mac = cursor.getString(cursor.getColumnIndex(TableObject.DEVICE_ID));
        String name = cursor.getString(cursor.getColumnIndex(TableObject.DEVICE_NAME));
        String password = cursor.getString(cursor.getColumnIndex(TableObject.PASSWORD));
        String productId = cursor.getString(cursor.getColumnIndex(TableObject.DEVICE_TYPE));
        XDevice xDevice = null;
        try {
            xDevice = XlinkAgent.JsonToDevice(new JSONObject(cursor.getString(cursor.getColumnIndex(TableObject.DEVICE_URL))));
        } catch (JSONException e) {
            // A stored string that is not valid JSON leaves xDevice null, and the device is still
            // returned.
            e.printStackTrace();
        }
        return new DeviceInfoCache(productId, name, password, mac, xDevice);
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            // Schema version 1; onUpgrade does nothing, so raising the version keeps the existing
            // table as it is.
            super(context, BaseVolume.DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // IF NOT EXISTS lets the statement run against a database file that already has the
            // table.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TableObject.DEVICE_TABLE_NAME + " ("
                    + TableObject.DEVICE_ID + " TEXT PRIMARY KEY, "
                    + TableObject.DEVICE_NAME + " TEXT, "
                    + TableObject.PASSWORD + " TEXT, "
                    + TableObject.DEVICE_TYPE + " TEXT, "
                    + TableObject.DEVICE_URL + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
