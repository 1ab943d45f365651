/*
 * Return-trip version of the flight list: it sets isBackTrip and shows a DatePickerFragment that
 * slides up from the bottom to choose the return date, limited to dates on or after the departure
 * date. isDatePickerShown is shared state: while it is true, the back key and any touch above the
 * picker's container close the picker instead of their usual action. Picking a date stores it in
 * condition.backDate, updates the title, hides the list fragment and adds a LoadingFragment whose
 * task disables the date item and calls loadData.
 */
package com.selbevia.android.flight.activity;

import android.view.MotionEvent;
import android.view.View;

import com.selbevia.android.R;
import com.selbevia.android.flight.fragment.FlightListFragment;
import com.selbevia.android.fragment.DatePickerFragment;
import com.selbevia.android.fragment.LoadingFragment;

import hirondelle.date4j.DateTime;

public class FlightBackTripListActivity extends FlightListActivity{
    public static final String TAG = "FlightListActivity";
    DatePickerFragment datePicker;
    View datePickerContainer;
    boolean isDatePickerShown = false;

    protected void init() {
        isBackTrip = true;
        setListTitle();
        invalidateOptionsMenu();
        // Kept so dispatchTouchEvent can compare touch positions against the picker container's
        // top edge.
        datePickerContainer = findViewById(R.id.date_picker_layout);
    }

    @Override
    public void onBackPressed() {
        if (isDatePickerShown) {
            hideDatePicker();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        // A touch above the container closes the picker and is consumed; for example, with the
        // container top at 800 px, a tap at y = 300 hides the picker and the screen behind it
        // receives nothing.
        if (isDatePickerShown && ev.getY() < datePickerContainer.getTop()) {
            hideDatePicker();
            handled = true;
        } else {
            handled = super.dispatchTouchEvent(ev);
        }
        return handled;
    }

    private void addDatePicker() {
        // Any earlier picker is removed first, so each call builds a fresh fragment with the
        // current settings.
        if (datePicker != null) {
            getFragmentManager().beginTransaction().remove(datePicker).commitAllowingStateLoss();
        }
        datePicker = new DatePickerFragment();
        datePicker.setSelectType(1);
        datePicker.setSingleChoice(true);
        datePicker.setBackDate(true);
        datePicker.setOnDateSelectedListener(new DatePickerFragment.OnDateSelectedListener() {
            @Override
            public void onDateSelected(DateTime from, DateTime to) {
                // Only the first date is used, since the picker is set to single choice.
                condition.backDate = from;
                hideDatePicker();
                setListTitle();
                removeLoadingFragment();
                LoadingFragment loadingFragment = new LoadingFragment();
                loadingFragment.setLoadTask(new Runnable() {
                    @Override
                    public void run() {
                        dateItem.setEnabled(false);
                        loadData();
                    }
                });
                // The list fragment is looked up by the tag "FlightListFragment" and hidden while
                // the loading fragment fills flight_loading_fragment.
                FlightListFragment listFragment = (FlightListFragment)getFragmentManager().findFragmentByTag("FlightListFragment");
                getFragmentManager().beginTransaction().hide(listFragment).add(R.id.flight_loading_fragment, loadingFragment, "LoadingFragment").commitAllowingStateLoss();
            }
        });
        datePicker.setOnClickOutSideListener(new DatePickerFragment.OnClickOutsideListener() {
            @Override
            public void onClickOutside() {
                hideDatePicker();
            }
        });
        // The picker is added hidden so that showDatePicker can reveal it with the slide-in
        // animation.
        getFragmentManager().beginTransaction().add(R.id.date_picker_layout, datePicker).hide(datePicker).commitAllowingStateLoss();
    }

    @Override
    protected void showDatePicker() {
        addDatePicker();
        // The departure date is the earliest selectable day, and the current return date is
        // preselected.
        datePicker.setMinDate(condition.departDate);
        datePicker.setSelectedDate(condition.backDate, null);
        getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_bottom, 0, 0, R.animator.slide_out_bottom).show(datePicker).commit();
        isDatePickerShown = true;
    }

    @Override
    public void hideDatePicker() {
        // Relies on datePicker having been created by showDatePicker through addDatePicker.
        getFragmentManager().beginTransaction().setCustomAnimations(0, R.animator.slide_out_bottom).hide(datePicker).commitAllowingStateLoss();
        isDatePickerShown = false;
    }
}
