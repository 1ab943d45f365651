package com.selbevia.android.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.selbevia.android.BaseActivity;
import com.selbevia.android.R;
import com.selbevia.android.business.account.CorpPolicyRequest;
import com.selbevia.android.business.account.CorpPolicyResponse;
import com.selbevia.android.business.account.PersonModel;
import com.selbevia.android.business.flight.FlightClassModel;
import com.selbevia.android.business.hotel.HotelRoomModel;
import com.selbevia.android.business.hotel.HotelsRoomPricePolicie;
import com.selbevia.android.business.train.SeatModel;
import com.selbevia.android.business.train.TrainListModel;
import com.selbevia.android.common.fragment.EmployeeListFragment;
import com.selbevia.android.flight.model.FlightPolicyRuleModel;
import com.selbevia.android.flight.model.FlightSearchConditionsModel;
import com.selbevia.android.fragment.ErrorInfoDialog;
import com.selbevia.android.fragment.ProgressDialog;
import com.selbevia.android.helper.FlightHelper;
import com.selbevia.android.helper.HotelHelper;
import com.selbevia.android.helper.TrainHelper;
import com.selbevia.android.hotel.activity.HotelOrderActivity;
import com.selbevia.android.hotel.fragment.RoomPolicyDialog;
import com.selbevia.android.hotel.model.HotelConditionModel;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.storage.FlightDataKeeper;
import com.selbevia.android.storage.GuestKeeper;
import com.selbevia.android.train.activity.TrainOrderActivity;
import com.selbevia.android.train.model.TrainConditionModel;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.utils.DateUtils;
import com.selbevia.android.utils.StringUtils;

import java.io.Serializable;

/**
 * Business trip for others: the user picks the colleagues travelling from the colleague list, which
 * shows their travel policies. On done, the first colleague picked becomes the executor, whose
 * policy applies to the order. Started with "businessType" (0 flight) and, for a flight, the search
 * "condition", the chosen fare "classModel" and "isBackTrip"; the fare is then checked against the
 * executor's policy and booking goes on as for one's own business trip. For a hotel ("businessType"
 * 1) it is started with the stay "condition" carrying the chosen price policy, the room
 * "classModel", the hotel's "id", "name", "hotelImage" and "idTC"; the room's booking rules are
 * checked and the order page gets the executor's policy when the price is above it. For a train
 * ("businessType" 2) it is started with the search "condition", the "seatModel", the "train",
 * "serviceFee" and "corpServiceFee"; the seat is checked against the executor's policy and the
 * order page gets that policy when the seat is outside it and a reason is asked for.
 */
