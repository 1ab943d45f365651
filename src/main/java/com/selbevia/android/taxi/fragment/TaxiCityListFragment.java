/*
 * Launches the city list activity when the fragment is first created and hands the city it returns
 * to a registered listener. setData must run before onCreate for the cities to go along, and
 * setOnConfirmedListener before the result arrives, or the choice is not reported.
 */
package com.selbevia.android.taxi.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.selbevia.android.business.taxi.TaxiCityModel;
import com.selbevia.android.taxi.activity.TaxiCityListActivity;

import java.util.ArrayList;

/**
 * City choice for the booking screen. The list is TaxiCityListActivity's: the given DiDi cities,
 * or, without them, the Yihao cities of the database. The chosen city goes to the listener.
 */
public class TaxiCityListFragment extends Fragment {
    /**
     * Stays null unless setData ran before onCreate; then no "data" extra is sent.
     */
    private ArrayList<TaxiCityModel> mCities;
    private OnConfirmedListener mOnConfirmedListener;

    public interface OnConfirmedListener {
        void onConfirmed(TaxiCityModel model);
    }

    public void setData(ArrayList<TaxiCityModel> cities) {
        mCities = cities;
    }

    public void setOnConfirmedListener(OnConfirmedListener listener) {
        mOnConfirmedListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored fragment does not launch the list a second time.
        if (savedInstanceState == null) {
            Intent intent = new Intent(getActivity(), TaxiCityListActivity.class);
            if (mCities != null) {
                intent.putParcelableArrayListExtra("data", mCities);
            }
            startActivityForResult(intent, TaxiCityListActivity.TAXI_CITY_LIST);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code, not the request code, is compared with TAXI_CITY_LIST; any other result
        // code, or no listener, leaves the choice unreported.
        if (resultCode == TaxiCityListActivity.TAXI_CITY_LIST && mOnConfirmedListener != null) {
            mOnConfirmedListener.onConfirmed((TaxiCityModel) data.getSerializableExtra("model"));
        }
    }
}
