/*
 * Shows train search results in a list, with a bottom bar holding sort and filter buttons. The
 * caller passes in the trains through setData and the policy through setPolicy before the view is
 * created. onViewCreated then builds the adapter, marks the first bookable seat on each train,
 * sorts the trains by departure time in place and slides the bar in. Each button click builds a
 * new pop-up menu. The last chosen sort type and filter type are kept in fields, so a filter
 * change is followed by re-sorting with the remembered order. The bar's visibility flag changes
 * only when a show or hide animation ends.
 */
package com.selbevia.android.train.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ListPopupWindow;

import com.selbevia.android.MiutripApplication;
import com.selbevia.android.R;
import com.selbevia.android.business.account.CorpPolicyResponse;
import com.selbevia.android.business.train.SeatModel;
import com.selbevia.android.business.train.TrainListModel;
import com.selbevia.android.enumtype.TrainSortEnum;
import com.selbevia.android.helper.TrainHelper;
import com.selbevia.android.train.activity.TrainListActivity;
import com.selbevia.android.train.adapter.TrainFilterMenuAdapter;
import com.selbevia.android.train.adapter.TrainListAdapter;
import com.selbevia.android.train.adapter.TrainSortAdapter;
import com.selbevia.android.train.model.TrainConditionModel;
import com.selbevia.android.train.model.TrainDepartTimeComparator;
import com.selbevia.android.widget.MyLayoutManager;
import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;

public class TrainListFragment extends Fragment implements View.OnClickListener{
	public static final String TAG = "TrainListFragment";
	RecyclerView mListView;
	ArrayList<TrainListModel> data;
	TrainConditionModel condition;
	TrainListAdapter mListAdapter;
	View bottomBar;
	/**
	 * Starts true and flips only in onAnimationEnd, so while an animation runs it still reports
	 * the old state.
	 */
	boolean isBottomBarVisible = true;
	CorpPolicyResponse policyResponse;
	/**
	 * Passed to the filter menu to mark the current choice; onCreate sets it to 0.
	 */
	int currentFilterType;
	TrainSortEnum currentSortType;
	View sortBtn;
	View filterBtn;
	ListPopupWindow sortPopWindow;
	ListPopupWindow filterPopWindow;
	MyLayoutManager myLayoutManager;
	int height;

	/**
	 * Dispatches by view id; clicks on any other view are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sort_btn:
				showSortPopMenu();
				break;
			case R.id.filter_btn:
				showFilterPopMenu();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The default sort matches the departure-time order that initData applies on first
		// display.
		currentFilterType = 0;
		currentSortType = TrainSortEnum.sortByDepartTime;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.train_list_fragment, container, false);
		mListView = (RecyclerView)view.findViewById(R.id.list_view);
		myLayoutManager = new MyLayoutManager(getActivity().getApplicationContext());
		mListView.setLayoutManager(myLayoutManager);
		bottomBar = view.findViewById(R.id.bottom_bar);
		sortBtn = view.findViewById(R.id.sort_btn);
		filterBtn = view.findViewById(R.id.filter_btn);
		sortBtn.setOnClickListener(this);
		filterBtn.setOnClickListener(this);
		return view;
	}

	/**
	 * setData must have run before this point. With data still null, processTrainModel returns
	 * early, but data.size() in initData then throws.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mListAdapter = new TrainListAdapter((TrainListActivity) getActivity(), data);
		mListView.setAdapter(mListAdapter);
		mListAdapter.setPolicy(policyResponse);
		// Runs after the adapter exists, because initData hands the sorted list to it.
		initData();
	}

	/**
	 * A null argument is replaced by an empty list so later loops see size 0. The caller's list is
	 * stored as is, so the marking and sorting in initData change that same list.
	 */
	public void setData(ArrayList<TrainListModel> data) {
		if(data != null) {
			this.data = data;
		}else {
			this.data = new ArrayList<TrainListModel>();
		}
	}

