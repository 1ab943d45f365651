/*
 * A process-wide singleton with two stores. The first is the logged-in user's UserInfoResponse,
 * held in memory and serialized to a file in the app's files directory. The second is an in-memory
 * map of responses keyed by string. init must run before getUserInfo can return a saved user, and
 * saveUserInfo and deleteUserInfo update memory and the file together. The response map lasts only
 * as long as the process and is emptied by clearCache.
 */
package com.selbevia.android.storage;

import android.content.Context;

import com.selbevia.android.business.account.UserInfoResponse;
import com.selbevia.android.http.ResponseData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the logged-in user's info serialized in the app's files, so that it outlives the process,
 * and the responses that screens share in memory.
 */
public class CacheManager {
    private static final String USER_INFO_FILE = "user_info.ser";
    private static CacheManager sInstance;
    private final Map<String, ResponseData> mMemoryCache = new HashMap<String, ResponseData>();
    private UserInfoResponse mUserInfo;

    /**
     * Created on first use; synchronized so that concurrent first calls get the same instance.
     */
    public static synchronized CacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new CacheManager();
        }
        return sInstance;
    }

    public void init(Context context) {
        // Loads the saved user. Until this runs, getUserInfo returns null even when a file exists.
        mUserInfo = readUserInfo(context);
    }

    /**
     * Null when nothing is saved.
     */
    public UserInfoResponse getUserInfo(Context context) {
        return mUserInfo;
    }

    public void saveUserInfo(Context context, UserInfoResponse userInfo) {
        // Memory is updated before the write, so a failed write leaves the new user in memory and
        // the old file on disk.
        mUserInfo = userInfo;
        // The policy and corp ids also go to preferences, outside the serialized file.
        PreferencesKeeper.saveUserPolicyInfo(context, userInfo.policyID, userInfo.corpID);
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(userInfoFile(context)));
            try {
                out.writeObject(userInfo);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // A write error is only printed; the caller is not told.
            e.printStackTrace();
        }
    }

    public void deleteUserInfo(Context context) {
        mUserInfo = null;
        // The ids that saveUserInfo put in preferences are left in place.
        userInfoFile(context).delete();
    }

    /**
     * The object kept under key, or null.
     */
    public ResponseData getResponseFromMemoryCache(String key) {
        return mMemoryCache.get(key);
    }

    public void putBeanToMemoryCache(String key, ResponseData bean) {
        mMemoryCache.put(key, bean);
    }

    public void clearCache() {
        mMemoryCache.clear();
    }

    private UserInfoResponse readUserInfo(Context context) {
        File file = userInfoFile(context);
        if (!file.exists()) {
            return null;
        }
        // A missing file, an unreadable stream or an object of another class all yield null.
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                return (UserInfoResponse) in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private File userInfoFile(Context context) {
        return new File(context.getFilesDir(), USER_INFO_FILE);
    }
}
