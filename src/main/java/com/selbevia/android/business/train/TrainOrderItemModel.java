package com.selbevia.android.business.train;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A train order in the order lists. createTime holds epoch milliseconds in brackets, e.g.
 * "/Date(1500000000000)/".
 */
public class TrainOrderItemModel implements Serializable {
    public String Id;
    public int trainProvider;
    public int status;
    public String payStatus;
    public String paySerialId;
    public String payString;
    public String amount;
    public String corpServiceFee;
    public float serverFee;
    public String expensesType;
    public String contactName;
    public String contactMobile;
    public String createTime;
    public ArrayList<TrainOrderPassengerModel> passengers;
    public ArrayList<TrainOrderTicketModel> tickets;
}
