/*
 * Request data holding the card number sent for validation.
 */
package com.selbevia.android.business.hotel;

import com.selbevia.android.http.RequestData;

public class ValidateCreditCardRequest extends RequestData {
    public String cardNumber;
}
