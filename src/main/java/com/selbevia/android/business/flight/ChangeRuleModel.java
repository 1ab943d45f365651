package com.selbevia.android.business.flight;

import java.io.Serializable;

/**
 * Refund, change (cDate) and transfer rule texts of one fare class.
 */
public class ChangeRuleModel implements Serializable {
    public String refund;
    public String cDate;
    public String transfer;
}
