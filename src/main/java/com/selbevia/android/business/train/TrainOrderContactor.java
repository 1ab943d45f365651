/*
 * Contact person of a train order: their id, name and mobile phone.
 */
package com.selbevia.android.business.train;

import java.io.Serializable;

public class TrainOrderContactor implements Serializable {
    public int contactID;
    public String userName;
    public String mobilephone;
}
