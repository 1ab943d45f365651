/*
 * Builds a filter panel where the user picks a star rating, a price range on a range bar, and
 * whether to pay in advance or on the spot. onCreateView seeds the widgets and the fields
 * starRated, leftIndex, rightIndex and isPrePay from the HotelConditionModel. Widget listeners
 * keep those fields current, and the done button hands all four to the OnDateSelectedListener.
 * setCondition must be called before the view is created, because onCreateView reads the condition
 * without a null check. setDefault(true) hides the pay-type controls.
 */
package com.selbevia.android.hotel.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gc.materialdesign.views.Switch;
import com.selbevia.android.MiutripApplication;
import com.selbevia.android.R;
import com.selbevia.android.hotel.model.HotelConditionModel;
import com.selbevia.android.widget.MyRadioGroup;
import com.selbevia.android.widget.RangeBar;
import com.squareup.leakcanary.RefWatcher;

public class HotelStarFragment extends Fragment implements View.OnClickListener ,MyRadioGroup.OnCheckedChangeListener{

    RadioButton radioStarOne;
    RadioButton radioStarTwo;
    RadioButton radioStarThree;
    RadioButton radioStarFour;
    /**
     * Kept in step with isSwitchOn: both start from condition.isPrePay and flip together on each
     * switch click.
     */
    boolean isPrePay = false;
    RadioButton radioStarFive;

    @Override
    public void onClick(View v) {
        // Reports the current selection without a null check, so setOnDateSelectedListener must be
        // called before the done button can be tapped.
        onDateSelectedListener.onDateSelected(starRated,leftIndex,rightIndex,isPrePay);
    }

    public interface OnDateSelectedListener{
        public void onDateSelected(String starRate,int leftIndex, int rightIndex,boolean isPrePay);
    }

    public static final String TAG = "HotelStarFragment";

    RangeBar rangeBar;
    MyRadioGroup radioGroupStar;
    TextView title;
    View doneBtn;
    TextView errorView;

