/*
 * Response holding one ValidateCreditCardModel as data; the clearData override sets it back to
 * null.
 */
package com.selbevia.android.business.hotel;

import com.selbevia.android.hotel.model.ValidateCreditCardModel;
import com.selbevia.android.http.ResponseData;

public class ValidateCreditCardResponse extends ResponseData {
    public ValidateCreditCardModel data;

    @Override
    public void clearData() {
        data = null;
    }
}
