package com.selbevia.android.business.account;

import java.io.Serializable;
import java.util.ArrayList;

public class PersonModel implements Serializable {
    public int passengerId;
    public boolean isEmployee;
    public String userName;
    public String firstName;
    public String middleName;
    public String lastName;
    public String email;
    public String birthday;
    public String country;
    public String gender;
    public int defaultCostCenter;
    public CostCenterSelectItem costCenter;
    public ArrayList<IDCardModel> cardList;
    public IDCardModel mSelectedCard;
    public boolean isUserCNName;
}
