package com.selbevia.android.server;

import java.util.List;

/**
 * Root of the seed's "hotelData": the hotel cities with their business areas and districts, the
 * hotels with their rooms, price policies, pictures and reviews, and the banks whose credit cards
 * can guarantee a booking. Like {@link Store}'s holders, the public fields are named after the
 * JSON keys. Also the stored hotel order, which lives with the other orders in the store.
 */
public class HotelData {
    /** Hotels per page of a search answer. */
    public int pageSize;
    public List<HotelCity> cities;
    public List<Hotel> hotels;
    public List<Bank> banks;

    /** A city of the app's hotel city list; cityId is the id the app sends (GB/T 2260). */
    public static class HotelCity {
        public int cityId;
        public String name;
        public List<Place> businessAreas;
        public List<Place> districts;
    }

    /** A business area or a district. */
    public static class Place {
        public String id;
        public String name;
    }

    public static class Hotel {
        public int hotelId;
        /** The supplier's id of the hotel. */
        public int hotelIdTC;
        public int cityId;
        public String name;
        public String address;
        public double latitude;
        public double longitude;
        /** "2" economy .. "5" luxury. */
        public String star;
        public String businessAreaId;
        public String districtId;
        /** The supplier that sells its rooms (the app's OTAType). */
        public String otaType;
        /** Added to the price of the nights of Friday and Saturday, in yuan. */
        public int weekendMarkup;
        public String openingDate;
        public String decoDate;
        public String intro;
        public String remark;
        public String additionalService;
        public String service;
        public String facility;
        public String restaurants;
        public String recreation;
        public String creditCards;
        public List<Image> images;
        public List<Comment> comments;
        public List<Room> rooms;
    }

    public static class Image {
        public String name;
        /** Room type ids the picture shows, comma-separated; empty for the hotel itself. */
        public String roomId;
    }

    public static class Comment {
        public String userName;
        /** 1 to 5. */
        public float score;
        public String content;
        /** yyyy-MM-dd */
        public String date;
    }

    public static class Room {
        public String roomTypeId;
        public String name;
        /** 10: orders name the policy's roomTypeId. */
        public int otaType;
        public String bed;
        public String addBedDesc;
        public String broadbandDesc;
        /** 1 non-smoking, 2 non-smoking on request, 0 smoking allowed. */
        public int noSmoking;
        public String bedWidth;
        public String area;
        public String floor;
        public String ownBathDesc;
        public List<PricePolicy> policies;
    }

    /** A way to sell a room type: its price per night and its rules. */
    public static class PricePolicy {
        /** Unique within the hotel; the app's OTAPolicyID. */
        public String id;
        public String name;
        /** 1 pay at the hotel, a guarantee may be needed; 2 prepay; 0 pay at the hotel. */
        public int guaranteeType;
        public String bedType;
        public String breakfast;
        /** Yuan per night before the weekend markup. */
        public int price;
        public int serviceFee;
        /** Rooms of this policy for sale each night. */
        public int stock;
        /** Must be booked at least this many days before check-in. */
        public int advDays;
        /** When above 0, at least this many nights must be booked. */
        public int continuousDays;
        /** Set when guaranteeType is 1. */
        public Guarantee guarantee;
    }

    /**
     * A booking needs a credit-card guarantee when the guest arrives at or after arriveHour
     * (0: never for the time) or books roomCount rooms or more (0: never for the count). mode 1
     * guarantees one night of each room at the stay's average nightly price, 2 the whole stay; the
     * service fee is not held.
     */
    public static class Guarantee {
        public int arriveHour;
        public int roomCount;
        public int mode;
    }

    /** A bank whose credit cards (numbers starting with one of prefixes) guarantee bookings. */
    public static class Bank {
        public int id;
        public String name;
        public String nameEn;
        public List<String> prefixes;
        /** Whether its cards need the 3-digit CVV. */
        public boolean needCvv;
    }

    /** A placed hotel order; the pay fields of {@link Store.Order} serve prepaid ones. */
    public static class HotelOrder extends Store.Order {
        /** Paid at the hotel: booked, nothing to pay online. */
        public static final int STATUS_CONFIRMED = 3;
        public static final int STATUS_CANCELLED = 4;

        public int hotelId;
        public String hotelName;
        public int cityId;
        public String roomTypeId;
        public String roomName;
        public String policyId;
        public String policyName;
        public int guaranteeType;
        public String comeDate;
        public String leaveDate;
        public int nights;
        public int roomNumber;
        /** "HH:00"; hours before noon mean the next morning. */
        public String arriveTime;
        /** Price per night of the stay, in yuan, one room. */
        public List<Integer> nightPrices;
        public int serviceFee;
        public List<HotelGuest> guests;
        public String contactName;
        public String contactMobile;
        /** Uid of the traveller whose policy applied; null for private trips. */
        public String policyUid;
        public String reasonCode;
        /** Amount held on the card; 0 when no guarantee was needed. */
        public double guaranteeAmount;
        /** Bank and last four digits of the guaranteeing card, or null. */
        public String cardBank;
        public String cardLast4;
        /** The reason chosen when the order was cancelled (1 = the first of the app's list); 0 if not. */
        public int cancelReasonId;
    }

    public static class HotelGuest {
        public String name;
        /** Uid of a colleague, or null. */
        public String uid;
        /** Passenger id of a frequent contact, or 0. */
        public int pid;
        public int costCenterId;
        public String costCenter;
    }
}
