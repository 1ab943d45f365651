package com.selbevia.android.business.train;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A traveller of a train order; cardType is the card type's Chinese name.
 */
public class TrainPassengerModel implements Serializable {
    public int passengerId;
    public String name;
    public String birthDate;
    public String cardType;
    public String cardNumber;
    public String corpUID;
    public int insuranceNum;
    public int insuranceType;
    public String insuranceUnitPrice;
    public ArrayList<TrainCostCenterItem> costCenterItems = new ArrayList<TrainCostCenterItem>();
}
