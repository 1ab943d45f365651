package com.amap.api.services.geocoder;

/**
 * Stand-in for the AMap search SDK's GeocodeResult, the answer to an address-to-position search.
 * The stand-in makes no such search, so none is ever handed out.
 */
public class GeocodeResult {
}
