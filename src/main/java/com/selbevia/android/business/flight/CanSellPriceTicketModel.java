package com.selbevia.android.business.flight;

import java.io.Serializable;

/**
 * Booking may go on only with comparePrice true and noBook and lowPrice false.
 */
public class CanSellPriceTicketModel implements Serializable {
    public boolean comparePrice;
    public boolean noBook;
    public boolean lowPrice;
}
