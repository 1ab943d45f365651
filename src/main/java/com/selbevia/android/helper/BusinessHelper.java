package com.selbevia.android.helper;

import android.app.Activity;

import com.selbevia.android.business.account.UserInfoResponse;
import com.selbevia.android.storage.CacheManager;

import java.util.Arrays;

/**
 * Booking rights of the logged-in user.
 */
public class BusinessHelper {

    /**
     * True when the cached user info lists businessType (a BusinessEnum value) in its orderRange.
     */
    public static boolean hasBookingAccess(Activity activity, int businessType) {
        UserInfoResponse userInfo = CacheManager.getInstance().getUserInfo(activity);
        return userInfo != null && userInfo.orderRange != null
                && Arrays.asList(userInfo.orderRange.split(",")).contains(String.valueOf(businessType));
    }
}
