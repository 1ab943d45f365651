package com.selbevia.android.business.flight;

import java.io.Serializable;

/**
 * A change (rebooking) request of a flight order and, once done (changeStatus 4), the new flight.
 * createTime holds epoch milliseconds in brackets; changedTimeStr and changeArrivalTimeStr are
 * "yyyy-MM-dd HH:mm". className is only used by the app's class choices.
 */
public class ChangeModel implements Serializable {
    public String createTime;
    public int changeStatus;
    public String changeStatusStr;
    public String passengerName;
    public String expDate;
    public String expTime;
    public String expAirline;
    public String expClass;
    public String note;
    public float spread;
    public float changefee;
    public String changeClass;
    public String className;
    public String changeSubClass;
    public String changedFltNo;
    public String changedTimeStr;
    public String changeArrivalTimeStr;
    public String changePortName;
    public String changeArrPortName;
}
