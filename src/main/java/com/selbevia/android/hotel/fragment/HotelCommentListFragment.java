/*
 * Lists hotel comments with light-gray 2-pixel dividers. setData must be called before the view is
 * created, because onViewCreated copies the list into the adapter only once; later setData calls
 * do not change what is shown.
 */
package com.selbevia.android.hotel.fragment;

import android.app.ListFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.selbevia.android.MiutripApplication;
import com.selbevia.android.business.hotel.HotelCommentListModel;
import com.selbevia.android.hotel.adapter.HotelCommentAdapter;
import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;

public class HotelCommentListFragment extends ListFragment {
	ArrayList<HotelCommentListModel> data;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setDivider(new ColorDrawable(Color.LTGRAY));
		getListView().setDividerHeight(2);
		HotelCommentAdapter adapter = new HotelCommentAdapter(getActivity().getApplicationContext());
		adapter.addAll(data);
		getListView().setAdapter(adapter);
		// This replaces ListFragment's progress indicator with the list that was just filled.
		setListShown(true);
	}

	public void setData(ArrayList<HotelCommentListModel> data) {
		this.data = data;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lets LeakCanary report this fragment if it is retained after being destroyed.
		RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
		refWatcher.watch(this);
	}

}
