/*
 * City picker. The cities come from the "data" extra, grouped by enNameDiDi, or otherwise from the
 * database, grouped by getFirstLetter. A non-empty "filterCityData" extra replaces either source.
 * initData buckets the cities under the letters in R.array.first_letter, in that array's order,
 * and fills allData, indexLetters and indexPositions in step. Tapping a city returns it under
 * "model" with TAXI_CITY_LIST and finishes.
 */
package com.selbevia.android.taxi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.selbevia.android.BaseActivity;
import com.selbevia.android.R;
import com.selbevia.android.business.taxi.TaxiCityModel;
import com.selbevia.android.flight.model.FlightSearchConditionsModel;
import com.selbevia.android.helper.DBHelper;
import com.selbevia.android.taxi.adapter.TaxiCityAdapter;
import com.selbevia.android.widget.ListIndexView;

import java.io.Serializable;
import java.util.ArrayList;

public class TaxiCityListActivity extends BaseActivity {

    public static final String TAG = "TaxiCityListActivity";
    /**
     * Result code used when returning the chosen city.
     */
    public static final int TAXI_CITY_LIST = 10;

    ArrayList<TaxiCityModel> sourceData;
    ArrayList<TaxiCityModel> allData;
    ArrayList<Integer> indexPositions;
    ArrayList<String> indexLetters;

    RecyclerView mRecyclerView;
    ListIndexView mIndexView;
    /**
     * True only when the cities arrived in the "data" extra; it selects the grouping key in
     * initData.
     */
    boolean isDiDiCityCar = false;

    FlightSearchConditionsModel condition;
    boolean isSelectArriveCity;

    public void setData(FlightSearchConditionsModel condition, boolean isSelectArriveCity) {
        this.condition = condition;
        this.isSelectArriveCity = isSelectArriveCity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taxi_city_list_fragment);
        setUpToolbar();
        getSupportActionBar().setTitle(getString(R.string.taxi_city_title));

        // The mere presence of the "data" extra switches to DiDi mode.
        if(getIntent().getParcelableArrayListExtra("data") != null){
            sourceData = getIntent().getParcelableArrayListExtra("data");
            isDiDiCityCar = true;
        }else {
            DBHelper dbHelper = new DBHelper(this);
            sourceData = new ArrayList<>();
            sourceData.clear();
            sourceData = dbHelper.getTaxiCityData();
        }


        // A non-empty filter list replaces the source's contents; an absent or empty one leaves
        // the full source.
        ArrayList<TaxiCityModel> filterCityData = (ArrayList<TaxiCityModel>) getIntent().getSerializableExtra("filterCityData");
        if (filterCityData != null && filterCityData.size() != 0) {
            sourceData.clear();
            sourceData.addAll(filterCityData);
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_view);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        llm.setSmoothScrollbarEnabled(true);
        mRecyclerView.setLayoutManager(llm);

        mIndexView = (ListIndexView) findViewById(R.id.index_view);
        mIndexView.setOnTouchIndexListener(new ListIndexView.OnTouchIndexListener() {
            @Override
            public void onTouchIndex(int pos) {
                // pos indexes indexLetters, whose entry i belongs to the header row at
                // indexPositions.get(i).
                mRecyclerView.scrollToPosition(indexPositions.get(pos));
            }
        });

        // Must run before the adapter is built, because the adapter receives allData.
        initData();

        TaxiCityAdapter adapter = new TaxiCityAdapter(this, allData);
        adapter.setOnSelectedListener(new TaxiCityAdapter.OnSelectedListener() {
            @Override
            public void onSelected(TaxiCityModel city) {
                Intent intent = new Intent();
                intent.putExtra("model", (Serializable) city);
                setResult(TAXI_CITY_LIST, intent);
                finish();
            }
        });
        mRecyclerView.setAdapter(adapter);
        mIndexView.setIndexLetters(indexLetters);
    }

    /**
     * Checks every city once for each letter in R.array.first_letter and appends matches in letter
     * order. Cities whose key matches no letter are left out, and letters with no cities get no
     * index entry. For example, letters [A, B, C] and city keys B, A, B give allData [A-city,
     * B-city, B-city], indexLetters [A, B] and indexPositions [0, 1].
     */
    private void initData(){

        allData = new ArrayList<>();
        indexLetters = new ArrayList<>();
        indexPositions = new ArrayList<>();

        if(sourceData != null) {

            String[] firstLetters = getResources().getStringArray(R.array.first_letter);
            for (int i = 0; i < firstLetters.length; i++) {

                String firstLetter = firstLetters[i];
                boolean isSetTitle = false;

                for (TaxiCityModel city : sourceData) {
                    if(isDiDiCityCar) {
                        // In DiDi mode, the whole enNameDiDi string must equal the letter,
                        // ignoring case.
                        if (city.enNameDiDi.equalsIgnoreCase(firstLetter)) {
                            if (!isSetTitle) {
                                city.isTitle = true;
                                city.title = firstLetter;
                                // allData.size() before the add is the row this header city is
                                // about to take.
                                indexPositions.add(allData.size());
                                indexLetters.add(firstLetter);
                                isSetTitle = true;
                            }
                            allData.add(city);
                        }
                    }else {
                        // For database cities, the key is getFirstLetter(), compared ignoring
                        // case.
                        if (city.getFirstLetter().equalsIgnoreCase(firstLetter)) {
                            if (!isSetTitle) {
                                city.isTitle = true;
                                city.title = firstLetter;
                                indexPositions.add(allData.size());
                                indexLetters.add(firstLetter);
                                isSetTitle = true;
                            }

                            allData.add(city);
                        }
                    }
                }
            }
        }
    }
}
