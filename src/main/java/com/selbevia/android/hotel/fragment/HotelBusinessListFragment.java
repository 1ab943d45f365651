/*
 * Shows the business areas of the host activity's current city as a pick list. The list always
 * opens with a "no limit" entry, followed only by the entries whose type is 2. The data comes from
 * the in-memory cache when it is present; otherwise it is requested through CommonBussinessHelper,
 * cached, shown, and any fragment tagged "LoadingFragment" is removed. On failure that loading
 * fragment shows an error with a retry that reruns the whole load. Row taps go to the listener set
 * through setOnBusinessListener, so it must be set before the list can be tapped.
 */
package com.selbevia.android.hotel.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbevia.android.MiutripApplication;
import com.selbevia.android.R;
import com.selbevia.android.business.comm.GetBusinessAndDistinctByNameRequest;
import com.selbevia.android.business.comm.GetBusinessAndDistinctByNameResponse;
import com.selbevia.android.business.comm.GetBusinessAndDistinctList;
import com.selbevia.android.common.adapter.BusinessListAdapter;
import com.selbevia.android.common.helper.CommonBussinessHelper;
import com.selbevia.android.fragment.LoadingFragment;
import com.selbevia.android.hotel.activity.HotelLocationListActivity;
import com.selbevia.android.hotel.model.HotelCityModel;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.http.ResponseData;
import com.selbevia.android.storage.CacheManager;
import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;

public class HotelBusinessListFragment extends Fragment {
	private ListView listview;
	HotelLocationListActivity activity;
	
	OnBusinessListener fOnBusinessListener;
	
	BusinessListAdapter adapter;
	
	HotelCityModel checkInCity;
	
	public static final String TAG = "HotelBussineListFragment";
	
	public interface OnBusinessListener {
		public void onBusiness(GetBusinessAndDistinctList business);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.business_list_layout, container, false);
		listview = (ListView) view.findViewById(R.id.businessitem);
		// The host must be a HotelLocationListActivity, because the load and the adapter read its
		// city id and hotel position id; any other host fails this cast.
		activity = (HotelLocationListActivity) getActivity();
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		adapter = new BusinessListAdapter(getActivity(), activity.getHotelPositionId());
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is always the "no limit" entry, with an empty id and type 0, so the
				// listener receives it like any real business.
				fOnBusinessListener.onBusiness(adapter.getItem(position));
			}
		});
		
		
		// The load starts as soon as the view exists, not through a loading fragment's task, so it
		// also runs when no loading fragment is present.
		getBusinessAndDistincet();
	}
	
	private TextView textview;
	
	
	public void setOnBusinessListener(OnBusinessListener onBusinessListener) {
		this.fOnBusinessListener = onBusinessListener;
	}
	
	public void setCheckInCity(HotelCityModel checkInCity) {
		this.checkInCity = checkInCity;
	}
	
	
	private void getBusinessAndDistincet() {
		// The cache key is the response class name and the city id, so this list and
		// HotelCantonListFragment share one cached response per city.
		ResponseData response = CacheManager.getInstance().getResponseFromMemoryCache(GetBusinessAndDistinctByNameResponse.cacheKey(activity.getCityId()));
		if (response != null) {
			GetBusinessAndDistinctByNameResponse businessResponse = (GetBusinessAndDistinctByNameResponse) response;
			ArrayList<GetBusinessAndDistinctList> businessList = new ArrayList<GetBusinessAndDistinctList>();
			// This synthetic first row is built the same way in both branches so the list layout
			// does not depend on where the data came from.
			GetBusinessAndDistinctList defult = new GetBusinessAndDistinctList();
			defult.id = "";
			defult.name = getString(R.string.no_limit);
			defult.type = 0;
			businessList.add(defult);
			for (GetBusinessAndDistinctList model : businessResponse.businessAndDistinctList) {
				// Only type 2 is kept here; the canton list reads the same cached response and
				// keeps type 3.
				if (model.type == 2) {
					businessList.add(model);
				}
			}
			adapter.addAll(businessList);
		} else {
			GetBusinessAndDistinctByNameRequest request = new GetBusinessAndDistinctByNameRequest();
			request.cityId = activity.getCityId();
			CommonBussinessHelper.getBussDIsName(request, new ResponseCallback<GetBusinessAndDistinctByNameResponse>() {

				@Override
				public void onSuccess(GetBusinessAndDistinctByNameResponse response) {
					// The response is cached before the isAdded check, so a fetch that finishes
					// after the fragment is gone still fills the cache for the next open.
					CacheManager.getInstance().putBeanToMemoryCache(GetBusinessAndDistinctByNameResponse.cacheKey(activity.getCityId()), response);
					// getString and getFragmentManager need an attached fragment, so a late
					// callback stops here.
					if (!isAdded()) {
						return;
					}
					ArrayList<GetBusinessAndDistinctList> businessList = new ArrayList<GetBusinessAndDistinctList>();
					GetBusinessAndDistinctList defult = new GetBusinessAndDistinctList();
					defult.id = "";
					defult.name = getString(R.string.no_limit);
					defult.type = 0;
					businessList.add(defult);
					// With a null response the list still gets its single "no limit" row.
					if (response != null) {
						for (GetBusinessAndDistinctList model : response.businessAndDistinctList) {
							if (model.type == 2) {
								businessList.add(model);
							}
						}
					}
					adapter.addAll(businessList);
					removeLoadingFragment();
				}

				@Override
				public void onFailure(int code, String errorMsg) {
					if (!isAdded()) {
						return;
					}
					// The error view is shown only if a loading fragment is present; its retry
					// calls this method again, which checks the cache first.
					Fragment fragment = getFragmentManager().findFragmentByTag("LoadingFragment");
					if (fragment != null) {
						LoadingFragment loadingFragment = (LoadingFragment) fragment;
						loadingFragment.showErrorView(code, errorMsg, new Runnable() {
							@Override
							public void run() {
								getBusinessAndDistincet();
							}
						}, false);
					}
				}
			});
		}
	}
	
	//移除loading小风车
	private void removeLoadingFragment() {
		// commitAllowingStateLoss lets the removal go through even if the activity has already
		// saved its state, where a plain commit would throw.
		Fragment fragment = getFragmentManager().findFragmentByTag("LoadingFragment");
		if (fragment != null) {
			getFragmentManager().beginTransaction()
					.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
					.remove(fragment).commitAllowingStateLoss();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Registers this fragment with LeakCanary so it is reported if it stays reachable after
		// being destroyed.
		RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
		refWatcher.watch(this);
	}
}
