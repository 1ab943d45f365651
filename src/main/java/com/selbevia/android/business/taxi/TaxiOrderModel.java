package com.selbevia.android.business.taxi;

import java.io.Serializable;

/**
 * A taxi order of the order list; paySerialId and alipayUrl pay it. orderId is the backend's id,
 * tpOrderId the partner's; departureTime is "yyyy-MM-dd HH:mm"; payStatus 1 waiting for payment.
 */
public class TaxiOrderModel implements Serializable {
    public long orderId;
    public String tpOrderId;
    public int orderProvider;
    public int status;
    public int payStatus;
    public String departureTime;
    public String startAddr;
    public String destAddr;
    public String passengerName;
    public String passengerPhone;
    public double price;
    public String paySerialId;
    public String alipayUrl;
}
