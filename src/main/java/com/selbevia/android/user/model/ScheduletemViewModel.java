/*
 * A Serializable holder with separate public slots for taxi, flight, train, hotel and approval
 * models, an int modelType and Long countdowns that stay null until set. It has no methods, so
 * nothing here ties modelType to which slot is filled.
 */
package com.selbevia.android.user.model;

import com.selbevia.android.business.account.ApprovalItemModel;
import com.selbevia.android.business.flight.FlightOrderModel;
import com.selbevia.android.business.hotel.HotelOrderModel;
import com.selbevia.android.business.taxi.TaxiOrderModel;

import java.io.Serializable;

public class ScheduletemViewModel implements Serializable {

    public TaxiOrderModel taxiOrderModel;
    public FlightOrderModel flightOrderModel;
    public TrainOrderItemViewModel trainOrderItemModel;
    public ApprovalItemModel approvalItemModel;
    public int modelType;
    public boolean isDelete = false;
    public HotelOrderModel hotelOrderModel;//酒店

    public Long countDown;

    public Long fltCountDown;
    public String takeOffTime;

}
