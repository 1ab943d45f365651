/*
 * Builds a Retrofit instance for either the general or the taxi base URL, over an OkHttp client
 * with fixed timeouts and basic logging. Its converter hands every response body back as a raw
 * String, so service methods declare Call<String> and callers parse the text themselves, usually
 * through fromJson. Each getter creates a fresh service proxy from the shared instance.
 */
package com.selbevia.android.http;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.selbevia.android.helper.URLHelper;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.logging.HttpLoggingInterceptor;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import retrofit.Converter;
import retrofit.Retrofit;

public class RetrofitClient {
	public static final String POST_FIELD_NAME = "Json";

	/**
	 * Set once by whichever constructor ran; every get...Service call builds a new proxy on it.
	 */
	Retrofit retrofit;

	/**
	 * Parses an answer body. A missing body or one that is not valid JSON gives null, which the
	 * callers' null branch reports through onFailure.
	 */
	public static <T> T fromJson(Gson gson, String body, Class<T> type) {
		try {
			return gson.fromJson(body, type);
		} catch (JsonParseException e) {
			// Malformed text throws JsonSyntaxException, a subclass of JsonParseException, so it
			// lands here too.
			return null;
		}
	}

	public RetrofitClient() {

		retrofit = new Retrofit.Builder()
				.addConverterFactory(RawJsonConverterFactory.create())
				.baseUrl(URLHelper.getInstance().URL).client(getHttpClient())
				.build();
	}

	private OkHttpClient getHttpClient() {
		OkHttpClient okHttpClient = new OkHttpClient();
		// A call that goes past these limits fails and reaches Callback.onFailure rather than
		// onResponse.
		okHttpClient.setConnectTimeout(60, TimeUnit.SECONDS);
		okHttpClient.setReadTimeout(60, TimeUnit.SECONDS);
		okHttpClient.setWriteTimeout(20, TimeUnit.SECONDS);

		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
		// BASIC logs only the request and response lines, not headers or bodies.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
		okHttpClient.interceptors().add(loggingInterceptor);
		return okHttpClient;
	}

	/**
	 * true selects TAXI_URL; false gives the same client as the no-argument constructor.
	 */
	public RetrofitClient(boolean isTaxi) {
		if (isTaxi)
			retrofit = new Retrofit.Builder()
					.addConverterFactory(RawJsonConverterFactory.create())
					.baseUrl(URLHelper.getInstance().TAXI_URL)
					.client(getHttpClient()).build();
		else
			retrofit = new Retrofit.Builder()
					.addConverterFactory(RawJsonConverterFactory.create())
					.baseUrl(URLHelper.getInstance().URL)
					.client(getHttpClient()).build();
	}

	public UserService getUerService() {
		return retrofit.create(UserService.class);
	}

	public CommonService getCommonService() {
		return retrofit.create(CommonService.class);
	}

	public HotelService getHotelService() {
		return retrofit.create(HotelService.class);
	}

	public FlightService getFlightService() {
		return retrofit.create(FlightService.class);
	}

	public TaxiService getTaxiService() {
		return retrofit.create(TaxiService.class);
	}

	public TrainService getTrainService() {
		return retrofit.create(TrainService.class);
	}

	private static class RawJsonConverterFactory extends Converter.Factory {

		public static RawJsonConverterFactory create() {
			return new RawJsonConverterFactory();
		}

		@Override
		public Converter<?, RequestBody> toRequestBody(Type type,
				Annotation[] annotations) {
			return super.toRequestBody(type, annotations);
		}

		@Override
		public Converter<ResponseBody, ?> fromResponseBody(Type type,
				Annotation[] annotations) {
			// The requested type is ignored: every response becomes a String, whatever the service
			// method declares.
			return new RawJsonResponseBodyConverter<ResponseBody>();

		}

	}

	private static class RawJsonResponseBodyConverter<T> implements
			Converter<ResponseBody, T> {

		@Override
		public T convert(ResponseBody value) throws IOException {
			// Reads the whole body into memory; the unchecked cast holds only because every
			// service method returns Call<String>.
			return (T) value.string();
		}
	}
}
