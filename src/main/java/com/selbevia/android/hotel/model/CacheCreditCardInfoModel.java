/*
 * Serializable holder pairing a CreditCardInfoModel with its cardBank name, bankIndex, endCode and
 * key strings.
 */
package com.selbevia.android.hotel.model;

import java.io.Serializable;

public class CacheCreditCardInfoModel implements Serializable {
    public String cardBank;
    public int bankIndex;
    public String endCode;
    public String key;
    public CreditCardInfoModel cardModel;
}
