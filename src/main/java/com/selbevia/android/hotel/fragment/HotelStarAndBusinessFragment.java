/*
 * Lets the user choose a star level, a price range, a pay type and a place (business area or
 * district) for the hotel search, each starting from the HotelConditionModel given through
 * setCondition. The radio, range-bar, switch and list listeners only update this fragment's
 * fields, and nothing reaches the caller until Done is pressed. Done passes star, price indices
 * and pay type as separate values and puts the place inside a new condition. loadPositions fills
 * the place list from the memory cache or the server. setCondition must be called before the view
 * is created, and the Done listener must be set before Done is pressed.
 */
package com.selbevia.android.hotel.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;

import com.selbevia.android.R;
import com.selbevia.android.business.comm.GetBusinessAndDistinctByNameRequest;
import com.selbevia.android.business.comm.GetBusinessAndDistinctByNameResponse;
import com.selbevia.android.business.comm.GetBusinessAndDistinctList;
import com.selbevia.android.common.adapter.BusinessListAdapter;
import com.selbevia.android.common.helper.CommonBussinessHelper;
import com.selbevia.android.hotel.model.HotelConditionModel;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.widget.MyRadioGroup;
import com.selbevia.android.widget.RangeBar;

import java.util.ArrayList;

/**
 * Bottom panel of the city hotel list: star, price range (range-bar indices 0..5), pay type and
 * the business area or district to search near. Done reports them; the place comes back in the
 * condition's hotelPosition, hotelPositionId and locationType (0 = no limit).
 */
public class HotelStarAndBusinessFragment extends Fragment {
    private HotelConditionModel mCondition;
    private OnClickOutsideListener mOnClickOutsideListener;
    private OnDateSelectedListener mOnDateSelectedListener;
    /**
     * Star level as a string: empty for the first button, otherwise "2" to "5".
     */
    private String mStarRated;
    /**
     * Price range-bar thumb indices; onCreateView replaces these defaults with the condition's
     * values.
     */
    private int mLeftIndex = 0;
    private int mRightIndex = 5;
    private boolean mIsPrePay;
    /**
     * Row tapped in the place list. It stays null until a tap, and in that case Done keeps the
     * condition's place.
     */
    private GetBusinessAndDistinctList mPosition;
    private BusinessListAdapter mAdapter;

    public interface OnClickOutsideListener {
        void onClickOutside();
    }

    /**
     * Receives Done's result: the star string, both price indices, a condition that carries only
     * the place fields, and the pay-type flag.
     */
    public interface OnDateSelectedListener {
        void onDateSelected(String star, int leftIndex, int rightIndex, HotelConditionModel condition, boolean isPrePay);
    }

    public void setCondition(HotelConditionModel condition) {
        mCondition = condition;
    }

