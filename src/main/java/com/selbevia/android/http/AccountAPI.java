/*
 * Wraps each account-related backend call in an asynchronous method: the request object is turned
 * into JSON with one shared Gson, passed as a string to the matching UserService call, and the
 * enqueued Call reports back through a ResponseCallback. Every handler except registerClient
 * parses the raw string body into a typed response via RetrofitClient.fromJson and splits the
 * outcome three ways. Result "0" goes to onSuccess. Any other result goes to onFailure with the
 * server's errorMsg. A null parse or a transport failure goes to onFailure with -1 and a fixed
 * connection-timeout message. The only state is the service and Gson built in the constructor,
 * read by every call, and nothing in the class requires the methods to be called in a set order.
 */
package com.selbevia.android.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selbevia.android.business.account.ApplyCorpAccountRequest;
import com.selbevia.android.business.account.ApplyCorpAccountResponse;
import com.selbevia.android.business.account.ChangePasswordRequest;
import com.selbevia.android.business.account.ChangePasswordResponse;
import com.selbevia.android.business.account.CheckOrderCanPayRequest;
import com.selbevia.android.business.account.CheckOrderCanPayResponse;
import com.selbevia.android.business.account.CheckTokenRequest;
import com.selbevia.android.business.account.CheckTokenResponse;
import com.selbevia.android.business.account.CorpPolicyRequest;
import com.selbevia.android.business.account.CorpPolicyResponse;
import com.selbevia.android.business.account.DeleteDeliverRequest;
import com.selbevia.android.business.account.DeleteDeliverResponse;
import com.selbevia.android.business.account.DeleteMemberPassengerRequest;
import com.selbevia.android.business.account.DeleteMemberPassengerResponse;
import com.selbevia.android.business.account.ForgetPasswordRequest;
import com.selbevia.android.business.account.ForgetPasswordResponse;
import com.selbevia.android.business.account.GenForgetPayCodeRequest;
import com.selbevia.android.business.account.GenForgetPayCodeResponse;
import com.selbevia.android.business.account.GetCodeByLoginMobileRequest;
import com.selbevia.android.business.account.GetCodeByLoginMobileResponse;
import com.selbevia.android.business.account.GetContactRequest;
import com.selbevia.android.business.account.GetContactResponse;
import com.selbevia.android.business.account.GetCorpCostRequest;
import com.selbevia.android.business.account.GetCorpCostResponse;
import com.selbevia.android.business.account.GetCorpInfoRequest;
import com.selbevia.android.business.account.GetCorpInfoResponse;
import com.selbevia.android.business.account.GetCorpPayInfoRequest;
import com.selbevia.android.business.account.GetCorpPayInfoResponse;
import com.selbevia.android.business.account.GetCorpStuffRequest;
import com.selbevia.android.business.account.GetCorpStuffResponse;
import com.selbevia.android.business.account.GetInsuranceRequest;
import com.selbevia.android.business.account.GetInsuranceResponse;
import com.selbevia.android.business.account.GetMemberDeliverRequest;
import com.selbevia.android.business.account.GetMemberDeliverResponse;
import com.selbevia.android.business.account.GetPayActiveCodeRequest;
import com.selbevia.android.business.account.GetPayActiveCodeResponse;
import com.selbevia.android.business.account.GetVerificationCodeRequest;
import com.selbevia.android.business.account.GetVerificationCodeResponse;
import com.selbevia.android.business.account.LogoutRequest;
import com.selbevia.android.business.account.LogoutResponse;
import com.selbevia.android.business.account.ResertPasswordRequest;
import com.selbevia.android.business.account.ResertPasswordResponse;
import com.selbevia.android.business.account.SavePassengerListRequest;
import com.selbevia.android.business.account.SavePassengerListResponse;
import com.selbevia.android.business.account.SearchPassengersPersonResponse;
import com.selbevia.android.business.account.SearchPassengersRequest;
import com.selbevia.android.business.account.SetCorpPayInfoRequest;
import com.selbevia.android.business.account.SetCorpPayInfoResponse;
import com.selbevia.android.business.account.SetCorpPayPwdRequest;
import com.selbevia.android.business.account.SetCorpPayPwdResponse;
import com.selbevia.android.business.account.ToFindPasswordRequest;
import com.selbevia.android.business.account.ToFindPasswordResponse;
import com.selbevia.android.business.account.UpdateMobileByOldNumberRequest;
import com.selbevia.android.business.account.UpdateMobileByOldNumberResponse;
import com.selbevia.android.business.account.UpdatePersonalInformationRequest;
import com.selbevia.android.business.account.UpdatePersonalInformationResponse;
import com.selbevia.android.business.account.UserInfoRequest;
import com.selbevia.android.business.account.UserInfoResponse;
import com.selbevia.android.business.comm.LoginRequest;
import com.selbevia.android.business.comm.LoginResponse;
import com.selbevia.android.business.comm.RegisterClientRequest;
import com.selbevia.android.business.comm.RegisterClientResponse;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Holds no per-call state, so one instance can issue many requests. Each public method returns as
 * soon as its Call is enqueued. In every method but registerClient, each branch of the handlers
 * calls exactly one of onSuccess or onFailure.
 */
public class AccountAPI {

	/**
	 * Retrofit service whose methods take the request JSON as a single string and return a
	 * Call<String>. The reply body therefore arrives as raw text and is parsed in the handlers
	 * below, not by a Retrofit converter.
	 */
	private UserService mUserService;
	/**
	 * The same instance serializes every request and is also handed to RetrofitClient.fromJson for
	 * parsing every reply.
	 */
	private Gson mGson;

