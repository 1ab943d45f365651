/*
 * Shows taxi products in a RecyclerView with the products already chosen, and hands selection
 * results to two caller-set callbacks. The lists stored by setData are read only in onViewCreated,
 * where they go to the adapter, so setData has to be called before the view is built; a later call
 * does not refresh the list. Edit-finished events raised by the adapter are forwarded to the
 * detail listener. A tap on the submit view passes the adapter's current selection to the finished
 * listener.
 */
package com.selbevia.android.taxi.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevia.android.MiutripApplication;
import com.selbevia.android.R;
import com.selbevia.android.business.taxi.TaxiProductModel;
import com.selbevia.android.taxi.adapter.TaxiProductListAdapter;
import com.selbevia.android.widget.MyLayoutManager;
import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;

/**
 * The two listener fields may stay null; each is checked before use, so an unset callback just
 * drops the event.
 */
public class TaxiProductListFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "TaxiProductListFragment";
    TaxiProductListAdapter taxiProductListAdapter;
    ArrayList<TaxiProductModel> selectProducts;
    ArrayList<TaxiProductModel> taxiProductModelArrayList;
    RecyclerView recyclerView;
    TextView submitTaxiType;
    OnFinishedListener onFinishedListener;
    OnClickDetailListener onClickDetailListener;
    MyLayoutManager myLayoutManager;

    /**
     * Reads the selection from the adapter at tap time, not from the selectProducts list given to
     * setData.
     */
    @Override
    public void onClick(View v) {
        if (onFinishedListener != null) {
            onFinishedListener.setOnEditFinished(taxiProductListAdapter.getSelectProducts());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.taxi_product_list_fragment_layout, container, false);
        submitTaxiType = (TextView) view.findViewById(R.id.submit_taxi_type);
        submitTaxiType.setOnClickListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.products_recyclerView);
        // Built with the application context rather than the activity, so the layout manager holds
        // no reference to the activity.
        myLayoutManager = new MyLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(myLayoutManager);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is made here rather than in onCreateView, so it exists only once the view
        // hierarchy is complete.
        taxiProductListAdapter = new TaxiProductListAdapter(getActivity());
        recyclerView.setAdapter(taxiProductListAdapter);
        taxiProductListAdapter.setOnEditFinishedListener(new TaxiProductListAdapter.OnEditFinishedListener() {
            @Override
            public void setOnEditFinished(ArrayList<TaxiProductModel> model) {
                if (onClickDetailListener != null) {
                    onClickDetailListener.setOnClickDetail(model);
                }
            }
        });
        taxiProductListAdapter.setSubmitView(submitTaxiType);
        // The full product list and the prior selection are loaded together, so the adapter can
        // mark which products start selected.
        taxiProductListAdapter.addAll(taxiProductModelArrayList, selectProducts);
        taxiProductListAdapter.notifyDataSetChanged();
    }

    /**
     * Only stores the references; nothing is shown until onViewCreated hands them to the adapter.
     */
    public void setData(ArrayList<TaxiProductModel> taxiProductModelArrayList, ArrayList<TaxiProductModel> selectProducts) {
        this.taxiProductModelArrayList = taxiProductModelArrayList;
        this.selectProducts = selectProducts;
    }


    public void setOnFinishedListener(OnFinishedListener callBack) {
        this.onFinishedListener = callBack;
    }

    public void setOnClickDetailListener(OnClickDetailListener callBack) {
        this.onClickDetailListener = callBack;
    }


    public interface OnClickDetailListener {
        public void setOnClickDetail(ArrayList<TaxiProductModel> model);
    }

    public interface OnFinishedListener {
        public void setOnEditFinished(ArrayList<TaxiProductModel> model);
    }

    /**
     * Hands the destroyed fragment to LeakCanary, which reports it if it is still reachable after
     * garbage collection.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }
}
