package com.selbevia.android.server;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.selbevia.android.server.FlightEndpoints.format;

/**
 * The seed's "orders": flight, hotel and train orders placed before the stand-in starts, with
 * their ids given. So that they stay current, their dates and times may be written relative to
 * the moment the stand-in starts (Beijing time): "+3d" is the date three days ahead, "-1d 09:30"
 * yesterday at 09:30, "-10m" ten minutes ago. The taxi seed's orders may use the same form.
 * Amounts left at 0 are worked out from the prices as an order placed now would be.
 */
public class OrderSeed {

    private static final Pattern DAYS = Pattern.compile("([+-]\\d+)d( \\d{2}:\\d{2})?");
    private static final Pattern MINUTES = Pattern.compile("([+-]\\d+)m");

    public List<Store.Order> flight;
    public List<HotelData.HotelOrder> hotel;
    public List<TrainData.TrainOrder> train;

    /** The seeded orders with their dates resolved; the taxi orders are resolved in place. */
    List<Store.Order> resolve(TaxiData taxi) {
        long now = System.currentTimeMillis();
        List<Store.Order> orders = new ArrayList<Store.Order>();
        for (Store.Order order : flight == null ? new ArrayList<Store.Order>() : flight) {
            for (Store.OrderLeg leg : order.legs) {
                leg.date = when(leg.date, now);
            }
            for (Store.OrderChange change : order.changes == null
                    ? new ArrayList<Store.OrderChange>() : order.changes) {
                change.createTime = when(change.createTime, now);
                change.expDate = when(change.expDate, now);
                change.date = when(change.date, now);
            }
            for (Store.OrderRefund refund : order.refunds == null
                    ? new ArrayList<Store.OrderRefund>() : order.refunds) {
                refund.createTime = when(refund.createTime, now);
            }
            if (order.amount == 0) {
                for (Store.OrderLeg leg : order.legs) {
                    order.amount += (leg.price + leg.tax + leg.serviceFee) * order.passengers.size()
                            + order.deliveryFee;
                }
            }
            orders.add(order);
        }
        for (HotelData.HotelOrder order : hotel == null
                ? new ArrayList<HotelData.HotelOrder>() : hotel) {
            order.comeDate = when(order.comeDate, now);
            order.leaveDate = when(order.leaveDate, now);
            order.nights = order.nightPrices.size();
            if (order.amount == 0) {
                for (Integer price : order.nightPrices) {
                    order.amount += (price + order.serviceFee) * order.roomNumber;
                }
            }
            orders.add(order);
        }
        for (TrainData.TrainOrder order : train == null
                ? new ArrayList<TrainData.TrainOrder>() : train) {
            order.startDate = when(order.startDate, now);
            order.departDate = when(order.departDate, now);
            order.arriveDate = when(order.arriveDate, now);
            if (order.amount == 0) {
                order.amount = (order.price + order.serviceFee + order.corpServiceFee)
                        * order.passengers.size();
            }
            orders.add(order);
        }
        for (Store.Order order : orders) {
            order.createTime = when(order.createTime, now);
            order.timeADTK = when(order.timeADTK, now);
            order.cancelTime = when(order.cancelTime, now);
            order.approvalTime = when(order.approvalTime, now);
            if (order.paySerialId == null) {
                order.paySerialId = order.createTime.replaceAll("\\D", "") + order.orderId;
            }
            if (order.payString == null) {
                order.payString = UUID.nameUUIDFromBytes(order.orderId.getBytes())
                        .toString().replace("-", "");
            }
        }
        for (TaxiData.TaxiOrder order : taxi.orders) {
            order.orderTime = when(order.orderTime, now);
            order.departureTime = when(order.departureTime, now);
        }
        return orders;
    }

    /** The text with a relative date or time replaced by the absolute one; others unchanged. */
    static String when(String text, long now) {
        if (text == null) {
            return null;
        }
        Matcher days = DAYS.matcher(text);
        if (days.matches()) {
            String date = format("yyyy-MM-dd").format(new Date(now
                    + Long.parseLong(days.group(1).replace("+", "")) * 24 * 60 * FlightEndpoints.MINUTE));
            return days.group(2) == null ? date : date + days.group(2);
        }
        Matcher minutes = MINUTES.matcher(text);
        if (minutes.matches()) {
            return FlightEndpoints.dateTime(now
                    + Long.parseLong(minutes.group(1).replace("+", "")) * FlightEndpoints.MINUTE);
        }
        return text;
    }
}
