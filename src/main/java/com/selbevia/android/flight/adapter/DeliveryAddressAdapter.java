/*
 * Lists corporate delivery addresses with the same row layout as the saved-address list, but
 * without swipe-to-delete. Each row shows the recipient name and mobile above the formatted
 * address, and tapping it passes the CorpAddressModel to the OnEditDoneListener. The list is held
 * by reference and replaced wholesale by addAll.
 */
package com.selbevia.android.flight.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevia.android.R;
import com.selbevia.android.business.flight.CorpAddressModel;
import com.selbevia.android.utils.StringUtils;
import com.selbevia.android.widget.MaterialRippleLayout;

import java.util.ArrayList;

public class DeliveryAddressAdapter extends RecyclerView.Adapter<DeliveryAddressAdapter.ViewHolder> {
	ArrayList<CorpAddressModel> data;
	int padding;
	Context context;
	OnEditDoneListener onEditDoneListener;
	
	public DeliveryAddressAdapter(Context context, ArrayList<CorpAddressModel> data){
		this.context = context;
		this.data = data;
		padding = context.getResources().getDimensionPixelSize(R.dimen.default_margin);
	}
	
	/**
	 * Swaps the list reference without notifying the adapter, so the caller must trigger a
	 * refresh.
	 */
	public void addAll(ArrayList<CorpAddressModel> date){
		data = date;
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.delivery_address_item, null);
		ViewHolder holder = new ViewHolder(convertView);
		convertView.setTag(holder);
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {

		final CorpAddressModel model = data.get(position);
		// Unlike the saved-address list, no row here shows the tips view.
		holder.tips.setVisibility(View.GONE);
		holder.addressLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onEditDoneListener != null) onEditDoneListener.onEditDone(model);
			}
		});
		// The address text is formatted once and cached on the model, so later binds skip the
		// formatting.
		if (StringUtils.isEmpty(model.addressString)) {
			model.addressString = StringUtils.getDeliveryAddress(context, model);
		}
		holder.text1.setText(model.addressString);
		// A null Mobile becomes an empty string, leaving the name followed by one space.
		holder.text.setText(model.RecipientName + " " + (model.Mobile != null ? model.Mobile : ""));
		// The ripple builder runs on every bind of the row, with 80% alpha, a 280 ms ripple and a
		// 100 ms fade.
		MaterialRippleLayout
				.on(holder.addressLayout)
				.rippleColor(context.getResources().getColor(R.color.gray))
				.rippleAlpha(0.8f)
				.rippleHover(true)
				.rippleOverlay(true)
				.rippleDuration(280)
				.rippleFadeDuration(100)
				.create();
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	public void setOnEditDoneListener(OnEditDoneListener onEditDone){
		this.onEditDoneListener = onEditDone;
	}

	public interface OnEditDoneListener{
		void onEditDone(CorpAddressModel model);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		TextView text;
		TextView text1;
		View addressLayout;
		View tips;
		public ViewHolder(View itemView) {
			super(itemView);
			this.text = (TextView)itemView.findViewById(R.id.text);
			this.text1 = (TextView)itemView.findViewById(R.id.text1);
			this.addressLayout = itemView.findViewById(R.id.address1_nodata_layout);
			this.tips = itemView.findViewById(R.id.tips);
		}
	}
}
