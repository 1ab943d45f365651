/*
 * Keeps the app's reference data and pick histories in one SQLite file. onCreate builds thirteen
 * tables, then loads the reference ones from CSV assets through readCsv, fillAddressTables and
 * fillTable. Every lookup goes through the generic query method, where a RowReader turns each
 * cursor row into a model, so a new lookup needs a SELECT plus a reader whose column indexes
 * follow that SELECT's column order. History writes delete any matching row and insert a fresh
 * one, and history reads take ORDER BY id DESC with HISTORY_SIZE as the LIMIT, so the last pick
 * comes first.
 */
package com.selbevia.android.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.selbevia.android.business.account.MyListItem;
import com.selbevia.android.business.flight.FlightCityModel;
import com.selbevia.android.business.taxi.TaxiCityModel;
import com.selbevia.android.business.train.TrainCityModel;
import com.selbevia.android.hotel.model.HotelCityModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's local database. The delivery address places (tables province, city and canton, by
 * GB/T 2260 code) are filled on creation from the asset db/address.csv, whose lines are
 * "level,code,name,parent code". The flight cities, hotel cities, train stations, aircraft
 * types and taxi (Yihao) cities are filled from the other db/*.csv assets, one table column per
 * field; the DiDi taxi cities are kept as the server last sent them. The city pickers' and taxi
 * addresses' histories are kept newest last (highest id). Callers never close their helper, so
 * every method closes the database when it is done.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "selbevia.db";
    /**
     * Raising this makes the next open run onUpgrade, which drops all thirteen tables and rebuilds
     * them from the assets; changed CSV data reaches existing installs this way, and the saved
     * histories and DiDi cities are lost with it.
     */
    private static final int DB_VERSION = 3;
    /**
     * Asset paths are relative to the app's assets folder; a missing file makes readCsv throw
     * IllegalStateException, which aborts onCreate and so the whole database open.
     */
    private static final String ADDRESS_ASSET = "db/address.csv";
    private static final String FLIGHT_CITY_ASSET = "db/flight_city.csv";
    private static final String HOTEL_CITY_ASSET = "db/hotel_city.csv";
    private static final String TRAIN_STATION_ASSET = "db/train_station.csv";
    private static final String AIRCRAFT_ASSET = "db/aircraft.csv";
    private static final String TAXI_CITY_ASSET = "db/taxi_city.csv";
    /**
     * Applied only as the LIMIT of the history reads, not on insert, so older rows stay in the
     * history tables but are no longer returned.
     */
    private static final int HISTORY_SIZE = 6;
    /** Reads a hotel city from its id, name and spelling, the first three columns. */
    private static final RowReader<HotelCityModel> HOTEL_CITY_READER = new RowReader<HotelCityModel>() {
        @Override
        public HotelCityModel read(Cursor cursor) {
            HotelCityModel city = new HotelCityModel();
            // Indexes follow the SELECTs of getHotelCityHistory (city_id, name, spelling) and
            // getHotelCityCodeByName (id, name, spelling); firstLetter and isHot are left at their
            // defaults.
            city.id = cursor.getInt(0);
            city.name = cursor.getString(1);
            city.spelling = cursor.getString(2);
            return city;
        }
    };

    /**
     * The application context outlives any screen; it serves readCsv's asset reads and the
     * language check in getAirCraftType.
     */
    private final Context mContext;

    public DBHelper(Context context) {
        // Nothing is opened here; the first getReadableDatabase or getWritableDatabase creates the
        // file and runs onCreate or onUpgrade as the stored version requires.
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE province (code TEXT PRIMARY KEY, name TEXT NOT NULL)");
        db.execSQL("CREATE TABLE city (code TEXT PRIMARY KEY, name TEXT NOT NULL, province_code TEXT NOT NULL)");
        db.execSQL("CREATE TABLE canton (code TEXT PRIMARY KEY, name TEXT NOT NULL, city_code TEXT NOT NULL)");
        // The is_hot columns hold 1 for a hot entry; the readers turn only exactly 1 into true,
        // any other value into false.
        db.execSQL("CREATE TABLE flight_city (code TEXT PRIMARY KEY, name TEXT NOT NULL, en_name TEXT NOT NULL,"
                + " spelling TEXT NOT NULL, first_letter TEXT NOT NULL, is_hot INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE hotel_city (id INTEGER PRIMARY KEY, name TEXT NOT NULL, spelling TEXT NOT NULL,"
                + " first_letter TEXT NOT NULL, is_hot INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE train_station (code TEXT PRIMARY KEY, site_name TEXT NOT NULL, site_spell TEXT NOT NULL,"
                + " first_char TEXT NOT NULL, name TEXT NOT NULL, is_hot INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE aircraft (type TEXT PRIMARY KEY, name TEXT NOT NULL, en_name TEXT NOT NULL,"
                + " size TEXT NOT NULL, en_size TEXT NOT NULL)");
        // AUTOINCREMENT never reuses an id, so a row inserted later always gets a higher id than
        // any earlier one, and sorting by id gives the order of use; is_depart splits the one
        // table into departure and arrival lists.
        db.execSQL("CREATE TABLE flight_city_history (id INTEGER PRIMARY KEY AUTOINCREMENT, code TEXT NOT NULL,"
                + " name TEXT, en_name TEXT, is_depart INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE hotel_city_history (id INTEGER PRIMARY KEY AUTOINCREMENT, city_id INTEGER NOT NULL,"
                + " name TEXT, spelling TEXT)");
        db.execSQL("CREATE TABLE train_city_history (id INTEGER PRIMARY KEY AUTOINCREMENT, site_name TEXT NOT NULL,"
                + " site_spell TEXT, name TEXT, is_depart INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE taxi_city (city_id INTEGER PRIMARY KEY, name TEXT NOT NULL, en_name TEXT NOT NULL)");
        // Unlike taxi_city, this table has its own id, so getTaxiCityDiDiList can return the
        // cities in the order insertTaxiCityList received them.
        db.execSQL("CREATE TABLE taxi_city_didi (id INTEGER PRIMARY KEY AUTOINCREMENT, city_id INTEGER NOT NULL,"
                + " name TEXT, en_name TEXT, car_level TEXT)");
        db.execSQL("CREATE TABLE taxi_site_history (id INTEGER PRIMARY KEY AUTOINCREMENT, poi_name TEXT NOT NULL,"
                + " lat REAL NOT NULL, lng REAL NOT NULL, city_name TEXT, is_from INTEGER NOT NULL)");
        // SQLiteOpenHelper runs onCreate inside one transaction, so a bad line in any asset rolls
        // back every table and the next open tries the whole creation again.
        fillAddressTables(db);
        // The column arrays must list the columns in the order of the asset's fields, since
        // fillTable pairs them by position.
        fillTable(db, FLIGHT_CITY_ASSET, "flight_city",
                new String[]{"code", "name", "en_name", "spelling", "first_letter", "is_hot"});
        fillTable(db, HOTEL_CITY_ASSET, "hotel_city", new String[]{"id", "name", "spelling", "first_letter", "is_hot"});
        fillTable(db, TRAIN_STATION_ASSET, "train_station",
                new String[]{"code", "site_name", "site_spell", "first_char", "name", "is_hot"});
        fillTable(db, AIRCRAFT_ASSET, "aircraft", new String[]{"type", "name", "en_name", "size", "en_size"});
        fillTable(db, TAXI_CITY_ASSET, "taxi_city", new String[]{"city_id", "name", "en_name"});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is dropped, the history tables included, so an upgrade starts from an empty
        // history.
        db.execSQL("DROP TABLE IF EXISTS province");
        db.execSQL("DROP TABLE IF EXISTS city");
        db.execSQL("DROP TABLE IF EXISTS canton");
        db.execSQL("DROP TABLE IF EXISTS flight_city");
        db.execSQL("DROP TABLE IF EXISTS hotel_city");
        db.execSQL("DROP TABLE IF EXISTS train_station");
        db.execSQL("DROP TABLE IF EXISTS aircraft");
        db.execSQL("DROP TABLE IF EXISTS flight_city_history");
        db.execSQL("DROP TABLE IF EXISTS hotel_city_history");
        db.execSQL("DROP TABLE IF EXISTS train_city_history");
        db.execSQL("DROP TABLE IF EXISTS taxi_city");
        db.execSQL("DROP TABLE IF EXISTS taxi_city_didi");
        db.execSQL("DROP TABLE IF EXISTS taxi_site_history");
        onCreate(db);
    }

    private void fillAddressTables(SQLiteDatabase db) {
        // The first field names the level and is also the table the row goes into; for example the
        // line "canton,C2,Name,C1" becomes a canton row with code C2 and city_code C1.
        for (String[] fields : readCsv(ADDRESS_ASSET)) {
            ContentValues values = new ContentValues();
            values.put("code", fields[1]);
            values.put("name", fields[2]);
            // Only city and canton lines use the fourth field, so a province line may have just
            // three.
            if (fields[0].equals("city")) {
                values.put("province_code", fields[3]);
            } else if (fields[0].equals("canton")) {
                values.put("city_code", fields[3]);
            }
            // A first field that is not province, city or canton names no table, and insertOrThrow
            // throws, which rolls back onCreate.
            db.insertOrThrow(fields[0], null, values);
        }
    }

    /**
     * Inserts each line of the asset as one row, its fields in the order of columns.
     */
    private void fillTable(SQLiteDatabase db, String asset, String table, String[] columns) {
        // Each line needs at least as many fields as columns, or fields[i] throws
        // ArrayIndexOutOfBoundsException and creation fails.
        for (String[] fields : readCsv(asset)) {
            ContentValues values = new ContentValues();
            for (int i = 0; i < columns.length; i++) {
                // Every value is put as a string; SQLite's INTEGER affinity on id, is_hot and
                // city_id stores numeric text such as "1" as an integer, so getInt reads it back.
                values.put(columns[i], fields[i]);
            }
            db.insertOrThrow(table, null, values);
        }
    }

    /**
     * The comma-separated fields of each line of the asset, skipping empty lines and # comments.
     */
    private List<String[]> readCsv(String asset) {
        List<String[]> rows = new ArrayList<String[]>();
        try {
            // The charset is given explicitly so non-ASCII names decode the same whatever the
            // device's default charset is.
            BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open(asset), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // There is no quoting, so a field can never contain a comma; a line starting
                    // with # is skipped only when # is its very first character.
                    if (line.length() > 0 && !line.startsWith("#")) {
                        // The limit of -1 keeps trailing empty fields, so "a,b," gives three
                        // fields rather than two and an empty last column still has its index.
                        rows.add(line.split(",", -1));
                    }
                }
            } finally {
                // The finally closes the reader also when readLine throws; that IOException then
                // becomes the IllegalStateException below.
                reader.close();
            }
        } catch (IOException e) {
            // An unchecked exception lets the failure pass out of onCreate, which cannot declare
            // IOException.
            throw new IllegalStateException("Cannot read " + asset, e);
        }
        return rows;
    }

    public List<MyListItem> getProvinces() {
        // Codes are TEXT, so the order is by characters; codes of the same length therefore come
        // out in numeric order.
        return queryPlaces("SELECT code, name FROM province ORDER BY code", new String[0]);
    }

    public List<MyListItem> getDeliveryCities(String provinceCode) {
        return queryPlaces("SELECT code, name FROM city WHERE province_code = ? ORDER BY code", new String[]{provinceCode});
    }

    public List<MyListItem> getDeliveryCantons(String cityCode) {
        return queryPlaces("SELECT code, name FROM canton WHERE city_code = ? ORDER BY code", new String[]{cityCode});
    }

    /** The name of the city with that code, or "" when there is none. */
    public String getDeliveryCityByCode(String code) {
        List<MyListItem> cities = queryPlaces("SELECT code, name FROM city WHERE code = ?", new String[]{code});
        // An empty string instead of null lets callers show or concatenate the result without a
        // check.
        return cities.isEmpty() ? "" : cities.get(0).name;
    }

    /** The name of the district with that code, or "" when there is none. */
    public String getDeliveryCantonsByCode(String code) {
        List<MyListItem> cantons = queryPlaces("SELECT code, name FROM canton WHERE code = ?", new String[]{code});
        return cantons.isEmpty() ? "" : cantons.get(0).name;
    }

    private List<MyListItem> queryPlaces(String sql, String[] args) {
        // The reader takes the code from column 0 and the name from column 1, so every SQL passed
        // to queryPlaces must select code, name in that order.
        return query(sql, args, new RowReader<MyListItem>() {
            @Override
            public MyListItem read(Cursor cursor) {
                MyListItem item = new MyListItem();
                item.code = cursor.getString(0);
                item.name = cursor.getString(1);
                return item;
            }
        });
    }

    /** Reads one row of a query's cursor. */
    private interface RowReader<T> {
        /**
         * The reader only reads the current row; query moves the cursor and closes it.
         */
        T read(Cursor cursor);
    }

    /** The rows of the query, each read by the reader; the cursor and the database are closed after. */
    private <T> ArrayList<T> query(String sql, String[] args, RowReader<T> reader) {
        ArrayList<T> rows = new ArrayList<T>();
        // The args are bound to the ? marks in order, every one as a string.
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                rows.add(reader.read(cursor));
            }
        } finally {
            cursor.close();
            // close() shuts the helper's database after every read, so each call opens the file
            // again, and neither the cursor nor the database may be kept past the call.
            close();
        }
        return rows;
    }

    public ArrayList<FlightCityModel> getFlightCities() {
        // Sorted by the spelling column, so the picker's list follows the order of that text.
        return query("SELECT code, name, en_name, spelling, first_letter, is_hot FROM flight_city ORDER BY spelling",
                new String[0], new RowReader<FlightCityModel>() {
                    @Override
                    public FlightCityModel read(Cursor cursor) {
                        FlightCityModel city = new FlightCityModel();
                        city.code = cursor.getString(0);
                        city.name = cursor.getString(1);
                        city.enName = cursor.getString(2);
                        city.spelling = cursor.getString(3);
                        city.firstLetter = cursor.getString(4);
                        city.isHot = cursor.getInt(5) == 1;
                        return city;
                    }
                });
    }

    public ArrayList<FlightCityModel> getFlightDepartCityHistory() {
        return getFlightCityHistory(true);
    }

    public ArrayList<FlightCityModel> getFlightBackCityHistory() {
        return getFlightCityHistory(false);
    }

    private ArrayList<FlightCityModel> getFlightCityHistory(boolean isDepart) {
        // For example, after departure picks A, B, A the table holds B then A with the higher id,
        // and this returns A, B.
        return query("SELECT code, name, en_name FROM flight_city_history WHERE is_depart = ? ORDER BY id DESC LIMIT ?",
                new String[]{isDepart ? "1" : "0", String.valueOf(HISTORY_SIZE)}, new RowReader<FlightCityModel>() {
                    @Override
                    public FlightCityModel read(Cursor cursor) {
                        FlightCityModel city = new FlightCityModel();
                        city.code = cursor.getString(0);
                        city.name = cursor.getString(1);
                        city.enName = cursor.getString(2);
                        return city;
                    }
                });
    }

    /**
     * Puts both cities at the head of their histories; a city already there only moves up.
     */
    public void insertFlightCityHistory(FlightCityModel depart, FlightCityModel arrive) {
        SQLiteDatabase db = getWritableDatabase();
        // The transaction writes both directions or neither; without setTransactionSuccessful,
        // endTransaction rolls back the delete and insert of the first.
        db.beginTransaction();
        try {
            insertFlightCityHistory(db, depart, true);
            insertFlightCityHistory(db, arrive, false);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            close();
        }
    }

    private void insertFlightCityHistory(SQLiteDatabase db, FlightCityModel city, boolean isDepart) {
        // A null city or one without a code skips only its own direction; the other is still
        // written.
        if (city == null || city.code == null) {
            return;
        }
        // With rows id 3 for X and id 4 for Y, choosing X again deletes id 3 and inserts X as id
        // 5, so the read gives X, Y.
        db.delete("flight_city_history", "code = ? AND is_depart = ?", new String[]{city.code, isDepart ? "1" : "0"});
        ContentValues values = new ContentValues();
        values.put("code", city.code);
        values.put("name", city.name);
        values.put("en_name", city.enName);
        values.put("is_depart", isDepart ? 1 : 0);
        db.insertOrThrow("flight_city_history", null, values);
    }

    /**
     * "size,name" of the aircraft type, in the app's language; ",craftType" for an unknown type.
     */
    public String getAirCraftType(String craftType) {
        // The language is checked on each call, so a change of app language changes the next
        // result without rebuilding anything.
        boolean english = CommonHelper.isEnlishLanuage(mContext);
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT size, name, en_size, en_name FROM aircraft WHERE type = ?", new String[]{craftType});
        try {
            if (cursor.moveToFirst()) {
                // Column indexes follow the SELECT: 0 size, 1 name, 2 en_size, 3 en_name.
                return english ? cursor.getString(2) + "," + cursor.getString(3)
                        : cursor.getString(0) + "," + cursor.getString(1);
            }
        } finally {
            cursor.close();
            close();
        }
        // Reached only when no row matched, after the finally has closed the cursor and database;
        // a type not in the table gives an empty size and the type itself as the name.
        return "," + craftType;
    }

    public ArrayList<HotelCityModel> getHotelCites() {
        return query("SELECT id, name, spelling, first_letter, is_hot FROM hotel_city ORDER BY spelling",
                new String[0], new RowReader<HotelCityModel>() {
                    @Override
                    public HotelCityModel read(Cursor cursor) {
                        HotelCityModel city = new HotelCityModel();
                        city.id = cursor.getInt(0);
                        city.name = cursor.getString(1);
                        city.spelling = cursor.getString(2);
                        city.firstLetter = cursor.getString(3);
                        city.isHot = cursor.getInt(4) == 1;
                        return city;
                    }
                });
    }

    public ArrayList<HotelCityModel> getHotelCityHistory() {
        return query("SELECT city_id, name, spelling FROM hotel_city_history ORDER BY id DESC LIMIT ?",
                new String[]{String.valueOf(HISTORY_SIZE)}, HOTEL_CITY_READER);
    }

    /**
     * The hotel cities whose name starts with the given text.
     */
    public ArrayList<HotelCityModel> getHotelCityCodeByName(String namePrefix) {
        // The % appended makes this a prefix match; a % or _ inside namePrefix also acts as a
        // wildcard, and SQLite's LIKE ignores case only for ASCII letters.
        return query("SELECT id, name, spelling FROM hotel_city WHERE name LIKE ? ORDER BY id",
                new String[]{namePrefix + "%"}, HOTEL_CITY_READER);
    }

    /**
     * Puts the city at the head of the hotel city history; a city already there only moves up.
     */
    public void insertHotelCityHistory(HotelCityModel city) {
        // A null city returns before any database is opened, so nothing is written.
        if (city == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Only city_id decides the duplicate, so a city picked again loses its old row and
            // gets the highest id.
            db.delete("hotel_city_history", "city_id = ?", new String[]{String.valueOf(city.id)});
            ContentValues values = new ContentValues();
            values.put("city_id", city.id);
            values.put("name", city.name);
            values.put("spelling", city.spelling);
            db.insertOrThrow("hotel_city_history", null, values);
        } finally {
            close();
        }
    }

    public List<TrainCityModel> getAllTrainStations() {
        return query("SELECT site_name, site_spell, first_char, name, is_hot FROM train_station ORDER BY site_spell",
                new String[0], new RowReader<TrainCityModel>() {
                    @Override
                    public TrainCityModel read(Cursor cursor) {
                        TrainCityModel station = new TrainCityModel();
                        station.siteName = cursor.getString(0);
                        station.siteSpell = cursor.getString(1);
                        station.firstChar = cursor.getString(2);
                        station.name = cursor.getString(3);
                        station.isHot = cursor.getInt(4) == 1;
                        return station;
                    }
                });
    }

    public List<TrainCityModel> getTrainCityHistory(boolean isDepart) {
        return query("SELECT site_name, site_spell, name FROM train_city_history WHERE is_depart = ?"
                + " ORDER BY id DESC LIMIT ?",
                new String[]{isDepart ? "1" : "0", String.valueOf(HISTORY_SIZE)}, new RowReader<TrainCityModel>() {
                    @Override
                    public TrainCityModel read(Cursor cursor) {
                        TrainCityModel station = new TrainCityModel();
                        station.siteName = cursor.getString(0);
                        station.siteSpell = cursor.getString(1);
                        station.name = cursor.getString(2);
                        return station;
                    }
                });
    }

    /**
     * Departure is written before arrival, each with its own delete and insert.
     */
    public void insertTrainHistory(TrainCityModel depart, TrainCityModel arrive) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            insertTrainHistory(db, depart, true);
            insertTrainHistory(db, arrive, false);
        } finally {
            close();
        }
    }

    private void insertTrainHistory(SQLiteDatabase db, TrainCityModel station, boolean isDepart) {
        // The duplicate is matched on site_name within one direction, so the same station may sit
        // in both the departure and the arrival list.
        db.delete("train_city_history", "site_name = ? AND is_depart = ?",
                new String[]{station.siteName, isDepart ? "1" : "0"});
        ContentValues values = new ContentValues();
        values.put("site_name", station.siteName);
        values.put("site_spell", station.siteSpell);
        values.put("name", station.name);
        values.put("is_depart", isDepart ? 1 : 0);
        db.insertOrThrow("train_city_history", null, values);
    }

    /**
     * The Yihao taxi cities, by pinyin.
     */
    public ArrayList<TaxiCityModel> getTaxiCityData() {
        // Ordered by en_name, the only field in this table that gives an alphabetical order.
        return query("SELECT city_id, name, en_name FROM taxi_city ORDER BY en_name",
                new String[0], new RowReader<TaxiCityModel>() {
                    @Override
                    public TaxiCityModel read(Cursor cursor) {
                        TaxiCityModel city = new TaxiCityModel();
                        city.cityId = cursor.getInt(0);
                        city.name = cursor.getString(1);
                        city.enName = cursor.getString(2);
                        return city;
                    }
                });
    }

    /**
     * The DiDi taxi cities saved by insertTaxiCityList, in the order they were saved; empty until
     * then.
     */
    public ArrayList<TaxiCityModel> getTaxiCityDiDiList() {
        // Ordering by the autoincrement id returns the cities in the order of the list given to
        // insertTaxiCityList.
        return query("SELECT city_id, name, en_name, car_level FROM taxi_city_didi ORDER BY id",
                new String[0], new RowReader<TaxiCityModel>() {
                    @Override
                    public TaxiCityModel read(Cursor cursor) {
                        TaxiCityModel city = new TaxiCityModel();
                        city.cityId = cursor.getInt(0);
                        city.name = cursor.getString(1);
                        city.enNameDiDi = cursor.getString(2);
                        city.cityCarLevel = cursor.getString(3);
                        return city;
                    }
                });
    }

    /**
     * Replaces the saved DiDi taxi cities with these.
     */
    public void insertTaxiCityList(ArrayList<TaxiCityModel> cities) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // The delete and all inserts share one transaction, so an insert that throws rolls
            // back the delete too and the previously saved list stays.
            db.delete("taxi_city_didi", null, null);
            for (TaxiCityModel city : cities) {
                ContentValues values = new ContentValues();
                values.put("city_id", city.cityId);
                values.put("name", city.name);
                values.put("en_name", city.enNameDiDi);
                values.put("car_level", city.cityCarLevel);
                db.insertOrThrow("taxi_city_didi", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            close();
        }
    }

    /**
     * The departure (isFrom) or destination addresses of past taxi orders, newest first. Each is
     * marked with the area code "cityName" and carries its city name.
     */
    public ArrayList<PoiItem> getTaxiSiteHistory(boolean isFrom) {
        // The row id becomes the item's id, poi_name its title and city_name its snippet, as
        // AMap's PoiItem constructor takes id, point, title and snippet.
        return query("SELECT id, poi_name, lat, lng, city_name FROM taxi_site_history WHERE is_from = ?"
                + " ORDER BY id DESC LIMIT ?",
                new String[]{isFrom ? "1" : "0", String.valueOf(HISTORY_SIZE)}, new RowReader<PoiItem>() {
                    @Override
                    public PoiItem read(Cursor cursor) {
                        // LatLonPoint takes latitude first, matching the lat and lng columns at
                        // indexes 2 and 3.
                        PoiItem site = new PoiItem(cursor.getString(0), new LatLonPoint(cursor.getDouble(2), cursor.getDouble(3)),
                                cursor.getString(1), cursor.getString(4));
                        site.setCityName(cursor.getString(4));
                        site.setAdCode("cityName");
                        return site;
                    }
                });
    }

    /**
     * Puts the address at the head of the departure (isFrom) or destination history; an address
     * of the same name already there is replaced.
     */
    public void insertTaxiSiteHistory(String poiName, double lat, double lng, String cityName, boolean isFrom) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Only the name and direction decide the duplicate, so picking the same name again
            // stores the new coordinates and city and moves it to the top.
            db.delete("taxi_site_history", "poi_name = ? AND is_from = ?", new String[]{poiName, isFrom ? "1" : "0"});
            ContentValues values = new ContentValues();
            values.put("poi_name", poiName);
            values.put("lat", lat);
            values.put("lng", lng);
            values.put("city_name", cityName);
            values.put("is_from", isFrom ? 1 : 0);
            db.insertOrThrow("taxi_site_history", null, values);
        } finally {
            close();
        }
    }
}
