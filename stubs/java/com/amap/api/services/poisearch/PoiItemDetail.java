package com.amap.api.services.poisearch;

/**
 * Stand-in for the AMap search SDK's PoiItemDetail, the answer to a search for one place's
 * details. The stand-in makes no such search, so none is ever handed out.
 */
public class PoiItemDetail {
}
