package com.selbevia.android.business.account;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A traveller: a colleague (isEmployee, corpUID set) or a frequent passenger (passengerId set).
 * approvalType: 0 no approval, 1 every trip is approved, 2 only trips that break the policy.
 * discountRc (10 = full fare) and fltPreBookDays are the flight rules of the person's policy.
 */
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
    public String applyUserName;
    public String fullENName;
    public String corpUID;
    public String uId;
    public String deptName;
    public int approvalType;
    public int policyId;
    public String policyName;
    public int discountRc;
    public int fltPreBookDays;
    public int costId;
    public GetInsuranceModel insurance;
    public String flightPolicyDesc;
    public String hotelPolicyDesc;
    public String trainPolicyDesc;
    public boolean isEmployeeList;
    public boolean hasAdminAccess;
    public boolean isTitle;
    public String nameFirstLetter;
    public String mobile;
}
