/*
 * A Serializable data object with no methods for one train order: ids, status codes, dates and
 * times kept as strings, stations, seat and contact details, and a list of
 * TrainOrderPassengerModel. Money fields mix types: ticketPrice and serverFee are float while
 * amount is a String, so readers must convert as needed. countDown stays null until it is
 * assigned.
 */
package com.selbevia.android.user.model;

import com.selbevia.android.business.train.TrainOrderPassengerModel;

import java.io.Serializable;
import java.util.ArrayList;

public class TrainOrderItemViewModel implements Serializable {
    public String id;
    public int status;
    public String payString;
    public String ExpensesType; //费用类型
    public String corpServiceFee;
    public int ticketQuatity;

    public String departDate;
    public String departTime;
    public String arriveDate;
    public String arriveTime; // 到达时间
    public String trainNumber;
    public  String seatName; // 席别
    public String contactName;
    public String fromStation;
    public String toStation;

    public ArrayList<TrainOrderPassengerModel> passengers;

    public float ticketPrice; // 单价
    public float serverFee;  // 服务费
    public String amount;     // 总价
    public String createTime;
    public String payStatus;
    public int trainProvider; // 供应商
    public String contactMobile; // 联系电话

    public String paySerialId;
    public String rcCode;
    public String createDate;
    public Long countDown;
}
