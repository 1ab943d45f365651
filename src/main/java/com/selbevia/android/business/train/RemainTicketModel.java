package com.selbevia.android.business.train;

import java.io.Serializable;

/**
 * Tickets left on one train, per seat class: a count, "0" when sold out, "-" when the train has
 * no such class.
 */
public class RemainTicketModel implements Serializable {
    public String train_number;
    public String YZ_YP;
    public String YW_YP;
    public String RZ_YP;
    public String RW_YP;
    public String SW_YP;
    public String TDZ_YP;
    public String GW_YP;
    public String RZ1_YP;
    public String RZ2_YP;
}
