package com.selbevia.android.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * In-memory data of the backend stand-in. It is loaded from the class-path resource
 * {@link #SEED_RESOURCE} when a {@link BackendStub} starts, so every stub instance begins with the
 * same fresh data; all later changes (passwords, tokens, SMS codes, profiles, contacts,
 * addresses, orders) live only in memory. The flight data (cities, airports, fares, the daily
 * schedule, insurances, delivery types) is only read.
 *
 * <p>The nested holder classes mirror the JSON of the seed file, so their public fields are named
 * after the JSON keys, like the app's own model classes.
 *
 * <p>All methods are synchronized on the store. BackendStub also runs each handler while holding
 * the store's lock, so a handler that makes several calls sees and leaves consistent data.
 */
public class Store {

    public static final String SEED_RESOURCE = "/backend-seed.json";

    /** SMS code purposes: each mobile has at most one live code per purpose. */
    public static final String SMS_LOGIN_PASSWORD = "loginPassword";
    public static final String SMS_CHANGE_MOBILE = "changeMobile";
    public static final String SMS_PAY_PASSWORD = "payPassword";
    public static final String SMS_CORP_PAY = "corpPay";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Seed mSeed;
    private final SecureRandom mRandom = new SecureRandom();
    /** Login token -> uid of the user it was issued to. */
    private final Map<String, String> mTokens = new HashMap<String, String>();
    /** Purpose + "|" + mobile -> SMS code that may still be used. */
    private final Map<String, String> mActiveSmsCodes = new HashMap<String, String>();
    /** Mobile -> last SMS code sent, kept after the code is used so tests can still read it. */
    private final Map<String, String> mLastSmsCodes = new HashMap<String, String>();
    /** Password-reset GUID -> uid of the user it was issued to. */
    private final Map<String, String> mResetGuids = new HashMap<String, String>();
    /** Ids that the next new contact and the next new delivery address get. */
    private int mNextPassengerID = 1;
    private int mNextAddId = 1;
    private final List<Order> mOrders = new ArrayList<Order>();
    private int mNextOrderId = 100001;
    private final TaxiData mTaxiData = TaxiData.load();

    private Store(Seed seed) {
        mSeed = seed;
        if (mSeed.company == null) {
            mSeed.company = new Company();
        }
        if (mSeed.company.costCenters == null) {
            mSeed.company.costCenters = new ArrayList<CostCenter>();
        }
        if (mSeed.company.policies == null) {
            mSeed.company.policies = new ArrayList<Policy>();
        }
        if (mSeed.company.announcements == null) {
            mSeed.company.announcements = new ArrayList<Announcement>();
        }
        mSeed.company.addresses = nonNull(mSeed.company.addresses);
        if (mSeed.regions == null) {
            mSeed.regions = new ArrayList<Province>();
        }
        for (Province province : mSeed.regions) {
            if (province.cities == null) {
                province.cities = new ArrayList<City>();
            }
            for (City city : province.cities) {
                if (city.cantons == null) {
                    city.cantons = new ArrayList<Canton>();
                }
            }
        }
        for (Policy policy : mSeed.company.policies) {
            if (policy.flight != null) {
                policy.flight.preBookingReasons = nonNull(policy.flight.preBookingReasons);
                policy.flight.priceReasons = nonNull(policy.flight.priceReasons);
                policy.flight.rateReasons = nonNull(policy.flight.rateReasons);
            }
            if (policy.train != null) {
                policy.train.seatLevels = nonNull(policy.train.seatLevels);
                policy.train.reasons = nonNull(policy.train.reasons);
            }
        }
        if (mSeed.flightData == null) {
            mSeed.flightData = new FlightData();
        }
        linkFlightData(mSeed.flightData);
        if (mSeed.hotelData == null) {
            mSeed.hotelData = new HotelData();
        }
        mSeed.hotelData.cities = nonNull(mSeed.hotelData.cities);
        mSeed.hotelData.hotels = nonNull(mSeed.hotelData.hotels);
        mSeed.hotelData.banks = nonNull(mSeed.hotelData.banks);
        if (mSeed.trainData == null) {
            mSeed.trainData = new TrainData();
        }
        mSeed.trainData.stations = nonNull(mSeed.trainData.stations);
        mSeed.trainData.seatTypes = nonNull(mSeed.trainData.seatTypes);
        mSeed.trainData.trains = nonNull(mSeed.trainData.trains);
        if (mSeed.users == null) {
            mSeed.users = new ArrayList<User>();
        }
        for (User user : mSeed.users) {
            if (user.corpID == 0) {
                user.corpID = mSeed.company.corpID;
            }
            if (user.profile == null) {
                user.profile = new Profile();
            }
            if (user.profile.cards == null) {
                user.profile.cards = new ArrayList<IdCard>();
            }
            if (user.contacts == null) {
                user.contacts = new ArrayList<Contact>();
            }
            for (Contact contact : user.contacts) {
                if (contact.cards == null) {
                    contact.cards = new ArrayList<IdCard>();
                }
                mNextPassengerID = Math.max(mNextPassengerID, contact.passengerID + 1);
            }
            if (user.addresses == null) {
                user.addresses = new ArrayList<Address>();
            }
            for (Address address : user.addresses) {
                mNextAddId = Math.max(mNextAddId, address.addId + 1);
            }
        }
        mSeed.company.rejectReasons = nonNull(mSeed.company.rejectReasons);
        if (mSeed.orders != null) {
            mOrders.addAll(mSeed.orders.resolve(mTaxiData));
        }
    }

    /** Loads the store from the class-path resource {@link #SEED_RESOURCE}. */
    public static Store load() {
        return new Store(readResource(SEED_RESOURCE, Seed.class));
    }

    /** Reads the class-path resource, a JSON text, as the type. */
    static <T> T readResource(String resource, Class<T> type) {
        InputStream in = Store.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IllegalStateException("class-path resource " + resource + " not found");
        }
        try {
            T value = new Gson().fromJson(new InputStreamReader(in, UTF_8), type);
            if (value == null) {
                throw new IllegalStateException(resource + " is empty");
            }
            return value;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }

    // ---- company ----

    public synchronized Company company() {
        return mSeed.company;
    }

    public synchronized CostCenter costCenter(int id) {
        for (CostCenter costCenter : mSeed.company.costCenters) {
            if (costCenter.id == id) {
                return costCenter;
            }
        }
        return null;
    }

    public synchronized Policy policy(int policyID) {
        for (Policy policy : mSeed.company.policies) {
            if (policy.policyID == policyID) {
                return policy;
            }
        }
        return null;
    }

    /** The company with that id, or null (the stand-in knows one company). */
    public synchronized Company companyById(int corpID) {
        return mSeed.company.corpID == corpID ? mSeed.company : null;
    }

    /**
     * The company's announcements, newest first (by publishTime, then by higher id); a new list.
     */
    public synchronized List<Announcement> announcements(int corpID) {
        List<Announcement> result = new ArrayList<Announcement>();
        Company company = companyById(corpID);
        if (company == null) {
            return result;
        }
        result.addAll(company.announcements);
        Collections.sort(result, new Comparator<Announcement>() {
            @Override
            public int compare(Announcement a, Announcement b) {
                String timeA = a.publishTime == null ? "" : a.publishTime;
                String timeB = b.publishTime == null ? "" : b.publishTime;
                int byTime = timeB.compareTo(timeA);
                return byTime != 0 ? byTime : (b.id < a.id ? -1 : (b.id == a.id ? 0 : 1));
            }
        });
        return result;
    }

    /** The users of the company (its staff), in seed order; a new list. */
    public synchronized List<User> staff(int corpID) {
        List<User> result = new ArrayList<User>();
        for (User user : mSeed.users) {
            if (user.corpID == corpID) {
                result.add(user);
            }
        }
        return result;
    }

    // ---- app versions ----

    /** The latest released version of the app, or null when the seed has none. */
    public synchronized AppVersion latestVersion() {
        return mSeed.latestVersion;
    }

    // ---- regions (province / city / canton) ----

    public synchronized Province province(int id) {
        for (Province province : mSeed.regions) {
            if (province.id == id) {
                return province;
            }
        }
        return null;
    }

    /** The city with that id inside the province, or null. */
    public synchronized City city(Province province, int id) {
        for (City city : province.cities) {
            if (city.id == id) {
                return city;
            }
        }
        return null;
    }

    /** The canton (district) with that id inside the city, or null. */
    public synchronized Canton canton(City city, int id) {
        for (Canton canton : city.cantons) {
            if (canton.id == id) {
                return canton;
            }
        }
        return null;
    }

    // ---- users ----

    public synchronized List<User> users() {
        return Collections.unmodifiableList(mSeed.users);
    }

    public synchronized User userByUid(String uid) {
        if (uid == null) {
            return null;
        }
        for (User user : mSeed.users) {
            if (uid.equals(user.uid)) {
                return user;
            }
        }
        return null;
    }

    public synchronized User userByName(String userName) {
        if (userName == null) {
            return null;
        }
        for (User user : mSeed.users) {
            if (userName.equals(user.userName)) {
                return user;
            }
        }
        return null;
    }

    public synchronized User userByMobile(String mobile) {
        if (mobile == null) {
            return null;
        }
        for (User user : mSeed.users) {
            if (mobile.equals(user.mobile)) {
                return user;
            }
        }
        return null;
    }

    /** The user whose login name or mobile is the given text, or null. */
    public synchronized User userByLogin(String nameOrMobile) {
        User user = userByName(nameOrMobile);
        return user != null ? user : userByMobile(nameOrMobile);
    }

    // ---- frequent contacts ----

    /** The user's contact with that passenger id, or null. */
    public synchronized Contact contact(User user, int passengerID) {
        for (Contact contact : user.contacts) {
            if (contact.passengerID == passengerID) {
                return contact;
            }
        }
        return null;
    }

    /** Gives the contact a fresh passenger id and adds it to the user's contacts. */
    public synchronized Contact addContact(User user, Contact contact) {
        contact.passengerID = mNextPassengerID++;
        user.contacts.add(contact);
        return contact;
    }

    /** Removes the user's contact with that passenger id; false when there is none. */
    public synchronized boolean removeContact(User user, int passengerID) {
        Contact contact = contact(user, passengerID);
        return contact != null && user.contacts.remove(contact);
    }

    // ---- delivery addresses ----

    /** The user's delivery address with that id, or null. */
    public synchronized Address address(User user, int addId) {
        for (Address address : user.addresses) {
            if (address.addId == addId) {
                return address;
            }
        }
        return null;
    }

    /** Gives the address a fresh id and adds it to the user's addresses. */
    public synchronized Address addAddress(User user, Address address) {
        address.addId = mNextAddId++;
        user.addresses.add(address);
        return address;
    }

    /** Removes the user's address with that id; false when there is none. */
    public synchronized boolean removeAddress(User user, int addId) {
        Address address = address(user, addId);
        return address != null && user.addresses.remove(address);
    }

    // ---- orders ----

    /**
     * Gives the order a fresh id, a pay serial number and a pay string, and stores it. The pay
     * string is random, so only the app that placed the order knows it.
     */
    public synchronized Order addOrder(Order order) {
        order.orderId = String.valueOf(mNextOrderId++);
        order.paySerialId = order.createTime.replaceAll("\\D", "") + order.orderId;
        order.payString = UUID.randomUUID().toString().replace("-", "");
        mOrders.add(order);
        return order;
    }

    /** Every stored order (flight, hotel, train), oldest first; a new list. */
    public synchronized List<Order> orders() {
        return new ArrayList<Order>(mOrders);
    }

    /** The order with that id, or null. */
    public synchronized Order order(String orderId) {
        for (Order order : mOrders) {
            if (order.orderId.equals(orderId)) {
                return order;
            }
        }
        return null;
    }

    /** The order with that pay string, or null. */
    public synchronized Order orderByPayString(String payString) {
        for (Order order : mOrders) {
            if (order.payString.equals(payString)) {
                return order;
            }
        }
        return null;
    }

    /** The flight orders the user placed, oldest first; a new list. */
    public synchronized List<Order> ordersOf(User user) {
        return ordersOf(user, Order.class);
    }

    /** The orders of that kind (their exact class) the user placed, oldest first; a new list. */
    private <T extends Order> List<T> ordersOf(User user, Class<T> kind) {
        List<T> result = new ArrayList<T>();
        for (Order order : mOrders) {
            if (order.uid.equals(user.uid) && order.getClass() == kind) {
                result.add(kind.cast(order));
            }
        }
        return result;
    }

    /** The hotel orders the user placed, oldest first; a new list. */
    public synchronized List<HotelData.HotelOrder> hotelOrdersOf(User user) {
        return ordersOf(user, HotelData.HotelOrder.class);
    }

    /** The stored hotel orders of the room policy, of every user. */
    public synchronized List<HotelData.HotelOrder> hotelOrdersOf(int hotelId, String policyId) {
        List<HotelData.HotelOrder> result = new ArrayList<HotelData.HotelOrder>();
        for (Order order : mOrders) {
            if (order instanceof HotelData.HotelOrder) {
                HotelData.HotelOrder hotelOrder = (HotelData.HotelOrder) order;
                if (hotelOrder.hotelId == hotelId && hotelOrder.policyId.equals(policyId)) {
                    result.add(hotelOrder);
                }
            }
        }
        return result;
    }

    /** The train orders the user placed, oldest first; a new list. */
    public synchronized List<TrainData.TrainOrder> trainOrdersOf(User user) {
        return ordersOf(user, TrainData.TrainOrder.class);
    }

    /** The stored orders of every user for the train leaving its first stop on startDate. */
    public synchronized List<TrainData.TrainOrder> trainOrdersOf(String trainNumber,
            String startDate) {
        List<TrainData.TrainOrder> result = new ArrayList<TrainData.TrainOrder>();
        for (Order order : mOrders) {
            if (order instanceof TrainData.TrainOrder) {
                TrainData.TrainOrder trainOrder = (TrainData.TrainOrder) order;
                if (trainOrder.trainNumber.equals(trainNumber)
                        && trainOrder.startDate.equals(startDate)) {
                    result.add(trainOrder);
                }
            }
        }
        return result;
    }

    // ---- trains ----

    /** The taxi cities, fares, drivers and orders. */
    public synchronized TaxiData taxiData() {
        return mTaxiData;
    }

    /** The stations, seat classes and trains of the seed (read only). */
    public synchronized TrainData trainData() {
        return mSeed.trainData;
    }

    // ---- hotels ----

    /** The hotel cities, hotels and banks of the seed (read only). */
    public synchronized HotelData hotelData() {
        return mSeed.hotelData;
    }

    /** The hotel city with that id, or null. */
    public synchronized HotelData.HotelCity hotelCity(int cityId) {
        for (HotelData.HotelCity city : mSeed.hotelData.cities) {
            if (city.cityId == cityId) {
                return city;
            }
        }
        return null;
    }

    /** The hotel with that id, or null. */
    public synchronized HotelData.Hotel hotel(int hotelId) {
        for (HotelData.Hotel hotel : mSeed.hotelData.hotels) {
            if (hotel.hotelId == hotelId) {
                return hotel;
            }
        }
        return null;
    }

    // ---- login tokens ----

    /** Issues a fresh random token for the user and remembers it. */
    public synchronized String issueToken(User user) {
        String token = UUID.randomUUID().toString();
        mTokens.put(token, user.uid);
        return token;
    }

    /** The user a live token was issued to, or null when it was never issued or was revoked. */
    public synchronized User userOfToken(String token) {
        if (token == null) {
            return null;
        }
        return userByUid(mTokens.get(token));
    }

    public synchronized void revokeToken(String token) {
        if (token != null) {
            mTokens.remove(token);
        }
    }

    // ---- SMS codes ----

    /** Sends a code of the forgot-password flow; see {@link #sendSmsCode(String, String)}. */
    public synchronized String sendSmsCode(String mobile) {
        return sendSmsCode(SMS_LOGIN_PASSWORD, mobile);
    }

    /**
     * Makes a random 6-digit code for the mobile, keeps it as the one code that mobile may use for
     * that purpose, and "sends" it by printing what the SMS gateway would deliver.
     */
    public synchronized String sendSmsCode(String purpose, String mobile) {
        String code = String.format("%06d", Integer.valueOf(mRandom.nextInt(1000000)));
        mActiveSmsCodes.put(smsKey(purpose, mobile), code);
        mLastSmsCodes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": 验证码 " + code);
        return code;
    }

    /** Checks a login-password code; see {@link #consumeSmsCode(String, String, String)}. */
    public synchronized boolean consumeSmsCode(String mobile, String code) {
        return consumeSmsCode(SMS_LOGIN_PASSWORD, mobile, code);
    }

    /**
     * True (and the code is used up) when the code is the live one last sent to the mobile for
     * that purpose.
     */
    public synchronized boolean consumeSmsCode(String purpose, String mobile, String code) {
        if (mobile == null || code == null) {
            return false;
        }
        String key = smsKey(purpose, mobile);
        String expected = mActiveSmsCodes.get(key);
        if (expected == null || !expected.equals(code.trim())) {
            return false;
        }
        mActiveSmsCodes.remove(key);
        return true;
    }

    /** The last code sent to the mobile (for any purpose, even if already used), or null. */
    public synchronized String lastSmsCode(String mobile) {
        return mLastSmsCodes.get(mobile);
    }

    private static String smsKey(String purpose, String mobile) {
        return purpose + "|" + mobile;
    }

    // ---- password-reset GUIDs ----

    public synchronized String issueResetGuid(User user) {
        String guid = UUID.randomUUID().toString();
        mResetGuids.put(guid, user.uid);
        return guid;
    }

    public synchronized User userOfResetGuid(String guid) {
        if (guid == null) {
            return null;
        }
        return userByUid(mResetGuids.get(guid));
    }

    public synchronized void consumeResetGuid(String guid) {
        if (guid != null) {
            mResetGuids.remove(guid);
        }
    }

    // ---- flights ----

    /** The flight city with that code (e.g. "SHA"), or null. */
    public synchronized FlightCity flightCity(String code) {
        if (code == null) {
            return null;
        }
        for (FlightCity city : mSeed.flightData.cities) {
            if (code.equals(city.code)) {
                return city;
            }
        }
        return null;
    }

    /** The airport with that code (e.g. "PVG"), or null. */
    public synchronized Airport airport(String code) {
        if (code == null) {
            return null;
        }
        for (Airport airport : mSeed.flightData.airports) {
            if (code.equals(airport.code)) {
                return airport;
            }
        }
        return null;
    }

    /**
     * The airport codes a search code stands for: all airports of a city code ("SHA" gives SHA
     * and PVG), else the airport of an airport code that is not also a city code ("PVG"); an
     * empty list for an unknown code.
     */
    public synchronized List<String> airportsOf(String code) {
        List<String> result = new ArrayList<String>();
        FlightCity city = flightCity(code);
        if (city != null) {
            result.addAll(city.airports);
        } else if (airport(code) != null) {
            result.add(code);
        }
        return result;
    }

    /** The airline with that two-letter code, or null. */
    public synchronized Airline airline(String code) {
        if (code == null) {
            return null;
        }
        for (Airline airline : mSeed.flightData.airlines) {
            if (code.equals(airline.code)) {
                return airline;
            }
        }
        return null;
    }

    /** The booking class with that letter (e.g. "M"), or null. */
    public synchronized Cabin cabin(String subClass) {
        if (subClass == null) {
            return null;
        }
        for (Cabin cabin : mSeed.flightData.cabins) {
            if (subClass.equals(cabin.subClass)) {
                return cabin;
            }
        }
        return null;
    }

    /** The refund and change rule of the booking class with that letter, or null. */
    public synchronized FareRule fareRule(String subClass) {
        for (FareRule rule : mSeed.flightData.fareRules) {
            if (rule.subClasses.contains(subClass)) {
                return rule;
            }
        }
        return null;
    }

    /** The flight insurance products, in seed order. */
    public synchronized List<Insurance> insurances() {
        return Collections.unmodifiableList(mSeed.flightData.insurances);
    }

    /** The insurance product with that id, or null. */
    public synchronized Insurance insurance(int id) {
        for (Insurance insurance : mSeed.flightData.insurances) {
            if (insurance.id == id) {
                return insurance;
            }
        }
        return null;
    }

    /** The ticket delivery types the supplier (OTAType) offers, in seed order; a new list. */
    public synchronized List<DeliveryType> deliveryTypes(String otaType) {
        List<DeliveryType> result = new ArrayList<DeliveryType>();
        for (DeliveryType type : mSeed.flightData.deliveryTypes) {
            if (type.otaTypes.contains(otaType)) {
                result.add(type);
            }
        }
        return result;
    }

    /** The places where tickets can be picked up, in seed order. */
    public synchronized List<PickUpPoint> pickUpPoints() {
        return Collections.unmodifiableList(mSeed.flightData.pickUpPoints);
    }

    /** Boarding-check (值机) service fee per passenger, in yuan. */
    public synchronized int boardingCheckFee() {
        return mSeed.flightData.boardingCheckFee;
    }

    /** Service fee per ticket, in yuan. */
    public synchronized int flightServiceFee() {
        return mSeed.flightData.serviceFee;
    }

    /**
     * The daily flights that leave from one of the departure airports for one of the arrival
     * airports, in seed order; a new list.
     */
    public synchronized List<Schedule> schedules(List<String> departAirports,
            List<String> arriveAirports) {
        List<Schedule> result = new ArrayList<Schedule>();
        for (Route route : mSeed.flightData.routes) {
            for (Schedule schedule : route.flights) {
                if (departAirports.contains(schedule.dPort)
                        && arriveAirports.contains(schedule.aPort)) {
                    result.add(schedule);
                }
            }
        }
        return result;
    }

    /** The daily flight with that number (e.g. "MU5101"), or null. */
    public synchronized Schedule schedule(String flightNo) {
        if (flightNo == null) {
            return null;
        }
        for (Route route : mSeed.flightData.routes) {
            for (Schedule schedule : route.flights) {
                if (flightNo.equals(schedule.flight)) {
                    return schedule;
                }
            }
        }
        return null;
    }

    /**
     * Fills the lists the seed leaves out, links each flight to its route, and checks that every
     * code the flights use is known, so a broken seed fails at start rather than mid-request.
     */
    private static void linkFlightData(FlightData data) {
        data.cities = nonNull(data.cities);
        data.airports = nonNull(data.airports);
        data.airlines = nonNull(data.airlines);
        data.cabins = nonNull(data.cabins);
        data.fareRules = nonNull(data.fareRules);
        data.routes = nonNull(data.routes);
        data.insurances = nonNull(data.insurances);
        data.deliveryTypes = nonNull(data.deliveryTypes);
        data.pickUpPoints = nonNull(data.pickUpPoints);
        for (DeliveryType type : data.deliveryTypes) {
            type.otaTypes = nonNull(type.otaTypes);
        }
        Map<String, String> cityOfAirport = new HashMap<String, String>();
        for (Airport airport : data.airports) {
            cityOfAirport.put(airport.code, airport.cityCode);
        }
        List<String> airlines = new ArrayList<String>();
        for (Airline airline : data.airlines) {
            airlines.add(airline.code);
        }
        Map<String, Cabin> cabins = new HashMap<String, Cabin>();
        for (Cabin cabin : data.cabins) {
            cabins.put(cabin.subClass, cabin);
        }
        for (FareRule rule : data.fareRules) {
            rule.subClasses = nonNull(rule.subClasses);
        }
        for (FlightCity city : data.cities) {
            city.airports = nonNull(city.airports);
        }
        for (Route route : data.routes) {
            route.flights = nonNull(route.flights);
            if (route.between == null || route.between.size() != 2 || route.fullFares == null) {
                throw new IllegalStateException("route without two cities or full fares");
            }
            for (Schedule schedule : route.flights) {
                schedule.route = route;
                schedule.fares = nonNull(schedule.fares);
                schedule.cancelWeekdays = nonNull(schedule.cancelWeekdays);
                String dCity = cityOfAirport.get(schedule.dPort);
                String aCity = cityOfAirport.get(schedule.aPort);
                if (dCity == null || aCity == null || dCity.equals(aCity)
                        || !route.between.contains(dCity) || !route.between.contains(aCity)) {
                    throw new IllegalStateException(schedule.flight + ": airports not on its route");
                }
                if (schedule.stop != null && !cityOfAirport.containsKey(schedule.stop)) {
                    throw new IllegalStateException(schedule.flight + ": unknown stop " + schedule.stop);
                }
                if (schedule.flight == null || schedule.flight.length() < 3
                        || !airlines.contains(schedule.flight.substring(0, 2))) {
                    throw new IllegalStateException(schedule.flight + ": unknown airline");
                }
                if (schedule.fares.isEmpty()) {
                    throw new IllegalStateException(schedule.flight + ": no fares");
                }
                for (Fare fare : schedule.fares) {
                    Cabin cabin = cabins.get(fare.subClass);
                    if (cabin == null || route.fullFares.get(cabin.base) == null) {
                        throw new IllegalStateException(schedule.flight + ": no price for class "
                                + fare.subClass);
                    }
                }
            }
        }
    }

    private static <T> List<T> nonNull(List<T> list) {
        return list == null ? new ArrayList<T>() : list;
    }

    // ---- holders of the seed JSON ----

    /** Root of backend-seed.json. */
    public static class Seed {
        public Company company;
        public List<User> users;
        /** Provinces with their cities and cantons, for delivery addresses. */
        public List<Province> regions;
        public AppVersion latestVersion;
        /** Cities, airports, airlines, fares and the daily flight schedule. */
        public FlightData flightData;
        /** Hotel cities, hotels, rooms and the banks of card guarantees. */
        public HotelData hotelData;
        public TrainData trainData;
        /** Orders placed before the stand-in starts, in each state the order screens show. */
        public OrderSeed orders;
    }

    public static class Company {
        public int corpID;
        public String corpName;
        public List<CostCenter> costCenters;
        public List<Policy> policies;
        public List<Announcement> announcements;
        /** Company addresses that tickets can be delivered to. */
        public List<CompanyAddress> addresses;
        /** Reasons an approver may give for rejecting a trip. */
        public List<String> rejectReasons;
    }

    /** A company address for ticket delivery; region ids as in {@link Address}. */
    public static class CompanyAddress {
        public int id;
        public String receiver;
        public String mobile;
        public String tel;
        public String zipCode;
        public String address;
        public int provinceId;
        public int cityId;
        public int cantonId;
    }

    /** A notice the company publishes to its staff. */
    public static class Announcement {
        public int id;
        public String title;
        public String content;
        public String publisher;
        /** yyyy-MM-dd HH:mm */
        public String publishTime;
    }

    /** Ids are the administrative division codes (GB/T 2260), e.g. 110000 北京市. */
    public static class Province {
        public int id;
        public String name;
        public List<City> cities;
    }

    public static class City {
        public int id;
        public String name;
        public List<Canton> cantons;
    }

    public static class Canton {
        public int id;
        public String name;
    }

    /** The latest release of the app that GetAppVersion offers. */
    public static class AppVersion {
        /** The app's package name, which the app sends as its channel. */
        public String channel;
        public int versionCode;
        public String versionName;
        public String updateNotes;
        /** File name under which the stand-in serves the package. */
        public String apkFile;
    }

    public static class CostCenter {
        public int id;
        public String name;
        /** The value orders record for the cost centre. */
        public String code;
        /** Name of the head, who approves the trips charged to it. */
        public String head;
    }

    /** A travel policy with a few plain rules per kind of travel. */
    public static class Policy {
        public int policyID;
        public String policyName;
        public FlightRule flight;
        public HotelRule hotel;
        public TrainRule train;
    }

    public static class FlightRule {
        /** Window, in minutes around the chosen departure, in which the lowest fare must be taken. */
        public int lowestPriceMinutes;
        /** How many days before departure a flight must be booked. */
        public int preBookDays;
        /** Highest allowed discount as a fraction of the full economy fare (1.0 = full fare). */
        public double maxDiscount;
        /** Whether flights may be booked at all under this policy. */
        public boolean canBook;
        /** Whether bookings are checked against these rules (and need a reason when broken). */
        public boolean checkRules;
        /** Whether flight insurance is offered with the booking. */
        public boolean insurance;
        /** Reasons a booker may give for booking later than preBookDays ahead. */
        public List<String> preBookingReasons;
        /** Reasons for not taking the lowest fare of the time window. */
        public List<String> priceReasons;
        /** Reasons for a fare above maxDiscount. */
        public List<String> rateReasons;
    }

    public static class HotelRule {
        /** Highest allowed room price per night, in yuan. */
        public int maxPrice;
        /** Whether a dearer room may still be booked, giving one of the reasons. */
        public boolean canBookAbove;
        /** Reasons for booking a room above maxPrice. */
        public List<String> reasons;
    }

    public static class TrainRule {
        /** Seat levels that may be booked, e.g. "二等座". */
        public List<String> seatLevels;
        /** Whether a better seat may still be booked, giving one of the reasons. */
        public boolean canBookAbove;
        /** Reasons for booking a seat above seatLevels. */
        public List<String> reasons;
    }

    /** An employee of the company; one without a password cannot log in (a colleague only). */
    public static class User {
        public String uid;
        public String userName;
        public String password;
        public String mobile;
        /** Filled from the company when the seed leaves it out. */
        public int corpID;
        public int policyID;
        /** When true, login is refused with code "7" until the password is changed. */
        public boolean mustChangePassword;
        /** 1 = may edit the names of the profile. */
        public int accessLevel;
        /** Non-zero when the user may pay from the company account. */
        public int canUserCorpPay;
        /** Non-zero when, with canUserCorpPay, taxi rides may be paid from the company account. */
        public int zcUseCorpPay;
        /** The businesses the user may book for the company, comma-separated (0 flight, 1 hotel, 2 train). */
        public String orderRange;
        /** Password of the company-account payments; null until set. */
        public String corpPayPassword;
        /** 1 when company-account payments also need an SMS code. */
        public int corpAccountSMSVerify;
        public String deptName;
        /** 0 no approval, 1 every trip is approved, 2 only trips that break the policy. */
        public int approvalType;
        /** 1 when the order form offers a choice between paying now and the company account. */
        public int sourceFlag;
        /** 1 when the user may order the boarding-check (值机) service. */
        public int boardingCheck;
        public Profile profile;
        /** Frequent contacts (passengers the user books for). */
        public List<Contact> contacts;
        public List<Address> addresses;
    }

    public static class Profile {
        /** The person's name as shown in the app (UserInfoResponse.userName). */
        public String chineseName;
        public String firstName;
        public String middleName;
        public String lastName;
        public String email;
        /** yyyy-MM-dd */
        public String birthday;
        /** ISO country code, e.g. "CN". */
        public String country;
        /** "M" or "F". */
        public String gender;
        /** Id of the user's default cost centre; 0 for none. */
        public int costCenterID;
        public List<IdCard> cards;
    }

    /** An identity document of a user or a contact. */
    public static class IdCard {
        /** 0 身份证, 1 护照, 2 军官证, 3 回乡证, 4 港澳通行证, 5 台胞证, 9 其他. */
        public int cardType;
        public String cardNumber;
        public boolean isDefault;
        /** Expiry date, yyyy-MM-dd, or null. */
        public String expiry;
    }

    public static class Contact {
        public int passengerID;
        public String name;
        public String mobile;
        public List<IdCard> cards;
    }

    public static class Address {
        public int addId;
        public String receiver;
        public String mobile;
        public String zipCode;
        public String address;
        public int provinceId;
        public int cityId;
        public int cantonId;
        public boolean isDefault;
    }

    // ---- flights ----

    /** Root of the seed's "flightData". */
    public static class FlightData {
        /** Service fee per ticket, in yuan. */
        public int serviceFee;
        /** Boarding-check (值机) service fee per passenger, in yuan. */
        public int boardingCheckFee;
        public List<Insurance> insurances;
        public List<DeliveryType> deliveryTypes;
        public List<PickUpPoint> pickUpPoints;
        public List<FlightCity> cities;
        public List<Airport> airports;
        public List<Airline> airlines;
        public List<Cabin> cabins;
        public List<FareRule> fareRules;
        public List<Route> routes;
    }

    /** A city the flight search knows; its code is what the app sends as DepartCity etc. */
    public static class FlightCity {
        public String code;
        public String name;
        public String enName;
        /** Codes of the city's airports. */
        public List<String> airports;
    }

    public static class Airport {
        public String code;
        /** Full name, e.g. "上海虹桥国际机场". */
        public String name;
        public String cityCode;
    }

    public static class Airline {
        /** Two-letter code, the first two characters of its flight numbers. */
        public String code;
        public String name;
        /** The supplier that sells its tickets (the app's OTAType). */
        public String otaType;
    }

    /** A booking class (舱位), e.g. "M": economy at 8.0 of the full economy fare. */
    public static class Cabin {
        public String subClass;
        /** "头等舱", "公务舱" or "经济舱". */
        public String flightClass;
        /** The class whose full fare the discount applies to: "F", "C" or "Y". */
        public String base;
        /** On the scale of 10: 10.0 is the full fare of the base class, 8.0 is 80 % of it. */
        public float discount;
    }

    /**
     * Refund and change fees of some booking classes, in per cent of the fare, before and after
     * the point {@link #hours} before take-off; 100 means not allowed.
     */
    public static class FareRule {
        public List<String> subClasses;
        public int hours;
        public int refundBefore;
        public int refundAfter;
        public int changeBefore;
        public int changeAfter;
        /** Whether the ticket may be endorsed to another airline. */
        public boolean transfer;
    }

    /** Two cities, their full fares and the flights between them in both directions. */
    public static class Route {
        /** The two city codes. */
        public List<String> between;
        /** Full fare in yuan of each base class: "F", "C", "Y". */
        public Map<String, Integer> fullFares;
        /** Airport construction fee per adult, in yuan. */
        public int tax;
        /** Fuel surcharge per adult, in yuan. */
        public int oilFee;
        public List<Schedule> flights;
    }

    /** A flight that operates every day at the same times. Times are Beijing time, HH:mm. */
    public static class Schedule {
        public String flight;
        public String craftType;
        public String dPort;
        public String dBuilding;
        public String takeOff;
        public String aPort;
        public String aBuilding;
        public String arrive;
        /** 1 when the flight lands the day after it takes off. */
        public int arriveDays;
        /** Airport code of the one stop, or null for a non-stop flight. */
        public String stop;
        /** How late the flight runs every day (flight status only). */
        public int delayMinutes;
        /** ISO weekdays (1 = Monday) on which the flight is cancelled (flight status only). */
        public List<Integer> cancelWeekdays;
        public List<Fare> fares;
        /** Set on load. */
        public transient Route route;
    }

    /** One booking class offered on a flight. */
    public static class Fare {
        public String subClass;
        /** Seats left. */
        public int seats;
        /** Overrides the class's discount for this flight when above 0. */
        public float discount;
        /** A web-only special: shown, but not sold to company travellers. */
        public boolean webOnly;
    }

    /** A flight insurance product; price 0 stands for "no insurance" and makes buying optional. */
    public static class Insurance {
        public int id;
        /** Yuan per copy per passenger and leg. */
        public int price;
        /** Copies a passenger gets. */
        public int copies;
        public String insuredAmount;
        public String validPeriod;
    }

    /** A way to get the paper tickets; kind "mail", "company" or "selfTake". */
    public static class DeliveryType {
        public int id;
        public String name;
        /** Yuan per leg. */
        public int fee;
        public String kind;
        /** The suppliers (OTAType) that offer it. */
        public List<String> otaTypes;
    }

    /** A counter where tickets can be picked up. */
    public static class PickUpPoint {
        public String address;
        public String phone;
    }

    // ---- orders (made at run time) ----

    /** A flight order and its state. */
    public static class Order {
        public static final int STATUS_WAITING_APPROVAL = 0;
        public static final int STATUS_UNPAID = 1;
        public static final int STATUS_PAID = 2;
        public static final int STATUS_CANCELLED = 4;
        public static final int STATUS_REJECTED = 5;
        /** Values of approvalStatus. */
        public static final int APPROVAL_WAITING = 0;
        public static final int APPROVAL_PASSED = 1;
        public static final int APPROVAL_REJECTED = 2;

        public String orderId;
        /** Uid of the user who placed it. */
        public String uid;
        public int corpID;
        public int status;
        /** "PUB" (business trip, the company pays) or "OWN". */
        public String feeType;
        /** Cost centre whose head approves the order; 0 when no approval is needed. */
        public int approvalCostID;
        public List<OrderLeg> legs;
        public List<OrderPassenger> passengers;
        public List<OrderContact> contacts;
        /** Delivery type id, or 0 for none; the address text and fee per leg. */
        public int deliveryTypeId;
        public String deliveryAddress;
        public int deliveryFee;
        public boolean boardingCheck;
        public String travelReason;
        /** Yuan, all passengers and legs included. */
        public double amount;
        /** yyyy-MM-dd HH:mm (Beijing time). */
        public String createTime;
        /** Time by which the order must be paid, yyyy-MM-dd HH:mm. */
        public String timeADTK;
        public String paySerialId;
        public String payString;
        /** "corp" once paid from the company account. */
        public String paidBy;
        /** yyyy-MM-dd HH:mm when cancelled, and the reason given; else null. */
        public String cancelTime;
        public String cancelReason;
        /** One of the APPROVAL_ values once the order was sent for approval. */
        public int approvalStatus;
        /** Uid of the approver who decided, and when (yyyy-MM-dd HH:mm); else null. */
        public String approverUid;
        public String approvalTime;
        public String rejectReason;
        public String rejectRemark;
        /** Ticket changes and refunds, oldest first; null when there are none. */
        public List<OrderChange> changes;
        public List<OrderRefund> refunds;
    }

    /** A ticket change of some passengers of a flight order to another flight of the route. */
    public static class OrderChange {
        /** yyyy-MM-dd HH:mm */
        public String createTime;
        public List<String> passengers;
        /** What was asked: date, time slot ("" or "0" to "6"), airline code, class ("", "Y", "CF"). */
        public String expDate;
        public String expTime;
        public String expAirline;
        public String expClass;
        public String note;
        /** The flight changed to. */
        public String flight;
        public String date;
        public String subClass;
        /** Fare difference and change fee per passenger, in yuan. */
        public int spread;
        public int fee;
    }

    /** A refund of the tickets of some passengers of an order. */
    public static class OrderRefund {
        /** yyyy-MM-dd HH:mm */
        public String createTime;
        public List<String> passengers;
        public String remark;
        /** Refund fee per ticket, in yuan. */
        public int fee;
    }

    /** One flight of an order, with the price per adult. */
    public static class OrderLeg {
        public String flight;
        public String date;
        public String dPort;
        public String aPort;
        public String subClass;
        public int price;
        public int tax;
        public int serviceFee;
        /** Reasons given for breaking the policy, or null. */
        public String preDaysReason;
        public String priceReason;
        public String discountReason;
    }

    public static class OrderPassenger {
        public String name;
        public String cardType;
        public String cardNumber;
        /** Uid of a colleague, or null for someone else. */
        public String corpUID;
        /** 0 when the order is not charged to a cost centre. */
        public int costCenterID;
        /** Insurance product id and copies per leg; 0 for none. */
        public int insuranceId;
        public int insuranceCopies;
        /** One of the TICKET_ values. */
        public int ticketStatus;

        public static final int TICKET_VALID = 0;
        public static final int TICKET_REFUNDED = 1;
        public static final int TICKET_CHANGED = 2;
    }

    public static class OrderContact {
        public String name;
        public String mobile;
        public String email;
    }
}
