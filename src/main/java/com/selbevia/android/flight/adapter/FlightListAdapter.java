/*
 * Shows flight search results as cards and keeps a policy time window of one hour on each side of
 * a chosen takeoff time. The first tap on a card, or a tap on a card outside the window, centres
 * the window on that flight. It then finds the cheapest and dearest adult price inside the window,
 * stores them in FlightDataKeeper, rebinds every row and shows a toast. A tap on a card inside the
 * window opens the detail view of the hosting FlightListActivity. onBindViewHolder colours each
 * row red, yellow or blue from the window and policyLowestPrice. resetData returns the window to
 * its unset state, so the next tap starts a new window.
 */
package com.selbevia.android.flight.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbevia.android.R;
import com.selbevia.android.business.account.CorpPolicyResponse;
import com.selbevia.android.business.flight.FlightClassModel;
import com.selbevia.android.business.flight.FlightListModel;
import com.selbevia.android.flight.activity.FlightListActivity;
import com.selbevia.android.flight.fragment.FlightListFragment;
import com.selbevia.android.flight.fragment.FlightPolicyRuleFragment;
import com.selbevia.android.flight.model.FlightPolicyRuleModel;
import com.selbevia.android.flight.model.FlightPriceAsceComparator;
import com.selbevia.android.flight.model.FlightSearchConditionsModel;
import com.selbevia.android.helper.CommonHelper;
import com.selbevia.android.helper.DBHelper;
import com.selbevia.android.helper.FlightHelper;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.storage.FlightDataKeeper;
import com.selbevia.android.widget.DurationLineView;

import java.util.ArrayList;
import java.util.Collections;

