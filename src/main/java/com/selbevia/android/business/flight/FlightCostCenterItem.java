/*
 * Cost center entry: numeric id, value text and index.
 */
package com.selbevia.android.business.flight;

import java.io.Serializable;

public class FlightCostCenterItem implements Serializable {
    public int costID;
    public String CcValue;
    public int CcIndex;
}
