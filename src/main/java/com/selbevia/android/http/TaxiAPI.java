/*
 * Exposes the taxi endpoints as asynchronous calls that report through a ResponseCallback. Most
 * methods serialize the request with mGson into one form field and enqueue it. They parse the raw
 * String answer with RetrofitClient.fromJson and call onSuccess only when process_status is "0";
 * otherwise they call onFailure with errorMsg. A missing or unparsable body, or any transport
 * failure, gives code -1 with a fixed timeout message. The two Yihao methods instead send a field
 * map, repair the body with processEstResponse and call onSuccess without a status check. They
 * also replace mTaxiService, so later calls on the same instance use the taxi base URL.
 */
package com.selbevia.android.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selbevia.android.business.taxi.CancelOrderTimelyRequest;
import com.selbevia.android.business.taxi.CancelOrderTimelyResponse;
import com.selbevia.android.business.taxi.DiReCreateOrderIdRequest;
import com.selbevia.android.business.taxi.DiReCreateOrderIdResponse;
import com.selbevia.android.business.taxi.GetAirportResponse;
import com.selbevia.android.business.taxi.GetCityCarRequest;
import com.selbevia.android.business.taxi.GetCityCarResponse;
import com.selbevia.android.business.taxi.GetDiEstimatePriceRequest;
import com.selbevia.android.business.taxi.GetDiEstimatePriceResponse;
import com.selbevia.android.business.taxi.GetDriverByOrderIdRequest;
import com.selbevia.android.business.taxi.GetDriverByOrderIdResponse;
import com.selbevia.android.business.taxi.GetStatusByOrderIdRequest;
import com.selbevia.android.business.taxi.GetStatusByOrderIdResponse;
import com.selbevia.android.business.taxi.GetTaxiTypeResponse;
import com.selbevia.android.business.taxi.OrderListRequest;
import com.selbevia.android.business.taxi.OrderListResponse;
import com.selbevia.android.business.taxi.PlaceOrderMiutripRequest;
import com.selbevia.android.business.taxi.PlaceOrderMiutripResponse;