public class FlightListAdapter extends
		RecyclerView.Adapter<FlightListAdapter.ViewHolder> implements
		View.OnClickListener {
	/**
	 * These flags hold the colour of the row bound most recently and are copied into that row's
	 * model at the end of onBindViewHolder.
	 */
	public boolean isRedColor = false;
	public boolean isYellowColor = false;

	ArrayList<FlightListModel> allData = new ArrayList<FlightListModel>();
	/**
	 * preTime and lastTime are the inclusive window bounds in minutes of the day. A preTime of -1
	 * means no window has been chosen yet.
	 */
	int preTime = -1;
	int lastTime = -1;
	int lowestPrice;
	Activity context;
	FlightSearchConditionsModel conditionModel;
	boolean isBackTrip;
	CorpPolicyResponse policy;
	FlightListFragment flightListFragment;

	/**
	 * policyLowestPrice is the cheapest whole-number adult price inside the window. It decides
	 * which rows turn red and is handed to conditionModel and the detail view.
	 */
	int policyLowestPrice;
	int redColor;
	int yellowColor;
	int blueColor;
	DBHelper dbHelper;

	public FlightListAdapter(Activity context, FlightSearchConditionsModel condition, boolean isBackTrip, FlightListFragment flightListFragment) {
		this.context = context;
		this.conditionModel = condition;
		this.isBackTrip = isBackTrip;
		this.flightListFragment = flightListFragment;
		// Red and yellow are fixed ARGB values, while blue comes from the app's colour resources.
		redColor = 0xFFFF0000;
		yellowColor = 0xFFFE8108;
		blueColor = context.getResources().getColor(R.color.blue);
		dbHelper = new DBHelper(context);

	}

	@Override
	public void onClick(View v) {
		// The tag set in onBindViewHolder yields the tapped row's model. It is saved as the return
		// choice or the outbound choice according to isBackTrip before any other step.
		FlightListModel model = (FlightListModel) v.getTag();
		if (isBackTrip) {
			FlightDataKeeper.getInstance().backListData = model;
		} else {
			FlightDataKeeper.getInstance().departListData = model;
		}
		
		// getAirCraftType returns text in the form "code,name". The part before the first comma
		// becomes airCraftTypeString and the rest becomes airTypeNameStirng, e.g. "X,Y" gives "X"
		// and "Y". Text with no comma gives indexOf -1, and substring(0, -1) then throws.
		if (model.craftType != null) {
			String type = dbHelper.getAirCraftType(model.craftType);
			String airCraftTypeString = type.substring(0, type.indexOf(","));
			String airTypeNameString = type.substring(type.indexOf(",") + 1,type.length());
			model.airCraftTypeString = airCraftTypeString;
			model.airTypeNameStirng = airTypeNameString;
		}

		// A tap from the list always passes toOrderPage as false, so it takes either the window
		// path or the detail-view path.
		toNextStep(v, model, false, null);
	}

	/**
	 * The window spans 60 minutes on each side, e.g. takeoff minute 600 gives 540 to 660. Prices
	 * are recomputed before notifyDataSetChanged so the rebind colours rows against the new
	 * window. The toast formats policy_standards with the takeoff time text.
	 */
	private void resetDepartTime(String departTime, int departTimeMinute) {
		preTime = departTimeMinute - 60;
		lastTime = departTimeMinute + 60;
		findLowestPriceInPolicyTime();
		notifyDataSetChanged();
		ViewHelper.showToast(
				flightListFragment.getView(),
				String.format(
						context.getString(R.string.policy_standards),
						departTime));
	}

	public ArrayList<FlightListModel> getAllData() {
		return allData;
	}

	public void setAllData(ArrayList<FlightListModel> allData) {
		if (this.allData != null) {
			this.allData = allData;
		} else {
			this.allData.addAll(allData);
		}

	}

	public void setLowestPrice(int lowestPrice) {
		this.lowestPrice = lowestPrice;
	}

	public void setPolicy(CorpPolicyResponse policy) {
		this.policy = policy;
	}

	public void setBackTrip(boolean isBackTrip) {
		this.isBackTrip = isBackTrip;
	}

	/**
	 * Both bounds become -1, so any row with a non-negative takeoff minute falls outside the
	 * window and binds blue.
	 */
	public void resetData() {
		this.policyLowestPrice = 0;
		this.lowestPrice = 0;
		this.lastTime = -1;
		this.preTime = -1;
	}

	private void toNextStep(View view, FlightListModel model,
			boolean toOrderPage, FlightClassModel classModel) {

		// The lowest price is copied before the window may be re-centred. On a re-centring tap,
		// conditionModel therefore gets the previous window's value.
		conditionModel.policyLowestPrice = policyLowestPrice;
		int departTimeMinute = model.takeOffTimeMinute;
		// The first tap only sets the window. The user must tap a flight inside the window again
		// to go on. The bounds are inclusive, so with a window of 540 to 660, minutes 540 and 660
		// count as inside.
		if (preTime == -1) {
			resetDepartTime(model.takeOffTime, departTimeMinute);
		} else
		// outside the current policy time window
		if (departTimeMinute < preTime || departTimeMinute > lastTime) {
			resetDepartTime(model.takeOffTime, departTimeMinute);
		}
		else {
			this.lowestPrice = -1;
			// For the order path, classModel is checked against the policy. A legal result goes
			// straight to the next page. Otherwise the result goes into a FlightPolicyRuleFragment
			// whose confirm callback goes to the next page.
			if (toOrderPage) {
				this.lowestPrice = -1;
				FlightPolicyRuleModel resultModel = FlightHelper
						.checkPolicyRule(classModel, policyLowestPrice,
								policy, conditionModel.departDate);
				if (resultModel.isLegal) {
					FlightHelper.toNextPage(context, isBackTrip,
							conditionModel, null);
				} else {
					FlightPolicyRuleFragment fragment = new FlightPolicyRuleFragment();
					fragment.setData(resultModel, isBackTrip);
					fragment.setOnConfirmedListener(new FlightPolicyRuleFragment.OnConfirmedListener() {

						@Override
						public void onConfirmed() {
							FlightHelper.toNextPage(context,
									isBackTrip, conditionModel,
									null);
						}
					});
				}
			}
			else  {
				// The context is cast to FlightListActivity, so this path works only when the
				// adapter lives in that activity. On the return leg the detail view gets
				// policy.discountRc and opens only when a policy is set. The outbound leg passes
				// 0.
				FlightListActivity activity = (FlightListActivity) context;
				if (isBackTrip) {
					if (policy != null) {
						activity.showDetailView(view, model, policyLowestPrice,
								policy.discountRc);
					}
				} else {
					activity.showDetailView(view, model, policyLowestPrice, 0);
				}
			}
		}
	}

	/**
	 * Gathers the flights whose takeoff minute lies inside the window and sorts them with
	 * FlightPriceAsceComparator, so the first is the cheapest and the last the dearest. Both
	 * prices are cast to int, so 899.9 becomes 899, and are written to the outbound or return
	 * fields of FlightDataKeeper. When no flight falls inside, policyLowestPrice and the keeper
	 * keep their earlier values.
	 */
	private void findLowestPriceInPolicyTime() {
		ArrayList<FlightListModel> validFlights = new ArrayList<FlightListModel>();
		for (FlightListModel model : allData) {
			if (model.takeOffTimeMinute >= preTime
					&& model.takeOffTimeMinute <= lastTime) {
				validFlights.add(model);
			}
		}

		if (validFlights.size() != 0) {
			Collections.sort(validFlights, new FlightPriceAsceComparator());
			int largestPrice = (int) validFlights.get(validFlights.size() - 1).adultPrice;
			if (validFlights.size() > 0) {
				policyLowestPrice = (int) validFlights.get(0).adultPrice;
			}

			if (isBackTrip) {
				FlightDataKeeper.getInstance().backPolicyLowestPrice = policyLowestPrice;
				FlightDataKeeper.getInstance().backPolicyLargestPrice = largestPrice;
			} else {
				FlightDataKeeper.getInstance().policyLowestPrice = policyLowestPrice;
				FlightDataKeeper.getInstance().policyLargestPrice = largestPrice;
			}
		}

	}

	@Override
	public FlightListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		View convertView = LayoutInflater.from(context).inflate(
				R.layout.flight_list_item, null);
		ViewHolder viewHolder = new ViewHolder(convertView);
		convertView.setTag(viewHolder);
		return viewHolder;

	}

	public void setHeight(int h) {
		this.height = h;

	}

	int height;

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// The footer is shown under the last row only, and it is hidden again when a holder is
		// recycled to another position.
		if (position == getItemCount() - 1) {
			holder.footerView.setVisibility(View.VISIBLE);
		} else {
			holder.footerView.setVisibility(View.GONE);
		}

		FlightListModel model = allData.get(position);

		holder.airLine.setText(model.airShortName + model.flight);
		holder.airLineLogo.setImageResource(model.airLineLogo);
		holder.takeoffTime.setText(model.takeOffTime);

		// In English the airport shows as code, space, terminal. In other languages the short name
		// is followed directly by the terminal.
		if (CommonHelper.isEnlishLanuage(context.getApplicationContext())) {
			holder.departAirPort.setText(model.dPortCode + " "
					+ model.dPortBuilding);
		} else {
			holder.departAirPort.setText(model.dAirportShortName
					+ model.dPortBuilding);
		}

		holder.arriveTime.setText(model.arriveTime);

		if (CommonHelper.isEnlishLanuage(context.getApplicationContext())) {
			holder.arriveAirPort.setText(model.aPortCode + " "
					+ model.aPortBuilding);
		} else {
			holder.arriveAirPort.setText(model.aAirportShortName
					+ model.aPortBuilding);
		}

		holder.duration.setText(model.flyTime);
		holder.contentView.setTag(model);
		holder.contentView.setOnClickListener(this);

		// A flight with a stop shows the stop layout in place of the plain line. The stop city
		// text is set only when stopItem is present.
		if (model.stopFlightInfo != null) {
			holder.stopInfoLayout.setVisibility(View.VISIBLE);
			holder.airlineLine.setVisibility(View.GONE);
			if (model.stopFlightInfo.stopItem != null) {
				holder.stopInfoAirline
						.setText(model.stopFlightInfo.stopItem.city);
			}
		} else {
			holder.stopInfoLayout.setVisibility(View.GONE);
			holder.airlineLine.setVisibility(View.VISIBLE);
		}

		String flightClass = model.flightClass;
		String subClass = model.subClass;
		int price;
		// When sub classes exist, the first one's class, sub class and price are shown in place of
		// the model's own. The class text joins the two with a backslash, e.g. "Economy\Y". The
		// price is truncated to int before it is compared with policyLowestPrice.
		if (model.subClasses.size() != 0) {
			holder.className.setText(model.subClasses.get(0).flightClass.trim()
					+ "\\" + model.subClasses.get(0).subClass);
			price = (int) model.subClasses.get(0).adultPrice;
		} else {
			holder.className.setText(flightClass.trim() + "\\" + subClass);
			price = (int) model.adultPrice;
		}
		// The size span covers only index 0, so the first character of the rmb string shows at
		// 12dp while the digits keep the view's text size.
		SpannableString ss = new SpannableString(context.getString(R.string.rmb) + price);
		ss.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字号，设置true表示单位为dip

		holder.price.setText(ss);

		// Example: with a window lowest of 500, a row inside the window priced 500 turns red and
		// one priced 620 turns yellow. A row outside the window turns blue. Each branch sets both
		// flags, so model.isRed and isYellow always describe this row.
		if (model.takeOffTimeMinute >= preTime
				&& model.takeOffTimeMinute <= lastTime) {
			/**
			 * 颜色改变
			 */

			if (price == policyLowestPrice) {
				holder.departAirPort.setTextColor(redColor);
				holder.takeoffTime.setTextColor(redColor);
				holder.arriveTime.setTextColor(redColor);
				holder.arriveAirPort.setTextColor(redColor);
				holder.line.setColor(redColor);
				holder.price.setTextColor(redColor);
				holder.duration.setTextColor(redColor);
				isRedColor = true;
				isYellowColor = false;
			} else {
				holder.departAirPort.setTextColor(yellowColor);
				holder.takeoffTime.setTextColor(yellowColor);
				holder.arriveTime.setTextColor(yellowColor);
				holder.arriveAirPort.setTextColor(yellowColor);
				holder.line.setColor(yellowColor);
				holder.price.setTextColor(yellowColor);
				holder.duration.setTextColor(yellowColor);
				isYellowColor = true;
				isRedColor = false;
			}

		} else {

			holder.departAirPort.setTextColor(blueColor);
			holder.takeoffTime.setTextColor(blueColor);
			holder.arriveTime.setTextColor(blueColor);
			holder.arriveAirPort.setTextColor(blueColor);
			holder.line.setColor(blueColor);
			holder.price.setTextColor(blueColor);
			holder.duration.setTextColor(blueColor);
			isRedColor = false;
			isYellowColor = false;
		}

		model.isRed = isRedColor;
		model.isYellow = isYellowColor;

		setAnimation(holder.cardView, position);
	}

	@Override
	public int getItemCount() {
		return allData.size();
	}

	/**
	 * lastPosition is the highest position animated so far. A row animates only when it binds at a
	 * higher position, so scrolling back up replays nothing and row 0 never animates.
	 */
	int lastPosition = 0;

	private void setAnimation(View viewToAnimate, int position) {
		// If the bound view wasn't previously displayed on screen, it's
		// animated
		if (position > lastPosition) {
			// Alpha goes from 0 to 1 while the card slides up from its measured height to 0, both
			// over 240 ms.
			ObjectAnimator anim_X = ObjectAnimator.ofFloat(viewToAnimate,
					"alpha", 0, 1);
			ObjectAnimator anim_Y = ObjectAnimator.ofFloat(viewToAnimate,
					"translationY", viewToAnimate.getMeasuredHeight(), 0);
			AnimatorSet animSet = new AnimatorSet();
			animSet.playTogether(anim_X, anim_Y);
			animSet.setDuration(240);
			animSet.start();
			lastPosition = position;
		}
	}

	/**
	 * cardView and contentView both look up card_layout, so the view that animates and the view
	 * that takes the click are the same.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView airLineLogo;
		TextView airLine, takeoffTime, departAirPort, arriveTime,
				arriveAirPort, duration, className, price;

		View cardView;
		View footerView;
		View contentView;
		DurationLineView line;

		View stopInfoLayout, airlineLine;
		TextView stopInfoAirline;

		public ViewHolder(View itemView) {
			super(itemView);
			footerView = itemView.findViewById(R.id.foot);
			cardView = itemView.findViewById(R.id.card_layout);
			airLineLogo = (ImageView) itemView.findViewById(R.id.air_line_logo);
			airLine = (TextView) itemView.findViewById(R.id.air_line);
			takeoffTime = (TextView) itemView.findViewById(R.id.take_off_time);
			departAirPort = (TextView) itemView
					.findViewById(R.id.take_off_airport);
			arriveTime = (TextView) itemView.findViewById(R.id.arrive_time);
			arriveAirPort = (TextView) itemView
					.findViewById(R.id.arrive_airport);
			duration = (TextView) itemView.findViewById(R.id.duration);
			className = (TextView) itemView.findViewById(R.id.class_name);
			price = (TextView) itemView.findViewById(R.id.price);
			contentView = itemView.findViewById(R.id.card_layout);
			line = (DurationLineView) itemView.findViewById(R.id.line);

			stopInfoLayout = itemView.findViewById(R.id.stop_info_layout);
			airlineLine = itemView.findViewById(R.id.airline_line);
			stopInfoAirline = (TextView) itemView
					.findViewById(R.id.stop_info_airline);

		}
	}

}
