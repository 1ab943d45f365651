package com.selbevia.android.business.train;

import java.io.Serializable;

/**
 * A stop of a train: from_time is when it arrives, to_time when it leaves (HH:mm; at the first
 * stop both are the departure, at the last both the arrival).
 */
public class StopInfoModel implements Serializable {
    public String to_stations_name;
    public String to_station_pinyin;
    public String from_time;
    public String to_time;
}
