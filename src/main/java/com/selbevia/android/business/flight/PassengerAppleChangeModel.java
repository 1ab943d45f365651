package com.selbevia.android.business.flight;

import java.io.Serializable;

/**
 * A passenger named in a change request: the order passenger's id and name.
 */
public class PassengerAppleChangeModel implements Serializable {
    public int passengerID;
    public String name;
}
