/*
 * Builds one flat list of flight cities for a RecyclerView, with a side index beside it. In
 * onCreate, initData reads the cities and the depart or arrive history through DBHelper. It
 * appends each non-empty section to mAllData and records the section's label in mSections and its
 * first row in mSectionPositions. onViewCreated hands mAllData to the adapter and mSections to the
 * index. A touch on index entry i scrolls to mSectionPositions.get(i), and filterCityByKeyword
 * searches the raw city list.
 */
package com.selbevia.android.flight.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbevia.android.CityListActivity;
import com.selbevia.android.MiutripApplication;
import com.selbevia.android.R;
import com.selbevia.android.business.flight.FlightCityModel;
import com.selbevia.android.flight.adapter.FlightCityAdapter;
import com.selbevia.android.helper.DBHelper;
import com.selbevia.android.widget.ListIndexView;
import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;

/**
 * The flight cities as one list: the depart or arrive history, then hot cities, then one section
 * per first letter. The side index jumps to the first row of each section.
 */
public class FlightCityListFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private ListIndexView mIndexView;
    /**
     * Read only in initData during onCreate, so setSelectArriveCity has to be called before the
     * fragment is created; a later change does not rebuild the list.
     */
    private boolean mIsSelectArriveCity;
    /**
     * Every city from the database, in database order; the letter sections hold these same
     * objects, not copies.
     */
    private ArrayList<FlightCityModel> mData;
    /**
     * The rows the adapter shows: history, hot copies and letter sections, in that order, each
     * only when it has cities.
     */
    private ArrayList<FlightCityModel> mAllData;
    /**
     * Parallel to mSections: label mSections.get(i) starts at row mSectionPositions.get(i).
     */
    private ArrayList<Integer> mSectionPositions;
    private ArrayList<String> mSections;

    public void setSelectArriveCity(boolean isSelectArriveCity) {
        mIsSelectArriveCity = isSelectArriveCity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.flight_city_list_fragment, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_view);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
        llm.setSmoothScrollbarEnabled(true);
        mRecyclerView.setLayoutManager(llm);
        mIndexView = (ListIndexView) view.findViewById(R.id.index_view);
        mIndexView.setOnTouchIndexListener(new ListIndexView.OnTouchIndexListener() {
            @Override
            public void onTouchIndex(int index) {
                // The index shows the labels of mSections, including the history and hot labels,
                // so its entry i lines up with entry i here.
                mRecyclerView.scrollToPosition(mSectionPositions.get(index));
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FlightCityAdapter adapter = new FlightCityAdapter((CityListActivity) getActivity(), mAllData);
        mRecyclerView.setAdapter(adapter);
        mIndexView.setIndexLetters(mSections);
    }

    private void initData() {
        mAllData = new ArrayList<FlightCityModel>();
        mSections = new ArrayList<String>();
        mSectionPositions = new ArrayList<Integer>();

        DBHelper dbHelper = new DBHelper(getActivity());
        mData = dbHelper.getFlightCities();
        // Arrive-city selection uses the back-city history and departure selection the depart-city
        // history; an empty history adds no section.
        ArrayList<FlightCityModel> history = mIsSelectArriveCity
                ? dbHelper.getFlightBackCityHistory() : dbHelper.getFlightDepartCityHistory();
        if (history.size() > 0) {
            addSection(getString(R.string.history), history);
        }

        ArrayList<FlightCityModel> hot = new ArrayList<FlightCityModel>();
        for (FlightCityModel city : mData) {
            if (city.isHot) {
                // A copy, so the hot section's title does not mark the city's row in its letter
                // section.
                FlightCityModel model = new FlightCityModel();
                model.code = city.code;
                model.name = city.name;
                model.enName = city.enName;
                model.spelling = city.spelling;
                model.isHot = true;
                hot.add(model);
            }
        }
        if (hot.size() > 0) {
            addSection(getString(R.string.hot), hot);
        }

        // Letter sections follow the order of this array; a city whose firstLetter matches none of
        // its entries is in no letter section, only in keyword results.
        String[] letters = getResources().getStringArray(R.array.first_letter);
        for (String letter : letters) {
            ArrayList<FlightCityModel> section = new ArrayList<FlightCityModel>();
            for (FlightCityModel city : mData) {
                if (city.firstLetter.equalsIgnoreCase(letter)) {
                    section.add(city);
                }
            }
            if (section.size() > 0) {
                addSection(letter, section);
            }
        }
    }

    /**
     * Marks the section's first city as its title row and records mAllData's size before
     * appending, so the recorded position is that city's row. With 3 history cities and 5 hot
     * ones, positions are 0 and 3, and the first letter section starts at 8. cities must not be
     * empty, since get(0) would throw; every caller checks size first.
     */
    private void addSection(String title, ArrayList<FlightCityModel> cities) {
        FlightCityModel first = cities.get(0);
        first.isTitle = true;
        first.title = title;
        mSections.add(title);
        mSectionPositions.add(mAllData.size());
        mAllData.addAll(cities);
    }

    /**
     * Cities whose name, English name or spelling starts with the keyword, ignoring case.
     */
    public ArrayList<Object> filterCityByKeyword(String keyword) {
        ArrayList<Object> result = new ArrayList<Object>();
        // Every field is lower-cased with the default locale before comparing; an empty keyword
        // matches every city.
        String prefix = keyword.toLowerCase();
        // Scans mData, not mAllData, so history rows and hot copies never appear in the result.
        for (FlightCityModel city : mData) {
            if (city.name.toLowerCase().startsWith(prefix) || city.enName.toLowerCase().startsWith(prefix)
                    || city.spelling.toLowerCase().startsWith(prefix)) {
                result.add(city);
            }
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
        // LeakCanary reports the fragment if it is still reachable some time after being
        // destroyed.
        refWatcher.watch(this);
    }
}
