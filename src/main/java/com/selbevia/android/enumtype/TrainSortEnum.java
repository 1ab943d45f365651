package com.selbevia.android.enumtype;

public enum TrainSortEnum {
    sortByDepartTime, //出发时间
    sortByArriveTime, //到达时间
    sortByDuration //耗时
}
