package com.selbevia.android.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * In-memory data of the backend stand-in. It is loaded from the class-path resource
 * {@link #SEED_RESOURCE} when a {@link BackendStub} starts, so every stub instance begins with the
 * same fresh data; all later changes (passwords, tokens, SMS codes) live only in memory.
 *
 * <p>The nested holder classes mirror the JSON of the seed file, so their public fields are named
 * after the JSON keys, like the app's own model classes.
 *
 * <p>All methods are synchronized on the store. BackendStub also runs each handler while holding
 * the store's lock, so a handler that makes several calls sees and leaves consistent data.
 */
public class Store {

    public static final String SEED_RESOURCE = "/backend-seed.json";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Seed mSeed;
    private final SecureRandom mRandom = new SecureRandom();
    /** Login token -> uid of the user it was issued to. */
    private final Map<String, String> mTokens = new HashMap<String, String>();
    /** Mobile -> SMS code that may still be used. */
    private final Map<String, String> mActiveSmsCodes = new HashMap<String, String>();
    /** Mobile -> last SMS code sent, kept after the code is used so tests can still read it. */
    private final Map<String, String> mLastSmsCodes = new HashMap<String, String>();
    /** Password-reset GUID -> uid of the user it was issued to. */
    private final Map<String, String> mResetGuids = new HashMap<String, String>();

    private Store(Seed seed) {
        mSeed = seed;
        if (mSeed.company == null) {
            mSeed.company = new Company();
        }
        if (mSeed.company.costCenters == null) {
            mSeed.company.costCenters = new ArrayList<CostCenter>();
        }
        if (mSeed.company.policies == null) {
            mSeed.company.policies = new ArrayList<Policy>();
        }
        if (mSeed.users == null) {
            mSeed.users = new ArrayList<User>();
        }
        for (User user : mSeed.users) {
            if (user.corpID == 0) {
                user.corpID = mSeed.company.corpID;
            }
            if (user.profile == null) {
                user.profile = new Profile();
            }
        }
    }

    /** Loads the store from the class-path resource {@link #SEED_RESOURCE}. */
    public static Store load() {
        InputStream in = Store.class.getResourceAsStream(SEED_RESOURCE);
        if (in == null) {
            throw new IllegalStateException("class-path resource " + SEED_RESOURCE + " not found");
        }
        try {
            Reader reader = new InputStreamReader(in, UTF_8);
            Seed seed = new Gson().fromJson(reader, Seed.class);
            if (seed == null) {
                throw new IllegalStateException(SEED_RESOURCE + " is empty");
            }
            return new Store(seed);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }

    // ---- company ----

    public synchronized Company company() {
        return mSeed.company;
    }

    public synchronized CostCenter costCenter(int id) {
        for (CostCenter costCenter : mSeed.company.costCenters) {
            if (costCenter.id == id) {
                return costCenter;
            }
        }
        return null;
    }

    public synchronized Policy policy(int policyID) {
        for (Policy policy : mSeed.company.policies) {
            if (policy.policyID == policyID) {
                return policy;
            }
        }
        return null;
    }

    // ---- users ----

    public synchronized List<User> users() {
        return Collections.unmodifiableList(mSeed.users);
    }

    public synchronized User userByUid(String uid) {
        if (uid == null) {
            return null;
        }
        for (User user : mSeed.users) {
            if (uid.equals(user.uid)) {
                return user;
            }
        }
        return null;
    }

    public synchronized User userByName(String userName) {
        if (userName == null) {
            return null;
        }
        for (User user : mSeed.users) {
            if (userName.equals(user.userName)) {
                return user;
            }
        }
        return null;
    }

    public synchronized User userByMobile(String mobile) {
        if (mobile == null) {
            return null;
        }
        for (User user : mSeed.users) {
            if (mobile.equals(user.mobile)) {
                return user;
            }
        }
        return null;
    }

    /** The user whose login name or mobile is the given text, or null. */
    public synchronized User userByLogin(String nameOrMobile) {
        User user = userByName(nameOrMobile);
        return user != null ? user : userByMobile(nameOrMobile);
    }

    // ---- login tokens ----

    /** Issues a fresh random token for the user and remembers it. */
    public synchronized String issueToken(User user) {
        String token = UUID.randomUUID().toString();
        mTokens.put(token, user.uid);
        return token;
    }

    /** The user a live token was issued to, or null when it was never issued or was revoked. */
    public synchronized User userOfToken(String token) {
        if (token == null) {
            return null;
        }
        return userByUid(mTokens.get(token));
    }

    public synchronized void revokeToken(String token) {
        if (token != null) {
            mTokens.remove(token);
        }
    }

    // ---- SMS codes ----

    /**
     * Makes a random 6-digit code for the mobile, keeps it as the one code that mobile may use,
     * and "sends" it by printing what the SMS gateway would deliver.
     */
    public synchronized String sendSmsCode(String mobile) {
        String code = String.format("%06d", Integer.valueOf(mRandom.nextInt(1000000)));
        mActiveSmsCodes.put(mobile, code);
        mLastSmsCodes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": 验证码 " + code);
        return code;
    }

    /** True (and the code is used up) when the code is the live one last sent to the mobile. */
    public synchronized boolean consumeSmsCode(String mobile, String code) {
        if (mobile == null || code == null) {
            return false;
        }
        String expected = mActiveSmsCodes.get(mobile);
        if (expected == null || !expected.equals(code.trim())) {
            return false;
        }
        mActiveSmsCodes.remove(mobile);
        return true;
    }

    /** The last code sent to the mobile (even if already used), or null. */
    public synchronized String lastSmsCode(String mobile) {
        return mLastSmsCodes.get(mobile);
    }

    // ---- password-reset GUIDs ----

    public synchronized String issueResetGuid(User user) {
        String guid = UUID.randomUUID().toString();
        mResetGuids.put(guid, user.uid);
        return guid;
    }

    public synchronized User userOfResetGuid(String guid) {
        if (guid == null) {
            return null;
        }
        return userByUid(mResetGuids.get(guid));
    }

    public synchronized void consumeResetGuid(String guid) {
        if (guid != null) {
            mResetGuids.remove(guid);
        }
    }

    // ---- holders of the seed JSON ----

    /** Root of backend-seed.json. */
    public static class Seed {
        public Company company;
        public List<User> users;
    }

    public static class Company {
        public int corpID;
        public String corpName;
        public List<CostCenter> costCenters;
        public List<Policy> policies;
    }

    public static class CostCenter {
        public int id;
        public String name;
    }

    /** A travel policy with a few plain rules per kind of travel. */
    public static class Policy {
        public int policyID;
        public String policyName;
        public FlightRule flight;
        public HotelRule hotel;
        public TrainRule train;
    }

    public static class FlightRule {
        /** Window, in minutes around the chosen departure, in which the lowest fare must be taken. */
        public int lowestPriceMinutes;
        /** How many days before departure a flight must be booked. */
        public int preBookDays;
        /** Highest allowed discount as a fraction of the full economy fare (1.0 = full fare). */
        public double maxDiscount;
    }

    public static class HotelRule {
        /** Highest allowed room price per night, in yuan. */
        public int maxPrice;
    }

    public static class TrainRule {
        /** Seat levels that may be booked, e.g. "二等座". */
        public List<String> seatLevels;
    }

    public static class User {
        public String uid;
        public String userName;
        public String password;
        public String mobile;
        /** Filled from the company when the seed leaves it out. */
        public int corpID;
        public int policyID;
        /** When true, login is refused with code "7" until the password is changed. */
        public boolean mustChangePassword;
        public Profile profile;
    }

    public static class Profile {
        public String chineseName;
        public String firstName;
        public String lastName;
        public String email;
        /** yyyy-MM-dd */
        public String birthday;
        /** Id of the user's default cost centre. */
        public int costCenterID;
    }
}
