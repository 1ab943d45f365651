package com.selbevia.android.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selbevia.android.business.account.MyListItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's local database. The delivery address places (tables province, city and canton, by
 * GB/T 2260 code) are filled on creation from the asset db/address.csv, whose lines are
 * "level,code,name,parent code".
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "selbevia.db";
    private static final int DB_VERSION = 1;
    private static final String ADDRESS_ASSET = "db/address.csv";

    private final Context mContext;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE province (code TEXT PRIMARY KEY, name TEXT NOT NULL)");
        db.execSQL("CREATE TABLE city (code TEXT PRIMARY KEY, name TEXT NOT NULL, province_code TEXT NOT NULL)");
        db.execSQL("CREATE TABLE canton (code TEXT PRIMARY KEY, name TEXT NOT NULL, city_code TEXT NOT NULL)");
        try {
            fillAddressTables(db);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + ADDRESS_ASSET, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS province");
        db.execSQL("DROP TABLE IF EXISTS city");
        db.execSQL("DROP TABLE IF EXISTS canton");
        onCreate(db);
    }

    private void fillAddressTables(SQLiteDatabase db) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open(ADDRESS_ASSET), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split(",", -1);
                ContentValues values = new ContentValues();
                values.put("code", fields[1]);
                values.put("name", fields[2]);
                if (fields[0].equals("city")) {
                    values.put("province_code", fields[3]);
                } else if (fields[0].equals("canton")) {
                    values.put("city_code", fields[3]);
                }
                db.insertOrThrow(fields[0], null, values);
            }
        } finally {
            reader.close();
        }
    }

    public List<MyListItem> getProvinces() {
        return queryPlaces("SELECT code, name FROM province ORDER BY code", new String[0]);
    }

    public List<MyListItem> getDeliveryCities(String provinceCode) {
        return queryPlaces("SELECT code, name FROM city WHERE province_code = ? ORDER BY code", new String[]{provinceCode});
    }

    public List<MyListItem> getDeliveryCantons(String cityCode) {
        return queryPlaces("SELECT code, name FROM canton WHERE city_code = ? ORDER BY code", new String[]{cityCode});
    }

    private List<MyListItem> queryPlaces(String sql, String[] args) {
        List<MyListItem> items = new ArrayList<MyListItem>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                MyListItem item = new MyListItem();
                item.code = cursor.getString(0);
                item.name = cursor.getString(1);
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
