package com.selbevia.android.business.flight;

import java.io.Serializable;

/**
 * A ticket delivery type: isRegular delivers to a company address, isSelfTake to a pick-up point,
 * neither mails to one of the member's addresses. price is the fee per leg.
 */
public class DeliveryModel implements Serializable {
    public int id;
    public String name;
    public double price;
    public boolean isRegular;
    public boolean isSelfTake;
}
