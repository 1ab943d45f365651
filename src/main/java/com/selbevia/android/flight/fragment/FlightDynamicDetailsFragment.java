/*
 * Shows the status of a single flight passed in the arguments as a serializable list under "list",
 * reading only its first element. The airline comes from the first two characters of the flight
 * number, with the model's company name as the fallback. The server's state word is mapped to a
 * localized label. Times are taken from characters 11 to 15 and dates from characters 5 to 9 of
 * the planned departure and arrival values, so each must be at least 16 characters long.
 */
package com.selbevia.android.flight.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbevia.android.R;
import com.selbevia.android.business.flight.FlightDynamicModel;
import com.selbevia.android.helper.FlightHelper;
import com.selbevia.android.utils.StringUtils;

import java.util.ArrayList;

/**
 * The status of one flight, the only element of the "list" argument: airline and flight number,
 * its state, and the planned departure and arrival at each airport. Drawn in white over the
 * host's illustration.
 */
public class FlightDynamicDetailsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.flight_dynamic_details_fragment, container, false);
        // Only element 0 is read; an empty list throws.
        ArrayList<FlightDynamicModel> list = (ArrayList<FlightDynamicModel>) getArguments().getSerializable("list");
        FlightDynamicModel model = list.get(0);

        // For "CA1501" the code is "CA", which picks both the airline name and the logo; a flight
        // number shorter than two characters throws.
        String code = model.flightNo.substring(0, 2);
        String airLine = FlightHelper.getAirLineName(code);
        // An empty name from the lookup falls back to the company name sent with the flight.
        if (airLine.equals("")) {
            airLine = model.flightCompany;
        }
        ((ImageView) view.findViewById(R.id.dynamic_air_line_logo)).setImageResource(FlightHelper.getAirLineLogoByCode(code));
        ((TextView) view.findViewById(R.id.dynamic_air_line)).setText(airLine + " " + model.flightNo);
        ((TextView) view.findViewById(R.id.dynamic_state)).setText(getStateText(model.flightState));

        ((TextView) view.findViewById(R.id.dynamic_depart_airport)).setText(StringUtils.shortAirPortName(model.flightDepAirport));
        ((TextView) view.findViewById(R.id.dynamic_depart_time)).setText(model.flightDeptimePlanDate.substring(11, 16));
        ((TextView) view.findViewById(R.id.dynamic_depart_date)).setText(model.flightDeptimePlanDate.substring(5, 10));
        ((TextView) view.findViewById(R.id.dynamic_arrive_airport)).setText(StringUtils.shortAirPortName(model.flightArrAirport));
        ((TextView) view.findViewById(R.id.dynamic_arrive_time)).setText(model.flightArrtimePlanDate.substring(11, 16));
        ((TextView) view.findViewById(R.id.dynamic_arrive_date)).setText(model.flightArrtimePlanDate.substring(5, 10));
        return view;
    }

    /**
     * The state in the app's language; a state other than the six known ones is shown as sent.
     */
    private String getStateText(String state) {
        // Compares the exact state strings for delayed, cancelled, departed, planned, arrived and
        // alternate-landing flights, with no trimming or case folding.
        if (state.equals("延误")) {
            return getString(R.string.flight_dynamic_delayed);
        } else if (state.equals("取消")) {
            return getString(R.string.flight_dynamic_abolish);
        } else if (state.equals("起飞")) {
            return getString(R.string.flight_dynamic_off);
        } else if (state.equals("计划")) {
            return getString(R.string.flight_dynamic_plan);
        } else if (state.equals("到达")) {
            return getString(R.string.flight_dynamic_arr);
        } else if (state.equals("备降")) {
            return getString(R.string.flight_alternate);
        }
        return state;
    }
}