public class SelectPolicyActivity extends BaseActivity implements OnSelectPersonDoneListener, RoomPolicyDialog.OnSelectDoneListener {
    private int mBusinessType;
    private HotelConditionModel mHotelCondition;
    private CorpPolicyResponse mHotelPolicy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_policy_activity);
        setUpToolbar();
        getSupportActionBar().setTitle(R.string.select_policy_title);
        mBusinessType = getIntent().getIntExtra("businessType", 0);

        EmployeeListFragment fragment =
                (EmployeeListFragment) getFragmentManager().findFragmentByTag(EmployeeListFragment.TAG);
        if (fragment == null) {
            fragment = new EmployeeListFragment();
            fragment.setSelectType(mBusinessType);
            getFragmentManager().beginTransaction()
                    .add(R.id.person_container, fragment, EmployeeListFragment.TAG).commit();
        }
        fragment.setOnSelectPersonDoneListener(this);
    }

    @Override
    public void onSelectPersonDone() {
        GuestKeeper keeper = GuestKeeper.getInstance();
        keeper.executor = keeper.guests.get(0);
        if (mBusinessType == 0) {
            toFlightOrder(keeper.executor);
        } else if (mBusinessType == 1) {
            toHotelOrder(keeper.executor);
        } else if (mBusinessType == 2) {
            toTrainOrder(keeper.executor);
        }
    }

    /**
     * As HotelDetailActivity does for one's own business trip (advance days, continuous stay, then
     * the order page), with the executor's policy.
     */
    private void toHotelOrder(PersonModel executor) {
        mHotelCondition = getIntent().getParcelableExtra("condition");
        final HotelRoomModel room = getIntent().getParcelableExtra("classModel");
        final HotelsRoomPricePolicie policy = mHotelCondition.pricePolicie;
        String tip = null;
        if (policy.advDays > 0
                && DateUtils.getCurrentDate().numDaysFrom(mHotelCondition.checkInDate) < policy.advDays) {
            tip = String.format(getString(R.string.hotel_pre_days_tip), policy.advDays);
        } else if (policy.continuousType != 0 && mHotelCondition.checkDays < policy.continuousDays) {
            tip = String.format(getString(R.string.hotel_continuous_days_tip), policy.continuousDays);
        }
        if (tip != null) {
            RoomPolicyDialog dialog = new RoomPolicyDialog();
            dialog.setMessage(tip);
            dialog.setOnSelectDoneListener(this);
            dialog.show(getFragmentManager(), "");
            return;
        }

        mHotelPolicy = null;
        mHotelCondition.hasPolicy = executor.policyId != 0;
        if (!mHotelCondition.hasPolicy) {
            toFillOrderPage(room, policy);
            return;
        }
        loadPolicy(executor, new OnPolicyLoaded() {
            @Override
            public void onPolicyLoaded(CorpPolicyResponse response) {
                mHotelPolicy = response;
                mHotelCondition.policyText = HotelHelper.getHotelPolicyDesc(getApplicationContext(), response, mHotelCondition);
                mHotelCondition.isHotelBooking = response.isHotelBooking;
                toFillOrderPage(room, policy);
            }
        });
    }

    /**
     * The hotel order page, as HotelDetailActivity.toFillOrderPage opens it: the executor's policy
     * goes along when the price is above its cap.
     */
    public void toFillOrderPage(HotelRoomModel room, HotelsRoomPricePolicie policy) {
        Intent intent = new Intent(this, HotelOrderActivity.class);
        intent.putExtra("room", room);
        intent.putExtra("roomPolice", policy);
        intent.putExtra("id", getIntent().getIntExtra("id", 0));
        intent.putExtra("name", getIntent().getStringExtra("name"));
        intent.putExtra("condition", mHotelCondition);
        intent.putExtra("hotelImage", (Parcelable) getIntent().getParcelableExtra("hotelImage"));
        intent.putExtra("idTC", getIntent().getIntExtra("idTC", 0));
        if (mHotelCondition.hasPolicy && mHotelPolicy != null
                && policy.priceInfo.get(0).salePrice > mHotelCondition.policyMaxPrice) {
            intent.putExtra("policyPrice", mHotelCondition.policyMaxPrice);
            intent.putExtra("corpPolicyResponse", (Serializable) mHotelPolicy);
        }
        startActivity(intent);
    }

    /**
     * As FlightListActivity does for one's own business trip, with the executor's policy.
     */
    private void toFlightOrder(PersonModel executor) {
        final FlightSearchConditionsModel condition = getIntent().getParcelableExtra("condition");
        final FlightClassModel classModel = (FlightClassModel) getIntent().getSerializableExtra("classModel");
        final boolean isBackTrip = getIntent().getBooleanExtra("isBackTrip", false);
        if (isBackTrip) {
            FlightDataKeeper.getInstance().backFlightClass = classModel;
        } else {
            FlightDataKeeper.getInstance().departFlightClass = classModel;
        }
        condition.hasPolicy = executor.policyId != 0;
        if (!condition.hasPolicy) {
            FlightHelper.toNextPage(this, isBackTrip, condition, null);
            return;
        }

        loadPolicy(executor, new OnPolicyLoaded() {
            @Override
            public void onPolicyLoaded(CorpPolicyResponse response) {
                condition.isFltBooking = response.isFltBooking;
                condition.isNeedFltRC = response.isNeedFltRC == null ? "F" : response.isNeedFltRC;
                condition.insurancePolicy = response.insuranceRc;
                condition.policyDesc = response.policyName + ","
                        + FlightHelper.createPolicyDesc(getApplicationContext(), response);
                CacheManager.getInstance().putBeanToMemoryCache(CorpPolicyResponse.class.getName(), response);

                FlightPolicyRuleModel rule = null;
                if (!"F".equals(condition.isNeedFltRC)) {
                    rule = FlightHelper.checkPolicyRule(classModel, condition.policyLowestPrice, response,
                            isBackTrip ? condition.backDate : condition.departDate);
                    if (rule.isLegal) {
                        rule = null;
                    } else {
                        rule.isFltBooking = condition.isFltBooking;
                    }
                }
                FlightHelper.toNextPage(SelectPolicyActivity.this, isBackTrip, condition, rule);
            }
        });
    }

    /**
     * As TrainListActivity does for one's own business trip (getPolicy, then toOrderPage), with
     * the executor's policy.
     */
    private void toTrainOrder(PersonModel executor) {
        final TrainConditionModel condition = getIntent().getParcelableExtra("condition");
        final SeatModel seat = getIntent().getParcelableExtra("seatModel");
        final TrainListModel train = getIntent().getParcelableExtra("train");
        condition.isTrainNeedRc = false;
        if (executor.policyId == 0) {
            toTrainOrderPage(condition, seat, train, null);
            return;
        }

        loadPolicy(executor, new OnPolicyLoaded() {
            @Override
            public void onPolicyLoaded(CorpPolicyResponse response) {
                condition.isTrainBooking = response.isTrainBooking;
                CorpPolicyResponse policy = null;
                if ("T".equalsIgnoreCase(response.isTrainNeedRC)) {
                    condition.policyName = response.policyName;
                    condition.isTrainNeedRc = true;
                    condition.policyGSeat = response.gSeat;
                    condition.policyDSeat = response.dSeat;
                    condition.policyCSeat = response.commonSeat;
                    condition.trainReason = response.trainReason;
                    boolean isLegal;
                    if (train.trainNumber.startsWith("G") || train.trainNumber.startsWith("C")) {
                        isLegal = TrainHelper.checkDGSeat(getApplicationContext(), seat.seatName, condition.policyGSeat);
                    } else if (train.trainNumber.startsWith("D")) {
                        isLegal = TrainHelper.checkDGSeat(getApplicationContext(), seat.seatName, condition.policyDSeat);
                    } else {
                        isLegal = TrainHelper.checkPTKSeat(getApplicationContext(), seat.seatName, condition.policyCSeat);
                    }
                    if (!isLegal) {
                        policy = response;
                    }
                }
                toTrainOrderPage(condition, seat, train, policy);
            }
        });
    }

    /**
     * The train order page under the extras TrainOrderActivity reads; policy is null when the seat
     * needs no reason.
     */
    private void toTrainOrderPage(TrainConditionModel condition, SeatModel seat, TrainListModel train,
                                  CorpPolicyResponse policy) {
        Intent intent = new Intent(this, TrainOrderActivity.class);
        intent.putExtra("train", train);
        intent.putExtra("seat", seat);
        intent.putExtra("condition", condition);
        intent.putExtra("serviceFee", getIntent().getFloatExtra("serviceFee", 0));
        intent.putExtra("corpServiceFee", getIntent().getStringExtra("corpServiceFee"));
        if (policy != null) {
            intent.putExtra("corpPolicyResponse", (Serializable) policy);
        }
        startActivity(intent);
    }

    /** What a booking does with the executor's policy once it has loaded. */
    private interface OnPolicyLoaded {
        void onPolicyLoaded(CorpPolicyResponse response);
    }

    /**
     * Loads the executor's policy behind a progress dialog and hands it on; a failure shows the
     * server's message, or picker_policy_failed, in an error dialog.
     */
    private void loadPolicy(PersonModel executor, final OnPolicyLoaded onLoaded) {
        final ProgressDialog progressDialog = new ProgressDialog();
        progressDialog.setInfo(getString(R.string.picker_loading_policy));
        progressDialog.show(getFragmentManager(), "");
        CorpPolicyRequest request = new CorpPolicyRequest();
        request.isNeedCache = false;
        request.policyId = executor.policyId;
        UserBusinessHelper.getCorpPolicy(request, new ResponseCallback<CorpPolicyResponse>() {
            @Override
            public void onSuccess(CorpPolicyResponse response) {
                progressDialog.dismissAllowingStateLoss();
                onLoaded.onPolicyLoaded(response);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                progressDialog.dismissAllowingStateLoss();
                ErrorInfoDialog dialog = new ErrorInfoDialog();
                dialog.setErrorText(StringUtils.isEmpty(errorMsg) ? getString(R.string.picker_policy_failed) : errorMsg);
                dialog.show(getFragmentManager(), "");
            }
        });
    }

    @Override
    public void onSelectDone() {
        finish();
    }
}
