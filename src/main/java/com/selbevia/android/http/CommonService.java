/*
 * Retrofit interface for the common endpoints. Each method form-encodes one field named Json,
 * which holds the caller's serialized request, and returns the raw response body as a String for
 * the caller to parse.
 */
package com.selbevia.android.http;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface CommonService {
    String API_COMM_ALL_PROVINCE = "common_1_1/GerAllProvince/api";
    String API_COMM_ALL_CITY =  "common_1_1/GetAllCity/api";
    String API_COMM_CITY ="common_1_1/GetCity/api/";
    String API_COMM_SECTIONS_CITY_ID = "common_1_1/GetSectionsByCityId/api/";
    String API_COMM_DISTRICTS = "common_1_1/GetDistricts/api/";
    String API_COMM_ALL_CANTONS ="common_1_1/GetAllCantons/api/";
    String API_COMM_CITY_NAME = "common_1_1/GetCityByName/api/";
    String API_COMM_CANTON_NAME = "common_1_1/GetCantonByName/api/";
    String API_COMM_CANTON_ID = "common_1_1/GetCantonById/api/";
    String API_COMM_CITY_PROVINCE_ID = "common_1_1/GetCitysByProvinceID/api/";
    String API_COMM_CANTONS_CITY_ID = "common_1_1/GetCantonsByCityID/api/";
    //发送短信验证码
    String API_COMM_SEND_SMS = "common_1_1/SendSMS/api/";
    String API_COMM_APP_VERSION = "common_1_1/GetAppVersion/api/";
    String API_COMM_BUSINESS_DISTINCT_NAME = "common_1_1/GetBusinessAndDistinctByName/api/";
    String API_COMM_SHOW_ANNOUNCEMENT = "common_1_1/ShowAnnouncement/api/";
    /** 获取app版本更新**/
    @FormUrlEncoded
    @POST("common_1_1/GetAppVersion/api/")
    Call<String> getAppVersion(@Field("Json") String json);

    /**
     * Called by CommonAPI.getBussDisName with the serialized GetBusinessAndDistinctByNameRequest.
     */
    @FormUrlEncoded
    @POST("common_1_1/GetBusinessAndDistinctByName/api/")
    Call<String> getBussDIsName(@Field("Json") String json);

    @FormUrlEncoded
    @POST("common_1_1/ShowAnnouncement/api/")
    Call<String> showAnnouncement(@Field("Json") String json);


}