	/**
	 * Each AccountAPI builds its own RetrofitClient and takes its service from it, so two
	 * instances do not share one service object.
	 */
	public AccountAPI() {
		mUserService = new RetrofitClient().getUerService();
		mGson = new GsonBuilder().disableHtmlEscaping().create();
	}

	/**
	 * Sends the login request. Unlike most methods here, a non-zero result passes
	 * loginResponse.getErrorCode() rather than -1, so the caller can branch on the server's own
	 * code.
	 */
	public void login(LoginRequest loginRequest, final ResponseCallback<LoginResponse> responseCallback) {
		String data = mGson.toJson(loginRequest);
		// Prints only the method name, not the serialized request body.
		System.out.println("request--->login");
		Call<String> call = mUserService.login(data);
		// enqueue returns at once, so login returns before either handler runs. Callers must wait
		// for the callback rather than read any result on return.
		call.enqueue(new Callback<String>() {

			// Reached for any HTTP reply the transport delivers, not only successful ones.
			// Whenever RetrofitClient.fromJson yields null for the body, the reply is routed to
			// the timeout branch.
			@Override
			public void onResponse(Response<String> rawResponse, Retrofit retrofit) {
				System.out.println("response---->login");
				LoginResponse loginResponse = RetrofitClient.fromJson(mGson, rawResponse.body(), LoginResponse.class);
				if (loginResponse != null) {
					// Putting the literal first means a null result field does not throw. A reply
					// with result null, or with result "2", both go to onFailure.
					if ("0".equals(loginResponse.result)) {
						responseCallback.onSuccess(loginResponse);
					} else {
						// Worked case: result "1" with errorMsg set produces
						// onFailure(getErrorCode(), errorMsg), and the errorMsg is passed through
						// unchanged.
						responseCallback.onFailure(loginResponse.getErrorCode(), loginResponse.errorMsg);
					}
				} else {
					// A reply that parses to null is reported with the same -1 code and message as
					// a network failure, so callers cannot tell the two apart.
					responseCallback.onFailure(-1, "连接超时,请重试");
				}
			}

			// Transport-level failures land here with no reply to inspect, so only the fixed code
			// and message can be reported.
			@Override
			public void onFailure(Throwable t) {
				responseCallback.onFailure(-1, "连接超时,请重试");
			}
		});
	}

	/**
	 * Sends the logout request through UserService.logout. A non-zero result is reported with code
	 * -1 plus the server's errorMsg, not with getErrorCode() as in login.
	 */
	public void logout(LogoutRequest logoutRequest, final ResponseCallback<LogoutResponse> responseCallback) {
		String data = mGson.toJson(logoutRequest);
		// Unlike login, the full serialized request is printed to standard output before sending.
		System.out.println("request--->"+data);
		Call<String> call = mUserService.logout(data);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Response<String> rawResponse, Retrofit retrofit) {
				// Prints the raw reply body before parsing, whether or not it is valid JSON.
				System.out.println("response---->"+rawResponse.body());
				LogoutResponse logoutResponse = RetrofitClient.fromJson(mGson, rawResponse.body(), LogoutResponse.class);
				if (logoutResponse != null) {
					if ("0".equals(logoutResponse.result)) {
						responseCallback.onSuccess(logoutResponse);
					} else {
						responseCallback.onFailure(-1, logoutResponse.errorMsg);
					}
				} else {
					responseCallback.onFailure(-1, "连接超时,请重试");
				}
			}

