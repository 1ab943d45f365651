package com.selbevia.android.business.hotel;

import com.selbevia.android.http.ResponseData;

import java.io.Serializable;

public class GetHotelDetailResponse extends ResponseData {
    public HotelDetailData data;

    @Override
    public void clearData() {
        data = null;
    }

    /**
     * The hotel's description. The service texts list their items separated by commas, spaces,
     * "、" or new lines; tocateringken holds the restaurants.
     */
    public static class HotelDetailData implements Serializable {
        public double latitude;
        public double longitude;
        public float lowestPrice;
        public String cityName;
        public String remark;
        public String openingDate;
        public String decoDate;
        public String intro;
        public String additionalService;
        public String service;
        public String facility;
        public String tocateringken;
        public String recreation;
        public String creditCard;
    }
}
