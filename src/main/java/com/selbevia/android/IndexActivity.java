/*
 * Home screen logic: it wires a fixed set of entry buttons to the screens they open, shows the
 * user's name, and keeps the latest announcements ready for the notice screen. onCreate attaches
 * ScheduleFragment and reads the UserInfoResponse cached by CacheManager. If that cache is
 * present, the schedule's taxi orders load in onPostCreate; otherwise getUserInfo(true) fetches
 * the info, caches it and then loads them. Announcements sit in mAnnouncements and
 * mAnnouncementError, which both the fetch and the notice screen's result overwrite. A card added
 * on UserAddCardActivity comes back through onActivityResult, and saveCard sends the cached
 * profile with that card appended, then refreshes the cache.
 */
package com.selbevia.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.selbevia.android.business.account.IDCardModel;
import com.selbevia.android.business.account.UpdatePersonalInformationRequest;
import com.selbevia.android.business.account.UpdatePersonalInformationResponse;
import com.selbevia.android.business.account.UserInfoRequest;
import com.selbevia.android.business.account.UserInfoResponse;
import com.selbevia.android.business.comm.AnnouncementContext;
import com.selbevia.android.business.comm.ShowAnnouncementRequest;
import com.selbevia.android.business.comm.ShowAnnouncementResponse;
import com.selbevia.android.common.helper.CommonBussinessHelper;
import com.selbevia.android.flight.activity.FlightSearchActivity;
import com.selbevia.android.fragment.ScheduleFragment;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.hotel.activity.HotelSearchActivity;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.taxi.activity.TaxiBookingActivity;
import com.selbevia.android.taxi.activity.TaxiPickAirportActivity;
import com.selbevia.android.train.activity.TrainSearchActivity;
import com.selbevia.android.user.activity.UserAddCardActivity;
import com.selbevia.android.user.activity.UserChangeTelNumberActivity;
import com.selbevia.android.user.activity.UserContactActivity;
import com.selbevia.android.user.activity.UserDeliveryAddressActivity;
import com.selbevia.android.user.activity.UserInfoModifyActivity;
import com.selbevia.android.user.activity.UserModifyPassWordActivity;
import com.selbevia.android.user.activity.UserNoticeInfoActivity;
import com.selbevia.android.user.activity.UserOrderListActivity;
import com.selbevia.android.user.activity.UserSettingsActivity;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.user.model.ScheduletemViewModel;
import com.selbevia.android.utils.StringUtils;

import java.util.ArrayList;

/**
 * The home screen after login: the root of the back stack that the other screens return to. It
 * closes on the "FINISH" broadcast that log out and a language change send. It hosts the schedule
 * (ScheduleFragment) and shows its count of pending items.
 */
