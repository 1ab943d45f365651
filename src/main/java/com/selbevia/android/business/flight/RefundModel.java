package com.selbevia.android.business.flight;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A refund request of a flight order; createDateStr is "yyyy-MM-dd HH:mm:ss".
 */
public class RefundModel implements Serializable {
    public String createDateStr;
    public ArrayList<RefundItem> refundItems;
    public String PName;
    public String refundStatusStr;
    public String remark;
}