			@Override
			public void onFailure(Throwable t) {
				responseCallback.onFailure(-1, "连接超时,请重试");
			}
		});
	}

	/**
	 * Serializes an ApplyCorpAccountRequest and parses the reply as ApplyCorpAccountResponse, both
	 * sent through UserService.doCorpPay. Any non-"0" result is reported as -1 with the server's
	 * errorMsg.
	 */
	public void doCorpPay(ApplyCorpAccountRequest applyCorpAccountRequest,
			final ResponseCallback<ApplyCorpAccountResponse> responseCallback) {
		String data = mGson.toJson(applyCorpAccountRequest);
		// Only the method name is printed for the request, while the reply body is printed in full
		// below.
		System.out.println("request--->doCorpPay");
		Call<String> call = mUserService.doCorpPay(data);
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Response<String> rawResponse, Retrofit retrofit) {
				System.out.println("response---->"+rawResponse.body());
				// A null from fromJson skips the result check entirely and goes straight to the
				// timeout branch.
				ApplyCorpAccountResponse accountResponse = RetrofitClient.fromJson(mGson, rawResponse.body(), ApplyCorpAccountResponse.class);
				if (accountResponse != null) {
					if ("0".equals(accountResponse.result)) {
						responseCallback.onSuccess(accountResponse);
					} else {
						responseCallback.onFailure(-1, accountResponse.errorMsg);
					}
				} else {
					responseCallback.onFailure(-1, "连接超时,请重试");
				}
			}

			@Override
			public void onFailure(Throwable t) {
				responseCallback.onFailure(-1, "连接超时,请重试");
			}
		});

	}

	/**
	 * Sends a ChangePasswordRequest through UserService.changePassword. The request is logged by
	 * name only, while the reply body is printed in full in onResponse.
	 */
	public void changePassword(ChangePasswordRequest changePasswordRequest,
			final ResponseCallback<ChangePasswordResponse> responseCallback) {
		String data = mGson.toJson(changePasswordRequest);
		System.out.println("request--->changePassword");
		Call<String> call = mUserService.changePassword(data);
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Response<String> rawResponse, Retrofit retrofit) {
				System.out.println("response---->"+rawResponse.body());
				ChangePasswordResponse response = RetrofitClient.fromJson(mGson, rawResponse.body(), ChangePasswordResponse.class);
				if (response != null) {
					// result "0" passes the parsed ChangePasswordResponse to onSuccess as is. Any
					// other value, including null, reports -1 with the server's errorMsg.
					if ("0".equals(response.result)) {
						responseCallback.onSuccess(response);
					} else {
						responseCallback.onFailure(-1, response.errorMsg);
					}
				} else {
					responseCallback.onFailure(-1, "连接超时,请重试");
				}
			}

			@Override
			public void onFailure(Throwable t) {
				responseCallback.onFailure(-1, "连接超时,请重试");
			}
		});
	}

	/**
	 * Sends the token check through UserService.checkToken. With login, it is one of the two
	 * methods that forward getErrorCode() on a non-zero result, so callers can react to a specific
	 * server code instead of the generic -1.
	 */
	public void checkToken(CheckTokenRequest checkTokenRequest,
			final ResponseCallback<CheckTokenResponse> responseCallback) {
		String data = mGson.toJson(checkTokenRequest);
		System.out.println("request--->"+data);
		Call<String> call = mUserService.checkToken(data);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Response<String> rawResponse, Retrofit retrofit) {
				System.out.println("response---->"+rawResponse.body());
				// Parses with the shared Gson, so field names in CheckTokenResponse must match the
				// reply's JSON keys.
				CheckTokenResponse checkTokenResponse = RetrofitClient.fromJson(mGson, rawResponse.body(), CheckTokenResponse.class);
				if (checkTokenResponse != null) {
					if ("0".equals(checkTokenResponse.result)) {
						responseCallback.onSuccess(checkTokenResponse);
					} else {
						// Worked case: result "1" yields
						// onFailure(checkTokenResponse.getErrorCode(), errorMsg), whereas result
						// "0" yields onSuccess with the whole parsed response.
						responseCallback.onFailure(checkTokenResponse.getErrorCode(), checkTokenResponse.errorMsg);
					}
				} else {
					responseCallback.onFailure(-1, "连接超时,请重试");
				}
			}

			@Override
			public void onFailure(Throwable t) {
				responseCallback.onFailure(-1, "连接超时,请重试");
			}
		});
	}

	/**
	 * Requests corporate policy data through UserService.getCorpPolicy. The parsed
	 * CorpPolicyResponse is handed to onSuccess without further checks on its fields.
	 */
	public void getCorpPolicy(CorpPolicyRequest corpPolicyRequest,
			final ResponseCallback<CorpPolicyResponse> responseCallback) {
		String data = mGson.toJson(corpPolicyRequest);
		System.out.println("request--->"+data);
		Call<String> call = mUserService.getCorpPolicy(data);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Response<String> rawResponse, Retrofit retrofit) {
				System.out.println("response---->"+rawResponse.body());
				CorpPolicyResponse corpPolicyResponse = RetrofitClient.fromJson(mGson, rawResponse.body(), CorpPolicyResponse.class);
				if (corpPolicyResponse != null) {
					if ("0".equals(corpPolicyResponse.result)) {
						responseCallback.onSuccess(corpPolicyResponse);
					} else {
						// Any code the server put in the reply is not forwarded; only errorMsg
						// reaches the caller, with -1.
						responseCallback.onFailure(-1, corpPolicyResponse.errorMsg);
					}
				} else {
					responseCallback.onFailure(-1, "连接超时,请重试");
				}
			}

			@Override
			public void onFailure(Throwable t) {
				responseCallback.onFailure(-1, "连接超时,请重试");
			}
		});

	}

	/**
	 * Calls UserService.deleteDeliver. Success means only that the server answered with result
	 * "0", and the parsed DeleteDeliverResponse is passed on unchanged.
	 */
	public void deleteDeliver(DeleteDeliverRequest deleteDeliverRequest,
			final ResponseCallback<DeleteDeliverResponse> responseCallback) {
		String data = mGson.toJson(deleteDeliverRequest);
		System.out.println("request--->"+data);
		Call<String> call = mUserService.deleteDeliver(data);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Response<String> rawResponse, Retrofit retrofit) {
				System.out.println("response---->"+rawResponse.body());
				// Parsing happens before any check, so the result field is examined only after a
				// non-null parse.
				DeleteDeliverResponse deleteDeliverResponse = RetrofitClient.fromJson(mGson, rawResponse.body(), DeleteDeliverResponse.class);
				if (deleteDeliverResponse != null) {
					if ("0".equals(deleteDeliverResponse.result)) {
						responseCallback.onSuccess(deleteDeliverResponse);
					} else {
						responseCallback.onFailure(-1, deleteDeliverResponse.errorMsg);
					}
				} else {
					responseCallback.onFailure(-1, "连接超时,请重试");
				}
			}
			
			@Override
			public void onFailure(Throwable t) {
				responseCallback.onFailure(-1, "连接超时,请重试");
			}

		});
	}

	/**
	 * Sends a DeleteMemberPassengerRequest through UserService.deleteMemberPassenger and reports
	 * the outcome through the same three-way split, using -1 for every failure.
	 */
	public void deleteMemberPassenger(DeleteMemberPassengerRequest deleteMemberPassengerRequest,
			final ResponseCallback<DeleteMemberPassengerResponse> responseCallback) {

		String data = mGson.toJson(deleteMemberPassengerRequest);
		System.out.println("request--->"+data);
		Call<String> call = mUserService.deleteMemberPassenger(data);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Response<String> rawResponse, Retrofit retrofit) {
				System.out.println("response---->"+rawResponse.body());
				// The reply body is passed to fromJson as is; a null body is left for fromJson to
				// handle.
				DeleteMemberPassengerResponse response = RetrofitClient.fromJson(mGson, rawResponse.body(), DeleteMemberPassengerResponse.class);
				if (response != null) {
					if ("0".equals(response.result)) {
						responseCallback.onSuccess(response);
					} else {
						responseCallback.onFailure(-1, response.errorMsg);
					}
				} else {
					responseCallback.onFailure(-1, "连接超时,请重试");
				}
			}

			@Override
			public void onFailure(Throwable t) {
				responseCallback.onFailure(-1, "连接超时,请重试");
			}
		});
	}

	/**
	 * Sends a ForgetPasswordRequest through UserService.forgetPassword. The full serialized
	 * request, not just the method name, is printed before sending.
	 */
	public void forgetPassword(ForgetPasswordRequest forgetPasswordRequest,
			final ResponseCallback<ForgetPasswordResponse> responseCallback) {
		String data = mGson.toJson(forgetPasswordRequest);
		System.out.println("request--->"+data);
		Call<String> call = mUserService.forgetPassword(data);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Response<String> rawResponse, Retrofit retrofit) {
				System.out.println("response---->"+rawResponse.body());
				ForgetPasswordResponse response = RetrofitClient.fromJson(mGson, rawResponse.body(), ForgetPasswordResponse.class);
				if (response != null) {
					// Only the exact string "0" counts as success; "00" or " 0" would go to
					// onFailure.
					if ("0".equals(response.result)) {
						responseCallback.onSuccess(response);
					} else {
						responseCallback.onFailure(-1, response.errorMsg);
					}
				} else {
					responseCallback.onFailure(-1, "连接超时,请重试");
				}
			}

			@Override
			public void onFailure(Throwable t) {
				responseCallback.onFailure(-1, "连接超时,请重试");
			}
		});
	}

	/**
	 * Same request and reply flow as the other methods, with GenForgetPayCodeRequest and
	 * GenForgetPayCodeResponse as the wire types and the callback parameter named callback.
	 */
	public void getForgetPayCode(GenForgetPayCodeRequest request,
			final ResponseCallback<GenForgetPayCodeResponse> callback) {
		String data = mGson.toJson(request);
		System.out.println("request--->"+data);
		Call<String> call = mUserService.getForgetPayCode(data);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Response<String> rawResponse, Retrofit retrofit) {
				System.out.println("response---->"+rawResponse.body());
				GenForgetPayCodeResponse response = RetrofitClient.fromJson(mGson, rawResponse.body(), GenForgetPayCodeResponse.class);
				if (response != null) {
					if ("0".equals(response.result)) {
						callback.onSuccess(response);
					} else {
						// Server-side failures report -1 with the server's errorMsg, which may
						// itself be null if the reply lacks it.
						callback.onFailure(-1, response.errorMsg);
					}
				} else {
					callback.onFailure(-1, "连接超时,请重试");
				}
			}

			@Override
			public void onFailure(Throwable t) {
				callback.onFailure(-1, "连接超时,请重试");
			}
		});

	}

	/**
	 * Sends a GetCodeByLoginMobileRequest through UserService.getCodeLoginMobile. The parsed
	 * GetCodeByLoginMobileResponse goes to onSuccess only on result "0".
	 */
	public void getCodeLoginMobile(GetCodeByLoginMobileRequest getCodeByLoginMobileRequest,
			final ResponseCallback<GetCodeByLoginMobileResponse> responseCallback) {
		String data = mGson.toJson(getCodeByLoginMobileRequest);
		System.out.println("request--->"+data);
		Call<String> call = mUserService.getCodeLoginMobile(data);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Response<String> rawResponse, Retrofit retrofit) {
				System.out.println("response---->"+rawResponse.body());
				GetCodeByLoginMobileResponse response = RetrofitClient.fromJson(mGson, rawResponse.body(), GetCodeByLoginMobileResponse.class);
				if (response != null) {
					if ("0".equals(response.result)) {
						responseCallback.onSuccess(response);
					} else {
						responseCallback.onFailure(-1, response.errorMsg);
					}
				} else {
					responseCallback.onFailure(-1, "连接超时,请重试");
				}
			}

			@Override
			public void onFailure(Throwable t) {
				responseCallback.onFailure(-1, "连接超时,请重试");
			}
		});

	}

	/**
	 * Fetches contact data through UserService.getContact and delivers the parsed
	 * GetContactResponse to the caller unchanged.
	 */
	public void getContact(GetContactRequest getContactRequest,
			final ResponseCallback<GetContactResponse> responseCallback) {
		String data = mGson.toJson(getContactRequest);
		System.out.println("request--->"+data);
		Call<String> call = mUserService.getContact(data);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Response<String> rawResponse, Retrofit retrofit) {
				System.out.println("response---->"+rawResponse.body());
				GetContactResponse response = RetrofitClient.fromJson(mGson, rawResponse.body(), GetContactResponse.class);
				if (response != null) {
					if ("0".equals(response.result)) {
						responseCallback.onSuccess(response);
					} else {
						// A non-"0" reply is reported as -1 plus errorMsg, the same shape as a
						// local failure but with the server's text.
						responseCallback.onFailure(-1, response.errorMsg);
					}
				} else {
					responseCallback.onFailure(-1, "连接超时,请重试");
				}
			}

			@Override
			public void onFailure(Throwable t) {
				responseCallback.onFailure(-1, "连接超时,请重试");
			}
		});

	}

	/**
	 * Requests corporate cost data through UserService.getCorpCost and parses the reply as
	 * GetCorpCostResponse.
	 */
	public void getCorpCost(GetCorpCostRequest getCorpCostRequest,
			final ResponseCallback<GetCorpCostResponse> responseCallback) {
		String data = mGson.toJson(getCorpCostRequest);
		System.out.println("request--->"+data);
		Call<String> call = mUserService.getCorpCost(data);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Response<String> rawResponse, Retrofit retrofit) {
				System.out.println("response---->"+rawResponse.body());
				GetCorpCostResponse response = RetrofitClient.fromJson(mGson, rawResponse.body(), GetCorpCostResponse.class);
				if (response != null) {
					if ("0".equals(response.result)) {
						responseCallback.onSuccess(response);
					} else {
						responseCallback.onFailure(-1, response.errorMsg);
					}
				} else {
					responseCallback.onFailure(-1, "连接超时,请重试");
				}
			}

			@Override
			public void onFailure(Throwable t) {
				responseCallback.onFailure(-1, "连接超时,请重试");
			}
		});
	}

	/**
	 * Requests corporate information through UserService.getCorpInfo. The reply is parsed as
	 * GetCorpInfoResponse and split on its result field.
	 */
	public void getCorpInfo(GetCorpInfoRequest getCorpInfoRequest,
			final ResponseCallback<GetCorpInfoResponse> responseCallback) {
		String data = mGson.toJson(getCorpInfoRequest);
		System.out.println("request--->"+data);
		Call<String> call = mUserService.getCorpInfo(data);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Response<String> rawResponse, Retrofit retrofit) {
				System.out.println("response---->"+rawResponse.body());
				GetCorpInfoResponse response = RetrofitClient.fromJson(mGson, rawResponse.body(), GetCorpInfoResponse.class);
				if (response != null) {
					if ("0".equals(response.result)) {
						responseCallback.onSuccess(response);
					} else {
						responseCallback.onFailure(-1, response.errorMsg);
					}
				} else {
					responseCallback.onFailure(-1, "连接超时,请重试");
				}
			}

			@Override
			public void onFailure(Throwable t) {
				responseCallback.onFailure(-1, "连接超时,请重试");
			}
		});

	}

	/**
	 * Sends a GetCorpPayInfoRequest through UserService.getCorpPayInfp and parses the reply as
	 * GetCorpPayInfoResponse.
	 */
	public void getCorpPayInfp(GetCorpPayInfoRequest getCorpPayInfoRequest,
			final ResponseCallback<GetCorpPayInfoResponse> responseCallback) {
		String data = mGson.toJson(getCorpPayInfoRequest);
		System.out.println("request--->"+data);
		Call<String> call = mUserService.getCorpPayInfp(data);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Response<String> rawResponse, Retrofit retrofit) {
				System.out.println("response---->"+rawResponse.body());
				// The reply type is fixed by the class literal here; a reply shaped for another
				// type yields whatever fromJson produces for GetCorpPayInfoResponse.
				GetCorpPayInfoResponse response = RetrofitClient.fromJson(mGson, rawResponse.body(), GetCorpPayInfoResponse.class);
				if (response != null) {
					if ("0".equals(response.result)) {
						responseCallback.onSuccess(response);
					} else {
						responseCallback.onFailure(-1, response.errorMsg);
					}
				} else {
					responseCallback.onFailure(-1, "连接超时,请重试");
				}
			}

			@Override
			public void onFailure(Throwable t) {
				responseCallback.onFailure(-1, "连接超时,请重试");
			}
		});
	}

	/**
	 * Sends a GetCorpStuffRequest through UserService.getCorpStaff and parses the reply as
	 * GetCorpStuffResponse before the result check.
	 */
	public void getCorpStaff(GetCorpStuffRequest getCorpStuffRequest,
			final ResponseCallback<GetCorpStuffResponse> responseCallback) {
		String data = mGson.toJson(getCorpStuffRequest);
		System.out.println("request--->"+data);
		Call<String> call = mUserService.getCorpStaff(data);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Response<String> rawResponse, Retrofit retrofit) {
				System.out.println("response---->"+rawResponse.body());
				GetCorpStuffResponse response = RetrofitClient.fromJson(mGson, rawResponse.body(), GetCorpStuffResponse.class);
				if (response != null) {
					if ("0".equals(response.result)) {
						responseCallback.onSuccess(response);
					} else {
						responseCallback.onFailure(-1, response.errorMsg);
					}
				} else {
					responseCallback.onFailure(-1, "连接超时,请重试");
				}
			}

			@Override
			public void onFailure(Throwable t) {
				responseCallback.onFailure(-1, "连接超时,请重试");
			}
		});
	}

	/**
	 * Requests the member's deliver list through UserService.getMemberDeliverList and hands the
	 * parsed GetMemberDeliverResponse to onSuccess on result "0".
	 */
	public void getMemberDeliverList(GetMemberDeliverRequest getMemberDeliverRequest,
			final ResponseCallback<GetMemberDeliverResponse> responseCallback) {
		String data = mGson.toJson(getMemberDeliverRequest);
		System.out.println("request--->"+data);
		Call<String> call = mUserService.getMemberDeliverList(data);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Response<String> rawResponse, Retrofit retrofit) {
				System.out.println("response---->"+rawResponse.body());
				GetMemberDeliverResponse response = RetrofitClient.fromJson(mGson, rawResponse.body(), GetMemberDeliverResponse.class);
				if (response != null) {
					if ("0".equals(response.result)) {
						responseCallback.onSuccess(response);
					} else {
						responseCallback.onFailure(-1, response.errorMsg);
					}
				} else {
					responseCallback.onFailure(-1, "连接超时,请重试");
				}
			}

			@Override
			public void onFailure(Throwable t) {
				responseCallback.onFailure(-1, "连接超时,请重试");
			}
		});
	}

	/**
	 * Sends a GetPayActiveCodeRequest through UserService.getPayActivityCode. The reply is parsed
	 * as GetPayActiveCodeResponse and reported through the three-way split.
	 */
	public void getPayActivityCode(GetPayActiveCodeRequest getPayActiveCodeRequest,
			final ResponseCallback<GetPayActiveCodeResponse> responseCallback) {
		String data = mGson.toJson(getPayActiveCodeRequest);
		System.out.println("request--->"+data);
		Call<String> call = mUserService.getPayActivityCode(data);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Response<String> rawResponse, Retrofit retrofit) {
				System.out.println("response---->"+rawResponse.body());
				GetPayActiveCodeResponse response = RetrofitClient.fromJson(mGson, rawResponse.body(), GetPayActiveCodeResponse.class);
				if (response != null) {
					if ("0".equals(response.result)) {
						responseCallback.onSuccess(response);
					} else {
						responseCallback.onFailure(-1, response.errorMsg);
					}
				} else {
					responseCallback.onFailure(-1, "连接超时,请重试");
				}
			}

			@Override
			public void onFailure(Throwable t) {
				responseCallback.onFailure(-1, "连接超时,请重试");
			}
		});
	}

	/**
	 * Sends a GetVerificationCodeRequest through UserService.getVerificationCode. The request body
	 * is printed in full before sending.
	 */
	public void getVerificationCode(GetVerificationCodeRequest getVerificationCodeRequest,
			final ResponseCallback<GetVerificationCodeResponse> responseCallback) {
		String data = mGson.toJson(getVerificationCodeRequest);
		System.out.println("request--->"+data);
		Call<String> call = mUserService.getVerificationCode(data);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Response<String> rawResponse, Retrofit retrofit) {
				System.out.println("response---->"+rawResponse.body());
				GetVerificationCodeResponse response = RetrofitClient.fromJson(mGson, rawResponse.body(), GetVerificationCodeResponse.class);
				if (response != null) {
					if ("0".equals(response.result)) {
						// A reply with result "0" reaches onSuccess even if its other fields are
						// absent; callers must check those fields themselves.
						responseCallback.onSuccess(response);
					} else {
						responseCallback.onFailure(-1, response.errorMsg);
					}
				} else {
					responseCallback.onFailure(-1, "连接超时,请重试");
				}
			}

			@Override
			public void onFailure(Throwable t) {
				responseCallback.onFailure(-1, "连接超时,请重试");
			}
		});
	}

	/**
	 * Sends a ResertPasswordRequest through UserService.resertPassword. Only the method name is
	 * printed for the request, as in login and changePassword.
	 */
	public void resertPassword(ResertPasswordRequest resertPasswordRequest,
			final ResponseCallback<ResertPasswordResponse> responseCallback) {
		String data = mGson.toJson(resertPasswordRequest);
		System.out.println("request--->resertPassword");
		Call<String> call = mUserService.resertPassword(data);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Response<String> rawResponse, Retrofit retrofit) {
				System.out.println("response---->"+rawResponse.body());
				ResertPasswordResponse response = RetrofitClient.fromJson(mGson, rawResponse.body(), ResertPasswordResponse.class);
				if (response != null) {
					if ("0".equals(response.result)) {
						responseCallback.onSuccess(response);
					} else {
						responseCallback.onFailure(-1, response.errorMsg);
					}
				} else {
					responseCallback.onFailure(-1, "连接超时,请重试");
				}
			}

			@Override
			public void onFailure(Throwable t) {
				responseCallback.onFailure(-1, "连接超时,请重试");
			}
		});

	}

	/**
	 * Sends a SavePassengerListRequest through UserService.savePassengerList. The whole request
	 * object is serialized in one call, so every field it holds goes into the one JSON string.
	 */
	public void savePassengerList(SavePassengerListRequest savePassengerListRequest,
			final ResponseCallback<SavePassengerListResponse> responseCallback) {
		String data = mGson.toJson(savePassengerListRequest);
		System.out.println("request--->"+data);
		Call<String> call = mUserService.savePassengerList(data);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Response<String> rawResponse, Retrofit retrofit) {
				System.out.println("response---->"+rawResponse.body());
				SavePassengerListResponse response = RetrofitClient.fromJson(mGson, rawResponse.body(), SavePassengerListResponse.class);
				if (response != null) {
					if ("0".equals(response.result)) {
						responseCallback.onSuccess(response);
					} else {
						responseCallback.onFailure(-1, response.errorMsg);
					}
				} else {
					responseCallback.onFailure(-1, "连接超时,请重试");
				}
			}

			@Override
			public void onFailure(Throwable t) {
				responseCallback.onFailure(-1, "连接超时,请重试");
			}
		});
	}

	/**
	 * Sends a SearchPassengersRequest through UserService.searchPassengerByPage and parses the
	 * reply as SearchPassengersPersonResponse, a differently named type from the request.
	 */
	public void searchPassengerByPage(SearchPassengersRequest searchPassengersRequest,
			final ResponseCallback<SearchPassengersPersonResponse> responseCallback) {
		String data = mGson.toJson(searchPassengersRequest);
		System.out.println("request--->"+data);
		Call<String> call = mUserService.searchPassengerByPage(data);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Response<String> rawResponse, Retrofit retrofit) {
				System.out.println("response---->"+rawResponse.body());
				// Only the page the server returns is parsed; no further pages are requested from
				// here.
				SearchPassengersPersonResponse response = RetrofitClient.fromJson(mGson, rawResponse.body(), SearchPassengersPersonResponse.class);
				if (response != null) {
					if ("0".equals(response.result)) {
						responseCallback.onSuccess(response);
					} else {
						responseCallback.onFailure(-1, response.errorMsg);
					}
				} else {
					responseCallback.onFailure(-1, "连接超时,请重试");
				}
			}

			@Override
			public void onFailure(Throwable t) {
				responseCallback.onFailure(-1, "连接超时,请重试");
			}
		});
	}

	/**
	 * Sends a SetCorpPayInfoRequest through UserService.setCorpPayInfo, printing only the method
	 * name for the request.
	 */
	public void setCorpPayInfo(SetCorpPayInfoRequest setCorpPayInfoRequest,
			final ResponseCallback<SetCorpPayInfoResponse> responseCallback) {
		String data = mGson.toJson(setCorpPayInfoRequest);
		System.out.println("request--->setCorpPayInfo");
		Call<String> call = mUserService.setCorpPayInfo(data);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Response<String> rawResponse, Retrofit retrofit) {
				System.out.println("response---->"+rawResponse.body());
				SetCorpPayInfoResponse response = RetrofitClient.fromJson(mGson, rawResponse.body(), SetCorpPayInfoResponse.class);
				if (response != null) {
					if ("0".equals(response.result)) {
						responseCallback.onSuccess(response);
					} else {
						responseCallback.onFailure(-1, response.errorMsg);
					}
				} else {
					responseCallback.onFailure(-1, "连接超时,请重试");
				}
			}

			@Override
			public void onFailure(Throwable t) {
				responseCallback.onFailure(-1, "连接超时,请重试");
			}
		});
	}

	/**
	 * Sends a SetCorpPayPwdRequest through UserService.setCorpPayPwd. The request is logged by
	 * name only, while the reply body is printed in full.
	 */
	public void setCorpPayPwd(SetCorpPayPwdRequest setCorpPayPwdRequest,
			final ResponseCallback<SetCorpPayPwdResponse> responseCallback) {
		String data = mGson.toJson(setCorpPayPwdRequest);
		System.out.println("request--->setCorpPayPwd");
		Call<String> call = mUserService.setCorpPayPwd(data);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Response<String> rawResponse, Retrofit retrofit) {
				System.out.println("response---->"+rawResponse.body());
				SetCorpPayPwdResponse response = RetrofitClient.fromJson(mGson, rawResponse.body(), SetCorpPayPwdResponse.class);
				if (response != null) {
					if ("0".equals(response.result)) {
						responseCallback.onSuccess(response);
					} else {
						responseCallback.onFailure(-1, response.errorMsg);
					}
				} else {
					responseCallback.onFailure(-1, "连接超时,请重试");
				}
			}

			@Override
			public void onFailure(Throwable t) {
				// Network failures report the same -1 and fixed message as an unparseable reply.
				responseCallback.onFailure(-1, "连接超时,请重试");

			}
		});
	}

	/**
	 * Sends a ToFindPasswordRequest through UserService.toFindPassword, logging only the method
	 * name before sending.
	 */
	public void toFindPassword(ToFindPasswordRequest toFindPasswordRequest,
			final ResponseCallback<ToFindPasswordResponse> responseCallback) {
		String data = mGson.toJson(toFindPasswordRequest);
		System.out.println("request--->toFindPassword");
		Call<String> call = mUserService.toFindPassword(data);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Response<String> rawResponse, Retrofit retrofit) {
				System.out.println("response---->"+rawResponse.body());
				ToFindPasswordResponse response = RetrofitClient.fromJson(mGson, rawResponse.body(), ToFindPasswordResponse.class);
				if (response != null) {
					if ("0".equals(response.result)) {
						responseCallback.onSuccess(response);
					} else {
						responseCallback.onFailure(-1, response.errorMsg);
					}
				} else {
					responseCallback.onFailure(-1, "连接超时,请重试");
				}
			}

			@Override
			public void onFailure(Throwable t) {
				responseCallback.onFailure(-1, "连接超时,请重试");
			}
		});
	}

	/**
	 * Sends an UpdateMobileByOldNumberRequest through UserService.updateMobile and parses the
	 * reply as UpdateMobileByOldNumberResponse.
	 */
	public void updateMobile(UpdateMobileByOldNumberRequest updateMobileByOldNumberRequest,
			final ResponseCallback<UpdateMobileByOldNumberResponse> responseCallback) {
		String data = mGson.toJson(updateMobileByOldNumberRequest);
		System.out.println("request--->"+data);
		Call<String> call = mUserService.updateMobile(data);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Response<String> rawResponse, Retrofit retrofit) {
				System.out.println("response---->"+rawResponse.body());
				UpdateMobileByOldNumberResponse response = RetrofitClient.fromJson(mGson, rawResponse.body(), UpdateMobileByOldNumberResponse.class);
				if (response != null) {
					if ("0".equals(response.result)) {
						responseCallback.onSuccess(response);
					} else {
						responseCallback.onFailure(-1, response.errorMsg);
					}
				} else {
					responseCallback.onFailure(-1, "连接超时,请重试");
				}
			}

			@Override
			public void onFailure(Throwable t) {
				responseCallback.onFailure(-1, "连接超时,请重试");
			}
		});
	}

	/**
	 * Sends an UpdatePersonalInformationRequest through UserService.updatePersonalInfo. A result
	 * of "0" delivers the parsed reply to onSuccess.
	 */
	public void updatePersonalInfo(UpdatePersonalInformationRequest updatePersonalInformationRequest,
			final ResponseCallback<UpdatePersonalInformationResponse> responseCallback) {
		String data = mGson.toJson(updatePersonalInformationRequest);
		System.out.println("request--->"+data);
		Call<String> call = mUserService.updatePersonalInfo(data);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Response<String> rawResponse, Retrofit retrofit) {
				System.out.println("response---->"+rawResponse.body());
				UpdatePersonalInformationResponse response = RetrofitClient.fromJson(mGson, rawResponse.body(), UpdatePersonalInformationResponse.class);
				if (response != null) {
					if ("0".equals(response.result)) {
						responseCallback.onSuccess(response);
					} else {
						responseCallback.onFailure(-1, response.errorMsg);
					}
				} else {
					responseCallback.onFailure(-1, "连接超时,请重试");
				}
			}

			@Override
			public void onFailure(Throwable t) {
				responseCallback.onFailure(-1, "连接超时,请重试");
			}
		});
	}

	/**
	 * Sends a UserInfoRequest through UserService.getUserLoginInfo. The parsed UserInfoResponse
	 * reaches the caller only when result is "0".
	 */
	public void getUserLoginInfo(UserInfoRequest userInfoRequest,
			final ResponseCallback<UserInfoResponse> responseCallback) {
		String data = mGson.toJson(userInfoRequest);
		System.out.println("request--->"+data);
		Call<String> call = mUserService.getUserLoginInfo(data);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Response<String> rawResponse, Retrofit retrofit) {
				System.out.println("response---->"+rawResponse.body());
				UserInfoResponse response = RetrofitClient.fromJson(mGson, rawResponse.body(), UserInfoResponse.class);
				if (response != null) {
					if ("0".equals(response.result)) {
						responseCallback.onSuccess(response);
					} else {
						responseCallback.onFailure(-1, response.errorMsg);
					}
				} else {
					responseCallback.onFailure(-1, "连接超时,请重试");
				}
			}

			@Override
			public void onFailure(Throwable t) {
				responseCallback.onFailure(-1, "连接超时,请重试");
			}
		});

	}

	/**
	 * Sends a CheckOrderCanPayRequest through UserService.checkOrderCanPay. A non-"0" result is
	 * reported as -1 with the server's errorMsg, so callers see only the message.
	 */
	public void checkOrderCanPay(CheckOrderCanPayRequest checkOrderCanPayRequest,
			final ResponseCallback<CheckOrderCanPayResponse> responseCallback) {

		String data = mGson.toJson(checkOrderCanPayRequest);
		System.out.println("request--->"+data);
		Call<String> call = mUserService.checkOrderCanPay(data);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Response<String> rawResponse, Retrofit retrofit) {
				System.out.println("response---->"+rawResponse.body());
				// The reply is parsed as CheckOrderCanPayResponse before any decision is made.
				CheckOrderCanPayResponse response = RetrofitClient.fromJson(mGson, rawResponse.body(), CheckOrderCanPayResponse.class);
				if (response != null) {
					if ("0".equals(response.result)) {
						responseCallback.onSuccess(response);
					} else {
						responseCallback.onFailure(-1, response.errorMsg);
					}
				} else {
					responseCallback.onFailure(-1, "连接超时,请重试");
				}
			}

			@Override
			public void onFailure(Throwable t) {
				responseCallback.onFailure(-1, "连接超时,请重试");
			}
		});

	}

	/**
	 * Sends a GetInsuranceRequest through UserService.getInsurance. The parsed
	 * GetInsuranceResponse goes to callback.onSuccess on result "0", and to onFailure with -1
	 * otherwise.
	 */
	public void getInsurance(GetInsuranceRequest request, final ResponseCallback<GetInsuranceResponse> callback) {
		String data = mGson.toJson(request);
		System.out.println("request--->"+data);
		Call<String> call = mUserService.getInsurance(data);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Response<String> rawResponse, Retrofit retrofit) {
				System.out.println("response---->"+rawResponse.body());
				// A null parse skips the result check and reports the fixed timeout message.
				GetInsuranceResponse response = RetrofitClient.fromJson(mGson, rawResponse.body(), GetInsuranceResponse.class);
				if (response != null) {
					if ("0".equals(response.result)) {
						callback.onSuccess(response);
					} else {
						callback.onFailure(-1, response.errorMsg);
					}
				} else {
					callback.onFailure(-1, "连接超时,请重试");
				}

			}

			@Override
			public void onFailure(Throwable t) {
				callback.onFailure(-1, "连接超时,请重试");

			}
		});
	}

	/**
	 * Serializes a RegisterClientRequest with the same shared Gson and enqueues
	 * UserService.registerClient, printing the full request body first.
	 */
	public void registerClient(RegisterClientRequest request, final ResponseCallback<RegisterClientResponse> callback) {
		String data = mGson.toJson(request);
		System.out.println("request--->"+data);
		Call<String> call = mUserService.registerClient(data);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Response<String> response, Retrofit retrofit) {
				
			}

			@Override
			public void onFailure(Throwable t) {

			}
			
		});
	}
}