import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class TaxiAPI {
	/**
	 * Starts on the general base URL; queryYihaoAirPort and queryYihaoEstFee overwrite it with a
	 * service on the taxi URL.
	 */
	private TaxiService mTaxiService;
	private Gson mGson;

	public TaxiAPI() {
		mTaxiService = new RetrofitClient().getTaxiService();
		// Without disableHtmlEscaping, Gson would write characters such as <, > and = as Unicode
		// escapes in the posted JSON.
		mGson = new GsonBuilder().disableHtmlEscaping().create();
	}

	public void queryDidiEstFee(final GetDiEstimatePriceRequest estRequest,
								final ResponseCallback<GetDiEstimatePriceResponse> callback) {
		// The whole request becomes one JSON string, posted as the form field named by
		// RetrofitClient.POST_FIELD_NAME.
		final String string = mGson.toJson(estRequest);
		System.out.println("request-queryDidiEstFee-->" + string);
		Call<String> call = mTaxiService.queryDidiEstFee(string);
		// enqueue returns at once; exactly one of onResponse or onFailure below runs later.
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Response<String> response, Retrofit retrofit) {
				System.out.println("response--queryDidiEstFee-->"
						+ response.body());
				// For a non-2xx reply body() is null and fromJson then yields null, so HTTP errors
				// also take the timeout branch below.
				GetDiEstimatePriceResponse loginResponse = RetrofitClient.fromJson(mGson,  response.body(), GetDiEstimatePriceResponse.class);
				if (loginResponse != null) {
					// "0".equals also copes with a null result, which goes to onFailure with
					// whatever errorMsg holds.
					if ("0".equals(loginResponse.result))
						callback.onSuccess(loginResponse);
					else
						callback.onFailure(-1, loginResponse.errorMsg);
				} else {
					// Reached for an empty, non-JSON or non-2xx body, even though no timeout
					// occurred; the message reads "connection timed out, please retry".
					callback.onFailure(-1, "连接超时,请重试");
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				// Covers network errors, the timeouts set in RetrofitClient and failures while
				// reading the body.
				callback.onFailure(-1, "连接超时,请重试");

			}
		});
	}


	public void queryYihaoAirPort(final Map<String, String> map,
			final ResponseCallback<GetAirportResponse> callback) {
		// Builds a new client on the taxi base URL on every call and keeps it in mTaxiService, so
		// the other methods called afterwards on this instance go there as well.
		mTaxiService = new RetrofitClient(true).getTaxiService();
		System.out.println("request-queryYihaoEstFee-->" + map.toString());
		Call<String> call = mTaxiService.queryYihaoAirPort(map);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Response<String> response, Retrofit retrofit) {
				System.out.println("response--queryYihaoEstFee-->"
						+ response.body());
				// Only a null body, as for a non-2xx reply, reaches onFailure here.
				if (response.body() != null) {
					// The repaired text is parsed with mGson directly and passed to onSuccess
					// whatever its code says.
					String processStr = processEstResponse(response.body());
					GetAirportResponse loginResponse = mGson.fromJson(
							processStr, GetAirportResponse.class);
					callback.onSuccess(loginResponse);
				} else {
					callback.onFailure(-1, "连接超时,请重试");
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				callback.onFailure(-1, "连接超时,请重试");
			}
		});
	}
	
	public void queryYihaoEstFee(final Map<String, String> map,
			final ResponseCallback<GetTaxiTypeResponse> callback) {
		// Same client swap as queryYihaoAirPort.
		mTaxiService = new RetrofitClient(true).getTaxiService();
		System.out.println("request-queryYihaoEstFee-->" + map.toString());
		Call<String> call = mTaxiService.queryYihaoEstFee(map);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Response<String> response, Retrofit retrofit) {
				if (response.body() != null) {
					// As in queryYihaoAirPort, no status field is checked; the caller reads
					// success from the parsed fields.
					String processStr = processEstResponse(response.body());
					GetTaxiTypeResponse loginResponse = mGson.fromJson(
							processStr, GetTaxiTypeResponse.class);
					callback.onSuccess(loginResponse);
				} else {
					callback.onFailure(-1, "连接超时,请重试");
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				callback.onFailure(-1, "连接超时,请重试");
			}
		});
	}

	/**
	 * Turns a data value that arrives as a quoted string into JSON the response classes can parse.
	 * With code 0, every backslash is removed and the quotes around data are dropped, so
	 * {"code":0,"data":"{\"a\":1}","cookies":... becomes {"code":0,"data":{"a":1},"cookies":....
	 * Otherwise the quotes become braces, so "data":"","cookies" becomes "data":{},"cookies".
	 */
	public String processEstResponse(String responseStr) {
		// The test is plain text matching, so a reply written as "code": 0 with a space takes the
		// else branch.
		if (responseStr.contains("code\":0"))
			return responseStr.replaceAll("\\\\", "")
					.replace("data\":\"", "data\":")
					.replace("\",\"cookies", ",\"cookies");
		else
			return responseStr.replace("data\":\"", "data\":{").replace(
					"\",\"cookies", "},\"cookies");
	}

	/**
	 * Posts to the cancel endpoint and follows the same parse and status path as queryDidiEstFee.
	 */
	public void cancelTaxiOrder(final CancelOrderTimelyRequest estRequest,
			final ResponseCallback<CancelOrderTimelyResponse> callback) {
		final String string = mGson.toJson(estRequest);
		System.out.println("request-cancelTaxiOrder-->" + string);
		Call<String> call = mTaxiService.cancelTaxiOrder(string);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Response<String> response, Retrofit retrofit) {
				System.out.println("response--cancelTaxiOrder-->"
						+ response.body());
				// A null here means no usable body; a parsed answer with any other status goes to
				// onFailure carrying errorMsg.
				CancelOrderTimelyResponse loginResponse = RetrofitClient.fromJson(mGson,  response.body(), CancelOrderTimelyResponse.class);
				if (loginResponse != null) {
					if ("0".equals(loginResponse.result))
						callback.onSuccess(loginResponse);
					else
						callback.onFailure(-1, loginResponse.errorMsg);
				} else {
					callback.onFailure(-1, "连接超时,请重试");
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				callback.onFailure(-1, "连接超时,请重试");

			}
		});
	}

	/**
	 * Fetches driver details for an order; same flow as queryDidiEstFee, with failures always
	 * reported as code -1.
	 */
	public void queryDriverInfo(final GetDriverByOrderIdRequest estRequest,
			final ResponseCallback<GetDriverByOrderIdResponse> callback) {
		final String string = mGson.toJson(estRequest);
		System.out.println("request-queryDriverInfo-->" + string);
		Call<String> call = mTaxiService.queryDriverInfo(string);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Response<String> response, Retrofit retrofit) {
				System.out.println("response--queryDriverInfo-->"
						+ response.body());
				GetDriverByOrderIdResponse loginResponse = RetrofitClient.fromJson(mGson,  response.body(), GetDriverByOrderIdResponse.class);
				if (loginResponse != null) {
					if ("0".equals(loginResponse.result))
						callback.onSuccess(loginResponse);
					else
						callback.onFailure(-1, loginResponse.errorMsg);
				} else {
					callback.onFailure(-1, "连接超时,请重试");
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				callback.onFailure(-1, "连接超时,请重试");

			}
		});
	}

	/**
	 * Polls one order's status; each call sends a new request, and nothing here caches or repeats
	 * it.
	 */
	public void queryTaxiOrderStatus(
			final GetStatusByOrderIdRequest estRequest,
			final ResponseCallback<GetStatusByOrderIdResponse> callback) {
		final String string = mGson.toJson(estRequest);
		System.out.println("request-queryTaxiOrderStatus-->" + string);
		Call<String> call = mTaxiService.queryTaxiOrderStatus(string);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Response<String> response, Retrofit retrofit) {
				System.out.println("response--queryTaxiOrderStatus-->"
						+ response.body());
				GetStatusByOrderIdResponse loginResponse = RetrofitClient.fromJson(mGson,  response.body(), GetStatusByOrderIdResponse.class);
				if (loginResponse != null) {
					if ("0".equals(loginResponse.result))
						callback.onSuccess(loginResponse);
					else
						callback.onFailure(-1, loginResponse.errorMsg);
				} else {
					callback.onFailure(-1, "连接超时,请重试");
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				callback.onFailure(-1, "连接超时,请重试");

			}
		});
	}

	/**
	 * Lists taxi orders through the same serialize, post, parse and status-check steps as the
	 * methods above.
	 */
	public void queryTaxiOrderList(final OrderListRequest estRequest,
			final ResponseCallback<OrderListResponse> callback) {
		final String string = mGson.toJson(estRequest);
		System.out.println("request-queryTaxiOrderList-->" + string);
		Call<String> call = mTaxiService.queryTaxiOrderList(string);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Response<String> response, Retrofit retrofit) {
				System.out.println("response--queryTaxiOrderList-->"
						+ response.body());
				OrderListResponse loginResponse = RetrofitClient.fromJson(mGson,  response.body(), OrderListResponse.class);
				if (loginResponse != null) {
					if ("0".equals(loginResponse.result))
						callback.onSuccess(loginResponse);
					else
						callback.onFailure(-1, loginResponse.errorMsg);
				} else {
					callback.onFailure(-1, "连接超时,请重试");
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				callback.onFailure(-1, "连接超时,请重试");

			}
		});
	}

	/**
	 * Places an order; it is the only method here whose failure carries the server's own error
	 * code.
	 */
	public void submitTaxiOrder(final PlaceOrderMiutripRequest estRequest,
			final ResponseCallback<PlaceOrderMiutripResponse> callback) {
		final String string = mGson.toJson(estRequest);
		System.out.println("request-submitTaxiOrder-->" + string);
		Call<String> call = mTaxiService.submitTaxiOrder(string);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Response<String> response, Retrofit retrofit) {
				System.out.println("response--submitTaxiOrder-->"
						+ response.body());
				PlaceOrderMiutripResponse loginResponse = RetrofitClient.fromJson(mGson,  response.body(), PlaceOrderMiutripResponse.class);
				if (loginResponse != null) {
					// getErrorCode turns errorCode into a number, so a reply with errorCode "1003"
					// reaches onFailure as 1003, while a missing or non-numeric code gives -1.
					if ("0".equals(loginResponse.result))
						callback.onSuccess(loginResponse);
					else
						callback.onFailure(loginResponse.getErrorCode(), loginResponse.errorMsg);
				} else {
					callback.onFailure(-1, "连接超时,请重试");
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				callback.onFailure(-1, "连接超时,请重试");

			}
		});
	}

	/**
	 * Looks up cities and car types; the answer is passed on only when process_status is "0".
	 */
	public void queryDiDiCity(final GetCityCarRequest estRequest,
			final ResponseCallback<GetCityCarResponse> callback) {
		final String string = mGson.toJson(estRequest);
		System.out.println("request-queryDiDiCity-->" + string);
		Call<String> call = mTaxiService.queryDiDiCity(string);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Response<String> response, Retrofit retrofit) {
				System.out.println("response--queryDiDiCity-->"
						+ response.body());
				GetCityCarResponse loginResponse = RetrofitClient.fromJson(mGson,  response.body(), GetCityCarResponse.class);
				if (loginResponse != null) {
					if ("0".equals(loginResponse.result))
						callback.onSuccess(loginResponse);
					else
						callback.onFailure(-1, loginResponse.errorMsg);
				} else {
					callback.onFailure(-1, "连接超时,请重试");
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				callback.onFailure(-1, "连接超时,请重试");

			}
		});
	}

	/**
	 * Asks the server to create the order again; same flow and -1 codes as cancelTaxiOrder.
	 */
	public void reSubmitTaxiOrder(final DiReCreateOrderIdRequest estRequest,
			final ResponseCallback<DiReCreateOrderIdResponse> callback) {
		final String string = mGson.toJson(estRequest);
		System.out.println("request-reSubmitTaxiOrder-->" + string);
		Call<String> call = mTaxiService.reSubmitTaxiOrder(string);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Response<String> response, Retrofit retrofit) {
				System.out.println("response--reSubmitTaxiOrder-->"
						+ response.body());
				DiReCreateOrderIdResponse loginResponse = RetrofitClient.fromJson(mGson,  response.body(), DiReCreateOrderIdResponse.class);
				if (loginResponse != null) {
					if ("0".equals(loginResponse.result))
						callback.onSuccess(loginResponse);
					else
						callback.onFailure(-1, loginResponse.errorMsg);
				} else {
					callback.onFailure(-1, "连接超时,请重试");
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				callback.onFailure(-1, "连接超时,请重试");

			}
		});
	}
}
