/*
 * Drives a flight search screen that holds one FlightSearchConditionsModel with the departure and
 * arrival cities, dates and trip type. onCreate fills the cities from the flight city history in
 * DBHelper, or from the model's defaults, then renders them. Taps on a city start
 * CityListActivity, and onActivityResult writes the picked city back. The swap button toggles
 * isChange: it reverses the model's cities and slides the two city layouts past each other, so
 * later city reads and writes must account for that flag. Dates come from a DatePickerFragment
 * that shares a slot with FlightDynamicFragment, and a valid search saves the pair to history and
 * opens FlightListActivity.
 */
package com.selbevia.android.flight.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selbevia.android.BaseActivity;
import com.selbevia.android.CityListActivity;
import com.selbevia.android.R;
import com.selbevia.android.business.flight.FlightCityModel;
import com.selbevia.android.enumtype.BusinessEnum;
import com.selbevia.android.flight.fragment.FlightDynamicFragment;
import com.selbevia.android.flight.model.FlightSearchConditionsModel;
import com.selbevia.android.fragment.DatePickerFragment;
import com.selbevia.android.fragment.ErrorInfoDialog;
import com.selbevia.android.helper.CommonHelper;
import com.selbevia.android.helper.DBHelper;
import com.selbevia.android.storage.GuestKeeper;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;

