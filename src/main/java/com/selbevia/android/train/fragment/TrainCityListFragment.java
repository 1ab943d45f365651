/*
 * Builds the station picker's list: onCreate reads every station and the pick history from the
 * database and flattens them into one display list, which holds history, then hot stations, then
 * stations grouped by first letter. The first row of each group is flagged as a title. Each
 * group's starting row and its label are stored in two parallel lists, so entry i of one matches
 * entry i of the other. onViewCreated hands the flat list to the adapter and the labels to the
 * index bar, and a touch on the bar scrolls to the matching start row. filterCityByKeyword
 * searches the raw station list instead.
 */
package com.selbevia.android.train.fragment;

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
import com.selbevia.android.business.train.TrainCityModel;
import com.selbevia.android.helper.DBHelper;
import com.selbevia.android.train.adapter.TrainCityAdapter;
import com.selbevia.android.train.model.TrainConditionModel;
import com.selbevia.android.widget.ListIndexView;
import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;
import java.util.List;

public class TrainCityListFragment extends Fragment{
	public static final String TAG = "TrainCityListFragment";
	RecyclerView mRecyclerView;
	/**
	 * Row index in allData where each section's title row sits; entry i belongs to the label at
	 * strs[i].
	 */
	ArrayList<Integer> sectionPositions = new ArrayList<>();
	ListIndexView mIndexView;
	boolean isDepartCity;
	TrainConditionModel condition;
	/**
	 * Every station as read from the database. Prefix search runs over this list, not over
	 * allData.
	 */
	List<TrainCityModel> data;
	/**
	 * The flattened display list: history rows, then hot copies, then letter groups.
	 */
	List<TrainCityModel> allData;
	List<TrainCityModel> history;
	/**
	 * Index-bar labels, kept in the same order as sectionPositions.
	 */
	ArrayList<String> strs;
	EditText editText;

	View searchLayout;

	ListView searchResultList;
	
	/**
	 * The list is built here, before any view exists, so onViewCreated can bind it at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}
	
	public void setCondition(TrainConditionModel condition) {
		this.condition = condition;
	}
	
	/**
	 * Must be called before onCreate, because initData reads this flag to choose which history to
	 * load.
	 */
	public void setIsDepartCity(boolean isDepartCity) {
		this.isDepartCity = isDepartCity;
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container,
	                         Bundle savedInstanceState) {
		 View view = inflater.inflate(R.layout.flight_city_list_fragment, container, false);
		mRecyclerView = (RecyclerView)view.findViewById(R.id.recyclerView_view);
		LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
		llm.setSmoothScrollbarEnabled(true);
		mRecyclerView.setLayoutManager(llm);
		mIndexView = (ListIndexView)view.findViewById(R.id.index_view);
		mIndexView.setOnTouchIndexListener(new ListIndexView.OnTouchIndexListener() {
			@Override
			public void onTouchIndex(int index) {
				// Looks up the section start for the touched label; for example, with 3 history
				// rows, index 1 ("hot") scrolls to row 3. The index must be below strs.size(), the
				// list the bar was given.
				mRecyclerView.scrollToPosition(sectionPositions.get(index));
			}
		});
		return view;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		CityListActivity activity = (CityListActivity)getActivity();

		TrainCityAdapter trainCityAdapter = new TrainCityAdapter(activity, isDepartCity, allData);
		mRecyclerView.setAdapter(trainCityAdapter);
		trainCityAdapter.notifyDataSetChanged();

		// Labels go in the same order their positions were recorded, so index i on the bar lines
		// up with sectionPositions.get(i).
		mIndexView.setIndexLetters(strs);
	}

	public void hideInput() {
		InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void showSearchView() {
		searchLayout.setVisibility(View.VISIBLE);
	}

	public void hideSearchView() {
		hideInput();
		searchResultList.setVisibility(View.GONE);
		editText.setText("");
	}

	/**
	 * The order of sections is fixed. Each section records allData.size() as its start before its
	 * rows are appended, so the start points at the section's first row.
	 */
	private void initData() {
		allData = new ArrayList<TrainCityModel>();
		data = new ArrayList<TrainCityModel>();
		strs = new ArrayList<>();
		sectionPositions = new ArrayList<>();
		DBHelper dbHelper = new DBHelper(getActivity());
		data = dbHelper.getAllTrainStations();
		if(isDepartCity) {
			history = dbHelper.getTrainCityHistory(isDepartCity);
		}else {
			history = dbHelper.getTrainCityHistory(isDepartCity);
		}
		// The history section appears only when there is history; it always starts at row 0, and
		// its first row carries the heading.
		if(history.size() >0) {
			TrainCityModel city = history.get(0);
			city.isTitle = true;
			city.title = getString(R.string.history);
			strs.add(getString(R.string.history));
			allData.addAll(history);
			sectionPositions.add(0);
		}
		/*
		get hot cities
		* */
		ArrayList<TrainCityModel> hotCities = getHotCities();
		// At least one station must have isHot set, or get(0) throws. The title flag goes on a
		// copy, so the same station's row in its letter group is not marked.
		TrainCityModel city = hotCities.get(0);
		city.title = getString(R.string.hot);
		city.isTitle = true;
		sectionPositions.add(allData.size());
		strs.add(getString(R.string.hot));
		allData.addAll(hotCities);

		// The resource array sets the order of the letter groups. A station whose firstChar
		// matches none of the letters (case-insensitive) is left out of allData. Every letter
		// scans the whole station list.
		String[] firstLetters = getResources().getStringArray(R.array.first_letter);
		for(int i = 0; i < firstLetters.length; i++) {
			String letter = firstLetters[i];
			boolean hasSetTitle = false;
			for (TrainCityModel cityModel: data) {
				if(cityModel.firstChar.equalsIgnoreCase(letter)) {
					// Only the first matching station of each letter becomes a title and adds a
					// section entry. A letter with no station adds no label, so with letters A, B,
					// C and no C station, strs ends with A, B.
					if(!hasSetTitle) {
						cityModel.isTitle = true;
						cityModel.title = letter;
						sectionPositions.add(allData.size());
						strs.add(letter);
						hasSetTitle = true;
					}
					allData.add(cityModel);
				}
			}
		}
	}

	/**
	 * Returns fresh models holding only name, siteSpell, siteName and isHot. A hot station
	 * therefore appears in allData twice as two separate objects, each with its own title flag.
	 */
	private ArrayList<TrainCityModel> getHotCities() {
		ArrayList<TrainCityModel> hotCities = new ArrayList<>();
		for (TrainCityModel city : data) {
			if(city.isHot) {
				TrainCityModel model = new TrainCityModel();
				model.name = city.name;
				model.siteSpell = city.siteSpell;
				model.siteName = city.siteName;
				model.isHot = true;
				model.isTitle = false;
				hotCities.add(model);
			}
		}
		return hotCities;
	}

	public ArrayList<Object> filterCityByKeyword(String keyword) {
		ArrayList<Object> objects = new ArrayList<>();
		String s = keyword.toLowerCase();
		for (TrainCityModel cityModel : data) {
			// The match is a case-insensitive prefix test on either the spelling or the name. An
			// empty keyword matches every station. Matches come from data, so history rows and hot
			// copies never add duplicates.
			if(cityModel.siteSpell.toLowerCase().startsWith(s) || cityModel.siteName.toLowerCase().startsWith(s)) {
				objects.add(cityModel);
			}
		}
		return objects;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hands the destroyed fragment to LeakCanary, which reports if it stays reachable.
		RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
		refWatcher.watch(this);
	}
}
