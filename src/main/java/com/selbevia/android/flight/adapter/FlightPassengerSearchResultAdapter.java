/*
 * Lists passenger search results, each row showing a name and a travel-policy text for one
 * business type. A tap on a row reports its PersonModel to an OnEditDoneListener. businessType 0,
 * 1 or 2 selects the flight, hotel or train policy text, and any other value leaves the text
 * empty. addAll appends to the held list and clearData empties it; neither calls a notify method,
 * so the caller must do that.
 */
package com.selbevia.android.flight.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevia.android.R;
import com.selbevia.android.business.account.PersonModel;
import com.selbevia.android.helper.FlightHelper;
import com.selbevia.android.helper.HotelHelper;
import com.selbevia.android.helper.TrainHelper;
import com.selbevia.android.utils.StringUtils;

import java.util.ArrayList;

public class FlightPassengerSearchResultAdapter extends
		RecyclerView.Adapter<FlightPassengerSearchResultAdapter.ViewHolder> {

	ArrayList<PersonModel> data = new ArrayList<PersonModel>();
	Context context;
	OnEditDoneListener onEditDoneListener;
	private int businessType;

	public FlightPassengerSearchResultAdapter(Context context, int bussinessType) {
		this.context = context;
		this.businessType = bussinessType;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View convertView = LayoutInflater.from(context).inflate(
				R.layout.flight_passenger_search_item, null);
		ViewHolder holder = new ViewHolder(convertView);
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {

		PersonModel model = data.get(position);
		// When userName is null or empty, fullENName is shown instead.
		if (model.userName == null || model.userName.equals("")) {
			holder.nameText.setText(model.fullENName);
		} else {
			holder.nameText.setText(model.userName);
		}
		String policy = "";
		// The policy text is built once per person and cached on the model, so a later bind with a
		// non-empty cached value skips the helper. When the helper returns null, no_policy is
		// cached in its place.
		if (businessType == 0) {
			if (StringUtils.isEmpty(model.flightPolicyDesc)) {
				policy = FlightHelper.createPolicyDesc(context,model);
				if (policy == null) {
					policy = context.getString(R.string.no_policy);
				}
				model.flightPolicyDesc = policy;
			}
			policy = model.flightPolicyDesc;
		}
		if(businessType == 1){
			if (StringUtils.isEmpty(model.hotelPolicyDesc)) {
				policy = HotelHelper.getHotelPolicyDesc(context,model);
				if (policy == null) {
					policy = context.getString(R.string.no_policy);
				}
				model.hotelPolicyDesc = policy;
			}
			policy = model.hotelPolicyDesc;
		}
		
		if(businessType == 2){
			if (StringUtils.isEmpty(model.trainPolicyDesc)) {
				policy = TrainHelper.getTrainPolicy(context,model);
				if (policy == null) {
					policy = context.getString(R.string.no_policy);
				}
				model.trainPolicyDesc = policy;
			}
			policy = model.trainPolicyDesc;
		}
		

		holder.policyText.setText(policy);
		holder.passengerItemLayout.setTag(model);
		// A new listener is attached on every bind. It reads the model back from the tag and does
		// nothing while no OnEditDoneListener is set.
		holder.passengerItemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PersonModel model = (PersonModel) v.getTag();
				if (onEditDoneListener != null) {
					onEditDoneListener.onEditDone(model);
				}
			}
		});
	}

	@Override
	public int getItemCount() {

		return data.size();
	}

	/**
	 * Appends to the current rows rather than replacing them, so call clearData first for a fresh
	 * search.
	 */
	public void addAll(ArrayList<PersonModel> data) {
		this.data.addAll(data);
	}

	public void clearData() {
		data.clear();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		TextView nameText, policyText;
		View passengerItemLayout;

		public ViewHolder(View itemView) {
			super(itemView);
			nameText = (TextView) itemView.findViewById(R.id.nameText);
			policyText = (TextView) itemView.findViewById(R.id.policyText);
			passengerItemLayout = itemView
					.findViewById(R.id.passenger_item_layout);
		}
	}

	public interface OnEditDoneListener {
		void onEditDone(PersonModel model);
	}

	public void setOnEditDoneListener(OnEditDoneListener onEditDone) {
		this.onEditDoneListener = onEditDone;
	}

}
