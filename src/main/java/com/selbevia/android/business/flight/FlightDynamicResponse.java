package com.selbevia.android.business.flight;

import com.selbevia.android.http.ResponseData;

public class FlightDynamicResponse extends ResponseData {
    /**
     * JSON text: one FlightDynamicModel object or an array of them.
     */
    public String FltVarFlightResult;

    @Override
    public void clearData() {
        FltVarFlightResult = null;
    }
}
