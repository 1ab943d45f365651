/*
 * Collects a flight number and a date and starts FlightDynamicListActivity with them. onCreateView
 * sets the date to today and renders its label. It also adds a hidden DatePickerFragment to the
 * picker container, or reuses one the fragment manager already holds there. Tapping the date
 * closes the keyboard and slides the picker in; choosing a date stores it, relabels it and hides
 * the picker. The search button checks the flight number's form and either starts the search or
 * shows an error dialog.
 */
package com.selbevia.android.flight.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selbevia.android.R;
import com.selbevia.android.flight.activity.FlightDynamicListActivity;
import com.selbevia.android.fragment.DatePickerFragment;
import com.selbevia.android.fragment.ErrorInfoDialog;
import com.selbevia.android.helper.CommonHelper;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.utils.DateUtils;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;

/**
 * Search form for flight status by flight number: a flight number such as "CA1501" and a date
 * (today at first). The date picker is added hidden and then only shown or hidden.
 */
public class FlightDynamicSearchFragment extends Fragment implements View.OnClickListener {
    private EditText mFlightNoEdit;
    private TextView mDateText;
    private DatePickerFragment mDatePicker;
    /**
     * The chosen day in the device's default time zone; the label and every extra are formatted
     * from it.
     */
    private DateTime mDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.flight_dynamic_search_fragment, container, false);
        mFlightNoEdit = (EditText) view.findViewById(R.id.flight_no_edit);
        mDateText = (TextView) view.findViewById(R.id.date);
        mDateText.setOnClickListener(this);
        view.findViewById(R.id.search_btn).setOnClickListener(this);

        mDate = DateTime.today(TimeZone.getDefault());
        setDate();
        addDatePicker();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date:
                // Closes the flight number field's soft keyboard before the picker slides up.
                ViewHelper.hideInput(mFlightNoEdit);
                showDatePicker();
                break;
            case R.id.search_btn:
                String flightNo = mFlightNoEdit.getText().toString().trim();
                // After trimming: two letters or digits, one to four digits, then at most one
                // letter, so "CA1501" and "3U888A" pass while "CA12345" and "CA 1501" fail.
                if (flightNo.matches("[A-Za-z0-9]{2}\\d{1,4}[A-Za-z]?")) {
                    search(flightNo);
                } else {
                    ErrorInfoDialog dialog = new ErrorInfoDialog();
                    dialog.setErrorText(getString(R.string.flight_no_error));
                    dialog.show(getFragmentManager(), "");
                }
                break;
        }
    }

    private void addDatePicker() {
        Fragment existing = getFragmentManager().findFragmentById(R.id.flight_no_date_picker_layout);
        // Reusing a picker the manager already holds in the container keeps a second one from
        // being added on top of it.
        boolean reuse = existing instanceof DatePickerFragment;
        mDatePicker = reuse ? (DatePickerFragment) existing : new DatePickerFragment();
        mDatePicker.setSelectType(5);
        // Listeners are set on both paths so a reused picker calls back into this instance and its
        // current views.
        mDatePicker.setOnClickOutSideListener(new DatePickerFragment.OnClickOutsideListener() {
            @Override
            public void onClickOutside() {
                hideDatePicker();
            }
        });
        mDatePicker.setOnDateSelectedListener(new DatePickerFragment.OnDateSelectedListener() {
            @Override
            public void onDateSelected(DateTime fromDate, DateTime toDate) {
                mDate = fromDate;
                setDate();
                hideDatePicker();
            }
        });
        if (reuse) {
            return;
        }
        // Added and hidden in one transaction, so it does not show until the date is tapped;
        // commitAllowingStateLoss lets the commit run even after state has been saved, though the
        // manager then may not restore it.
        getFragmentManager().beginTransaction()
                .add(R.id.flight_no_date_picker_layout, mDatePicker)
                .hide(mDatePicker)
                .commitAllowingStateLoss();
    }

    private void showDatePicker() {
        // Hands the picker the current mDate before it slides in.
        mDatePicker.setSelectedDate(mDate, null);
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_in_bottom, 0, 0, R.animator.slide_out_bottom)
                .show(mDatePicker)
                .commitAllowingStateLoss();
    }

    /**
     * Safe before the picker exists and when it is already hidden; the host calls it on every
     * page scroll.
     */
    public void hideDatePicker() {
        if (mDatePicker != null) {
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(0, R.animator.slide_out_bottom)
                    .hide(mDatePicker)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * "MM月DD日" ("MM-DD" in English) and today, tomorrow, yesterday or the weekday.
     */
    private void setDate() {
        boolean isEnglish = CommonHelper.isEnlishLanuage(getActivity());
        // numDaysFrom counts from today to mDate, so a date two days ahead gives 2 and gets a
        // weekday name, while 1 and -1 get tomorrow and yesterday.
        int days = DateTime.today(TimeZone.getDefault()).numDaysFrom(mDate);
        String day;
        if (days == 0) {
            day = getString(R.string.today);
        } else if (days == 1) {
            day = getString(R.string.tomorrow);
        } else if (days == -1) {
            day = getString(R.string.yesterday);
        } else {
            day = DateUtils.getWeek(getActivity(), mDate.format("YYYY-MM-DD"));
        }
        mDateText.setText(mDate.format(isEnglish ? "MM-DD" : "MM月DD日") + "  " + day);
    }

    private void search(String flightNo) {
        Intent intent = new Intent(getActivity(), FlightDynamicListActivity.class);
        intent.putExtra("id", "FlightDynamicActivity");
        // The receiver gets the trimmed flight number and "date" as YYYY-MM-DD; "mydate" is a
        // display form, YYYY-MM-DD in English and YYYY年MM月DD日 otherwise.
        intent.putExtra("flightNo", flightNo);
        intent.putExtra("date", mDate.format("YYYY-MM-DD"));
        if (CommonHelper.isEnlishLanuage(getActivity())) {
            intent.putExtra("mydate", mDate.format("YYYY-MM-DD"));
        } else {
            intent.putExtra("mydate", mDate.format("YYYY年MM月DD日"));
        }
        startActivity(intent);
    }
}