    public void setOnClickOutSideListener(OnClickOutsideListener onClickOutsideListener) {
        mOnClickOutsideListener = onClickOutsideListener;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
        mOnDateSelectedListener = onDateSelectedListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.hotel_star_business_layout, container, false);
        final View contentView = rootView.findViewById(R.id.contentView);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch above the top edge of the content panel counts as outside. Returning
                // false leaves the event to the other handlers.
                if (event.getY() < contentView.getTop() && mOnClickOutsideListener != null) {
                    mOnClickOutsideListener.onClickOutside();
                }
                return false;
            }
        });

        final int[] starIds = {R.id.radio_star_one, R.id.radio_star_two, R.id.radio_star_three,
                R.id.radio_star_four, R.id.radio_star_five};
        mStarRated = mCondition.starRated;
        // Any starRated other than "2" to "5" (empty, null or anything else) leaves index 0
        // checked. Example: "4" matches at i = 4, so checked is 3, the fourth button.
        int checked = 0;
        for (int i = 2; i <= 5; i++) {
            if (String.valueOf(i).equals(mStarRated)) {
                checked = i - 1;
            }
        }
        ((RadioButton) rootView.findViewById(starIds[checked])).setChecked(true);
        ((MyRadioGroup) rootView.findViewById(R.id.radio_group_star)).setOnCheckedChangeListener(
                new MyRadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(MyRadioGroup group, int checkedId) {
                        // Maps the checked button back to a string, the reverse of the loop above:
                        // index 0 gives "" and index 3 gives "4".
                        for (int i = 0; i < starIds.length; i++) {
                            if (starIds[i] == checkedId) {
                                mStarRated = i == 0 ? "" : String.valueOf(i + 1);
                            }
                        }
                    }
                });

        mLeftIndex = mCondition.leftPricIndex;
        mRightIndex = mCondition.rightPricIndex;
        RangeBar rangeBar = (RangeBar) rootView.findViewById(R.id.range_bar);
        // The indices come straight from the condition and go to the bar without any check.
        rangeBar.setThumbIndices(mLeftIndex, mRightIndex);
        rangeBar.setTickHeight(0);
        rangeBar.setBarWeight(10);
        rangeBar.setThumbRadius(10);
        rangeBar.setBarColor(getResources().getColor(R.color.gray));
        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                mLeftIndex = leftThumbIndex;
                mRightIndex = rightThumbIndex;
            }
        });

        mIsPrePay = mCondition.isPrePay;
        CompoundButton paySwitch = (CompoundButton) rootView.findViewById(R.id.pay_type_switch);
        paySwitch.setChecked(mIsPrePay);
        paySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIsPrePay = isChecked;
            }
        });

        // The adapter starts with the condition's position id; taps replace it through
        // setSelectedId.
        mAdapter = new BusinessListAdapter(getActivity(), mCondition.hotelPositionId);
        ListView positionList = (ListView) rootView.findViewById(R.id.position_list);
        positionList.setAdapter(mAdapter);
        positionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPosition = mAdapter.getItem(position);
                mAdapter.setSelectedId(mPosition.id);
            }
        });
        // Runs after the adapter is attached because the server's answer may arrive after
        // onCreateView has returned.
        loadPositions();

        rootView.findViewById(R.id.done_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the place fields are filled here; star, price indices and pay type go to
                // the listener as separate arguments.
                HotelConditionModel result = new HotelConditionModel();
                // With no row tapped, the original place name, id and location type are carried
                // over unchanged.
                if (mPosition == null) {
                    result.hotelPosition = mCondition.hotelPosition;
                    result.hotelPositionId = mCondition.hotelPositionId;
                    result.locationType = mCondition.locationType;
                } else {
                    result.hotelPosition = mPosition.name;
                    result.hotelPositionId = mPosition.id;
                    result.locationType = mPosition.type;
                }
                mOnDateSelectedListener.onDateSelected(mStarRated, mLeftIndex, mRightIndex, result, mIsPrePay);
            }
        });
        return rootView;
    }

    /**
     * "No limit", then the city's business areas and districts, from the cache or the server.
     */
    private void loadPositions() {
        // Keyed by the check-in city id, so each city's list is fetched once per process until the
        // memory cache is cleared.
        final String cacheKey = GetBusinessAndDistinctByNameResponse.cacheKey(mCondition.checkInCity.id);
        GetBusinessAndDistinctByNameResponse cached = (GetBusinessAndDistinctByNameResponse) CacheManager.getInstance()
                .getResponseFromMemoryCache(cacheKey);
        if (cached != null) {
            showPositions(cached);
            return;
        }
        GetBusinessAndDistinctByNameRequest request = new GetBusinessAndDistinctByNameRequest();
        request.cityId = mCondition.checkInCity.id;
        CommonBussinessHelper.getBussDIsName(request, new ResponseCallback<GetBusinessAndDistinctByNameResponse>() {
            @Override
            public void onSuccess(GetBusinessAndDistinctByNameResponse response) {
                // The response is cached even if the fragment has gone, so a later opening reuses
                // it.
                CacheManager.getInstance().putBeanToMemoryCache(cacheKey, response);
                // isAdded guards showPositions, which calls getString and so needs an attached
                // fragment.
                if (isAdded()) {
                    showPositions(response);
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                if (isAdded()) {
                    // A failed fetch still lists the "no limit" row.
                    showPositions(null);
                }
            }
        });
    }

    /**
     * Builds the list with a "no limit" row first (id empty, type 0), follows it with the
     * response's entries if there are any, and appends everything to the adapter.
     */
    private void showPositions(GetBusinessAndDistinctByNameResponse response) {
        ArrayList<GetBusinessAndDistinctList> positions = new ArrayList<GetBusinessAndDistinctList>();
        GetBusinessAndDistinctList noLimit = new GetBusinessAndDistinctList();
        noLimit.id = "";
        noLimit.name = getString(R.string.no_limit);
        noLimit.type = 0;
        positions.add(noLimit);
        if (response != null && response.businessAndDistinctList != null) {
            positions.addAll(response.businessAndDistinctList);
        }
        mAdapter.addAll(positions);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // getView is null before onCreateView and after the view is destroyed.
        if (getView() != null) {
            ViewParent parent = getView().getParent();
            // The parent view gets the fixed colour while this fragment is shown and becomes
            // transparent when it is hidden.
            if (parent != null) {
                ((View) parent).setBackgroundColor(hidden ? Color.TRANSPARENT : 0x33000000);
            }
        }
    }
}
