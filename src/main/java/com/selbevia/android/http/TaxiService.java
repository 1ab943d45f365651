/*
 * Declares the taxi endpoints as Retrofit calls, each a form-encoded POST whose path is resolved
 * against the base URL of the RetrofitClient that built the proxy. Every method returns
 * Call<String> because that client's converter yields raw text.
 */
package com.selbevia.android.http;

import java.util.Map;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface TaxiService {
	/**
	 * The SpecialCar paths take one field holding the request as JSON; TaxiAPI reaches them
	 * through the general base URL unless a Yihao call has swapped its service.
	 */
	String API_TAXI_DIESTIMATE_PRICE = "SpecialCar_1_3/DiEstimatePrice/api";
	String API_TAXI_CANCEL = "SpecialCar_1_3/CancelOrderTimely/api";
	String API_TAXI_DRIVER = "SpecialCar_1_3/GetDriverByOrderId/api";
	String API_TAXI_ORDER_STATUS = "SpecialCar_1_3/GetStatusByOrderId/api";
	String API_TAXI_ORDER_LIST = "SpecialCar_1_3/OrderList/api";
	String API_TAXI_CITY_CAR = "SpecialCar_1_3/GetCityCar/api";
	String API_TAXI_PLACE_ORDER = "SpecialCar_1_3/PlaceOrder/api";
	String API_TAXI_RECREATEORDERID = "SpecialCar_1_3/DiReCreateOrderId/api";
	/**
	 * The two yhzc paths take a field map and are called through a client built on TAXI_URL.
	 */
	String API_TAXI_YIHAO_PRICE = "api-general/yhzc/estFee";
	String API_TAXI_YIHAO_AIRPORT="api-general/yhzc/airportList";

	/**
	 * The JSON string is URL-encoded as the value of the field named Json.
	 */
	@FormUrlEncoded
	@POST(API_TAXI_CANCEL)
	Call<String> cancelTaxiOrder(@Field(RetrofitClient.POST_FIELD_NAME) String data);

	@FormUrlEncoded
	@POST(API_TAXI_DIESTIMATE_PRICE)
	Call<String> queryDidiEstFee(@Field(RetrofitClient.POST_FIELD_NAME) String data);

	@FormUrlEncoded
	@POST(API_TAXI_DRIVER)
	Call<String> queryDriverInfo(@Field(RetrofitClient.POST_FIELD_NAME) String data);

	@FormUrlEncoded
	@POST(API_TAXI_ORDER_LIST)
	Call<String> queryTaxiOrderList(@Field(RetrofitClient.POST_FIELD_NAME) String data);

	@FormUrlEncoded
	@POST(API_TAXI_ORDER_STATUS)
	Call<String> queryTaxiOrderStatus(@Field(RetrofitClient.POST_FIELD_NAME) String data);

	/**
	 * Each map entry is sent as its own form field.
	 */
	@FormUrlEncoded
	@POST(API_TAXI_YIHAO_PRICE)
	Call<String> queryYihaoEstFee(@FieldMap Map<String, String> map);
	
	@FormUrlEncoded
	@POST(API_TAXI_YIHAO_AIRPORT)
	Call<String> queryYihaoAirPort(@FieldMap Map<String, String> map);

	@FormUrlEncoded
	@POST(API_TAXI_PLACE_ORDER)
	Call<String> submitTaxiOrder(@Field(RetrofitClient.POST_FIELD_NAME) String data);

	@FormUrlEncoded
	@POST(API_TAXI_CITY_CAR)
	Call<String> queryDiDiCity(@Field(RetrofitClient.POST_FIELD_NAME) String data);
	
	@FormUrlEncoded
	@POST(API_TAXI_RECREATEORDERID)
	Call<String> reSubmitTaxiOrder(@Field(RetrofitClient.POST_FIELD_NAME) String data);
}
