/*
 * A flight-status search form for one route picks a departure city, an arrival city and a date,
 * then opens FlightDynamicListActivity with them. The cities and date live in one
 * FlightSearchConditionsModel, which onCreateView fills from the city history database and shows
 * in the TextViews. City rows open CityListActivity and read its result in onActivityResult. The
 * date row shows a hidden DatePickerFragment, and the search button checks the route before saving
 * it to history and starting the list screen. The swap button moves the two rows and flips
 * isChange, and every later city pick has to take that flag into account.
 */
package com.selbevia.android.flight.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbevia.android.CityListActivity;
import com.selbevia.android.MiutripApplication;
import com.selbevia.android.R;
import com.selbevia.android.business.flight.FlightCityModel;
import com.selbevia.android.enumtype.BusinessEnum;
import com.selbevia.android.flight.activity.FlightDynamicListActivity;
import com.selbevia.android.flight.model.FlightSearchConditionsModel;
import com.selbevia.android.fragment.DatePickerFragment;
import com.selbevia.android.fragment.ErrorInfoDialog;
import com.selbevia.android.helper.CommonHelper;
import com.selbevia.android.helper.DBHelper;
import com.selbevia.android.utils.DateUtils;
import com.squareup.leakcanary.RefWatcher;

import hirondelle.date4j.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FlightDynamicLegSearchFragment extends Fragment implements View.OnClickListener {
    /**
     * Holds the real direction of travel. After a swap its departCity and arriveCity are
     * exchanged, but the two TextViews keep their text and only their rows move on screen.
     */
    FlightSearchConditionsModel condition;

    LinearLayout edit_arrive_city_layout;
    LinearLayout edit_depart_city_layout;

    TextView textDepartCity;
    View textChange;
    TextView textArriveCity;
    TextView dateView;

    DatePickerFragment datePicker;

    /**
     * Label chosen by ifToday for the date row: 0 today, 1 tomorrow, 4 yesterday, 2 weekday.
     * setDate has no branch for the starting value 3, so the row keeps its old text until ifToday
     * sets another value.
     */
    int timeType = 3;

    /**
     * Tells which TextView a city pick updates: true for textArriveCity's row, false for
     * textDepartCity's row. It names the view, not the direction of travel, which can differ once
     * the rows are swapped.
     */
    boolean isSelectBackCity;
    /**
     * True while the rows are swapped. Each press of the swap button flips it, and the city-pick
     * code uses it to map a tapped row back onto the model.
     */
    boolean isChange = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_change:
                changeCity();
                break;
            case R.id.edit_depart_city_layout:
                isSelectBackCity = false;
                addCityListFragment();
                break;
            case R.id.edit_arrive_city_layout:
                isSelectBackCity = true;
                addCityListFragment();
                break;
            case R.id.date:
                showDatePicker();
                break;
            // The list screen is only opened when isValueValid accepts the pair. Otherwise the
            // dialog it showed is the only result of the tap.
            case R.id.search_btn:
                if (isValueValid())
                    checkCondition();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.flight_dynamic_leg_search_fragment, container, false);

        edit_arrive_city_layout = (LinearLayout) view.findViewById(R.id.edit_arrive_city_layout);
        edit_depart_city_layout = (LinearLayout) view.findViewById(R.id.edit_depart_city_layout);
        textDepartCity = (TextView) view.findViewById(R.id.edit_depart_city);
        textChange = view.findViewById(R.id.text_change);
        textArriveCity = (TextView) view.findViewById(R.id.edit_arrive_city);

        textChange.setOnClickListener(this);
        view.findViewById(R.id.search_btn).setOnClickListener(this);
        edit_depart_city_layout.setOnClickListener(this);
        edit_arrive_city_layout.setOnClickListener(this);
        dateView = (TextView) view.findViewById(R.id.date);
        dateView.setOnClickListener(this);

        // Any model passed earlier to setCondition is replaced here. initCity also creates its own
        // model, so the cities always come from history or from the model's defaults.
        condition = new FlightSearchConditionsModel();
        // Cities must be loaded before setCity shows them. addDatePicker comes last because its
        // listeners write back into this same condition object.
        initCity();
        setCity();
        setDate();
        addDatePicker();

        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // LeakCanary is asked to report this fragment if it is still reachable after being
        // destroyed.
        RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }

    /**
     * Looks for a picker already in date_picker_layout11, for example one the FragmentManager
     * restored after re-creation. If one is found, it only gets fresh listeners pointing at this
     * instance, so it is not added a second time.
     */
    private void addDatePicker() {
        Fragment existing = getFragmentManager().findFragmentById(R.id.date_picker_layout11);
        boolean reuse = existing instanceof DatePickerFragment;
        datePicker = reuse ? (DatePickerFragment) existing : new DatePickerFragment();
        datePicker.setSelectType(5);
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
                // A one-way search still needs a return date in the model, so it is set one day
                // after departure. For example, a departure on the 5th gives a return on the 6th.
                if (condition.isSingleTrip) {
                    condition.backDate = fromDate.plusDays(1);
                } else {
                    condition.backDate = toDate;
                }

                setDate();
                hideDatePicker();
            }
        });
        if (reuse) {
            return;
        }

        // Added hidden so the picker exists but is not visible. showDatePicker and hideDatePicker
        // then only switch its visibility.
        getFragmentManager().beginTransaction().add(R.id.date_picker_layout11, datePicker).hide(datePicker).commitAllowingStateLoss();
    }

    protected void showDatePicker() {
        // The picker is loaded with the current trip mode and dates each time it opens, so it
        // always starts from what the row shows.
        datePicker.setSingleChoice(condition.isSingleTrip);
        datePicker.setSelectedDate(condition.departDate, condition.backDate);

        getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_bottom, 0, 0, R.animator.slide_out_bottom).show(datePicker).commit();
    }

    public void hideDatePicker() {
        // Uses commitAllowingStateLoss because this can run from the picker's callbacks after the
        // activity has saved its state.
        getFragmentManager().beginTransaction().setCustomAnimations(0, R.animator.slide_out_bottom).hide(datePicker).commitAllowingStateLoss();
    }

    /**
     * The date row shows the month and day, followed by today, tomorrow, yesterday or the weekday,
     * depending on timeType. English uses a dash pattern and other languages use the Chinese month
     * and day pattern.
     */
    public void setDate() {
        ifToday();
        String lan = CommonHelper.isEnlishLanuage(getActivity().getApplicationContext()) ? "MM-DD" : "MM月DD日";
        if (CommonHelper.isEnlishLanuage(getActivity().getApplicationContext())) {
            if (timeType == 0) {
                dateView.setText(condition.departDate.format(lan) + "  " + getString(R.string.today));
            } else if (timeType == 1) {
                dateView.setText(condition.departDate.format(lan) + "  " + getString(R.string.tomorrow));
            } else if (timeType == 2) {
                dateView.setText(condition.departDate.format(lan) + "  " + DateUtils.getWeek(getActivity().getApplicationContext(), condition.departDate.format("YYYY-MM-DD")));
            } else if (timeType == 4) {
                dateView.setText(condition.departDate.format(lan) + "  " + getString(R.string.yesterday));
            }
        } else {

            if (timeType == 0) {
                dateView.setText(condition.departDate.format(lan) + "  " + getString(R.string.today));
            } else if (timeType == 1) {
                dateView.setText(condition.departDate.format(lan) + "  " + getString(R.string.tomorrow));
            } else if (timeType == 2) {
                dateView.setText(condition.departDate.format(lan) + "  " + DateUtils.getWeek(getActivity().getApplicationContext(), condition.departDate.format("YYYY-MM-DD")));
            } else if (timeType == 4) {
                dateView.setText(condition.departDate.format(lan) + "  " + getString(R.string.yesterday));
            }
        }
    }

    /**
     * Moves both the chosen date and the current time to midnight and compares their epoch
     * milliseconds. A difference of exactly 86400000 ms, one day, means tomorrow or yesterday.
     */
    private void ifToday() {
        SimpleDateFormat sDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date choiceDate = null;
        try {
            choiceDate = sDate.parse(condition.departDate.format("YYYY-MM-DD") + " 00:00");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long choiceTime = choiceDate.getTime();

        Date curDate = new Date(System.currentTimeMillis());
        String now = sDate.format(curDate);
        Date dateNow = null;
        try {
            dateNow = sDate.parse(now.substring(0, 11) + " 00:00");
            long sysTime = dateNow.getTime();

            // For example, when the departure date is the day after today, choiceTime equals
            // sysTime + 86400000 and the label becomes tomorrow. A date three days away falls
            // through to the weekday label.
            if (sysTime == choiceTime) {
                timeType = 0;//今天
            } else if (choiceTime == (sysTime + 86400000)) {
                timeType = 1;//明天
            } else if (choiceTime == (sysTime - 86400000)) {
                timeType = 4;//昨天
            } else {
                timeType = 2;//星期几
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void addCityListFragment(){
        Intent intent = new Intent(getActivity(), CityListActivity.class);
        intent.putExtra("businessType", BusinessEnum.BUSINESS_FLIGHT.getValue());
        // While the rows are swapped, the depart row sits in the arrival position, so the flag
        // sent to the city list is inverted to match the side the user sees.
        intent.putExtra("isSelectBackCity", isChange ? !isSelectBackCity : isSelectBackCity);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null result, for example when the city list is cancelled, leaves the model and views
        // unchanged.
        if(data != null){
            // Puts the model back in the same order as the TextViews, so the isSelectBackCity
            // assignment below matches the tapped row. For example, with depart A and arrive B
            // swapped to B and A, a tap on the depart row that returns C becomes depart C, arrive
            // B, and setCity then swaps it to depart B, arrive C.
            if(isChange) {
                FlightCityModel departCity = condition.departCity;
                FlightCityModel arriveCity = condition.arriveCity;
                condition.departCity = arriveCity;
                condition.arriveCity = departCity;
                if(CommonHelper.isEnlishLanuage(getActivity().getApplicationContext())) {

                    textDepartCity.setText(condition.departCity.enName);
                    textArriveCity.setText(condition.arriveCity.enName);
                } else {

                    textDepartCity.setText(condition.departCity.name);
                    textArriveCity.setText(condition.arriveCity.name);
                }
            }

            if(isSelectBackCity){
                condition.arriveCity = data.getParcelableExtra("data");
            }
            else{
                condition.departCity = data.getParcelableExtra("data");
            }

            // setCity swaps the model again when isChange is set, undoing the temporary swap
            // above. Calling it without that earlier swap would reverse the route.
            setCity();
        }
    }

    /**
     * Swaps the cities in the model and slides the two rows past each other, instead of rewriting
     * their text. The return value is not used by onClick.
     */
    public boolean changeCity() {
        isChange = !isChange;
        FlightCityModel departCity = condition.departCity;
        FlightCityModel arriveCity = condition.arriveCity;
        condition.departCity = arriveCity;
        condition.arriveCity = departCity;

        if(isChange){
            int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();// 屏幕宽度
            // Each row moves half the screen width plus 15 px in opposite directions over 200 ms,
            // so the rows trade places.
            ObjectAnimator textDepartCityAnim = ObjectAnimator.ofFloat(edit_depart_city_layout, "translationX", 0, screenWidth / 2 + 15);
            ObjectAnimator textArriveCityAnim = ObjectAnimator.ofFloat(edit_arrive_city_layout, "translationX", 0, -screenWidth/2-15);

            AnimatorSet  set = new AnimatorSet ();
            set.setDuration(200);
            set.setInterpolator(new DecelerateInterpolator());

            set.playTogether(textArriveCityAnim, textDepartCityAnim);
            set.start();

            // The icons are swapped together with the rows, so the row now in the arrival position
            // shows the arrival icon.
            Drawable arrive = getResources().getDrawable(R.drawable.ic_arrive);
            arrive.setBounds(0, 0, arrive.getMinimumWidth(), arrive.getMinimumHeight()); //设置边界
            textDepartCity.setCompoundDrawables(arrive, null, null, null); //画在左边

            Drawable depart = getResources().getDrawable(R.drawable.ic_take_off);
            depart.setBounds(0, 0, depart.getMinimumWidth(), depart.getMinimumHeight()); //设置边界
            textArriveCity.setCompoundDrawables(depart, null, null, null); //画在左边
            return isChange;
        }
        else{
            int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();// 屏幕宽度

            // This starts from where the swap left the rows, including the extra 15 px, then
            // slides both rows back to their laid-out positions.
            ObjectAnimator textDepartCityAnim = ObjectAnimator.ofFloat(edit_depart_city_layout, "translationX", screenWidth / 2 + 15, 0);
            ObjectAnimator textArriveCityAnim = ObjectAnimator.ofFloat(edit_arrive_city_layout, "translationX", -screenWidth/2-15, 0);

            AnimatorSet  set = new AnimatorSet ();
            set.setDuration(200);
            set.setInterpolator(new DecelerateInterpolator());

            set.playTogether(textArriveCityAnim, textDepartCityAnim);
            set.start();

            Drawable depart = getResources().getDrawable(R.drawable.ic_take_off);
            depart.setBounds(0, 0, depart.getMinimumWidth(), depart.getMinimumHeight()); //设置边界
            textDepartCity.setCompoundDrawables(depart, null, null, null); //画在左边

            Drawable arrive = getResources().getDrawable(R.drawable.ic_arrive);
            arrive.setBounds(0, 0, arrive.getMinimumWidth(), arrive.getMinimumHeight()); //设置边界
            textArriveCity.setCompoundDrawables(arrive, null, null, null); //画在左边

            return isChange;
        }
    }


    /**
     * Has no lasting effect if called before the view is created, because onCreateView assigns a
     * new model.
     */
    public void setCondition(FlightSearchConditionsModel condition) {
        this.condition = condition;
    }

    /**
     * Each city defaults to the first entry of its history list, which checkCondition writes. When
     * the list is empty, the model's default city is used instead.
     */
    private void initCity() {
        DBHelper dbHelper = new DBHelper(getActivity());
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
     * When isChange is set, this first swaps the model, then writes arriveCity into textDepartCity
     * and departCity into textArriveCity. Callers must have un-swapped the model before calling
     * it, as onActivityResult does.
     */
    public void setCity() {

        if (CommonHelper.isEnlishLanuage(getActivity().getApplicationContext())) {
            if(isChange) {
                FlightCityModel departCity = condition.departCity;
                FlightCityModel arriveCity = condition.arriveCity;
                condition.departCity = arriveCity;
                condition.arriveCity = departCity;

                if (condition.arriveCity != null) {
                    textDepartCity.setText(condition.arriveCity.enName);
                }

                if (condition.departCity != null) {
                    textArriveCity.setText(condition.departCity.enName);
                }
            }
            else{
                if (condition.departCity != null) {
                    textDepartCity.setText(condition.departCity.enName);
                }

                if (condition.arriveCity != null) {
                    textArriveCity.setText(condition.arriveCity.enName);
                }
            }
        } else {
            if(isChange) {
                FlightCityModel departCity = condition.departCity;
                FlightCityModel arriveCity = condition.arriveCity;
                condition.departCity = arriveCity;
                condition.arriveCity = departCity;

                if (condition.arriveCity != null) {
                    textDepartCity.setText(condition.arriveCity.name);
                }

                if (condition.departCity != null) {
                    textArriveCity.setText(condition.departCity.name);
                }
            }
            else{
                if (condition.departCity != null) {
                    textDepartCity.setText(condition.departCity.name);
                }

                if (condition.arriveCity != null) {
                    textArriveCity.setText(condition.arriveCity.name);
                }
            }
        }
    }

    /**
     * Saves the route to history, so the next initCity starts from it. It then passes both the
     * city codes and the display names in the current language to the list screen.
     */
    public void checkCondition() {
        DBHelper dbHelper = new DBHelper(getActivity());
        dbHelper.insertFlightCityHistory(condition.departCity, condition.arriveCity);

        Intent intent = new Intent(getActivity(), FlightDynamicListActivity.class);
        intent.putExtra("id", "legSearch");
        intent.putExtra("arriveCode", condition.arriveCity.code);
        intent.putExtra("departCode", condition.departCity.code);
        if (CommonHelper.isEnlishLanuage(getActivity().getApplicationContext())) {
            intent.putExtra("arriveCity", condition.arriveCity.enName);
            intent.putExtra("departCity", condition.departCity.enName);
            if (CommonHelper.isEnlishLanuage(getActivity().getApplicationContext())) {
                intent.putExtra("mydate", condition.departDate.format("YYYY-MM-DD"));
            } else {
                intent.putExtra("mydate", condition.departDate.format("YYYY-MM-DD"));
            }
            intent.putExtra("date", condition.departDate.format("YYYY-MM-DD"));
        } else {
            intent.putExtra("arriveCity", condition.arriveCity.name);
            intent.putExtra("departCity", condition.departCity.name);
            if (CommonHelper.isEnlishLanuage(getActivity().getApplicationContext())) {
                intent.putExtra("mydate", condition.departDate.format("YYYY-MM-DD"));
            } else {
                // "mydate" carries the date in display format, which uses the Chinese year, month
                // and day pattern outside English. "date" always carries the YYYY-MM-DD form.
                intent.putExtra("mydate", condition.departDate.format("YYYY年MM月DD日"));
            }
            intent.putExtra("date", condition.departDate.format("YYYY-MM-DD"));
        }
        startActivity(intent);
    }

    /**
     * Rejects a route whose two ends are the same airport or two airports of the same city. The
     * city pairs are Shanghai (SHA, PVG) and Beijing (PEK, NAY). For example, departing SHA to
     * arrive PVG shows city_error_2 and returns false.
     */
    public boolean isValueValid() {
        boolean isValid = false;

        if (condition.arriveCity.code.equals(condition.departCity.code)) {
            ErrorInfoDialog dialog = new ErrorInfoDialog();
            dialog.setErrorText(getString(R.string.city_error_2));
            dialog.show(getFragmentManager(), "");
        } else if (((condition.arriveCity.code.equals("SHA") || condition.arriveCity.code.equals("PVG"))
                && (condition.departCity.code.equals("SHA") || condition.departCity.code.equals("PVG")))) {
            ErrorInfoDialog dialog = new ErrorInfoDialog();
            dialog.setErrorText(getString(R.string.city_error_2));
            dialog.show(getFragmentManager(), "");
        } else if (((condition.arriveCity.code.equals("PEK") || condition.arriveCity.code.equals("NAY"))
                && (condition.departCity.code.equals("PEK") || condition.departCity.code.equals("NAY")))) {
            ErrorInfoDialog dialog = new ErrorInfoDialog();
            dialog.setErrorText(getString(R.string.city_error_2));
            dialog.show(getFragmentManager(), "");
        } else {
            isValid = true;
        }

        return isValid;
    }

    /**
     * While the form is visible, its parent gets a translucent black background, alpha 0x33, about
     * 20%. The parent is made transparent again when the form is hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (getView() != null) {
                ViewParent parent = getView().getParent();
                if (parent != null) {
                    ((View) parent).setBackgroundColor(Color.TRANSPARENT);
                }
            }
        } else {
            if (getView() != null) {
                ViewParent parent = getView().getParent();
                if (parent != null) {
                    ((View) parent).setBackgroundColor(0x33000000);
                }
            }
        }
    }
}
