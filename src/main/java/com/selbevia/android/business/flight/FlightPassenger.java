/*
 * Describes one traveller sent in a flight order's passengers list, with card and nationality data
 * and that traveller's own insurances and cost-centre items.
 */
package com.selbevia.android.business.flight;

import java.io.Serializable;
import java.util.ArrayList;

public class FlightPassenger implements Serializable {
    public int PassengerID;
    public String Name;
    public int AgeType;
    public String BirthDate;
    public String CardType;
    public String CardNumber;
    public ArrayList<FlightInsurance> orderInsurances;
    public String NationalityName;
    public String NationalityCode;
    public String CorpUID;
    public ArrayList<FlightCostCenterItem> costCenterItems;
}
