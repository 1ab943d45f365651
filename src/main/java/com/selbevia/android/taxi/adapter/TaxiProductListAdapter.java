/*
 * Lists taxi products with image, name, two tips, estimated price and a checkbox, and tracks
 * chosen products in selectProducts, which addAll can seed. Tapping the checkbox or the contact
 * area toggles a product in that set. This is allowed only when the set is empty or already holds
 * a product with the same prodId, and the submit view given by setSubmitView is then greyed and
 * disabled or enabled to match. Tapping the product area instead sends a one-item list to
 * OnEditFinishedListener and leaves the set unchanged. Both toggle paths use submitView without a
 * null check, so setSubmitView must be called first.
 */
package com.selbevia.android.taxi.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.materialdesign.views.CheckBox;
import com.selbevia.android.R;
import com.selbevia.android.business.taxi.TaxiProductModel;
import com.selbevia.android.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TaxiProductListAdapter extends RecyclerView.Adapter<TaxiProductListAdapter.ViewHolder> {

    ArrayList<TaxiProductModel> products       = new ArrayList<>();
    /**
     * Chosen products. clearData keeps them, and getSelectProducts returns this list itself rather
     * than a copy.
     */
    ArrayList<TaxiProductModel> selectProducts = new ArrayList<>();
    Context                     context;

    public TaxiProductListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public TaxiProductListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.taxi_product_list_item, parent, false);
        ViewHolder holder = new ViewHolder(convertView);

        convertView.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final TaxiProductModel model = products.get(position);
        if (!StringUtils.isEmpty(model.photo)) {
            Picasso.with(context).load(model.photo).placeholder(R.drawable.place_holder).error(R.drawable.place_holder).into(holder.mTaxiImage);
        }
        else {
            // Cancelling any pending load for this recycled image view stops an earlier product's
            // photo from arriving later and replacing the placeholder.
            Picasso.with(context).cancelRequest(holder.mTaxiImage);
            holder.mTaxiImage.setImageResource(R.drawable.place_holder);
        }
        holder.mTaxiName.setText(model.name);
        holder.tip1.setText(model.attrModel.tip1);
        holder.tip2.setText(model.attrModel.tip2);
        // The price is appended straight after the taxi_estimate text, e.g. a price of 35 shows as
        // that label followed by 35.
        holder.taxiPrice.setText(context.getString(R.string.taxi_estimate) + model.price);

        holder.clickTaxiLayout.setTag(model);
        holder.clickTaxiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This local list shadows the field: it holds only the tapped product, so this
                // path reports it without changing the checked set.
                ArrayList<TaxiProductModel> selectProducts = new ArrayList<>();
                TaxiProductModel model = (TaxiProductModel) view.getTag();
                selectProducts.add(model);
                if (onEditFinishedListener != null) {
                    onEditFinishedListener.setOnEditFinished(selectProducts);
                }
            }
        });


        // Checking is deferred to the view's message queue, and the guard inside re-tests that
        // this holder still shows the same selected product. The holder may have been rebound to
        // another product in between.
        if (selectProducts.contains(model)) {
            holder.checkBox.post(new Runnable() {
                @Override
                public void run() {
                    if (holder.clickTaxiLayout.getTag() == model && selectProducts.contains(model)) {
                        holder.checkBox.setChecked(true);
                    }
                }
            });
        }
        else {
            // A recycled holder may still show the previous product's check, so unselected rows
            // are reset at once.
            holder.checkBox.setChecked(false);
        }

        holder.checkBox.setOncheckListener(new CheckBox.OnCheckListener() {
            @Override
            public void onCheck(CheckBox view, boolean check) {
                // The tap is allowed if any chosen product has the same prodId as this one.
                // Example: if the set holds a product with prodId 2, tapping a product with prodId
                // 5 is refused.
                boolean canSelect = false;
                for (TaxiProductModel select : selectProducts) {
                    if (select.prodId == model.prodId) {
                        canSelect = true;
                        break;
                    }
                }

                // Allowed taps toggle membership by equals(). With an empty set the first tap adds
                // the product, and a second tap on it removes it again.
                if (canSelect || selectProducts.size() == 0) {
                    if (selectProducts.contains(model)) {
                        selectProducts.remove(model);
                        holder.checkBox.setChecked(false);
                    }
                    else {
                        selectProducts.add(model);
                        holder.checkBox.setChecked(true);
                    }
                }
                else {
                    // A refused tap is undone by forcing the box off.
                    holder.checkBox.setChecked(false);
                }

                // An empty selection greys out and disables the submit view; any selection enables
                // it in blue.
                if (selectProducts.size() == 0) {
                    submitView.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.gray)));
                    submitView.setEnabled(false);
                }
                else {
                    submitView.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.blue)));
                    submitView.setEnabled(true);
                }
            }
        });

        holder.contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean canSelect = false;
                for (TaxiProductModel select : selectProducts) {
                    if (select.prodId == model.prodId) {
                        canSelect = true;
                        break;
                    }
                }

                // Same rule as the checkbox path. Here a refused tap leaves the box as it is.
                if (canSelect || selectProducts.size() == 0) {
                    if (selectProducts.contains(model)) {
                        selectProducts.remove(model);
                        holder.checkBox.setChecked(false);
                    }
                    else {
                        selectProducts.add(model);
                        holder.checkBox.setChecked(true);
                    }
                }

                if (selectProducts.size() == 0) {
                    submitView.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.gray)));
                    submitView.setEnabled(false);
                }
                else {
                    // On this path the enabled color is taxi_normal_color, while the checkbox path
                    // uses blue.
                    submitView.setBackgroundDrawable(new ColorDrawable(context.getResources()
                                                                              .getColor(R.color.taxi_normal_color)));
                    submitView.setEnabled(true);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return products.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mTaxiImage;
        TextView  mTaxiName;
        TextView  tip1;
        TextView  tip2;
        CheckBox  checkBox;
        TextView  taxiPrice;
        View      contactLayout;
        View      clickTaxiLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            mTaxiImage = (ImageView) itemView.findViewById(R.id.image);
            mTaxiName = (TextView) itemView.findViewById(R.id.taxi_name);
            tip1 = (TextView) itemView.findViewById(R.id.tip1);
            tip2 = (TextView) itemView.findViewById(R.id.tip2);
            checkBox = (CheckBox) itemView.findViewById(R.id.check_box);
            taxiPrice = (TextView) itemView.findViewById(R.id.taxi_price);
            contactLayout = itemView.findViewById(R.id.contact_item_layout);
            clickTaxiLayout = itemView.findViewById(R.id.click_taxi_layout);
        }
    }

    public interface OnEditFinishedListener {
        void setOnEditFinished(ArrayList<TaxiProductModel> products);
    }

    TextView                  submitView;
    OnEditFinishedListener    onEditFinishedListener;

    /**
     * Removes by index and throws IndexOutOfBoundsException outside 0..size-1. Neither the
     * selection nor the RecyclerView is updated.
     */
    public void removePositon(int positon) {
        this.products.remove(positon);
    }

    /**
     * Products are appended. A null selectProducts adds nothing to the selection, and otherwise
     * its entries are added alongside any already chosen.
     */
    public void addAll(ArrayList<TaxiProductModel> products, ArrayList<TaxiProductModel> selectProducts) {
        this.products.addAll(products);

        if (selectProducts != null) {
            this.selectProducts.addAll(selectProducts);
        }
    }

    /**
     * Only the product list is cleared; chosen products stay until a toggle removes them.
     */
    public void clearData() {
        this.products.clear();
    }

    public TaxiProductModel getItem(int position) {
        return products.get(position);
    }

    public void setOnEditFinishedListener(OnEditFinishedListener callBack) {
        this.onEditFinishedListener = callBack;
    }

    public void setSubmitView(TextView submitView) {
        this.submitView = submitView;
    }

    /**
     * Returns the live selection, so the caller sees later toggles, and its own changes alter what
     * the adapter treats as checked.
     */
    public ArrayList<TaxiProductModel> getSelectProducts() {
        return selectProducts;
    }
}
