/*
 * Contact person record: numeric id, user name, mobile phone and email.
 */
package com.selbevia.android.business.flight;

import java.io.Serializable;

public class FlightContactModel implements Serializable {
    public int ContactID;
    public String UserName;
    public String Mobilephone;
    public String Email;
}
