package com.selbevia.android.business.account;

import java.io.Serializable;

public class ContactModel implements Serializable {
    public int passengerID;
    public String userName;
    public String mobilephone;
    public String email;
    public String uId;
    public boolean isTitle;
    public String nameFirstLetter;
    /** The contact's row in the list it was picked from. */
    public int index;
}
