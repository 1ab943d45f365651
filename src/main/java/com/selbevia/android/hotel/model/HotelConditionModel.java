/*
 * Hotel search conditions carried between Android components as a Parcelable: city, stay dates and
 * length, trip-purpose and prepay flags, location, star rating, price range, keyword, reason and
 * price policy. The constructor sets a one-night stay from today, both purpose flags on and the
 * full price range. createFromParcel starts from those defaults and then overwrites every
 * parcelled field. A Parcel is read by position, so writeToParcel and createFromParcel must list
 * the fields in the same order.
 */
package com.selbevia.android.hotel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbevia.android.business.account.ReasonModel;
import com.selbevia.android.business.hotel.HotelsRoomPricePolicie;
import com.selbevia.android.utils.DateUtils;

import hirondelle.date4j.DateTime;

import java.util.Date;

public class HotelConditionModel implements Parcelable {
    public HotelCityModel checkInCity;
    public DateTime checkInDate;
    public DateTime checkOutDate;
    public int checkDays;
    public boolean isForPublic;//公出
    public boolean isForSelf;//因私
    public int policyMaxPrice;
    public String policyText;
    public String cityName;
    public boolean hasPolicy;
    public boolean isPrePay;//是否预付
    public double latitude;//纬度
    public double longitude;//经度
    public boolean isSearchNearBy;//是否是周边检索
    public String hotelPosition;//位置信息
    public String hotelPositionId;//位置id
    public String districtId;//行政区id
    public String districtName;//行政区名字
    public int locationType;//位置的类型，是travelRange还是超级省钱还是酒店名字还是商圈等
    public String starRated;//酒店星级
    public int leftPricIndex;
    public int rightPricIndex;
    /**
     * -1 means no price option is chosen. This field is never parcelled, so a copy read from a
     * Parcel always has -1.
     */
    public int selectedPriceIndex = -1;//选中的价格index
    public int priceLow;
    public int priceHigh;
    public String keyWord;
    public ReasonModel selectedReason;
    public HotelsRoomPricePolicie pricePolicie;

    public String isHotelBooking;

    /**
     * The bounds of the unfiltered price range, used as the defaults for priceLow and priceHigh.
     */
    public static final int DEFAULT_PRICE_LOW = 0;
    public static final int DEFAULT_PRICE_HIGH = 100000;

    public HotelConditionModel() {
        // Today's date text from DateUtils is parsed by date4j. checkOutDate is checkDays later,
        // so a check-in on the 10th gives a check-out on the 11th.
        DateTime curDate = new DateTime(DateUtils.formatDate(new Date()));
        checkDays = 1;
        checkInDate = curDate;
        checkOutDate = curDate.plusDays(checkDays);
        isForPublic = true;
        isForSelf = true;
        isPrePay = false;
        priceLow = DEFAULT_PRICE_LOW;
        priceHigh = DEFAULT_PRICE_HIGH;
        districtId = "";
        districtName = "";
        locationType = 0;
        hotelPositionId = "";
        // leftPricIndex keeps 0 and rightPricIndex starts at 5. Neither is checked against
        // priceLow or priceHigh here.
        rightPricIndex=5;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested Parcelables (city, reason, price policy) may be null. On reading, each one is
        // loaded with its own class's loader.
        dest.writeParcelable(checkInCity, 1);
        // Dates are written as YYYY-MM-DD text, so any time part is dropped. Both dates must be
        // non-null here, because format is called on them.
        dest.writeString(checkInDate.format("YYYY-MM-DD"));
        dest.writeString(checkOutDate.format("YYYY-MM-DD"));
        dest.writeInt(checkDays);
        // Booleans are written inverted, true as 0 and false as 1, and read back with == 0. For
        // example, isPrePay false writes 1 and reads back as false.
        dest.writeInt(isForPublic ? 0 : 1);
        dest.writeInt(isForSelf ? 0 : 1);
        dest.writeInt(policyMaxPrice);
        dest.writeString(policyText);
        dest.writeString(cityName);
        dest.writeInt(hasPolicy ? 0 : 1);
        dest.writeInt(isPrePay ? 0 : 1);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(isSearchNearBy ? 0 : 1);
        dest.writeString(hotelPosition);
        dest.writeString(hotelPositionId);
        dest.writeInt(locationType);
        dest.writeString(starRated);
        dest.writeInt(leftPricIndex);
        dest.writeInt(rightPricIndex);
        dest.writeInt(priceLow);
        dest.writeInt(priceHigh);
        dest.writeString(keyWord);
        dest.writeParcelable(selectedReason, 1);
        dest.writeParcelable(pricePolicie, 1);
        dest.writeString(isHotelBooking);
    }

    public static final Parcelable.Creator<HotelConditionModel> CREATOR = new Parcelable.Creator<HotelConditionModel>() {
        @Override
        public HotelConditionModel createFromParcel(Parcel source) {
            // Building from the default constructor means fields that are never parcelled keep
            // their defaults: districtId and districtName stay empty and selectedPriceIndex stays
            // -1. A new field needs the same position here and in writeToParcel.
            HotelConditionModel model = new HotelConditionModel();
            model.checkInCity = source.readParcelable(HotelCityModel.class.getClassLoader());
            model.checkInDate = new DateTime(source.readString());
            model.checkOutDate = new DateTime(source.readString());
            model.checkDays = source.readInt();
            model.isForPublic = source.readInt() == 0;
            model.isForSelf = source.readInt() == 0;
            model.policyMaxPrice = source.readInt();
            model.policyText = source.readString();
            model.cityName = source.readString();
            model.hasPolicy = source.readInt() == 0;
            model.isPrePay = source.readInt() == 0;
            model.latitude = source.readDouble();
            model.longitude = source.readDouble();
            model.isSearchNearBy = source.readInt() == 0;
            model.hotelPosition = source.readString();
            model.hotelPositionId = source.readString();
            model.locationType = source.readInt();
            model.starRated = source.readString();
            model.leftPricIndex = source.readInt();
            model.rightPricIndex = source.readInt();
            model.priceLow = source.readInt();
            model.priceHigh = source.readInt();
            model.keyWord = source.readString();
            model.selectedReason = source.readParcelable(ReasonModel.class.getClassLoader());
            model.pricePolicie = source.readParcelable(HotelsRoomPricePolicie.class.getClassLoader());
            model.isHotelBooking=source.readString();
            return model;
        }

        @Override
        public HotelConditionModel[] newArray(int size) {
            return new HotelConditionModel[size];
        }
    };

}