public class IndexActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes that tell onActivityResult which screen is answering: the notice list or the
     * card editor.
     */
    private static final int REQUEST_NOTICE = 1;
    private static final int REQUEST_CARD = 2;
    private TextView mUserName;
    private TextView mScheduleCount;
    private ScheduleFragment mScheduleFragment;
    /**
     * Starts empty and is replaced by the announcement fetch or by the notice screen's result; the
     * notice screen always gets the current value, even before the fetch returns.
     */
    private ArrayList<AnnouncementContext> mAnnouncements = new ArrayList<AnnouncementContext>();
    /**
     * An empty string means no error is pending; a failed fetch stores the server's message, and a
     * successful fetch or a notice result clears it.
     */
    private String mAnnouncementError = "";
    /**
     * Closes this screen when a local "FINISH" broadcast arrives; it is registered in onCreate and
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.index_title);
        mUserName = (TextView) findViewById(R.id.index_user_name);
        // Every id here gets this activity as its click listener. onClick has no case for
        // entry_settings, so it falls to the default branch; any id added here without its own
        // case would also open the settings screen.
        int[] entries = {R.id.entry_flight, R.id.entry_hotel, R.id.entry_train, R.id.entry_taxi, R.id.entry_airport, R.id.entry_profile, R.id.entry_cards, R.id.entry_phone, R.id.entry_password, R.id.entry_contacts,
                R.id.entry_addresses, R.id.entry_notices, R.id.entry_settings, R.id.entry_orders};
        for (int entry : entries) {
            findViewById(entry).setOnClickListener(this);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mFinishReceiver, new IntentFilter("FINISH"));
        mScheduleCount = (TextView) findViewById(R.id.index_schedule_count);
        mScheduleFragment = new ScheduleFragment();
        // Gives the fragment an empty list before it is attached, so it has data to show before
        // any orders load.
        mScheduleFragment.setScheduleAdapterData(new ArrayList<ScheduletemViewModel>());
        getFragmentManager().beginTransaction().replace(R.id.schedule_container, mScheduleFragment).commit();
        // Runs the replace at once instead of later on the main loop, so the fragment is attached
        // before onCreate goes on.
        getFragmentManager().executePendingTransactions();
        // Null means the cache has no user info yet; the name then stays blank until getUserInfo
        // succeeds.
        UserInfoResponse userInfo = CacheManager.getInstance().getUserInfo(this);
        if (userInfo != null) {
            mUserName.setText(userInfo.userName);
        } else {
            // Splash comes here on an accepted token alone: the screens behind need the user info.
            getUserInfo(true);
        }
        // Fetched on every creation, whether or not user info was cached.
        getAnnouncements();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The schedule's view exists from here on; without user info it loads once that arrives.
        if (CacheManager.getInstance().getUserInfo(this) != null) {
            mScheduleFragment.getTaxiOrder();
        }
    }

    /**
     * Puts count into the schedule_count format string; 0 is shown like any other number, not
     * hidden.
     */
    public void setScheduleRemind(int count) {
        mScheduleCount.setText(getString(R.string.schedule_count, count));
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, pairing the registration made in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFinishReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Most branches only choose an intent and break to the single startActivity at the end.
        // The card and notice branches return early because they start for a result. The card and
        // password branches also return early with a toast when no user info is cached.
        switch (v.getId()) {
            case R.id.entry_flight:
                intent = new Intent(this, FlightSearchActivity.class);
                break;
            case R.id.entry_hotel:
                intent = new Intent(this, HotelSearchActivity.class);
                break;
            case R.id.entry_train:
                intent = new Intent(this, TrainSearchActivity.class);
                break;
            case R.id.entry_taxi:
                intent = new Intent(this, TaxiBookingActivity.class);
                break;
            case R.id.entry_airport:
                intent = new Intent(this, TaxiPickAirportActivity.class);
                intent.putExtra("index", 0);
                break;
            case R.id.entry_profile:
                intent = new Intent(this, UserInfoModifyActivity.class);
                intent.putExtra("FLAG", UserInfoModifyActivity.FLAG_MODIFY_COMMON_PASSENGER);
                break;
            case R.id.entry_cards:
                // The card screen is seeded from the cached card list, so without cached info it
                // cannot open.
                if (CacheManager.getInstance().getUserInfo(this) == null) {
                    ViewHelper.showToast(getWindow().getDecorView(), R.string.get_user_info_failed);
                    return;
                }
                intent = new Intent(this, UserAddCardActivity.class);
                // Hands the screen a new list holding the cached cards, so changes made to it
                // there do not touch the cached list.
                intent.putParcelableArrayListExtra("cardListNew", new ArrayList<IDCardModel>(CacheManager.getInstance().getUserInfo(this).cardList));
                startActivityForResult(intent, REQUEST_CARD);
                return;
            case R.id.entry_phone:
                intent = new Intent(this, UserChangeTelNumberActivity.class);
                break;
            case R.id.entry_password:
                UserInfoResponse userInfo = CacheManager.getInstance().getUserInfo(this);
                if (userInfo == null) {
                    ViewHelper.showToast(getWindow().getDecorView(), R.string.get_user_info_failed);
                    return;
                }
                intent = new Intent(this, UserModifyPassWordActivity.class);
                intent.putExtra("canUserCorpPay", userInfo.canUserCorpPay);
                intent.putExtra("uid", userInfo.uid);
                break;
            case R.id.entry_contacts:
                intent = new Intent(this, UserContactActivity.class);
                break;
            case R.id.entry_addresses:
                intent = new Intent(this, UserDeliveryAddressActivity.class);
                break;
            case R.id.entry_notices:
                intent = new Intent(this, UserNoticeInfoActivity.class);
                // This may still be the initial empty list, with an empty error, if the
                // announcement fetch has not returned yet.
                intent.putExtra("annContext", mAnnouncements);
                intent.putExtra("errorMsg", mAnnouncementError);
                startActivityForResult(intent, REQUEST_NOTICE);
                return;
            case R.id.entry_orders:
                intent = new Intent(this, UserOrderListActivity.class);
                break;
            default:
                intent = new Intent(this, UserSettingsActivity.class);
                break;
        }
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code counts here, as long as data came back: the returned list replaces the
        // held one and the error is cleared. Without data, both keep their old values.
        if (requestCode == REQUEST_NOTICE && data != null) {
            mAnnouncements = (ArrayList<AnnouncementContext>) data.getSerializableExtra("data");
            mAnnouncementError = "";
        } else if (requestCode == REQUEST_CARD && resultCode == 3) {
            saveCard((IDCardModel) data.getSerializableExtra("cardModel"));
        }
    }

    /**
     * Saves the profile with the card UserAddCardActivity added, then caches the user info anew.
     */
    private void saveCard(IDCardModel card) {
        // The request is built from the cached info field by field, so it repeats the current
        // profile and differs only by the new card.
        UserInfoResponse userInfo = CacheManager.getInstance().getUserInfo(this);
        UpdatePersonalInformationRequest request = new UpdatePersonalInformationRequest();
        request.userName = userInfo.userName;
        request.email = userInfo.userEmail;
        request.firstName = userInfo.firstName;
        request.middleName = userInfo.middleName;
        request.lastName = userInfo.lastName;
        request.birthday = userInfo.birthday;
        request.country = userInfo.country;
        request.gender = userInfo.gender;
        request.defaultCostCenter = userInfo.defaultCostCenter;
        // Copies the cached list before the add, so the cache keeps the old card list until
        // getUserInfo refreshes it.
        request.iDCardList = new ArrayList<IDCardModel>(userInfo.cardList);
        request.iDCardList.add(card);
        UserBusinessHelper.updatePersonalInfo(request, new ResponseCallback<UpdatePersonalInformationResponse>() {
            @Override
            public void onSuccess(UpdatePersonalInformationResponse response) {
                ViewHelper.showToast(getWindow().getDecorView(), R.string.save_success);
                // Passes false, so only the cache and the shown name are refreshed and the
                // schedule is not loaded again.
                getUserInfo(false);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                // Falls back to the generic save_failed text when the server gives no message.
                ViewHelper.showToast(getWindow().getDecorView(), StringUtils.isEmpty(errorMsg) ? getString(R.string.save_failed) : errorMsg);
            }
        });
    }

    /**
     * Asks for up to 20 announcements and only stores the result; nothing is shown until the
     * notice entry is tapped. On failure the previous list is kept and only the error message
     * changes.
     */
    private void getAnnouncements() {
        ShowAnnouncementRequest request = new ShowAnnouncementRequest();
        request.maxsize = 20;
        CommonBussinessHelper.showAnnouncement(request, new ResponseCallback<ShowAnnouncementResponse>() {
            @Override
            public void onSuccess(ShowAnnouncementResponse response) {
                mAnnouncements = response.corpAnns;
                mAnnouncementError = "";
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                mAnnouncementError = errorMsg;
            }
        });
    }

    /**
     * On success it caches the info, shows the name and, if loadSchedule is set, loads the
     * schedule. On failure it only shows a toast, so the cache stays empty and the card and
     * password entries keep refusing to open.
     */
    private void getUserInfo(final boolean loadSchedule) {
        UserBusinessHelper.getUserLoginInfo(new UserInfoRequest(), new ResponseCallback<UserInfoResponse>() {
            @Override
            public void onSuccess(UserInfoResponse response) {
                // Saved with the application context rather than this activity.
                CacheManager.getInstance().saveUserInfo(getApplicationContext(), response);
                mUserName.setText(response.userName);
                if (loadSchedule) {
                    mScheduleFragment.getTaxiOrder();
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                ViewHelper.showToast(getWindow().getDecorView(), R.string.get_user_info_failed);
            }
        });
    }
}