public class FlightSearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    public interface OnConfirmedListener {
        public void onConfirmed();
    }

    public static final String TAG = "FlightSearchActivity";

    LinearLayout edit_arrive_city_layout;
    LinearLayout edit_depart_city_layout;
    TextView dateText;

    View textchange;
    TextView textDepartCity, textArriveCity;
    Spinner spinnerWayType;

    FlightSearchConditionsModel condition;

    private DatePickerFragment datePicker;

    /**
     * True when the arrive layout was tapped. It records which view was tapped, not which role
     * that view plays after a swap.
     */
    boolean isSelectBackCity;
    OnConfirmedListener mOnConfirmedListener;
    boolean isDatePickerShown = false;
    /**
     * When true, the model's cities are reversed relative to the text views: textDepartCity shows
     * condition.arriveCity, and textArriveCity shows condition.departCity.
     */
    boolean isChange = false;
    boolean isDynamicShown = false;
    /**
     * Set on any search tap, even one that fails validation; while true, hideDatePicker does not
     * bring back the dynamic fragment. onRestart clears it.
     */
    boolean isSearch = false;
    FlightDynamicFragment flightDynamicFragment;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_depart_city_layout:
                isSelectBackCity = false;
                addCityListFragment();
                break;
            case R.id.edit_arrive_city_layout:
                isSelectBackCity = true;
                addCityListFragment();
                break;
            case R.id.text_change:
                changeCity();
                break;
            case R.id.date:
                showDatePicker();
                break;
            case R.id.search_btn:
                // Guest data is cleared before validation, so it is cleared even when the search
                // is rejected.
                GuestKeeper keeper = GuestKeeper.getInstance();
                keeper.clear();
                if (isValueValid()) {
                    checkCondition();
                }
                isSearch = true;
                break;

        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent == spinnerWayType) {
            // Position 0 of array_way_type is the single-trip entry; setDate then redraws the date
            // text for the new trip type.
            condition.isSingleTrip = position == 0 ? true : false;
            setDate();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Saves the city pair to the history that initCity reads on the next launch, then leaves for
     * the result list.
     */
    public void checkCondition() {
        DBHelper dbHelper = new DBHelper(this);
        dbHelper.insertFlightCityHistory(condition.departCity,condition.arriveCity);
        toListPage();
    }

    public void toListPage() {
        Intent intent = new Intent(this, FlightListActivity.class);
        intent.putExtra("condition", condition);
        startActivity(intent);
    }

    /**
     * Like setCondition, this only replaces the reference. onCreate's initCity builds a fresh
     * model, so a call made before onCreate is overwritten.
     */
    public void setData(FlightSearchConditionsModel condition) {
        this.condition = condition;
    }

    /**
     * Shows an ErrorInfoDialog and returns false when both cities share a code, or when both names
     * contain the same flight_SH or flight_BJ resource text; otherwise it returns true.
     */
    public boolean isValueValid() {
        boolean isValueValid = false;

        if (condition.arriveCity.code.equals(condition.departCity.code)) {
            ErrorInfoDialog dialog = new ErrorInfoDialog();
            dialog.setErrorText(getString(R.string.city_error));
            dialog.show(getFragmentManager(), "");
        } else if (condition.arriveCity.name.contains(getString(R.string.flight_SH)) && condition.departCity.name.contains(getString(R.string.flight_SH))) {
            ErrorInfoDialog dialog = new ErrorInfoDialog();
            dialog.setErrorText(getString(R.string.city_error_2));
            dialog.show(getFragmentManager(), "");
        } else if (condition.arriveCity.name.contains(getString(R.string.flight_BJ)) && condition.departCity.name.contains(getString(R.string.flight_BJ))) {
            ErrorInfoDialog dialog = new ErrorInfoDialog();
            dialog.setErrorText(getString(R.string.city_error_2));
            dialog.show(getFragmentManager(), "");
        } else {
            isValueValid = true;
        }
        return isValueValid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flight_search_fragment);

        setUpToolbar();
        getSupportActionBar().setTitle(getResources().getString(R.string.flight_search_title));

        edit_arrive_city_layout = (LinearLayout) findViewById(R.id.edit_arrive_city_layout);
        edit_depart_city_layout = (LinearLayout) findViewById(R.id.edit_depart_city_layout);

        textDepartCity = (TextView) findViewById(R.id.edit_depart_city);
        textchange = findViewById(R.id.text_change);
        textArriveCity = (TextView) findViewById(R.id.edit_arrive_city);

        textchange.setOnClickListener(this);
        edit_depart_city_layout.setOnClickListener(this);
        edit_arrive_city_layout.setOnClickListener(this);

        dateText = (TextView) findViewById(R.id.date);
        // Makes the date text take the initial focus.
        dateText.setFocusable(true);
        dateText.setFocusableInTouchMode(true);
        dateText.requestFocus();
        dateText.setOnClickListener(this);

        spinnerWayType = (Spinner) findViewById(R.id.spinner_way_type);

        findViewById(R.id.search_btn).setOnClickListener(this);

        // Order matters: initCity creates the model that setCity, setDate and the spinner listener
        // read. Setting the spinner adapter in initSpinners makes the spinner report its first
        // selection, which runs onItemSelected with position 0.
        initCity();
        setCity();
        setDate();
        initSpinners();

        // Adds the dynamic fragment last, so it sits in flight_dynamic_layout once the form is
        // filled.
        addFlightDynamicFragment();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isSearch = false;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result means the picker was left without a choice, so the model and views stay as
        // they are.
        if (data != null) {
            // Undoes the swap first, so the tapped view's own field can be assigned directly;
            // setCity then reapplies the swap. Example: A to B swapped gives depart B and arrive
            // A. Tapping the depart layout and picking C gives depart A, then depart C, then after
            // setCity depart B and arrive C, with C shown on the depart layout.
            if (isChange) {
                FlightCityModel depart = condition.departCity;
                FlightCityModel arrive = condition.arriveCity;
                condition.departCity = arrive;
                condition.arriveCity = depart;
                if (CommonHelper.isEnlishLanuage(getApplicationContext())) {

                    textDepartCity.setText(condition.departCity.enName);

                    textArriveCity.setText(condition.arriveCity.enName);
                } else {
                    textDepartCity.setText(condition.departCity.name);

                    textArriveCity.setText(condition.arriveCity.name);
                }
            }
            if (isSelectBackCity) {
                condition.arriveCity = data.getParcelableExtra("data");
            } else {
                condition.departCity = data.getParcelableExtra("data");
            }
            setCity();
        }
    }

    /**
     * Toggles the swap flag and reverses the model's cities, leaving the text views unchanged. The
     * layouts then slide into each other's place, and the take-off and arrive icons trade text
     * views. Returns the new state.
     */
    public boolean changeCity() {
        isChange = !isChange;
        FlightCityModel depart = condition.departCity;
        FlightCityModel arrive = condition.arriveCity;
        condition.departCity = arrive;
        condition.arriveCity = depart;

        if (isChange) {
            int screenWidth = getWindowManager().getDefaultDisplay().getWidth();   //获取手机屏幕的宽度
            // On a 1080 px wide screen, the depart layout slides from 0 to 555 px and the arrive
            // layout from 0 to -555 px over 200 ms, so they cross into each other's half.
            ObjectAnimator textDepartCityAnim = ObjectAnimator.ofFloat(edit_depart_city_layout, "translationX", 0,screenWidth / 2+15);
            ObjectAnimator textArriveCityAnim = ObjectAnimator.ofFloat(edit_arrive_city_layout, "translationX", 0,-screenWidth / 2-15);
            AnimatorSet set = new AnimatorSet();
            set.setDuration(200);
            set.setInterpolator(new DecelerateInterpolator());
            set.playTogether(textArriveCityAnim, textDepartCityAnim);
            set.start();
            Drawable arrivePic = getResources().getDrawable(R.drawable.ic_arrive);
            arrivePic.setBounds(0, 0, arrivePic.getMinimumWidth(), arrivePic.getMinimumHeight());
            textDepartCity.setCompoundDrawables(arrivePic, null, null, null);
            Drawable departPic = getResources().getDrawable(R.drawable.ic_take_off);
            departPic.setBounds(0, 0, departPic.getMinimumWidth(), departPic.getMinimumHeight());
            textArriveCity.setCompoundDrawables(departPic, null, null, null);
        } else {
            // Slides both layouts back from the offsets set above to 0, and restores the original
            // icons.
            int screenWidth = getWindowManager().getDefaultDisplay().getWidth();   //获取手机屏幕的宽度
            ObjectAnimator textDepartCityAnim = ObjectAnimator.ofFloat(edit_depart_city_layout, "translationX", screenWidth / 2 + 15, 0);
            ObjectAnimator textArriveCityAnim = ObjectAnimator.ofFloat(edit_arrive_city_layout, "translationX", -screenWidth / 2 - 15, 0);
            AnimatorSet set = new AnimatorSet();
            set.setDuration(200);
            set.setInterpolator(new DecelerateInterpolator());
            set.playTogether(textArriveCityAnim, textDepartCityAnim);
            set.start();
            Drawable arrivePic = getResources().getDrawable(R.drawable.ic_take_off);
            arrivePic.setBounds(0, 0, arrivePic.getMinimumWidth(), arrivePic.getMinimumHeight());
            textDepartCity.setCompoundDrawables(arrivePic, null, null, null);
            Drawable departPic = getResources().getDrawable(R.drawable.ic_arrive);
            departPic.setBounds(0, 0, departPic.getMinimumWidth(), departPic.getMinimumHeight());
            textArriveCity.setCompoundDrawables(departPic, null, null, null);
        }
        return isChange;
    }

    /**
     * Renders departDate alone for a single trip, or both dates joined by the flight_go and
     * flight_break strings for a round trip. English uses the date4j pattern D/M; other languages
     * use a month and day pattern.
     */
    public void setDate() {
        String dStr = "";
        String bStr = "";
        if (CommonHelper.isEnlishLanuage(getApplicationContext())) {
            dStr = condition.departDate.format("D/M");
            bStr = condition.backDate.format("D/M");
        } else {
            dStr = condition.departDate.format("MM月DD日");
            bStr = condition.backDate.format("MM月DD日");
        }
        if (condition.isSingleTrip) {
            dateText.setText(dStr);
        } else {
            dateText.setText(dStr + getString(R.string.flight_go) + bStr + getString(R.string.flight_break));
        }
    }

    public void setCondition(FlightSearchConditionsModel condition) {
        this.condition = condition;
    }

    /**
     * Each city comes from the first entry of its history list, or from the model's default city
     * when that list is empty.
     */
    private void initCity() {
        DBHelper dbHelper = new DBHelper(this);
        condition = new FlightSearchConditionsModel();
        if (condition.departCity == null) {
            ArrayList<FlightCityModel> departCityHistory = dbHelper.getFlightDepartCityHistory();
            if (departCityHistory.size() > 0) {
                condition.departCity = departCityHistory.get(0);
            } else {
                condition.departCity = condition.defaultDCity;
            }
        }

        if (condition.arriveCity == null) {
            ArrayList<FlightCityModel> arriveCityHistory = dbHelper.getFlightBackCityHistory();
            if (arriveCityHistory.size() > 0) {
                condition.arriveCity = arriveCityHistory.get(0);
            } else {
                condition.arriveCity = condition.defaultACity;
            }
        }

    }

    /**
     * When swapped, the model is reversed again before drawing. Each text view shows its original
     * city in English or in the local name, and a null city leaves its text untouched.
     */
    public void setCity() {
        if (isChange) {
            FlightCityModel depart = condition.departCity;
            FlightCityModel arrive = condition.arriveCity;
            condition.departCity = arrive;
            condition.arriveCity = depart;
            if (condition.arriveCity != null) {
                if (CommonHelper.isEnlishLanuage(getApplicationContext())) {
                    textDepartCity.setText(condition.arriveCity.enName);
                } else {
                    textDepartCity.setText(condition.arriveCity.name);
                }
            }
            if (condition.departCity != null) {
                if (CommonHelper.isEnlishLanuage(getApplicationContext())) {
                    textArriveCity.setText(condition.departCity.enName);
                }else {
                    textArriveCity.setText(condition.departCity.name);
                }
            }
        } else {
            if (condition.departCity != null) {
                if (CommonHelper.isEnlishLanuage(getApplicationContext())) {
                    textDepartCity.setText(condition.departCity.enName);
                } else {
                    textDepartCity.setText(condition.departCity.name);
                }
            }
            if (condition.arriveCity != null) {
                if (CommonHelper.isEnlishLanuage(getApplicationContext())) {
                    textArriveCity.setText(condition.arriveCity.enName);
                } else {
                    textArriveCity.setText(condition.arriveCity.name);
                }
            }
        }
    }

    /**
     * The spinner's entries come from array_way_type. Its item index is what onItemSelected maps
     * to isSingleTrip.
     */
    private void initSpinners() {
        ArrayAdapter<CharSequence> wayTypeAdapter = ArrayAdapter.createFromResource(this, R.array.array_way_type, R.layout.spinner_item);
        wayTypeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerWayType.setAdapter(wayTypeAdapter);
        spinnerWayType.setOnItemSelectedListener(this);
    }

    public void setOnConfirmedListener(OnConfirmedListener onConfirmedListener) {
        mOnConfirmedListener = onConfirmedListener;
    }

    /**
     * addDatePicker must run first because it replaces datePicker with a new, hidden fragment. It
     * is then configured and shown with a slide-in, and the dynamic fragment is hidden to free the
     * bottom area.
     */
    protected void showDatePicker() {
        addDatePicker();
        datePicker.setSingleChoice(condition.isSingleTrip);
        datePicker.setSelectedDate(condition.departDate, condition.backDate);
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_in_bottom, 0, 0, R.animator.slide_out_bottom)
                .show(datePicker).commit();
        isDatePickerShown = true;
        removeFlightDynamicFragment();
    }

    /**
     * Uses commitAllowingStateLoss, since the picker's callbacks can fire while state is being
     * saved. The dynamic fragment only returns when no search has been started.
     */
    public void hideDatePicker() {
        getFragmentManager().beginTransaction()
                .setCustomAnimations(0, R.animator.slide_out_bottom)
                .hide(datePicker).commitAllowingStateLoss();
        isDatePickerShown = false;
        if (!isSearch) {
            showFlightDynamicFragment();
        }
    }

    private void addDatePicker() {
        // Drops any earlier picker, so at most one picker from this activity sits in
        // date_picker_layout111.
        if (datePicker != null) {
            getFragmentManager().beginTransaction().remove(datePicker).commitAllowingStateLoss();
        }
        datePicker = new DatePickerFragment();
        datePicker.setSelectType(1);
        datePicker.setOnClickOutSideListener(new DatePickerFragment.OnClickOutsideListener() {
            @Override
            public void onClickOutside() {
                hideDatePicker();
            }
        });
        datePicker.setOnDateSelectedListener(new DatePickerFragment.OnDateSelectedListener() {
            @Override
            public void onDateSelected(DateTime fromDate, DateTime toDate) {

                condition.departDate = fromDate;
                // A single trip still keeps backDate one day after departure, for example a 5 Mar
                // departure gives a 6 Mar return. This keeps setDate and the next picker supplied
                // with a back date.
                if (condition.isSingleTrip) {
                    condition.backDate = fromDate.plusDays(1);
                } else {
                    condition.backDate = toDate;
                }
                setDate();
                hideDatePicker();
            }
        });

        // The picker is added already hidden; showDatePicker commits the show transaction after
        // this one.
        getFragmentManager().beginTransaction()
                .add(R.id.date_picker_layout111, datePicker)
                .hide(datePicker)
                .commitAllowingStateLoss();
    }

    /**
     * When the layouts are swapped, the tapped view plays the opposite role, so the flag sent to
     * the city list is inverted. Request code 0 is answered in onActivityResult.
     */
    private void addCityListFragment() {
        Intent intent = new Intent(this, CityListActivity.class);
        intent.putExtra("businessType", BusinessEnum.BUSINESS_FLIGHT.getValue());
        intent.putExtra("isSelectBackCity", isChange ? !isSelectBackCity : isSelectBackCity);
        startActivityForResult(intent, 0);
    }

    private void addFlightDynamicFragment() {
        // A fragment under this tag can already exist after the activity is recreated. It is
        // removed so that only the new instance, which has a listener, stays in the layout.
        Fragment restored = getFragmentManager().findFragmentByTag("FlightDynamicFragment");
        if (restored != null) {
            getFragmentManager().beginTransaction().remove(restored).commit();
        }
        flightDynamicFragment = new FlightDynamicFragment();
        flightDynamicFragment.setOnConfirmedListener(new FlightDynamicFragment.OnConfirmedListener() {
            @Override
            public void onConfirmed() {
                // Opens FlightDynamicActivity with this fixed id under the "id" key.
                String id = "sampleuser";
                Intent intent = new Intent(FlightSearchActivity.this, FlightDynamicActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
            }
        });
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_in_bottom, 0, 0, R.animator.slide_out_bottom)
                .add(R.id.flight_dynamic_layout, flightDynamicFragment, "FlightDynamicFragment").commit();
    }

    /**
     * Shows the single fragment created in addFlightDynamicFragment, which must already have run.
     */
    private void showFlightDynamicFragment() {

        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_in_bottom, 0, 0, R.animator.slide_out_bottom)
                .show(flightDynamicFragment).commit();
        isDynamicShown = true;

    }

    /**
     * Despite its name, this only hides the fragment. It stays attached, so
     * showFlightDynamicFragment can bring it back.
     */
    public void removeFlightDynamicFragment() {

        getFragmentManager().beginTransaction()
                .setCustomAnimations(0, R.animator.slide_out_bottom)
                .hide(flightDynamicFragment).commitAllowingStateLoss();
        isDynamicShown = false;
    }

}
