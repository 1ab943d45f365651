package com.selbevia.android.server;

import java.util.List;
import java.util.Map;

/**
 * Root of the seed's "trainData": the stations with their cities, the seat classes with their
 * fares, and the trains, each running every day on the same timetable. Like {@link Store}'s
 * holders, the public fields are named after the JSON keys. Also the stored train order, which
 * lives with the other orders in the store.
 */
public class TrainData {
    /** Trip-management fee per ticket, in yuan. */
    public float serviceFee;
    /** The company's service fee per ticket, in yuan. */
    public int corpServiceFee;
    /** Tickets are sold from today up to this many days ahead. */
    public int saleDays;
    public List<Station> stations;
    public List<SeatType> seatTypes;
    public List<Train> trains;

    /** A station of the app's station list; a search for any station of a city finds them all. */
    public static class Station {
        public String name;
        public String pinyin;
        public String city;
    }

    /**
     * A seat class as sold: the app's seatId and name, the ticket pool it draws from (code, as in
     * RemainingTickets' "&lt;code&gt;_YP"), the fare per kilometre and its place in the policies:
     * seatClass is what a policy's seatLevels name, rank its level within its group (high speed
     * or other trains), 1 the lowest, as the app's TrainHelper counts them.
     */
    public static class SeatType {
        public int seatId;
        public String seatName;
        public String code;
        public double rate;
        public String seatClass;
        public boolean highSpeed;
        public int rank;
    }

    public static class Train {
        public String number;
        public String type;
        public List<Stop> stops;
        /** Tickets of each seat pool (code) per day; the train has the seat classes of these pools. */
        public Map<String, Integer> tickets;
    }

    /**
     * A stop: arrive and depart are HH:mm (no arrive at the first stop, no depart at the last),
     * day the days after the train's start day, km the distance from the first stop.
     */
    public static class Stop {
        public String station;
        public String arrive;
        public String depart;
        public int day;
        public int km;
    }

    /** A train order; passengers, contacts, amount and payment are in {@link Store.Order}. */
    public static class TrainOrder extends Store.Order {
        public String trainNumber;
        public String trainType;
        /** The day the train leaves its first stop, yyyy-MM-dd; tickets are counted per day. */
        public String startDate;
        public String fromStation;
        public String toStation;
        /** yyyy-MM-dd and HH:mm at the boarding and the alighting station. */
        public String departDate;
        public String departTime;
        public String arriveDate;
        public String arriveTime;
        public int seatId;
        public String seatName;
        public String seatCode;
        /** Fare of one ticket, in yuan. */
        public double price;
        public float serviceFee;
        public int corpServiceFee;
        /** Uid of the traveller whose policy applied; null for private trips. */
        public String policyUid;
        /** The reason given for a seat above the policy, or null. */
        public String reasonCode;
        /** "self" or "other". */
        public String bookingType;
    }
}
