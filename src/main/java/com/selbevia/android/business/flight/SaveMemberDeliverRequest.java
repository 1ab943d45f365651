/*
 * Saves a member's delivery address: province, city and canton as ints, zip code, street,
 * recipient, mobile and whether it is the default.
 */
package com.selbevia.android.business.flight;

import com.selbevia.android.http.RequestData;

public class SaveMemberDeliverRequest extends RequestData {
    public int Province;
    public int City;
    public int Canton;
    public String ZipCode;
    public int AddID;
    public boolean IsDefault;
    public String Mobile;
    public String LastUseDate;
    public String Address;
    public String RecipientName;
}
