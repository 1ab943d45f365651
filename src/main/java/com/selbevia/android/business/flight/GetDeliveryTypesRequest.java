/*
 * Asks for the delivery types offered for the given oTAType value.
 */
package com.selbevia.android.business.flight;

import com.selbevia.android.http.RequestData;

public class GetDeliveryTypesRequest extends RequestData {
    public String oTAType;
}
