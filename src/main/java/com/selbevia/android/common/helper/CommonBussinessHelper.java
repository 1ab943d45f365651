/*
 * Static entry points for three common server requests. Each method creates a fresh CommonAPI and
 * passes the request along with the caller's callback, so results arrive only through that
 * callback. getAppVersion builds its own request from a channel string, while the other two take a
 * request the caller has already filled.
 */
package com.selbevia.android.common.helper;

import com.selbevia.android.business.comm.GetAppVersionRequest;
import com.selbevia.android.business.comm.GetAppVersionResponse;
import com.selbevia.android.business.comm.GetBusinessAndDistinctByNameRequest;
import com.selbevia.android.business.comm.GetBusinessAndDistinctByNameResponse;
import com.selbevia.android.business.comm.ShowAnnouncementRequest;
import com.selbevia.android.business.comm.ShowAnnouncementResponse;
import com.selbevia.android.http.CommonAPI;
import com.selbevia.android.http.ResponseCallback;

public class CommonBussinessHelper {
	//获取版本信息
	public static void getAppVersion(String channel, ResponseCallback<GetAppVersionResponse> callback){
		// Only the channel is set on the request; any other fields keep their defaults.
		GetAppVersionRequest getAppVersionRequest = new GetAppVersionRequest();
		getAppVersionRequest.channel = channel;
		CommonAPI commonAPI = new CommonAPI();
		commonAPI.getAppVersion(getAppVersionRequest, callback);
	}
	//根据名字获取地址
	public static void getBussDIsName(GetBusinessAndDistinctByNameRequest businessAndDistinctByNameRequest,ResponseCallback<GetBusinessAndDistinctByNameResponse> callback){
		// The request is forwarded unchanged, so the caller must fill in the name to look up.
		CommonAPI commonAPI = new CommonAPI();
		commonAPI.getBussDisName(businessAndDistinctByNameRequest, callback);
	}

	public static void showAnnouncement(ShowAnnouncementRequest showAnnouncementRequest, ResponseCallback<ShowAnnouncementResponse> callback){
		CommonAPI commonAPI = new CommonAPI();
		commonAPI.showAnnouncement(showAnnouncementRequest, callback);
	}
}
