/*
 * Shows a filter panel with three cabin-class rows and one checkbox row per airline, and writes
 * the user's choices straight into the FlightFilterModel given to setData. setData must run before
 * the view is created, because onViewCreated reads filterModel.classFilterType to pick the checked
 * class row and the airline rows read filterModel.filterAirLines. Class rows send clicks to
 * onClick with their index as the view tag and are rebuilt by updateClasslist after each change.
 * Airline rows add or remove entries in filterModel.filterAirLines directly. The button with id
 * btn only notifies the OnBeginFilterListener, which applies the model.
 */
package com.selbevia.android.flight.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.CheckBox;
import com.selbevia.android.MiutripApplication;
import com.selbevia.android.R;
import com.selbevia.android.business.account.PersonModel;
import com.selbevia.android.business.flight.AirLineModel;
import com.selbevia.android.flight.model.FlightFilterModel;
import com.selbevia.android.helper.FlightHelper;
import com.selbevia.android.widget.RadioButton;
import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;

public class FlightFilterFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "FlightFilterFragment";

    LinearLayout airLineList;
    /**
     * Rows in fixed order: no limit, coach, first. The index of each row matches its tag and the
     * branch chosen in onClick, and isUserCNName marks the selected row.
     */
    ArrayList<PersonModel> select = new ArrayList<PersonModel>();
    PersonModel model;
    LinearLayout classLayoutList;
    /**
     * The caller's own instance is stored, not a copy, so every edit made here is what the
     * caller's filtering reads later.
     */
    FlightFilterModel filterModel;
    /**
     * Airlines offered as rows. setData copies the caller's list into it, so later changes to the
     * caller's list do not change the rows.
     */
    ArrayList<AirLineModel> filterAirLines;

    OnBeginFilterListener onBeginFilterListener;

    /**
     * Fired when the apply button is pressed; this fragment filters nothing itself.
     */
    public interface OnBeginFilterListener {
        void onBeginFilter();
    }

    /**
     * Must be called before the view is created, because a null filterModel fails in
     * onViewCreated. A null list fails at addAll.
     */
    public void setData(FlightFilterModel filterModel, ArrayList<AirLineModel> filterAirLines) {
        this.filterModel = filterModel;
        if (this.filterAirLines == null) {
            this.filterAirLines = new ArrayList<AirLineModel>();
        }
        this.filterAirLines.clear();
        this.filterAirLines.addAll(filterAirLines);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_layout:
                // The tag is the row index set in updateClasslist: 0 maps to no limit, 1 to coach,
                // and any other index to first.
                int index = (Integer) v.getTag();

                // Clears the flag on every row before setting the clicked one, so exactly one row
                // stays selected. The rows are then redrawn.
                for (PersonModel personModel : select) {
                    personModel.isUserCNName = false;
                }
                select.get(index).isUserCNName = true;
                if (index == 0) {
                    filterModel.classFilterType = FlightFilterModel.CLASS_FILTER_NO_LIMIT;
                } else if (index == 1) {
                    filterModel.classFilterType = FlightFilterModel.CLASS_FILTER_COACH;
                } else {
                    filterModel.classFilterType = FlightFilterModel.CLASS_FILTER_FIRST;
                }
                updateClasslist();
                break;
            case R.id.btn:
                if (onBeginFilterListener != null) {
                    onBeginFilterListener.onBeginFilter();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.flight_filter_content, container, false);
        airLineList = (LinearLayout) view.findViewById(R.id.airline_list);
        classLayoutList = (LinearLayout) view.findViewById(R.id.class_layout);

        view.findViewById(R.id.btn).setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rows are appended on each call. onDestroyView clears select, so a recreated view again
        // starts with three rows.
        model = new PersonModel();
        model.userName = getString(R.string.no_limit);
        select.add(model);

        model = new PersonModel();
        model.userName = getString(R.string.coach_class);
        select.add(model);

        model = new PersonModel();
        model.userName = getString(R.string.first_class);
        select.add(model);

        // Any class type other than no limit or first, coach included, selects the coach row.
        if (filterModel.classFilterType == FlightFilterModel.CLASS_FILTER_NO_LIMIT) {
            select.get(0).isUserCNName = true;
            select.get(1).isUserCNName = false;
            select.get(2).isUserCNName = false;
        } else if (filterModel.classFilterType == FlightFilterModel.CLASS_FILTER_FIRST) {
            select.get(0).isUserCNName = false;
            select.get(1).isUserCNName = false;
            select.get(2).isUserCNName = true;
        } else {
            select.get(0).isUserCNName = false;
            select.get(1).isUserCNName = true;
            select.get(2).isUserCNName = false;
        }
        updateClasslist();
        updateAirLinesLayout();
    }

    @Override
    public void onDestroyView() {
        // Drops the views and the shared references. Because filterModel is nulled, setData must
        // run again before the view is rebuilt.
        airLineList.removeAllViews();
        airLineList = null;
        select.clear();
        if (filterAirLines != null) {
            filterAirLines.clear();
            filterAirLines = null;
        }

        filterModel = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }

    /**
     * Inflates one row per entry in select and sets its radio button from isUserCNName. Each
     * clickable item_layout is tagged with its index so onClick can map a click back to the row.
     * Rows take the full width and the default cell height.
     */
    private void updateClasslist() {
        classLayoutList.removeAllViews();
        for (int i = 0; i < select.size(); i++) {
            PersonModel personModel = select.get(i);
            View view = getActivity().getLayoutInflater().inflate(R.layout.flight_filter_item, null);
            TextView classNoLimit = (TextView) view.findViewById(R.id.class_no_limit);
            RadioButton radioButton = (RadioButton) view.findViewById(R.id.radio_no_limit);
            View layout = view.findViewById(R.id.item_layout);
            layout.setTag(i);
            layout.setOnClickListener(this);
            classNoLimit.setText(personModel.userName);
            if (personModel.isUserCNName) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }
            classLayoutList.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, this.getResources().getDimensionPixelSize(R.dimen.default_cell_height));
        }
    }

    private void updateAirLinesLayout() {
        airLineList.removeAllViews();
        for (int j = 0; j < filterAirLines.size(); j++) {
            final AirLineModel airLineModel = filterAirLines.get(j);
            View view = getActivity().getLayoutInflater().inflate(R.layout.flight_filter_airline_item, null);
            ImageView mImage = (ImageView) view.findViewById(R.id.image);
            TextView mText = (TextView) view.findViewById(R.id.text);
            final CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.check_box);

            mText.setText(airLineModel.shortName);
            // The logo resource comes from the airline code, not the short name.
            int resId = FlightHelper.getAirLineLogoByCode(airLineModel.code);
            mImage.setVisibility(View.VISIBLE);
            mImage.setImageResource(resId);

            // An airline starts checked if any entry in the shared list has the same code; entries
            // are matched by code, not by object.
            boolean hasSelected = false;
            for (AirLineModel airline : filterModel.filterAirLines) {
                if (airline.code.equals(airLineModel.code)) {
                    hasSelected = true;
                }
            }
            final boolean checked = hasSelected;
            // Setting the check is posted to the checkbox's queue instead of being done during
            // this build loop.
            mCheckBox.post(new Runnable() {
                @Override
                public void run() {
                    mCheckBox.setChecked(checked);
                }
            });
            view.setTag(airLineModel);
            // Clicking the row toggles the airline. If its code is already in the shared list, the
            // first match is removed and the box unchecked; otherwise the row's model is added and
            // the box checked. The loop breaks right after remove, so the list is not iterated
            // again after it changes.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AirLineModel model = (AirLineModel) v.getTag();

                    boolean hasAdded = false;
                    for (AirLineModel airLineModel : filterModel.filterAirLines) {
                        if (airLineModel.code.equals(model.code)) {
                            hasAdded = true;
                            mCheckBox.setChecked(false);
                            filterModel.filterAirLines.remove(airLineModel);
                            break;
                        }
                    }
                    if (!hasAdded) {
                        mCheckBox.setChecked(true);
                        filterModel.filterAirLines.add(model);
                    }
                }
            });

            // Keeps the shared list in step when the checkbox itself changes. Unchecking removes
            // the first entry with this airline's code and returns at once. Checking appends this
            // airline without looking for an existing entry.
            mCheckBox.setOncheckListener(new CheckBox.OnCheckListener() {
                @Override
                public void onCheck(CheckBox view, boolean isChecked) {
                    if (!isChecked) {
                        for (AirLineModel airLine : filterModel.filterAirLines) {
                            if (airLine.code.equals(airLineModel.code)) {
                                filterModel.filterAirLines.remove(airLine);
                                return;
                            }
                        }
                    } else {
                        filterModel.filterAirLines.add(airLineModel);
                    }
                }
            });

            airLineList.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, this.getResources().getDimensionPixelSize(R.dimen.default_cell_height));
        }

    }

    public void setOnBeginFilterListener(OnBeginFilterListener onBeginFilterListener) {
        this.onBeginFilterListener = onBeginFilterListener;
    }
}
