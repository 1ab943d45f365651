/*
 * Airline code and short name, both set by the constructor but still publicly writable.
 */
package com.selbevia.android.business.flight;

public class AirLineModel {
    public String code;
    public String shortName;

    public AirLineModel(String code, String shortName) {
        this.code = code;
        this.shortName = shortName;
    }
}
