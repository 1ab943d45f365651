/*
 * Binds a list of FlightDynamicModel entries into flight-status cards and passes taps on a card to
 * a registered listener. onCreateViewHolder inflates flight_state_item, and the ViewHolder caches
 * its child views. onBindViewHolder fills those views from the model at that position, stores the
 * model as the tag of the content layout and makes the adapter its click handler. onClick reads
 * that tag back and hands the model to the OnClickItemListener given through
 * setOnClickItemListener. The list passed to the constructor is kept by reference, so later
 * changes to it show after a notify call.
 */
package com.selbevia.android.flight.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbevia.android.R;
import com.selbevia.android.business.flight.FlightDynamicModel;
import com.selbevia.android.helper.FlightHelper;
import com.selbevia.android.utils.StringUtils;

import java.util.ArrayList;

public class FlightDynamicListAdapter extends
		RecyclerView.Adapter<FlightDynamicListAdapter.ViewHolder> implements
		View.OnClickListener {
	Context context;
	private ArrayList<FlightDynamicModel> mylist = new ArrayList<FlightDynamicModel>();
	OnClickItemListener onClickItemListener;
	/**
	 * The six state constants are compared with equals against model.flightState, so a match must
	 * be exact. They choose both the label text and the badge background below.
	 */
	final String state0 = "延误";
	final String state1 = "取消";
	final String state2 = "起飞";
	final String state3 = "计划";
	final String state4 = "到达";
	final String state5 = "备降";

	public FlightDynamicListAdapter(Context context,
			ArrayList<FlightDynamicModel> list) {
		this.context = context;
		this.mylist = list;
	}

	@Override
	public FlightDynamicListAdapter.ViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {
		// With a null root the inflated view loses the layout params of its root element, and
		// RecyclerView supplies default ones.
		View v = View.inflate(parent.getContext(), R.layout.flight_state_item,
				null);
		ViewHolder viewHelper = new ViewHolder(v, viewType);
		return viewHelper;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {

		FlightDynamicModel model = mylist.get(position);
		// The first two characters of flightNo are taken as the airline code, e.g. "AB1234" gives
		// "AB". A flightNo shorter than two characters makes substring throw
		// StringIndexOutOfBoundsException.
		String code = mylist.get(position).flightNo.substring(0, 2);
		String sName = FlightHelper.getAirLineName(code);
		int logo = FlightHelper.getAirLineLogoByCode(code);

		// The short airport names are written back into the model, so the model still carries them
		// after binding.
		model.dAirportShortName = (StringUtils
				.shortAirPortName(model.flightDepAirport));
		model.aAirportShortName = (StringUtils
				.shortAirPortName(model.flightArrAirport));
		// When the helper knows no name for the code it returns an empty string, and the model's
		// own flightCompany is shown instead.
		if (sName.equals("")) {
			sName = model.flightCompany;
		}
		holder.airLine.setText(sName + " " + model.flightNo);
		// substring(11, 16) takes the HH:mm part of a time laid out as yyyy-MM-dd HH:mm:ss. The
		// string must have at least 16 characters.
		holder.takeOffTime.setText(model.flightDeptimePlanDate
				.substring(11, 16));
		holder.arriveTime.setText(model.flightArrtimePlanDate.substring(11, 16));
		holder.takeOffCity.setText(model.dAirportShortName);
		holder.arriveCity.setText(model.aAirportShortName);
		holder.airLineLogo.setImageResource(logo);

		// The model rides on the view's tag so the single shared onClick can tell which row was
		// tapped.
		holder.contentLayout.setTag(model);
		holder.contentLayout.setOnClickListener(this);

		// Only these six literal states have a label; any other value shows its own text, so a
		// recycled holder never keeps the previous row's label.
		if (model.flightState.equals(state0)) {// 延误
			holder.state.setText(R.string.flight_dynamic_delayed);
		} else if (model.flightState.equals(state1)) {// 取消
			holder.state.setText(R.string.flight_dynamic_abolish);
		} else if (model.flightState.equals(state2)) {// 起飞
			holder.state.setText(R.string.flight_dynamic_off);
		} else if (model.flightState.equals(state3)) {// 计划
			holder.state.setText(R.string.flight_dynamic_plan);
		} else if (model.flightState.equals(state4)) {// 到达
			holder.state.setText(R.string.flight_dynamic_arr);
		} else if (model.flightState.equals(state5)) {// 备降
			holder.state.setText(R.string.flight_alternate);
		} else {
			holder.state.setText(model.flightState);
		}

		// The cancel state gets circle_back and the delay state gets the yellow circle. Every
		// other state, including text that matches none of the six, gets green. The background is
		// set on every bind, so a recycled holder is always overwritten.
		if (model.flightState.equals(state1)) {
			holder.state.setBackgroundResource(R.drawable.circle_back);
		} else if (model.flightState.equals(state0)) {
			holder.state.setBackgroundResource(R.drawable.circle_view_yellow);
		} else {
			holder.state.setBackgroundResource(R.drawable.circle_view_green);
		}
		// The title hint appears only above the first row.
		if (position == 0) {
			holder.titleHint.setVisibility(View.VISIBLE);
		} else {
			holder.titleHint.setVisibility(View.GONE);
		}

	}

	@Override
	public int getItemCount() {
		return mylist.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		CardView cardView;
		LinearLayout contentLayout;
		TextView airLine, takeOffTime, takeOffCity, arriveTime, arriveCity,
				state, titleHint;
		ImageView airLineLogo;

		public ViewHolder(View view, int viewType) {
			super(view);
			cardView = (CardView) view.findViewById(R.id.card_view);
			contentLayout = (LinearLayout) view
					.findViewById(R.id.content_layout);
			airLine = (TextView) view.findViewById(R.id.air_line);
			takeOffTime = (TextView) view.findViewById(R.id.take_off_time);
			takeOffCity = (TextView) view.findViewById(R.id.take_off_city);
			arriveTime = (TextView) view.findViewById(R.id.arrive_time);
			arriveCity = (TextView) view.findViewById(R.id.arrive_city);
			airLineLogo = (ImageView) view.findViewById(R.id.air_line_logo);
			state = (TextView) view.findViewById(R.id.state);
			titleHint = (TextView) view.findViewById(R.id.title_hint);

		}

	}

	/**
	 * Only clicks on content_layout are handled, and nothing happens while no listener is set.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.content_layout:
			if (onClickItemListener != null) {
				FlightDynamicModel model = (FlightDynamicModel) v.getTag();
				onClickItemListener.setOnClickItem(model);
			}
			break;
		}

	}

	public void setOnClickItemListener(OnClickItemListener callBack) {
		this.onClickItemListener = callBack;
	}

	public interface OnClickItemListener {
		void setOnClickItem(FlightDynamicModel model);
	}

}