	private void initData() {
		/*
		* 判断每趟车是否有指定舱位可以预订
		* */
		processTrainModel(data);
		bottomBar.setVisibility(View.VISIBLE);
		showBottomBar();

		// sort by depart time
		TrainDepartTimeComparator comparator = new TrainDepartTimeComparator();
		// An in-place exchange sort. For each pos, any later train that compares lower is swapped
		// into pos, and model1 is re-read on every step so later compares use the new occupant.
		// Example with departures [C, A, B]: at pos 0, C and A swap to give [A, C, B]; at pos 1, C
		// and B swap to give [A, B, C].
		for (int pos = 0; pos < data.size(); pos++) {
			for (int i = pos; i < data.size(); i++) {
				TrainListModel model1 = data.get(pos);
				TrainListModel model2 = data.get(i);
				int v = comparator.compare(model1, model2);
				if(v > 0) {
					data.set(pos, model2);
					data.set(i, model1);
				}
			}
		}

		// The adapter gets the same list object, now sorted and marked.
		mListAdapter.setData(data);
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns null until the sort button has been clicked once; after that it returns the most
	 * recently built window.
	 */
	public ListPopupWindow getSortPopMenu() {
		return sortPopWindow;
	}

	public ListPopupWindow getFilterPopMenu() {
		return filterPopWindow;
	}

	public void setCondition(TrainConditionModel condition) {
		this.condition = condition;
	}

	public void setPolicy(CorpPolicyResponse policy) {
		policyResponse = policy;
	}

	public boolean isBottomBarVisible() {
		return isBottomBarVisible;
	}

	/**
	 * For each train, records the first seat whose seatBookable is 1. Trains with no such seat get
	 * both fields cleared, so a second pass leaves the same result.
	 */
	private void processTrainModel(ArrayList<TrainListModel> trains) {
		if(trains == null || trains.size() == 0) {
			return;
		}
		for (TrainListModel model : trains) {
			boolean hasSeat = false;
			for (SeatModel seat : model.seats) {
				if(seat.seatBookable == 1) {
					hasSeat = true;
					//标记这趟车可以预订，并记录第一个可以预订的舱位
					model.hasSeatCanBooking = true;
					model.firstCanBookingSeat = seat;
					break;
				}
			}
			if(!hasSeat) {
				model.hasSeatCanBooking = false;
				model.firstCanBookingSeat = null;
			}
		}
	}

	/**
	 * Builds a new popup anchored to the sort button on every click, replacing the previous one in
	 * sortPopWindow.
	 */
	@SuppressWarnings("deprecation")
	private void showSortPopMenu() {
		sortPopWindow = new ListPopupWindow(getActivity(), null, android.R.style.Widget_Holo_Light_ListPopupWindow);
		sortPopWindow.setAnchorView(sortBtn);
		sortPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popup));

		TrainSortAdapter sortAdapter = new TrainSortAdapter(getActivity(), currentSortType);
		sortAdapter.setOnItemSelectedListener(new TrainSortAdapter.OnItemSelectedListener() {
			@Override
			public void OnItemSelected(TrainSortEnum sortType) {
				// The choice is stored before sorting so that later filter changes re-sort in this
				// order.
				currentSortType = sortType;
				TrainHelper.sort(mListAdapter, sortType);
				sortPopWindow.dismiss();
			}
		});
		sortPopWindow.setAdapter(sortAdapter);
		// The menu is made as wide as the button it hangs from.
		sortPopWindow.setContentWidth(sortBtn.getWidth());

		sortPopWindow.show();
	}

	@SuppressWarnings("deprecation")
	private void showFilterPopMenu() {
		filterPopWindow = new ListPopupWindow(getActivity(), null, android.R.style.Widget_Holo_Light_ListPopupWindow);
		filterPopWindow.setAnchorView(filterBtn);
		filterPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popup));

		TrainFilterMenuAdapter sortAdapter = new TrainFilterMenuAdapter(getActivity(), currentFilterType);
		sortAdapter.setOnItemSelectedListener(new TrainFilterMenuAdapter.OnItemSelectedListener() {
			@Override
			public void OnItemSelected(int filterType) {
				// Filters first, then re-applies currentSortType, so the rows shown follow the
				// last chosen sort.
				currentFilterType = filterType;
				mListAdapter.filter(filterType);
				TrainHelper.sort(mListAdapter, currentSortType);
				filterPopWindow.dismiss();
			}
		});
		filterPopWindow.setAdapter(sortAdapter);
		filterPopWindow.setContentWidth(filterBtn.getWidth());

		filterPopWindow.show();
	}

	/**
	 * Animates TranslationY from the bar's current height down to 0 over 300 ms, sliding the bar
	 * up into place. A cancelled animation leaves the flag unchanged.
	 */
	public void showBottomBar() {
		ObjectAnimator showAnim = ObjectAnimator.ofFloat(bottomBar, "TranslationY", bottomBar.getHeight(), 0);
		showAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		showAnim.setDuration(300);
		showAnim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				isBottomBarVisible = true;
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		showAnim.start();
	}

	/**
	 * The reverse of showBottomBar: TranslationY goes from 0 to the bar's height over 300 ms with
	 * the default interpolator, and the flag turns false only when the animation ends.
	 */
	public void hideBottomBar() {
		ObjectAnimator hideAnim = ObjectAnimator.ofFloat(bottomBar, "TranslationY", 0, bottomBar.getHeight());
		hideAnim.setDuration(300);
		hideAnim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				isBottomBarVisible = false;
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		hideAnim.start();
	}

	/**
	 * Registers the destroyed fragment with LeakCanary.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
		refWatcher.watch(this);
	}
}
