package com.selbevia.android.server;


import java.util.ArrayList;
import java.util.List;

/**
 * The taxi data of the stand-in, read from the class-path resource {@link #SEED_RESOURCE}: the
 * DiDi car levels and the Yihao products with their fares, and the cities with their airports and
 * drivers. A city may be served by DiDi (didiId), by Yihao (yihaoId, the id of the app's taxi city
 * table), or both. Also the taxi orders placed, which live only in memory. The public fields are
 * named after the JSON keys.
 */
public class TaxiData {

    public static final String SEED_RESOURCE = "/taxi-seed.json";

    /** DiDi (car levels) and Yihao (products), as PlaceOrder's orderProvider names them. */
    public static final int PROVIDER_DIDI = 19;
    public static final int PROVIDER_YIHAO = 15;

    /** Order statuses: waiting for a driver, taken by one, taken by none, cancelled. */
    public static final int STATUS_WAITING = 300;
    public static final int STATUS_TAKEN = 35;
    public static final int STATUS_UNTAKEN = 311;
    public static final int STATUS_CANCELLED = 610;
    /** The ride is over; see payStatus. */
    public static final int STATUS_FINISHED = 700;
    /** payStatus of a finished ride: to be paid by the passenger, or paid. */
    public static final int PAY_WAITING = 1;
    public static final int PAY_DONE = 2;

    /** The start fare covers this many kilometres. */
    public static final double START_KM = 3;

    public List<CarLevel> carLevels;
    public List<Product> products;
    public List<City> cities;
    /** The orders placed, oldest first. */
    public List<TaxiOrder> orders = new ArrayList<TaxiOrder>();
    public long nextOrderId = 700001;

    /** A fare: the start fare (START_KM included) plus perKm for each further kilometre. */
    public static class Fare {
        public double startFare;
        public double perKm;

        /** The fare of a trip of km kilometres, in yuan, rounded to 0.1. */
        public double price(double km) {
            return Math.round((startFare + perKm * Math.max(0, km - START_KM)) * 10) / 10.0;
        }
    }

    /** A DiDi car level (requireLevel code). */
    public static class CarLevel extends Fare {
        public int code;
        public String name;
    }

    /** A Yihao product: a car type (sProdId) of a service (prodId). */
    public static class Product extends Fare {
        public int prodId;
        public int sProdId;
        public String name;
        public String photo;
        public String tip1;
        public String tip2;
    }

    public static class City {
        /** The name in the app's taxi city table, e.g. "北京"; enName its pinyin. */
        public String name;
        public String enName;
        /** The name DiDi's city list gives, e.g. "北京市". */
        public String didiName;
        /** 0 when DiDi does not serve the city. */
        public int didiId;
        /** 0 when Yihao does not serve the city. */
        public int yihaoId;
        /** The DiDi car level codes served. */
        public List<Integer> carLevels;
        public List<Airport> airports;
        public List<Driver> drivers;
    }

    public static class Airport {
        public String name;
        public double lat;
        public double lng;
    }

    public static class Driver {
        public String id;
        public String name;
        public String phone;
        public String car;
        public String plate;
        public double lat;
        public double lng;
    }

    /** A taxi order placed through PlaceOrder. */
    public static class TaxiOrder {
        public long orderId;
        public String tpOrderId;
        /** Uid of the user who placed it. */
        public String uid;
        public int orderProvider;
        public String cityName;
        public int cityId;
        /** 1 now, 2 scheduled. */
        public int orderType;
        public String orderTime;
        public String departureTime;
        public String startAddr;
        public double startLat;
        public double startLng;
        public String destAddr;
        public double destLat;
        public double destLng;
        public String passengerName;
        public String passengerPhone;
        /** The booking user's phone (tp_customer_phone). */
        public String customerPhone;
        /** 1 company, 2 private. */
        public int payType;
        /** 1 cost centre, 2 private. */
        public int expenseType;
        public String costCenterId;
        public String costCenterName;
        /** DiDi orders: the car level code. */
        public String requireLevel;
        /** The names of the products (car types) ordered. */
        public List<String> products = new ArrayList<String>();
        /** The lowest estimate of the products ordered, in yuan. */
        public double estimate;
        public int status;
        /** Status queries since the order was (re-)sent to the drivers. */
        public int polls;
        /** The driver who took it, or null. */
        public String driverId;
        public String driverName;
        /** Finished rides: the fare in yuan, whether it is paid, and what pays it. */
        public double fare;
        public int payStatus;
        public String paySerialId;
        public String alipayUrl;
    }

    static TaxiData load() {
        return Store.readResource(SEED_RESOURCE, TaxiData.class);
    }

    /** The city with that id of the provider's id space, or null. */
    City city(int provider, int cityId) {
        for (City city : cities) {
            if (cityId != 0 && cityId == (provider == PROVIDER_DIDI ? city.didiId : city.yihaoId)) {
                return city;
            }
        }
        return null;
    }

    City cityNamed(String name) {
        for (City city : cities) {
            if (city.name.equals(name)) {
                return city;
            }
        }
        return null;
    }

    CarLevel carLevel(int code) {
        for (CarLevel level : carLevels) {
            if (level.code == code) {
                return level;
            }
        }
        return null;
    }

    Product product(int sProdId) {
        for (Product product : products) {
            if (product.sProdId == sProdId) {
                return product;
            }
        }
        return null;
    }

    TaxiOrder order(long orderId) {
        for (TaxiOrder order : orders) {
            if (order.orderId == orderId) {
                return order;
            }
        }
        return null;
    }

    TaxiOrder orderByTpId(String tpOrderId) {
        for (TaxiOrder order : orders) {
            if (order.tpOrderId.equals(tpOrderId)) {
                return order;
            }
        }
        return null;
    }

    /** A driver of the city who has no order taken and not yet cancelled, or null. */
    Driver freeDriver(City city) {
        for (Driver driver : city.drivers) {
            boolean busy = false;
            for (TaxiOrder order : orders) {
                if (order.status == STATUS_TAKEN && driver.id.equals(order.driverId)) {
                    busy = true;
                }
            }
            if (!busy) {
                return driver;
            }
        }
        return null;
    }

    Driver driver(City city, String id) {
        for (Driver driver : city.drivers) {
            if (driver.id.equals(id)) {
                return driver;
            }
        }
        return null;
    }
}
