/*
 * One passenger entry to save: identity documents, name, mobile number, two flags, and a numeric
 * id and type.
 */
package com.selbevia.android.business.account;

import java.io.Serializable;
import java.util.ArrayList;

public class SavePassengerList implements Serializable {
    public ArrayList<IDCardModel> IDCardList;
    public String Name;
    public String MobilePhone;
    public boolean IsEmoloyee;
    public boolean IsServer;
    public int PassengerID;
    public int Type;
}
