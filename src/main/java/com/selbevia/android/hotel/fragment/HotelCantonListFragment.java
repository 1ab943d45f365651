/*
 * Shows the districts of the host activity's current city: a "no limit" row first, then only the
 * entries of type 3. Unlike the business list, this fragment adds its own loading indicator in
 * onViewCreated and gives it the load as a task, so the fetch starts when that indicator runs the
 * task. A cache hit or a successful fetch removes the indicator and fills the adapter; a failure
 * turns the indicator into an error view with a retry. The cache is only read here: a successful
 * fetch does not store its response, so the shared cached entry comes from
 * HotelBusinessListFragment. Row taps go to the listener from setOnBusinessListener.
 */
package com.selbevia.android.hotel.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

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

public class HotelCantonListFragment extends Fragment {
	private ListView listview;
	HotelLocationListActivity activity;

	OnBusinessListener fOnBusinessListener;

	BusinessListAdapter adapter;

	HotelCityModel checkInCity;

	public static final String TAG = "HotelCantonListFragment";

	public interface OnBusinessListener {
		public void onBusiness(GetBusinessAndDistinctList business);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.business_list_layout, container,
				false);
		listview = (ListView) view.findViewById(R.id.businessitem);
		// The host must be a HotelLocationListActivity, because it supplies the city id and the
		// hotel position id.
		activity = (HotelLocationListActivity) getActivity();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The tag "LoadingFragment" must match the lookups in removeLoadingFragment and onFailure,
		// or the indicator is never removed or turned into an error view.
		LoadingFragment loadingFragment = new LoadingFragment();
		getFragmentManager().beginTransaction()
				.add(R.id.content_container, loadingFragment, "LoadingFragment")
				.commitAllowingStateLoss();

		// The adapter is created before the load task is registered, because the task fills this
		// adapter.
		adapter = new BusinessListAdapter(getActivity(),
				activity.getHotelPositionId());
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				fOnBusinessListener.onBusiness(adapter.getItem(position));
			}
		});

		// The data is not loaded here; the fetch waits until the loading fragment runs this task.
		loadingFragment.setLoadTask(new Runnable() {
			@Override
			public void run() {
				getBusinessAndDistincet();
			}
		});
	}

	public void setOnBusinessListener(OnBusinessListener onBusinessListener) {
		this.fOnBusinessListener = onBusinessListener;
	}

	public void setCheckInCity(HotelCityModel checkInCity) {
		this.checkInCity = checkInCity;
	}

	private void getBusinessAndDistincet() {
		ResponseData response = CacheManager.getInstance()
				.getResponseFromMemoryCache(
						GetBusinessAndDistinctByNameResponse.cacheKey(activity.getCityId()));
		if (response != null) {
			GetBusinessAndDistinctByNameResponse businessResponse = (GetBusinessAndDistinctByNameResponse) response;
			// On a cache hit the indicator is removed at once, because no request follows.
			removeLoadingFragment();
			ArrayList<GetBusinessAndDistinctList> businessList = new ArrayList<>();
			GetBusinessAndDistinctList defult = new GetBusinessAndDistinctList();
			defult.id = "";
			defult.name = getString(R.string.no_limit);
			defult.type = 0;
			businessList.add(defult);
			if (response != null) {
				for (GetBusinessAndDistinctList model : businessResponse.businessAndDistinctList) {
					// Type 3 entries are the districts; type 2 entries from the same response
					// belong to the business list.
					if (model.type == 3) {
						businessList.add(model);
					}
				}
			}

			adapter.addAll(businessList);
		} else {
			GetBusinessAndDistinctByNameRequest request = new GetBusinessAndDistinctByNameRequest();
			request.cityId = activity.getCityId();
			CommonBussinessHelper.getBussDIsName(request,
					new ResponseCallback<GetBusinessAndDistinctByNameResponse>() {

						@Override
						public void onSuccess(
								GetBusinessAndDistinctByNameResponse response) {
							// A callback arriving after detach returns before touching resources
							// or the fragment manager.
							if (!isAdded()) {
								return;
							}
							removeLoadingFragment();
							ArrayList<GetBusinessAndDistinctList> businessList = new ArrayList<>();
							GetBusinessAndDistinctList defult = new GetBusinessAndDistinctList();
							defult.id = "";
							defult.name = getString(R.string.no_limit);
							defult.type = 0;
							businessList.add(defult);
							if (response != null) {
								for (GetBusinessAndDistinctList model : response.businessAndDistinctList) {
									if (model.type == 3) {
										businessList.add(model);
									}
								}
							}
							adapter.addAll(businessList);
						}

						@Override
						public void onFailure(int code, String errorMsg) {
							if (!isAdded()) {
								return;
							}
							// The retry passed to the error view reruns the full load, including
							// the cache check.
							Fragment fragment = getFragmentManager()
									.findFragmentByTag(
											"LoadingFragment");
							if (fragment != null) {
								LoadingFragment loadingFragment = (LoadingFragment) fragment;
								loadingFragment.showErrorView(code, errorMsg,
										new Runnable() {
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
		// The removal fades out and uses commitAllowingStateLoss, so it does not throw after the
		// state has been saved.
		Fragment fragment = getFragmentManager().findFragmentByTag(
				"LoadingFragment");
		if (fragment != null) {
			getFragmentManager()
					.beginTransaction()
					.setCustomAnimations(android.R.animator.fade_in,
							android.R.animator.fade_out).remove(fragment)
					.commitAllowingStateLoss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hands this fragment to LeakCanary to report it if it outlives its destruction.
		RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
		refWatcher.watch(this);
	}
}
