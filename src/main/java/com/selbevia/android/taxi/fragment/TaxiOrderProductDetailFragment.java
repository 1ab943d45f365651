/*
 * Shows the ZcProductsModel choices as tappable titles, with the chosen one's price and fee rows
 * below. A caller passes the list through setSelectPruducts before the view is created.
 * onViewCreated then fills only the detail panel for a single product, or the title row plus the
 * detail panel for several. Tapping a title makes it selectModel and rebuilds both views, and
 * touches above the content area go to the outside-click listener. The parent view is darkened
 * while the fragment is shown and cleared when it is hidden.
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
import com.selbevia.android.business.taxi.ZcProductsModel;
import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;

public class TaxiOrderProductDetailFragment extends Fragment{
    public static final String TAG = "TaxiOrderProductDetailFragment";
    LinearLayout productsLayout;
    LinearLayout productsDetailLayout;
    /**
     * Product whose price is shown, initially the first in the list. Titles are matched to it by
     * reference, so it must be one of the objects in selectProducts to be highlighted.
     */
    ZcProductsModel selectModel;
    ArrayList<ZcProductsModel> selectProducts;
    OnClickOutsideListener onClickOutSideListener;
    OnDateSelectedListener onDateSelectedListener;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.taxi_product_detail_layout, container, false);
        final View contentView =  view.findViewById(R.id.contentView);
        // The touch's y is compared with the top of contentView, so a tap in the area above it
        // calls onClickOutside. Returning false leaves the touch unconsumed.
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
     * Clears and re-inflates one title per product. The selected one gets the highlighted
     * background and white text and rebuilds the detail panel, so the panel always matches the
     * highlighted title. The click handler reads the model back from the view's tag and reruns
     * this method, rebuilding every title. selectProducts must be set first.
     */
    public void addProductsLayout(){
        productsLayout.removeAllViews();
        for(int i = 0; i < selectProducts.size(); i++){
            final ZcProductsModel model = selectProducts.get(i);
            // Inflated without a parent, so the width and height are given in addView below.
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.taxi_products_title_item, null, false);
            TextView productsTitle = (TextView) contentView.findViewById(R.id.product_title);
            productsTitle.setText(model.Name);
            if(model == selectModel){
                productsTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg_hotel));
                productsTitle.setTextColor(getResources().getColor(R.color.white));
                addProductsDetailLayout();
            }
            productsTitle.setTag(model);

            productsTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ZcProductsModel productModel = (ZcProductsModel) view.getTag();
                    selectModel = productModel;
                    addProductsLayout();
                }
            });

            productsLayout.addView(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Replaces the detail panel with selectModel's price after a yuan sign (Price 38 shows "￥38")
     * and one row per usable fee entry.
     */
    public void addProductsDetailLayout(){
        productsDetailLayout.removeAllViews();
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.taxi_products_detail_item, null, false);
        TextView taxiTypePrice = (TextView) contentView.findViewById(R.id.taxi_type_price);
        LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.adjust_fee_layout);
        taxiTypePrice.setText("￥" + selectModel.Price);
        // Each comma-separated entry becomes one fee row. The title is the text before the first
        // '#', and the amount is the text after the first "/#". For example, "Toll#x/#15" gives
        // "Toll" and "15". An entry without '#' is skipped, and an empty PriceDetail splits into
        // one such entry.
        String[] priceDetail = selectModel.PriceDetail.split(",");
        for(int i = 0; i < priceDetail.length; i++){
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.taxi_adjust_fee_item, null,false);
            TextView feeTitle = (TextView) view.findViewById(R.id.fee_title);
            TextView feeNumber = (TextView) view.findViewById(R.id.fee_number);
            String product = priceDetail[i];
            if(product.indexOf("#") < 0){
                continue;
            }
            feeTitle.setText(product.substring(0, product.indexOf("#")));
            // If an entry has '#' but no "/#", indexOf gives -1 and the amount starts at index 1,
            // so "Toll#15" shows "#15".
            feeNumber.setText(product.substring(product.indexOf("/#") + 2, product.length()));
            layout.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        productsDetailLayout.addView(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }
    public void setOnClickOutSideListener(OnClickOutsideListener outsideListener){

        this.onClickOutSideListener = outsideListener;
    }
    /**
     * When hidden, the parent's background becomes fully transparent. When shown, it becomes black
     * at alpha 0x33 (20%), darkening the parent. Nothing changes if the view or its parent is
     * null.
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
     * Both build methods write into the containers found in onCreateView, so they run here. One
     * product fills only the detail panel, and two or more build the title row, which fills the
     * panel. selectProducts must be non-null.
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
     * A null or empty list is ignored, keeping any earlier list and selection; otherwise the first
     * entry becomes the selection.
     */
    public void setSelectPruducts(ArrayList<ZcProductsModel> zcProductsModel){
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
     * Gives the destroyed fragment to LeakCanary's RefWatcher, which reports it if it is not
     * garbage-collected.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }
}
