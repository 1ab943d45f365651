package com.selbevia.android.enumtype;

public enum FlightSortEnum {
    sortByTime, //按时间
    sortByPriceAsce, //按升序
    sortByPriceDsce, //降序
    sortByDuration //按时长

}
