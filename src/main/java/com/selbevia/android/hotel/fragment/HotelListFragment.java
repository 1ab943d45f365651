/*
 * Shows hotels in a RecyclerView and loads more pages as the user scrolls down, asking
 * HotelListActivity for the next page. The isLoading flag stops repeated requests: it starts true,
 * is set when a page is requested, and is cleared only by setData or addData when data arrives.
 * The adapter is created in onViewCreated, so setData, addData, setShowDistance and
 * setHasMoreItems only work after the view exists. setBottomBar must be called before the first
 * scroll.
 */
package com.selbevia.android.hotel.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.selbevia.android.MiutripApplication;
import com.selbevia.android.R;
import com.selbevia.android.business.hotel.HotelListModel;
import com.selbevia.android.hotel.activity.HotelListActivity;
import com.selbevia.android.hotel.adapter.HotelListAdapter;
import com.selbevia.android.widget.MyLayoutManager;
import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;

public class HotelListFragment extends Fragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    RecyclerView mListView;
    HotelListAdapter mAdapter;
    MyLayoutManager myLayoutManager;

    View loadingFooterView;

    /**
     * True until the first setData, so no page request can fire before the first results arrive.
     */
    boolean isLoading = true;
    /**
     * Kept in step with the adapter by setHasMoreItems; while it is false, no further page is
     * requested.
     */
    boolean hasMoreItems = true;

    //新增改为数据滚动到指定如ui上，浮动控件展现
    View bottomBar;

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Requests a page when the last visible row is the last row: with firstVisibleItem 10, 5
        // rows visible and 15 in total, 10 + 5 equals 15.
        int visibleLastIndex = firstVisibleItem + visibleItemCount;

        if (!isLoading && hasMoreItems && visibleLastIndex == totalItemCount) {
            HotelListActivity activity = (HotelListActivity) getActivity();
            isLoading = true;
            activity.loadNextPage();
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hotel_list_fragment_layout, null);
        mListView = (RecyclerView) view.findViewById(R.id.list_view);
        myLayoutManager = new MyLayoutManager(getActivity().getApplicationContext());
        mListView.setLayoutManager(myLayoutManager);
        mListView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A page is loaded when a downward scroll shows the last or next-to-last row: with
                // 21 rows, the last visible position must be at least 20.
                int visibleLastIndex = myLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = myLayoutManager.getItemCount();


                // Scrolling down hides the floating bottom bar; any other scroll, including dy 0,
                // shows it again.
                if (dy > 0) {
                    bottomBar.setVisibility(View.GONE);
                } else {
                    bottomBar.setVisibility(View.VISIBLE);
                }

                if (!isLoading && hasMoreItems && visibleLastIndex >= totalItemCount - 1 && dy > 0) {
                    HotelListActivity activity = (HotelListActivity) getActivity();
                    isLoading = true;
                    activity.loadNextPage();
                }
            }

        });

        loadingFooterView = inflater.inflate(R.layout.loading_footer_view, container, false);

        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getView().setBackgroundColor(Color.WHITE);

        mAdapter = new HotelListAdapter(getActivity());
        // Row taps arrive through this adapter callback and open the detail page for that hotel.
        mAdapter.setOnEditFinishedListener(new HotelListAdapter.OnEditFinishedListener() {
            @Override
            public void setOnEditFinished(HotelListModel model) {
                HotelListActivity activity = (HotelListActivity) getActivity();
                activity.toDetailPage(model);
            }
        });
        mListView.setAdapter(mAdapter);

    }

    public void setData(ArrayList<HotelListModel> data) {
        // Replaces every row and redraws the whole list, then lets paging run again.
        mAdapter.clearData();
        mAdapter.addAll(data);
        mAdapter.notifyDataSetChanged();
        isLoading = false;
    }

    public void addData(ArrayList<HotelListModel> data) {
        // The adapter's last row is removed before the new page is appended. The appended rows
        // are then marked inserted.
        int removedPosition = mAdapter.getItemCount() - 1;
        // Example: with 21 rows, position 20 is removed; if 20 rows remain and 10 are added, rows
        // 20 to 29 are reported inserted, so only the new rows are bound.
        mAdapter.removePosition(removedPosition);
        mAdapter.notifyItemRemoved(removedPosition);
        int insertStart = mAdapter.getItemCount();
        mAdapter.addAll(data);
        mAdapter.notifyItemRangeInserted(insertStart, mAdapter.getItemCount() - insertStart);
        isLoading = false;
    }

    public void setShowDistance(boolean showDistance) {
        mAdapter.showDistance(showDistance);
    }


    public void setBottomBar(View bottomBar) {
        this.bottomBar = bottomBar;
    }

    /**
     * The same flag goes to the adapter, so the adapter and the scroll check agree on whether more
     * pages exist.
     */
    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
        mAdapter.setHasMoreItems(hasMoreItems);
    }

    public HotelListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }

}
