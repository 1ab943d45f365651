/*
 * Wraps three common endpoints. Each method serializes its request with one shared Gson, posts it
 * through CommonService as a single Json form field, and parses the String body on an asynchronous
 * callback. All three report to a ResponseCallback in the same way: onSuccess only when the parsed
 * result is "0", otherwise onFailure with code -1. Each instance builds its own service from a new
 * RetrofitClient.
 */
package com.selbevia.android.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selbevia.android.business.comm.GetAppVersionRequest;
import com.selbevia.android.business.comm.GetAppVersionResponse;
import com.selbevia.android.business.comm.GetBusinessAndDistinctByNameRequest;
import com.selbevia.android.business.comm.GetBusinessAndDistinctByNameResponse;
import com.selbevia.android.business.comm.ShowAnnouncementRequest;
import com.selbevia.android.business.comm.ShowAnnouncementResponse;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class CommonAPI {
    private CommonService mCommonService;
    private Gson mGson;

    public CommonAPI() {
        this.mCommonService = new RetrofitClient().getCommonService();
        // HTML escaping is off, so characters such as <, >, & and = stay literal in the request
        // JSON instead of becoming Unicode escapes.
        this.mGson = new GsonBuilder().disableHtmlEscaping().create();
    }

    /**
     * enqueue returns at once. Later, exactly one of callback.onSuccess or callback.onFailure runs
     * for the call, from whichever Retrofit callback fires.
     */
    public void getAppVersion(GetAppVersionRequest request, final ResponseCallback<GetAppVersionResponse> callback){
        String json = this.mGson.toJson(request);
        System.out.println("request--->" + json);
        Call<String> responseBodyCall = this.mCommonService.getAppVersion(json);
        responseBodyCall.enqueue(new Callback<String>() {
            public void onResponse(Response<String> response, Retrofit retrofit) {
                // An HTTP error status still arrives in onResponse rather than onFailure, with a
                // null body.
                System.out.println("response---->" + response.body());
                GetAppVersionResponse version = RetrofitClient.fromJson(CommonAPI.this.mGson, response.body(), GetAppVersionResponse.class);
                // A null, empty or unparseable body leaves version null, and then onFailure is
                // called.
                if(version != null) {
                    // Only the exact string "0" counts as success. A null result also goes to
                    // onFailure, carrying the server's errorMsg.
                    if("0".equals(version.result)) {
                        callback.onSuccess(version);
                    } else {
                        callback.onFailure(-1, version.errorMsg);
                    }

                } else {
                    callback.onFailure(-1, "连接超时,请重试");
                }
            }

            // Network and I/O errors land here. The Throwable is dropped and the caller gets the
            // same message as for an unparseable body, so the two cases look alike.
            public void onFailure(Throwable t) {
                callback.onFailure(-1, "连接超时,请重试");
            }
        });
    }
    /**
     * Same serialize, post, parse and result check as getAppVersion, against the
     * business-and-district-by-name endpoint.
     */
    public void getBussDisName(GetBusinessAndDistinctByNameRequest request, final ResponseCallback<GetBusinessAndDistinctByNameResponse> callback){
        String json = this.mGson.toJson(request);
        System.out.println("request--->" + json);
        Call<String> responseBodyCall = this.mCommonService.getBussDIsName(json);
        responseBodyCall.enqueue(new Callback<String>() {
            public void onResponse(Response<String> response, Retrofit retrofit) {
                System.out.println("response---->" + response.body());
                GetBusinessAndDistinctByNameResponse version = RetrofitClient.fromJson(CommonAPI.this.mGson, response.body(), GetBusinessAndDistinctByNameResponse.class);
                if(version != null) {
                    if("0".equals(version.result)) {
                        callback.onSuccess(version);
                    } else {
                        callback.onFailure(-1, version.errorMsg);
                    }

                } else {
                    callback.onFailure(-1, "连接超时,请重试");
                }
            }

            public void onFailure(Throwable t) {
                callback.onFailure(-1, "连接超时,请重试");
            }
        });
    }
    /**
     * Same flow again for the announcement endpoint. The outcome depends only on result and
     * errorMsg.
     */
    public void showAnnouncement(ShowAnnouncementRequest request, final ResponseCallback<ShowAnnouncementResponse> callback){
        String json = this.mGson.toJson(request);
        System.out.println("request--->" + json);
        Call<String> responseBodyCall = this.mCommonService.showAnnouncement(json);
        responseBodyCall.enqueue(new Callback<String>() {
            public void onResponse(Response<String> response, Retrofit retrofit) {
                System.out.println("response---->" + response.body());
                ShowAnnouncementResponse showAnnouncementResponse = RetrofitClient.fromJson(CommonAPI.this.mGson, response.body(), ShowAnnouncementResponse.class);
                if(showAnnouncementResponse != null) {
                    if("0".equals(showAnnouncementResponse.result)) {
                        callback.onSuccess(showAnnouncementResponse);
                    } else {
                        callback.onFailure(-1, showAnnouncementResponse.errorMsg);
                    }

                } else {
                    callback.onFailure(-1, "连接超时,请重试");
                }
            }

            public void onFailure(Throwable t) {
                callback.onFailure(-1, "连接超时,请重试");
            }
        });
    }



}
