package com.selbevia.android.business.account;

import com.selbevia.android.http.ResponseData;

import java.util.ArrayList;

/**
 * The logged-in user. sourceFlag 1 offers a pay-type choice on the flight order form,
 * boardingCheck 1 the boarding-check service, corpAccountSMSVerify 1 asks an SMS code with the
 * company-account pay password.
 */
public class UserInfoResponse extends ResponseData {
    public String uid;
    public String userName;
    public String mobile;
    public int corpID;
    public int policyID;
    public String firstName;
    public String middleName;
    public String lastName;
    public String userEmail;
    public String country;
    public String gender;
    public String birthday;
    public int defaultCostCenter;
    public int accessLevel;
    public ArrayList<IDCardModel> cardList;
    public int canUserCorpPay;
    /** Positive when taxi rides may be paid by the company (with canUserCorpPay). */
    public int zcUseCorpPay;
    /**
     * The businesses the user may book, as BusinessEnum values joined by commas: "0,1,2".
     */
    public String orderRange;
    public int approvalType;
    public int sourceFlag;
    public int boardingCheck;
    public int corpAccountSMSVerify;

    @Override
    public void clearData() {
        uid = null;
        userName = null;
        mobile = null;
        corpID = 0;
        policyID = 0;
        firstName = null;
        middleName = null;
        lastName = null;
        userEmail = null;
        country = null;
        gender = null;
        birthday = null;
        defaultCostCenter = 0;
        accessLevel = 0;
        cardList = null;
        canUserCorpPay = 0;
        zcUseCorpPay = 0;
        orderRange = null;
        approvalType = 0;
        sourceFlag = 0;
        boardingCheck = 0;
        corpAccountSMSVerify = 0;
    }
}
