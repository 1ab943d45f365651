/*
 * Holds a pick-up point's address and phone, plus a separate addressString text.
 */
package com.selbevia.android.business.flight;

import java.io.Serializable;

/**
 * A ticket pick-up point.
 */
public class ZQAddressModel implements Serializable {
    public String Address;
    public String Phone;
    public String addressString;
}
