/*
 * Builds a sectioned city picker from the local database: the recent-history cities, then the hot
 * cities, then one section for each letter of the first_letter array. initData runs in onCreate
 * and fills allData in display order, together with two lists kept in step: strs holds the index
 * labels and sectionPositions holds the adapter position where each section starts. onCreateView
 * connects the side index to those positions, and onViewCreated binds allData and the labels.
 * filterCityByKeyword searches the database cities by prefix.
 */
package com.selbevia.android.hotel.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.selbevia.android.CityListActivity;
import com.selbevia.android.MiutripApplication;
import com.selbevia.android.R;
import com.selbevia.android.helper.DBHelper;
import com.selbevia.android.hotel.adapter.HotelCityAdapter;
import com.selbevia.android.hotel.model.HotelCityModel;
import com.selbevia.android.hotel.model.HotelConditionModel;
import com.selbevia.android.widget.ListIndexView;
import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;

public class HotelCityListFragment extends Fragment {
	RecyclerView mRecyclerView;
	ListIndexView mIndexView;
	HotelConditionModel conditionModel;
	
	private ArrayList<HotelCityModel> allData;
	private ArrayList<HotelCityModel> data;
	private ArrayList<HotelCityModel> history;
	EditText editText;
	View searchLayout;
	ListView searchResultList;

	public static final String TAG = "HotelCityListFragment";
	
	/**
	 * Entry i of strs labels the section that starts at sectionPositions.get(i), so the two lists
	 * must grow together.
	 */
	ArrayList<Integer> sectionPositions = new ArrayList<Integer>();
	ArrayList<String> strs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();		
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.flight_city_list_fragment, container, false);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_view);
		LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
		llm.setSmoothScrollbarEnabled(true);
		mRecyclerView.setLayoutManager(llm);
		mIndexView = (ListIndexView) view.findViewById(R.id.index_view);
		mIndexView.setOnTouchIndexListener(new ListIndexView.OnTouchIndexListener() {
			@Override
			public void onTouchIndex(int position) {
				// Example: with 3 history cities and 5 hot cities, strs is [history, hot, A, ...]
				// and sectionPositions is [0, 3, 8, ...], so touching "hot" scrolls to row 3.
				mRecyclerView.scrollToPosition(sectionPositions.get(position));
			}
		});
		return view;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		CityListActivity activity = (CityListActivity) getActivity();
		// The header rows are not separate items: the first city of each section carries isTitle
		// and a title for the adapter to draw.
		HotelCityAdapter hotelCityAdapter = new HotelCityAdapter(activity, allData);
		mRecyclerView.setAdapter(hotelCityAdapter);
		hotelCityAdapter.notifyDataSetChanged();
		mIndexView.setIndexLetters(strs);
	}


	public void setData(HotelConditionModel condition) {
		conditionModel = condition;
	}
	
	public void hideInput() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
	
	public void hideSearchView() {
		hideInput();
		searchResultList.setVisibility(View.GONE);
		editText.setText("");
	}
	
	private void initData() {
		allData = new ArrayList<HotelCityModel>();
		data = new ArrayList<HotelCityModel>();
		strs = new ArrayList<String>();
		sectionPositions = new ArrayList<Integer>();
		
		DBHelper dbHelper = new DBHelper(getActivity());
		data = dbHelper.getHotelCites();
		
		/*
		 * 历史
		 */
		history = dbHelper.getHotelCityHistory();
		
		// When there is no history, no history label or position is added, so the hot section gets
		// index 0.
		if(history.size() > 0) {
			HotelCityModel hotel = history.get(0);
			hotel.isTitle = true;
			hotel.title = getString(R.string.history);
			strs.add(getString(R.string.history));
			allData.addAll(history);
			sectionPositions.add(0);
		}
		
		/*
		 *热 
		 */
		ArrayList<HotelCityModel> hot = getHotCities();
		// This requires at least one hot city; with none, get(0) throws IndexOutOfBoundsException.
		HotelCityModel hotel = hot.get(0);
		hotel.title = getString(R.string.hot);
		hotel.isTitle = true;
		// allData.size() is read before the hot cities are appended, so it is the position of the
		// hot header.
		sectionPositions.add(allData.size());
		
		strs.add(getString(R.string.hot));
		allData.addAll(hot);

		String[] chars = getResources().getStringArray(R.array.first_letter);

		// Letters drive the outer loop, so sections follow the array's order and cities keep their
		// database order inside each letter. A letter with no cities gets no label, and a city
		// whose firstLetter matches no entry is not listed.
		for (int i = 0; i < chars.length; i++) {
			String c = chars[i];
			boolean isTitle = false;
			for (HotelCityModel model : data) {
				// Only the first matching city becomes the header, and its database model is
				// modified in place.
				if (model.firstLetter.equalsIgnoreCase(c)) {
					if (!isTitle) {
						model.isTitle = true;
						model.title = (c);
						sectionPositions.add(allData.size());
						strs.add(c);
						isTitle = true;
					}
					allData.add(model);
				}
			}
		}
	}
	
	/**
	 * The hot entries are fresh copies holding only name, id and spelling, so marking the first
	 * one as a title does not also mark that city's row in its letter section.
	 */
	private  ArrayList<HotelCityModel> getHotCities() {
		ArrayList<HotelCityModel> hot = new ArrayList<HotelCityModel>();
		for (HotelCityModel hotelCityModel : data) {
			if (hotelCityModel.isHot) {
				HotelCityModel model = new HotelCityModel();
				model.name = hotelCityModel.name;
				model.id = hotelCityModel.id;
				model.spelling = hotelCityModel.spelling;
				model.isHot = true;
				model.isTitle = false;
				hot.add(model);
			}
		}
		return hot;
	}
	
	/**
	 * The match is a case-insensitive prefix test on name or spelling over the database cities
	 * only, so history and hot copies are not duplicated. An empty keyword matches every city.
	 */
	public ArrayList<Object> filterCityByKeyword(String keyword) {
		ArrayList<Object> resultList = new ArrayList<Object>();
		
		keyword = keyword.toLowerCase();
		
		for (HotelCityModel model : data) {
			
			if (model.name.toLowerCase().startsWith(keyword) || model.spelling.toLowerCase().startsWith(keyword)) {
				resultList.add(model);
			}
			
		}
		
        return resultList;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Registers the destroyed fragment with LeakCanary for leak reporting.
		RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
		refWatcher.watch(this);
	}
	
}
