package com.selbevia.android.business.hotel;

import com.selbevia.android.hotel.model.CreditCardInfoModel;
import com.selbevia.android.http.RequestData;

import java.util.ArrayList;

/**
 * A hotel booking. feeType 1 business / 2 private; reserveType 1 self, 2 others (policyUid is
 * then the traveller whose policy applies), 0 private. comeDate/leaveDate yyyy-MM-dd, arriveTime
 * "HH:00". creditCardInfo (each value AES-encrypted) only when a guarantee is needed.
 */
public class SubmitHotelOrderRequest extends RequestData {
    public int feeType;
    public int reserveType;
    public String policyUid;
    public String reasonCode;
    public int ccIndex;
    public String ccValue;
    public int cityId;
    public int hotelId;
    public int roomOTAType;
    public String roomTypeId;
    public String OTAType;
    public String OTAPolicyID;
    public String comeDate;
    public String leaveDate;
    public String arriveTime;
    public String contactId;
    public String contactName;
    public String contactMobile;
    public String contentEmail;
    public String remarks;
    public int roomNumber;
    public String guestMobile;
    public String userIP;
    public String regTime;
    public ArrayList<SubmitHotelOrderGuest> guests;
    public CreditCardInfoModel creditCardInfo;
}
