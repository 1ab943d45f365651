/*
 * Personal details to save: names, email, birthday, country, gender, the default cost center and
 * an IDCardModel list; unset fields keep null or zero.
 */
package com.selbevia.android.business.account;

import com.selbevia.android.http.RequestData;

import java.util.ArrayList;

public class UpdatePersonalInformationRequest extends RequestData {
    public ArrayList<IDCardModel> iDCardList;
    public int defaultCostCenter;
    public String userName;
    public String email;
    public String firstName;
    public String middleName;
    public String lastName;
    public String birthday;
    public String country;
    public String gender;
}
