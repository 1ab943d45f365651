package com.selbevia.android.business.hotel;

import java.io.Serializable;

/**
 * A guest of a hotel order: a frequent passenger (pid) or a colleague (uid).
 */
public class SubmitHotelOrderGuest implements Serializable {
    public int pid;
    public String uid;
    public String userName;
    public String costCenter;
    public int costCenterId;
    public float shareAmount;
}
