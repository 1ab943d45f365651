/*
 * Lists TaxiProductModel options as tappable titles and shows the chosen one's price and fee rows.
 * setSelectPruducts must supply a non-empty list before the view is created, because onViewCreated
 * reads it. One product gets a lone detail panel; more get titles plus the panel. Tapping a title
 * stores that model as selectModel and rebuilds titles and detail from scratch. A touch above the
 * content area calls the outside listener, and the parent's background is darkened while the
 * fragment is shown.
 */
package com.selbevia.android.taxi.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbevia.android.MiutripApplication;
import com.selbevia.android.R;
import com.selbevia.android.business.taxi.TaxiProductModel;
import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;

public class TaxiProductDetailFragment extends Fragment{
    public static final String TAG = "TaxiProductDetailFragment";
    LinearLayout productsLayout;
    LinearLayout productsDetailLayout;
    /**
     * Current choice, initially the first product. Highlighting compares it by reference with the
     * list entries.
     */
    TaxiProductModel selectModel;
    ArrayList<TaxiProductModel> selectProducts;
    OnClickOutsideListener onClickOutSideListener;
    OnDateSelectedListener onDateSelectedListener;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.taxi_product_detail_layout, container, false);
        final View contentView =  view.findViewById(R.id.contentView);
        // A touch whose y lies above contentView's top is reported as an outside click. Returning
        // false leaves the touch unconsumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getY() < contentView.getTop()){
                    if(onClickOutSideListener != null)
                        onClickOutSideListener.onClickOutside();
                }
                return false;
            }
        });
        productsLayout = (LinearLayout) view.findViewById(R.id.products_layout);
        productsDetailLayout = (LinearLayout) view.findViewById(R.id.products_detail_layout);
        return view;
    }

    /**
     * Rebuilds one title per product. Only the title equal to selectModel is highlighted with
     * white text, and building it also refreshes the detail panel. Each title carries its model as
     * a tag, and a click selects that model and reruns this method.
     */
    public void addProductsLayout(){
        productsLayout.removeAllViews();
        for(int i = 0; i < selectProducts.size(); i++){
            final TaxiProductModel model = selectProducts.get(i);
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.taxi_products_title_item, null, false);
            TextView productsTitle = (TextView) contentView.findViewById(R.id.product_title);
            productsTitle.setText(model.name);
            if(model == selectModel){
                productsTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg_hotel));
                productsTitle.setTextColor(getResources().getColor(R.color.white));
                addProductsDetailLayout();
            }
            productsTitle.setTag(model);

            productsTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TaxiProductModel productModel = (TaxiProductModel) view.getTag();
                    selectModel = productModel;
                    addProductsLayout();
                }
            });

            productsLayout.addView(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Clears the detail panel and fills it with "￥" plus the selected price, so price 25 gives
     * "￥25", and adds a row per usable priceDetail entry. priceDetail is already an array here, so
     * no splitting is needed.
     */
    public void addProductsDetailLayout(){
        productsDetailLayout.removeAllViews();
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.taxi_products_detail_item, null, false);
        TextView taxiTypePrice = (TextView) contentView.findViewById(R.id.taxi_type_price);
        LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.adjust_fee_layout);
        taxiTypePrice.setText("￥" + selectModel.price);
        // Each priceDetail entry is one fee row: the text before the first '#' is the title, and
        // the text after the first "/#" is the amount. For example, "Toll#x/#15" shows "Toll" and
        // "15". An entry lacking '#' is skipped.
        for(int i = 0; i < selectModel.priceDetail.length; i++){
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.taxi_adjust_fee_item, null,false);
            TextView feeTitle = (TextView) view.findViewById(R.id.fee_title);
            TextView feeNumber = (TextView) view.findViewById(R.id.fee_number);
            String product = selectModel.priceDetail[i];
            if(product.indexOf("#") < 0){
                continue;
            }
            feeTitle.setText(product.substring(0, product.indexOf("#")));
            // If an entry contains '#' but not "/#", indexOf returns -1 and the amount starts at
            // index 1, so "Toll#15" shows "#15".
            feeNumber.setText(product.substring(product.indexOf("/#") + 2, product.length()));
            layout.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        productsDetailLayout.addView(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }
    public void setOnClickOutSideListener(OnClickOutsideListener outsideListener){

        this.onClickOutSideListener = outsideListener;
    }
    /**
     * Hidden sets the parent's background to transparent; shown sets it to black at alpha 0x33
     * (20%), darkening the parent. Both cases skip when the view or its parent is null.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden) {
            if (getView() != null) {

                final ViewParent viewParent = getView().getParent();
                if (viewParent != null) {
                    View view = (View)viewParent;
                    view.setBackgroundColor(0x00000000);
                }
            }
        }else{
            if(getView() != null){
                final ViewParent viewParent = getView().getParent();
                if(viewParent != null){
                    View view  = (View)viewParent;
                    view.setBackgroundColor(0x33000000);

                }
            }

        }
    }

    /**
     * Runs after onCreateView so the containers exist. A single product skips the title row and
     * fills only the detail panel.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(selectProducts.size() == 1){
            addProductsDetailLayout();
        }else{
            addProductsLayout();
        }
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener){

        this.onDateSelectedListener = listener;
    }
    /**
     * Null or empty input is ignored, keeping the previous list and choice; otherwise the first
     * model becomes selected.
     */
    public void setSelectPruducts(ArrayList<TaxiProductModel> zcProductsModel){
        if(zcProductsModel != null && zcProductsModel.size() != 0){
            this.selectProducts = zcProductsModel;
            this.selectModel = zcProductsModel.get(0);
        }
    }
    public interface OnClickOutsideListener{
        public void onClickOutside();
    }
    public interface OnDateSelectedListener{
        public void onDateSelected(String data, int minutes, int allwoMinutes, boolean isWithin);
    }
    /**
     * Passes the destroyed fragment to LeakCanary's RefWatcher, which reports it if it is not
     * collected.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }
}