    TextView advancePay;
    TextView spotPay;
    Switch insurance_switch;
    String starRated;
    /**
     * Price thumb indices, 0 and 5 by default, overwritten by the condition in onCreateView and by
     * the range bar listener as the thumbs move.
     */
    int leftIndex = 0;
    int rightIndex = 5;
    /**
     * Tracks the switch state in this fragment, so the click handler does not read it back from
     * the widget.
     */
    boolean isSwitchOn = false;
    HotelConditionModel condition;
    /**
     * Set through setDefault and read only in onCreateView, so changing it after the view exists
     * has no effect until the view is rebuilt.
     */
    boolean isSearchPage = false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.hotel_star_layout,container,false);
        final View contentView = rootView.findViewById(R.id.contentView);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {

                // A touch whose Y lies above the top of contentView counts as a tap outside the
                // panel.
                if(event.getY() < contentView.getTop() && onClickOutSideListener!=null){
                    onClickOutSideListener.onClickOutside();
                }
                // Returns false so the touch is not consumed and the views below still receive it.
                return false;
            }
        });
        rangeBar = (RangeBar) rootView.findViewById(R.id.range_bar);
        radioStarOne = (RadioButton) rootView.findViewById(R.id.radio_star_one);
        radioStarTwo = (RadioButton) rootView.findViewById(R.id.radio_star_two);
        radioStarThree = (RadioButton) rootView.findViewById(R.id.radio_star_three);
        radioStarFour = (RadioButton) rootView.findViewById(R.id.radio_star_four);
        radioStarFive = (RadioButton) rootView.findViewById(R.id.radio_star_five);

        // A null starRated leaves every star button unchecked and the field null until the user
        // picks one.
        if(condition.starRated!=null){
            starRated = condition.starRated;
            if(condition.starRated.equals("2")){
                radioStarTwo.setChecked(true);
            }else if(condition.starRated.equals("3")){
                radioStarThree.setChecked(true);
            }else if(condition.starRated.equals("4")){
                radioStarFour.setChecked(true);
            }else if(condition.starRated.equals("5")){
                radioStarFive.setChecked(true);
            }else{
                // Any value other than "2" to "5", including the empty string that
                // onCheckedChanged stores for this button, checks the first button.
                radioStarOne.setChecked(true);
            }
        }
        // Copying only non-default values has the same effect as copying both; for example, a
        // condition of 2 and 5 puts the thumbs at 2 and 5.
        if(condition.leftPricIndex!=0){
            leftIndex = condition.leftPricIndex;
        }
        if(condition.rightPricIndex!=5){
            rightIndex = condition.rightPricIndex;
        }
        rangeBar.setThumbIndices(leftIndex,rightIndex);
        rangeBar.setTickHeight(0);
        rangeBar.setBarWeight(10);
        rangeBar.setThumbRadius(10);
        rangeBar.setBarColor(getResources().getColor(R.color.gray_9));
        radioGroupStar = (MyRadioGroup) rootView.findViewById(R.id.radio_group_star);
        // Attached after the setChecked calls above, so restoring the saved rating does not go
        // through onCheckedChanged; starRated is assigned directly instead.
        radioGroupStar.setOnCheckedChangeListener(this);
        title = (TextView) rootView.findViewById(R.id.title);
        doneBtn = rootView.findViewById(R.id.done_btn);

        doneBtn.setOnClickListener(this);
        errorView = (TextView)rootView.findViewById(R.id.error_view);
        spotPay = (TextView) rootView.findViewById(R.id.spot_pay);
        advancePay = (TextView) rootView.findViewById(R.id.advance_pay);
        insurance_switch = (Switch) rootView.findViewById(R.id.pay_type_switch);
        if(condition.isPrePay){
            insurance_switch.setChecked(true);
            spotPay.setTextColor(getResources().getColor(R.color.gray_6));
            advancePay.setTextColor(getResources().getColor(R.color.blue));
            isSwitchOn = true;
            isPrePay = condition.isPrePay;
        }else{
            insurance_switch.setChecked(false);
            spotPay.setTextColor(getResources().getColor(R.color.blue));
            advancePay.setTextColor(getResources().getColor(R.color.gray_6));
            isSwitchOn = false;
            isPrePay = condition.isPrePay;
        }
        // Sets the checked state and the label colours explicitly on each click, then flips
        // isSwitchOn. The highlighted label (blue) always matches isPrePay.
        insurance_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isSwitchOn) {
                    insurance_switch.setChecked(false);
                    spotPay.setTextColor(getResources().getColor(R.color.blue));
                    advancePay.setTextColor(getResources().getColor(R.color.gray_6));
                    isPrePay = false;
                } else {
                    insurance_switch.setChecked(true);
                    spotPay.setTextColor(getResources().getColor(R.color.gray_6));
                    advancePay.setTextColor(getResources().getColor(R.color.blue));
                    isPrePay = true;
                }
                isSwitchOn = !isSwitchOn;
            }
        });
        // On the search page only the star and price filters are shown, and isPrePay keeps the
        // value from the condition.
        if(isSearchPage){
            insurance_switch.setVisibility(View.GONE);
            spotPay.setVisibility(View.GONE);
            advancePay.setVisibility(View.GONE);
        }else{
            insurance_switch.setVisibility(View.VISIBLE);
            spotPay.setVisibility(View.VISIBLE);
            advancePay.setVisibility(View.VISIBLE);
        }
        // Only the fields are updated here; the new range reaches the listener when the done
        // button is pressed.
        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override

            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                leftIndex = leftThumbIndex;
                rightIndex = rightThumbIndex;
            }
        });
        return rootView;
    }
    OnClickOutsideListener onClickOutSideListener;

    public void setOnClickOutSideListener(OnClickOutsideListener onClickOutSideListener) {
        this.onClickOutSideListener = onClickOutSideListener;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The parent's background acts as the dimming mask. It is cleared while the panel is
        // hidden and restored when the panel is shown again.
        if(hidden){
            if(getView()!=null){
                ViewParent parent = getView().getParent();
                if(parent!=null){
                    ((View)parent).setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }else{
            if(getView()!=null){
                ViewParent parent = getView().getParent();
                if(parent!=null){
                    // translucent black mask behind the panel
                    ((View)parent).setBackgroundColor(0x33000000);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    public interface OnClickOutsideListener{
        void onClickOutside();
    }

    private OnDateSelectedListener onDateSelectedListener;

    public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
        this.onDateSelectedListener = onDateSelectedListener;
    }
    @Override
    public void onCheckedChanged(MyRadioGroup group, int checkedId) {
        // Reads the id from the group rather than from checkedId. An id matching no case leaves
        // starRated unchanged.
        int id = group.getCheckedRadioButtonId();
        switch(id){
            case R.id.radio_star_two:
                starRated = "2";
                break;
            case R.id.radio_star_three:
                starRated = "3";
                break;
            case R.id.radio_star_four:
                starRated = "4";
                break;
            case R.id.radio_star_five:
                starRated = "5";
                break;
            case R.id.radio_star_one:
                // The first button stores an empty string rather than "1".
                starRated = "";
                break;
        }
    }

    /**
     * Must be called before onCreateView runs.
     */
    public void setCondition(HotelConditionModel condition) {
        this.condition = condition;
    }

    /**
     * True hides the pay-type switch and both labels when the view is created.
     */
    public void setDefault(boolean isSearchPage) {
        this.isSearchPage = isSearchPage;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the destroyed fragment to LeakCanary, which reports it if it is still reachable
        // after garbage collection.
        RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }



}
