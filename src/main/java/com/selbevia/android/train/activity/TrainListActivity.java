/*
 * Shows the trains between two cities on one date, taken from the TrainConditionModel in the
 * launching intent, and lets the user open a detail card for one train and book a seat on it.
 * onCreate calls loadAll, which adds a LoadingFragment whose task runs loadData: searchTrain fills
 * a TrainListFragment and, for public travel, getPolicy copies the company travel policy into
 * condition at the same time. showDetailView stores the tapped train in currentListModel, and
 * setDetailData builds its seat rows and starts stop and remaining-ticket lookups whose callbacks
 * fill or rebuild the card. Tapping a seat that has tickets checks booking access, asks for the
 * travel type, and then opens either SelectPolicyActivity or TrainOrderActivity with the train,
 * seat, condition and service fees.
 */
package com.selbevia.android.train.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.selbevia.android.BaseActivity;
import com.selbevia.android.R;
import com.selbevia.android.business.account.CorpPolicyRequest;
import com.selbevia.android.business.account.CorpPolicyResponse;
import com.selbevia.android.business.train.RemainingTicketsRequest;
import com.selbevia.android.business.train.RemainingTicketsResponse;
import com.selbevia.android.business.train.SearchCheciRequest;
import com.selbevia.android.business.train.SearchCheciResponse;
import com.selbevia.android.business.train.SearchTrainRequest;
import com.selbevia.android.business.train.SearchTrainResponse;
import com.selbevia.android.business.train.SeatModel;
import com.selbevia.android.business.train.StopInfoModel;
import com.selbevia.android.business.train.TrainListModel;
import com.selbevia.android.common.SelectPolicyActivity;
import com.selbevia.android.common.fragment.SelectTravelTypeFragment;
import com.selbevia.android.fragment.ErrorInfoDialog;
import com.selbevia.android.fragment.LoadingFragment;
import com.selbevia.android.helper.BusinessHelper;
import com.selbevia.android.helper.CommonHelper;
import com.selbevia.android.helper.TrainHelper;
import com.selbevia.android.http.HttpErrorInfo;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.storage.GuestKeeper;
import com.selbevia.android.storage.PreferencesKeeper;
import com.selbevia.android.train.fragment.TrainListFragment;
import com.selbevia.android.train.help.TrainBusinessHelper;
import com.selbevia.android.train.model.TrainConditionModel;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.utils.DateUtils;
import com.selbevia.android.utils.StringUtils;
import com.selbevia.android.widget.AnimatorEndListener;
import com.selbevia.android.widget.PaperButton;

import java.io.Serializable;
import java.util.List;

/**
 * Serves as the click listener both for the full-screen overlay and for the booking button of each
 * seat row that has tickets.
 */
public class TrainListActivity extends BaseActivity implements View.OnClickListener
{
	public static final String TAG = "TrainListActivity";

	/**
	 * True from showDetailView until shrinkDetailView starts; onBackPressed reads it to decide
	 * whether Back closes the card or the screen.
	 */
	private boolean isDetailViewShow = false;
	/**
	 * Tapping this overlay reaches onClick and closes the card.
	 */
	private View detailLayout; // 全屏内容

	// 列车详情
	private View detailView;
	private TextView number;
	private TextView departTime;
	private TextView departStation;
	private TextView arriveTime;
	private TextView arriveStation;
	private View detailBottomLayout; // bottom button操作
	/**
	 * Spinner over the stop list; searchCheci shows it before each request and hides it only on
	 * success.
	 */
	private View detailLoadingView;

	private TextView duration;

	private LinearLayout seatList;
	private LinearLayout stopInfoList;
	/**
	 * Set by searchTrain from the list response and forwarded unchanged in every booking intent.
	 */
	private float serviceFee;
	private String corpServiceFee;
	/**
	 * Filled by getPolicy and null until that call succeeds; handed to the travel-type dialog as
	 * text.
	 */
	private String policyDesc;
	private TrainConditionModel condition;
	/**
	 * Last policy from getPolicy; attached to the order intent only when a public booking needs a
	 * check and the seat fails it.
	 */
	CorpPolicyResponse corpPolicyResponse;
	/**
	 * Null until the first remaining-ticket lookup succeeds; it is kept when another train is
	 * opened, so setDetailData picks the entry by train number.
	 */
	private RemainingTicketsResponse remainingTicketsResponse;
	/**
	 * Train shown in the detail card; toOrderPage and both intents send this object.
	 */
	private TrainListModel currentListModel;
	/**
	 * Stays null until searchTrain gets at least one train, so the detail card and the popup
	 * checks depend on a successful search.
	 */
	private TrainListFragment listFragment;
	/**
	 * Set only during the rebuild inside the remaining-ticket callback, so that rebuild does not
	 * start new lookups; without it each success would trigger another request without end.
	 */
	private boolean isRefreshingSeats = false;

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn:
			// checkCondition shows its own dialog when access is denied, so this branch only has
			// to stop.
			if (!checkCondition())
			{
				break;
			}
			// Only rows with tickets get both a tag and this listener, so the tag here is always a
			// SeatModel.
			final SeatModel model = (SeatModel) v.getTag();
			final SelectTravelTypeFragment fragment = new SelectTravelTypeFragment();
			fragment.setSelfPolicyDesc(policyDesc);
			fragment.setOnConfirmedListener(new SelectTravelTypeFragment.OnConfirmedListener()
			{

				@Override
				public void onConfirmed(int type)
				{
					// The dialog reports a type code; only 22, 33 and 11 change condition, and any
					// other code just closes the dialog.
					switch (type)
					{
					case 22:// 公务
						// Public travel goes through SelectPolicyActivity with the guest list
						// cleared; the train, seat and fees travel along so that screen can
						// continue the booking.
						condition.isForPublic = true;
						condition.isForSelf = false;
						// 去选择policy页面
						GuestKeeper.getInstance().guests.clear();
						Intent intent = new Intent(getApplicationContext(), SelectPolicyActivity.class);
						intent.putExtra("businessType", 2);
						intent.putExtra("condition", condition);
						intent.putExtra("seatModel", model);
						intent.putExtra("train", currentListModel);
						intent.putExtra("serviceFee", serviceFee);
						intent.putExtra("corpServiceFee", corpServiceFee);
						startActivity(intent);
						break;
					case 33:// 私务
						// The private branch clears isForPublic and leaves isForSelf as it was.
						GuestKeeper.getInstance().guests.clear();
						condition.isForPublic = false;
						toOrderPage(model);
						break;
					case 11:
						// Both flags set: toOrderPage then runs the policy seat check if the
						// policy requires it.
						condition.isForPublic = true;
						condition.isForSelf = true;
						toOrderPage(model);
						break;
					default:
						break;
					}
					// The dialog closes after any type, including codes not handled above.
					fragment.dismiss();

				}
			});
			fragment.show(getSupportFragmentManager(), "");
			break;
		case R.id.detail_layout:
			// A tap on the overlay runs the same closing animation that Back uses.
			shrinkDetailView();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_list_layout);
		setUpToolbar();
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.train_normal_color)));
		// Without a condition extra nothing loads and condition stays null; only the detail views
		// are bound.
		if (getIntent().getParcelableExtra("condition") != null)
		{
			condition = getIntent().getParcelableExtra("condition");
			// After recreation the fragment manager brings back the old loading and list
			// fragments; they are removed and the removal is run at once, so the LoadingFragment
			// that loadAll adds is the only one findLoadingFragment can find by that tag.
			if (savedInstanceState != null)
			{
				removeRestoredFragment("LoadingFragment");
				removeRestoredFragment("TrainListFragment");
				getFragmentManager().executePendingTransactions();
			}
			loadAll();
		}
		// The detail card is bound after loading starts; its views are used only once the user
		// opens a train.
		initDetailView();
	}

	/**
	 * Removal allows state loss so it can run during onCreate even when the state has already been
	 * saved.
	 */
	private void removeRestoredFragment(String tag)
	{
		Fragment fragment = getFragmentManager().findFragmentByTag(tag);
		if (fragment != null)
		{
			getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
		}
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onBackPressed()
	{
		// Back closes things in order: the detail card first, then an open sort popup, then an
		// open filter popup, and only then the screen.
		if (isDetailViewShow)
		{
			shrinkDetailView();
			isDetailViewShow = false;
		}
		else
		{
			if (listFragment != null)
			{
				ListPopupWindow sortPop = listFragment.getSortPopMenu();
				if (sortPop != null && sortPop.isShowing())
				{
					sortPop.dismiss();
					return;
				}

				ListPopupWindow filterPopMenu = listFragment.getFilterPopMenu();
				if (filterPopMenu != null && filterPopMenu.isShowing())
				{
					filterPopMenu.dismiss();
					return;
				}
			}
			// Pending network calls are cancelled before the activity finishes, so their callbacks
			// do not touch the views of a closing screen.
			cancelAllRequest();
			super.onBackPressed();
		}
	}

	public void setListTitle()
	{
		// English users see station spellings (siteSpell) and other users see site names; each
		// branch's second setSubtitle replaces the first, so the subtitle shown is only the
		// formatted date.
		if (CommonHelper.isEnlishLanuage(getApplicationContext()))
		{
			getSupportActionBar().setTitle(condition.departCity.siteSpell + "-" + condition.arriveCity.siteSpell);
			getSupportActionBar().setSubtitle(
					DateUtils.shortDate(condition.departDate, getApplicationContext()) + getString(R.string.depart));
			getSupportActionBar().setSubtitle(condition.departDate.format("D/M"));
		}
		else
		{
			getSupportActionBar().setTitle(condition.departCity.siteName + "-" + condition.arriveCity.siteName);
			getSupportActionBar().setSubtitle(
					DateUtils.shortDate(condition.departDate, getApplicationContext()) + getString(R.string.depart));
			getSupportActionBar().setSubtitle(
					condition.departDate.format("MM月DD日"));
		}
	}

	public void removeLoadingFragment()
	{
		LoadingFragment loadingFragment = findLoadingFragment();
		// Removes the fragment only when it is present and attached; the state-loss commit lets
		// this run from a network callback after onSaveInstanceState.
		if (loadingFragment != null && loadingFragment.isAdded())
		{
			getFragmentManager().beginTransaction().remove(loadingFragment).commitAllowingStateLoss();
		}
	}

	public void showDetailView(View view, TrainListModel listModel)
	{
		// Hides the list's bottom bar while the card is open; shrinkDetailView shows it again when
		// its animation ends.
		if(listFragment.isBottomBarVisible())
		{
			listFragment.hideBottomBar();
		}
		currentListModel = listModel;
		// Data is filled before the overlay becomes visible, so the card never appears showing the
		// previous train.
		setDetailData();
		detailLayout.setVisibility(View.VISIBLE);

		// The overlay fades in while the card scales from 0 to full size and fades in, all over
		// 240 ms.
		ObjectAnimator alpha = ObjectAnimator.ofFloat(detailLayout, "alpha", 0f, 1f);
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(detailView, "scaleX", 0f, 1f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(detailView, "scaleY", 0f, 1f);
		ObjectAnimator alpha2 = ObjectAnimator.ofFloat(detailView, "alpha", 0f, 1f);
		AnimatorSet scaleDown = new AnimatorSet();
		scaleDown.setDuration(240);
		scaleDown.setInterpolator(new AccelerateInterpolator());
		scaleDown.playTogether(alpha, scaleX, scaleY, alpha2);
		scaleDown.addListener(new AnimatorEndListener()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
			}
		});
		scaleDown.start();
		isDetailViewShow = true;
	}

	private void shrinkDetailView()
	{
		// Mirror of the opening animation; the overlay is set to GONE only when the animation
		// ends, so it stays visible and clickable for the 240 ms.
		ObjectAnimator alpha = ObjectAnimator.ofFloat(detailLayout, "alpha", 1f, 0f);
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(detailView, "scaleX", 1f, 0f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(detailView, "scaleY", 1f, 0f);
		ObjectAnimator alpha2 = ObjectAnimator.ofFloat(detailView, "alpha", 1f, 0f);
		AnimatorSet scaleDown = new AnimatorSet();
		scaleDown.setDuration(240);
		scaleDown.setInterpolator(new AccelerateDecelerateInterpolator());
		scaleDown.playTogether(alpha, scaleX, scaleY, alpha2);
		scaleDown.addListener(new AnimatorEndListener()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				// The bottom bar comes back only after the card has finished shrinking.
				listFragment.showBottomBar();
				detailLayout.setVisibility(View.GONE);
			}
		});
		// The flag is cleared before the animation runs, so a second Back during the 240 ms goes
		// to the popups or closes the screen.
		isDetailViewShow = false;
		scaleDown.start();
	}

	/**
	 * Binds the card's views once; setDetailData, searchCheci and addStopInfo reuse these fields
	 * for every train shown.
	 */
	private void initDetailView()
	{
		detailLayout = findViewById(R.id.detail_layout);
		detailLayout.setOnClickListener(this);
		detailView = findViewById(R.id.detail_view);
		number = (TextView) detailView.findViewById(R.id.number);
		departTime = (TextView) detailView.findViewById(R.id.depart_time);
		departStation = (TextView) detailView.findViewById(R.id.depart_station);
		arriveTime = (TextView) detailView.findViewById(R.id.arrive_time);
		arriveStation = (TextView) detailView.findViewById(R.id.arrive_station);
		detailBottomLayout = detailView.findViewById(R.id.bottom_layout);
		seatList = (LinearLayout) detailView.findViewById(R.id.seat_layout);
		stopInfoList = (LinearLayout) detailView.findViewById(R.id.stop_info_list);
		detailLoadingView = detailView.findViewById(R.id.loading_view);
		duration = (TextView) detailView.findViewById(R.id.duration);
	}

	/**
	 * Fills the card from currentListModel, starts the two lookups unless a rebuild is already
	 * under way, drops some sleeper seats and then builds one row per remaining seat.
	 */
	private void setDetailData()
	{
		number.setText(currentListModel.trainNumber);

		departTime.setText(currentListModel.departTime);
		arriveTime.setText(currentListModel.arriveTime);
		departStation.setText(currentListModel.fromStationName);
		arriveStation.setText(currentListModel.toStationName);
		duration.setText(DateUtils.convertDuration(currentListModel.runTime));

		// Both lookups are asynchronous. The seat rows below are built from whatever
		// remainingTicketsResponse already holds; they are built again when the new response
		// arrives.
		if (!isRefreshingSeats)
		{
			// The stop list and the ticket counts load separately; a failure in one does not stop
			// the other.
			searchCheci(currentListModel.trainNumber);
			//查询剩余票数，查询价格和余票
			SearchRemainingTickets();
		}
		//中铺没有余票，上铺没有价格，把这种铺位卧铺去掉
		for(int j =0;j<currentListModel.seats.size();j++){
			// Removes seats whose name ends in 中 or 上 from currentListModel.seats itself, so the
			// caller's list loses them too and a later call finds none to remove. Stepping j back
			// re-checks the element that moved into slot j: for [X上, X中, X下], X上 and then X中 are
			// removed at index 0 and only X下 is kept.
			SeatModel seat =currentListModel.seats.get(j);
			// Expects a non-empty seatName; substring throws on an empty name.
			String aString = seat.seatName.substring(seat.seatName.length()-1, seat.seatName.length());
			if((aString.equals("中")||aString.equals("上"))){
				currentListModel.seats.remove(seat);
				j--;
			}
		}
		// Old rows are cleared first, because this method runs again when the ticket counts
		// arrive.
		seatList.removeAllViews();
		int size = currentListModel.seats.size();
		for (int i = 0; i < size; i++)
		{
			final SeatModel model = currentListModel.seats.get(i);
			View itemView = getLayoutInflater().inflate(R.layout.train_seat_item, seatList, false);
			TextView name = (TextView) itemView.findViewById(R.id.seat_name);
			TextView price = (TextView) itemView.findViewById(R.id.price);
			TextView yupiao = (TextView) itemView.findViewById(R.id.yupiao);
			PaperButton bookingBtn = (PaperButton) itemView.findViewById(R.id.btn);
			// Drops the last character; when what is left equals the hard or soft sleeper label,
			// the row shows that shorter label, and a name that contains the senior soft label
			// shows only that label.
			String seatString = model.seatName.substring(0, model.seatName.length() - 1);
			if (seatString.equals(getString(R.string.hard_sleeping_berth))|| seatString.equals(getString(R.string.soft_sleeping_berth)))
			{
				name.setText(seatString);
			}
			else if(model.seatName.contains(getString(R.string.senior_soft_seat))){
				name.setText(getString(R.string.senior_soft_seat));
			}
			else
			{
				name.setText(model.seatName);
			}
			// The span makes only the first character, the currency sign, 12 dp high.
			SpannableString ss = new SpannableString("￥" + model.seatPrice);
			ss.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			price.setText(ss);
			// When a remaining-ticket response exists, counts come from it; otherwise the counts
			// stored on the seat model are used.
			if (remainingTicketsResponse != null && remainingTicketsResponse.remainTickets != null)
			{
				int t;
				int remainTicketsSize = remainingTicketsResponse.remainTickets.size();
				// Every entry with this train's number is applied in turn, so if several match,
				// the last one decides the text.
				for (t = 0; t < remainTicketsSize; t++)
					if (currentListModel.trainNumber.equals(remainingTicketsResponse.remainTickets.get(t).train_number))
					{
						// seatId picks which count field of the entry applies: 1 uses YZ_YP, 2 to
						// 4 use YW_YP, 5 uses RZ_YP, 6 to 8 use RW_YP, 9 uses SW_YP, 12 uses
						// TDZ_YP, 16 uses GW_YP, 13 uses RZ1_YP and 14 uses RZ2_YP. A value of
						// "-", empty or "0" shows no ticket; any other value is shown as the count
						// and enables booking.
						if (model.seatId == 1)
						{
							// 硬座有余票
							if (!remainingTicketsResponse.remainTickets.get(t).YZ_YP.equals("-")
									&& !StringUtils.isEmpty(remainingTicketsResponse.remainTickets.get(t).YZ_YP)
									&& !remainingTicketsResponse.remainTickets.get(t).YZ_YP.equals("0"))
							{
								yupiao.setText(String.format(getString(R.string.train_remaining_seat),
										remainingTicketsResponse.remainTickets.get(t).YZ_YP));
								bookingBtn.setTag(model);
								bookingBtn.setColor(Color.RED);
								bookingBtn.setClickable(true);
								bookingBtn.setOnClickListener(this);
							}
							else
							{
								yupiao.setText(getString(R.string.train_no_seat));
							}
						}

						if (model.seatId == 2 || model.seatId == 3 || model.seatId == 4)
						{
							// 硬卧有余票
							if (!remainingTicketsResponse.remainTickets.get(t).YW_YP.equals("-")
									&& !StringUtils.isEmpty(remainingTicketsResponse.remainTickets.get(t).YW_YP)
									&& !remainingTicketsResponse.remainTickets.get(t).YW_YP.equals("0"))
							{
								yupiao.setText(String.format(getString(R.string.train_remaining_seat),
										remainingTicketsResponse.remainTickets.get(t).YW_YP));
								bookingBtn.setTag(model);
								bookingBtn.setColor(Color.RED);
								bookingBtn.setClickable(true);
								bookingBtn.setOnClickListener(this);
							}
							else
							{
								yupiao.setText(getString(R.string.train_no_seat));
							}
						}

						if (model.seatId == 5)
						{
							// 软座有余票
							if (!remainingTicketsResponse.remainTickets.get(t).RZ_YP.equals("-")
									&& !StringUtils.isEmpty(remainingTicketsResponse.remainTickets.get(t).RZ_YP)
									&& !remainingTicketsResponse.remainTickets.get(t).RZ_YP.equals("0"))
							{
								yupiao.setText(String.format(getString(R.string.train_remaining_seat),
										remainingTicketsResponse.remainTickets.get(t).RZ_YP));
								bookingBtn.setTag(model);
								bookingBtn.setColor(Color.RED);
								bookingBtn.setClickable(true);
								bookingBtn.setOnClickListener(this);
							}
							else
							{
								yupiao.setText(getString(R.string.train_no_seat));
							}
						}

						if (model.seatId == 6 || model.seatId == 7 || model.seatId == 8)
						{
							// 软卧有余票
							if (!remainingTicketsResponse.remainTickets.get(t).RW_YP.equals("-")
									&& !StringUtils.isEmpty(remainingTicketsResponse.remainTickets.get(t).RW_YP)
									&& !remainingTicketsResponse.remainTickets.get(t).RW_YP.equals("0"))
							{
								yupiao.setText(String.format(getString(R.string.train_remaining_seat),
										remainingTicketsResponse.remainTickets.get(t).RW_YP));
								bookingBtn.setTag(model);
								bookingBtn.setColor(Color.RED);
								bookingBtn.setClickable(true);
								bookingBtn.setOnClickListener(this);
							}
							else
							{
								yupiao.setText(getString(R.string.train_no_seat));
							}
						}

						if (model.seatId == 9)
						{
							// 商务座有无余票
							if (!remainingTicketsResponse.remainTickets.get(t).SW_YP.equals("-")
									&& !StringUtils.isEmpty(remainingTicketsResponse.remainTickets.get(t).SW_YP)
									&& !remainingTicketsResponse.remainTickets.get(t).SW_YP.equals("0"))
							{
								yupiao.setText(String.format(getString(R.string.train_remaining_seat),
										remainingTicketsResponse.remainTickets.get(t).SW_YP));
								bookingBtn.setTag(model);
								bookingBtn.setColor(Color.RED);
								bookingBtn.setClickable(true);
								bookingBtn.setOnClickListener(this);
							}
							else
							{
								yupiao.setText(getString(R.string.train_no_seat));
							}
						}

						if (model.seatId == 12)
						{
							// 特等座有余票
							if (!remainingTicketsResponse.remainTickets.get(t).TDZ_YP.equals("-")
									&& !StringUtils.isEmpty(remainingTicketsResponse.remainTickets.get(t).TDZ_YP)
									&& !remainingTicketsResponse.remainTickets.get(t).TDZ_YP.equals("0"))
							{
								yupiao.setText(String.format(getString(R.string.train_remaining_seat),
										remainingTicketsResponse.remainTickets.get(t).TDZ_YP));
								bookingBtn.setTag(model);
								bookingBtn.setColor(Color.RED);
								bookingBtn.setClickable(true);
								bookingBtn.setOnClickListener(this);
							}
							else
							{
								yupiao.setText(getString(R.string.train_no_seat));
							}
						}

						if (model.seatId == 16)
						{
							// 高级软卧有余票
							if (!remainingTicketsResponse.remainTickets.get(t).GW_YP.equals("-")
									&& !StringUtils.isEmpty(remainingTicketsResponse.remainTickets.get(t).GW_YP)
									&& !remainingTicketsResponse.remainTickets.get(t).GW_YP.equals("0") && !remainingTicketsResponse.remainTickets.get(t).GW_YP.equals(0))
							{
								yupiao.setText(String.format(getString(R.string.train_remaining_seat),
										remainingTicketsResponse.remainTickets.get(t).GW_YP));
								bookingBtn.setTag(model);
								bookingBtn.setColor(Color.RED);
								bookingBtn.setClickable(true);
								bookingBtn.setOnClickListener(this);
							}
							else
							{
								yupiao.setText(getString(R.string.train_no_seat));
							}
						}

						if (model.seatId == 13)
						{
							// 一等软有余票
							if (!remainingTicketsResponse.remainTickets.get(t).RZ1_YP.equals("-")
									&& !StringUtils.isEmpty(remainingTicketsResponse.remainTickets.get(t).RZ1_YP)
									&& !remainingTicketsResponse.remainTickets.get(t).RZ1_YP.equals("0"))
							{
								yupiao.setText(String.format(getString(R.string.train_remaining_seat),
										remainingTicketsResponse.remainTickets.get(t).RZ1_YP));
								bookingBtn.setTag(model);
								bookingBtn.setColor(Color.RED);
								bookingBtn.setClickable(true);
								bookingBtn.setOnClickListener(this);
							}
							else
							{
								yupiao.setText(getString(R.string.train_no_seat));
							}
						}
						if (model.seatId == 14)
						{
							// 二等软有余票
							if (!remainingTicketsResponse.remainTickets.get(t).RZ2_YP.equals("-")
									&& !StringUtils.isEmpty(remainingTicketsResponse.remainTickets.get(t).RZ2_YP)
									&& !remainingTicketsResponse.remainTickets.get(t).RZ2_YP.equals("0"))
							{
								yupiao.setText(String.format(getString(R.string.train_remaining_seat),
										remainingTicketsResponse.remainTickets.get(t).RZ2_YP));
								bookingBtn.setTag(model);
								bookingBtn.setColor(Color.RED);
								bookingBtn.setClickable(true);
								bookingBtn.setOnClickListener(this);
							}
							else
							{
								yupiao.setText(getString(R.string.train_no_seat));
							}
						}
					}
			}else
			{
					 // The fallback path requires seatBookable to equal 1 and a count that is
					 // neither empty, "*" nor "0"; for example, a count of "12" enables the button
					 // and "*" does not.
					 if (model.seatBookable != 1)// 站无票
					{
						yupiao.setText(getString(R.string.train_no_seat));
					}else// 显示余票的文本信息
					if (!StringUtils.isEmpty(model.seatYupiao) && !"*".equals(model.seatYupiao)
							&& !"0".equals(model.seatYupiao))
					{
						yupiao.setText(String.format(getString(R.string.train_remaining_seat), model.seatYupiao));
						bookingBtn.setTag(model);
						bookingBtn.setColor(Color.RED);
						bookingBtn.setClickable(true);
						bookingBtn.setOnClickListener(this);
					}
					else
					{
						yupiao.setText("");
						yupiao.setText(getString(R.string.train_no_seat));
					}
			}
			// Each row is given a fixed height of one default cell.
			seatList.addView(itemView, LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.default_cell_height));
		}
	}

	/**
	 * Clears the old stop rows and shows the spinner before the request, so a failed call leaves
	 * an empty list with the spinner still visible.
	 */
	private void searchCheci(String trainNumber)
	{
		SearchCheciRequest request = new SearchCheciRequest();
		request.trainNumber = trainNumber;
		request.date = condition.departDate.format("YYYY-MM-DD");
		stopInfoList.removeAllViews();
		detailLoadingView.setVisibility(View.VISIBLE);
		TrainBusinessHelper.searchCheci(request, new ResponseCallback<SearchCheciResponse>()
		{

			@Override
			public void onSuccess(SearchCheciResponse response)
			{
				// The stop spinner is hidden only on success. On failure it stays and the stop
				// list stays empty.
				detailLoadingView.setVisibility(View.GONE);
				if (response.stations != null)
				{
					addStopInfo(response.stations);
				}
			}

			@Override
			public void onFailure(int code, String errorMsg)
			{

			}
		});
	}

	/**
	 * Builds one row per stop with connector lines between them. For three stops, row 0 hides its
	 * top line and gets no stop time, row 1 shows the minutes between its from_time and to_time,
	 * and row 2 hides its bottom line and gets empty stop text. A single stop hides both lines.
	 */
	private void addStopInfo(List<StopInfoModel> info)
	{
		stopInfoList.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		int size = info.size();
		for (int i = 0; i < size; i++)
		{
			StopInfoModel model = info.get(i);
			View view = inflater.inflate(R.layout.train_stop_info_item, stopInfoList, false);
			View topLine = view.findViewById(R.id.top_line);
			View bottomLine = view.findViewById(R.id.bottom_line);
			TextView time = (TextView) view.findViewById(R.id.time);
			TextView station = (TextView) view.findViewById(R.id.station);
			TextView stopDuration = (TextView) view.findViewById(R.id.stop_duration);

			if (i == 0)
			{
				topLine.setVisibility(View.INVISIBLE);
			}
			if (i == size - 1)
			{
				bottomLine.setVisibility(View.INVISIBLE);
			}
			time.setText(model.to_time);
			station.setText(model.to_stations_name);

			// The first row keeps the stop text from the item layout; the last row is set to empty
			// text.
			if (i > 0)
			{
				String text = "";
				if (i < size - 1)
				{
					int minute = DateUtils.getMinuteBetweenTimes(model.from_time, model.to_time);
					text += String.format(getString(R.string.train_stop_duration_label), minute);
				}
				stopDuration.setText(text);
			}

			String pinyin = model.to_station_pinyin;
			// The stations where the chosen trip starts and ends, matched by pinyin, are coloured
			// blue.
			if (pinyin != null && (pinyin.equals(currentListModel.fromStationPin) || pinyin.equals(currentListModel.toStationPin)))
			{
				int blueColor = getResources().getColor(R.color.blue);
				station.setTextColor(blueColor);
				time.setTextColor(blueColor);
			}

			stopInfoList.addView(view, LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.default_cell_height));
		}

	}

	// 跳转订单页面
	private void toOrderPage(SeatModel model)
	{
		// isLegal is checked only for public travel whose policy requires it; in every other case
		// it stays false, and the overload then attaches no policy because its other conditions
		// fail.
		boolean isLegal = false;
		if (condition.isForPublic)
		{
			// The train number prefix picks the rule: G or C checks against policyGSeat, D against
			// policyDSeat, and any other prefix uses checkPTKSeat with policyCSeat. For example,
			// "G101" is checked against the G seat policy.
			if (condition.isTrainNeedRc)
			{
				// 若车次类型为 高铁/城际（G/C）时，判断座位等级
				if (currentListModel.trainNumber.startsWith("G") || currentListModel.trainNumber.startsWith("C"))
				{
					isLegal = TrainHelper.checkDGSeat(getApplicationContext(), model.seatName, condition.policyGSeat);
				}
				// 若车次类型为 动车（D）时，判断座位等级
				else if (currentListModel.trainNumber.startsWith("D"))
				{
					isLegal = TrainHelper.checkDGSeat(getApplicationContext(), model.seatName, condition.policyDSeat);
				}
				else
				// 若车次类型为 动车（D）以外及非高铁/城际（G/C）以外
				{
					isLegal = TrainHelper.checkPTKSeat(getApplicationContext(), model.seatName, condition.policyCSeat);
				}

			}
		}
		// The order screen always opens; the check result only decides whether the policy is sent
		// along.
		toOrderPage(model, condition, isLegal);
	}

	private void toOrderPage(SeatModel model, TrainConditionModel condition, boolean isLegal)
	{
		Intent intent = new Intent(getApplicationContext(), TrainOrderActivity.class);
		intent.putExtra("train", currentListModel);
		intent.putExtra("seat", model);
		intent.putExtra("condition", condition);
		intent.putExtra("serviceFee", serviceFee);
		intent.putExtra("corpServiceFee", corpServiceFee);
		// The policy goes with the intent only for a public booking that needs the check and whose
		// seat fails it.
		if (!isLegal && condition.isForPublic && condition.isTrainNeedRc)
		{
			intent.putExtra("corpPolicyResponse", (Serializable) corpPolicyResponse);
		}
		startActivity(intent);
	}

	// 查询余票

	public void SearchRemainingTickets()
	{
		// Searches by city names and date for all trains on the route, not only the open one;
		// setDetailData then picks the entry by train number.
		RemainingTicketsRequest remainingTicketsRequest = new RemainingTicketsRequest();
		remainingTicketsRequest.from = condition.departCity.siteName;
		remainingTicketsRequest.to = condition.arriveCity.siteName;
		remainingTicketsRequest.date = condition.departDate.format("YYYY-MM-DD");
		TrainBusinessHelper.queryTrainRemainingTickets(remainingTicketsRequest, new ResponseCallback<RemainingTicketsResponse>()
				{

					@Override
					public void onSuccess(RemainingTicketsResponse response)
					{
						// Rebuilds the rows with the new counts and reveals their count views.
						remainingTicketsResponse = response;
						// The flag wraps the rebuild so setDetailData does not start these lookups
						// again.
						isRefreshingSeats = true;
						setDetailData();
						isRefreshingSeats = false;
						// Shows the count text in every row, including rows just rebuilt, which
						// start with whatever visibility the item layout gives them.
						for(int i=0;i<seatList.getChildCount();i++)
						{
							seatList.getChildAt(i).findViewById(R.id.yupiao_loading_view).setVisibility(View.GONE);
							seatList.getChildAt(i).findViewById(R.id.yupiao).setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(int code, String errorMsg)
					{
						// On failure the rows are revealed as well, showing the counts set from
						// the seat model.
						for(int i=0;i<seatList.getChildCount();i++)
						{
							seatList.getChildAt(i).findViewById(R.id.yupiao_loading_view).setVisibility(View.GONE);
							seatList.getChildAt(i).findViewById(R.id.yupiao).setVisibility(View.VISIBLE);
						}
					}
				});

	}

	/**
	 * 根据policyId获取差标
	 */
	public void getPolicy()
	{
		// The policy id comes from stored preferences, not from condition.
		CorpPolicyRequest request = new CorpPolicyRequest();
		request.policyId = PreferencesKeeper.getUserPolicyId(getApplicationContext());

		UserBusinessHelper.getCorpPolicy(request, new ResponseCallback<CorpPolicyResponse>()
		{

			@Override
			public void onSuccess(CorpPolicyResponse response)
			{
				corpPolicyResponse = response;
				condition.isTrainBooking = response.isTrainBooking;
				// Seat limits and the reason are copied only when isTrainNeedRC is "T", compared
				// without regard to case; otherwise toOrderPage skips the seat check.
				if ("T".equalsIgnoreCase(response.isTrainNeedRC))
				{
					condition.policyName = response.policyName;
					condition.isTrainNeedRc = true;
					condition.policyGSeat = response.gSeat;
					condition.policyDSeat = response.dSeat;
					condition.policyCSeat = response.commonSeat;
					condition.trainReason = response.trainReason;
				}
				else
				{
					condition.isTrainNeedRc = false;
				}
				// Called on success only; after a failure policyDesc stays as it was.
				policyDesc = TrainHelper.getTrainPolicy(getApplicationContext().getApplicationContext(), response);
			}

			@Override
			public void onFailure(int code, String errorMsg)
			{
				// Without a policy the seat check is turned off, so public bookings go to the
				// order screen without the policy.
				condition.isTrainNeedRc = false;
			}
		});
	}

	public void searchTrain()
	{
		// Uses city names and a date from condition; the empty, success and error states are all
		// reported through the LoadingFragment.
		SearchTrainRequest request = new SearchTrainRequest();
		request.fromCity = condition.departCity.siteName;
		request.toCity = condition.arriveCity.siteName;
		request.date = condition.departDate.format("YYYY-MM-DD");
		TrainBusinessHelper.queryTrainList(request, new ResponseCallback<SearchTrainResponse>()
		{

			@Override
			public void onSuccess(SearchTrainResponse response)
			{
				// A null or empty list shows the empty view and never creates listFragment.
				if(response.trains==null || response.trains.size()==0)
				{
					findLoadingFragment().showEmptyView(getString(R.string.train_list_empty), true);
					return;
				}
				// 添加服务费
				serviceFee = response.serviceFee;
				corpServiceFee = response.corpServiceFee;
				listFragment = new TrainListFragment();
				listFragment.setCondition(condition);
				// The list gets the policy from the memory cache by class name, not from the
				// corpPolicyResponse field, which getPolicy may not have filled yet.
				listFragment.setPolicy(
						(CorpPolicyResponse) CacheManager.getInstance().getResponseFromMemoryCache(CorpPolicyResponse.class.getName()));
				listFragment.setData(response.trains);
				// The loading fragment is removed before the list is added under the tag that
				// onCreate clears after recreation.
				removeLoadingFragment();
				getFragmentManager().beginTransaction().add(R.id.content_layout, listFragment, "TrainListFragment").commitAllowingStateLoss();
			}

			@Override
			public void onFailure(int code, String errorMsg)
			{
				// An empty error message is replaced by the standard failure text before it is
				// shown.
				errorMsg = StringUtils.isEmpty(errorMsg) ? HttpErrorInfo.MSG_OF_PARSH_REQUEST_FAILURE : errorMsg;
				findLoadingFragment().showErrorView(code, errorMsg, new Runnable()
				{
					@Override
					public void run()
					{
						// Retry runs only the train search again; a failed getPolicy is not
						// repeated.
						searchTrain();
					}
				}, true);
			}
		});
	}

	public LoadingFragment findLoadingFragment()
	{
		// Returns null when no fragment has this tag; callers in searchTrain use the result
		// without a null check.
		Fragment fragment = getFragmentManager().findFragmentByTag("LoadingFragment");
		fragment = (fragment != null) ? (LoadingFragment) fragment : null;
		return (LoadingFragment) fragment;
	}

	public void loadData()
	{
		// The search and the policy lookup run at the same time and either may finish first; the
		// policy is requested only for public travel.
		searchTrain();
		if (condition.isForPublic)
		{
			getPolicy();
		}
	}

	public void loadAll()
	{
		// Reads condition again, so calling loadAll directly sees the same condition onCreate
		// used.
		if (getIntent().getParcelableExtra("condition") != null)
		{
			condition = getIntent().getParcelableExtra("condition");
		}
		LoadingFragment loadingFragment = new LoadingFragment();
		// The LoadingFragment owns starting the load and its retries through this task.
		loadingFragment.setLoadTask(new Runnable()
		{
			@Override
			public void run()
			{
				loadData();
			}
		});

		getFragmentManager().beginTransaction().add(R.id.loading_layout, loadingFragment, "LoadingFragment")
				.commitAllowingStateLoss();
		// The title is set at once from condition, before any result arrives.
		setListTitle();
	}

	public boolean checkCondition()
	{

		// Asks BusinessHelper for booking access with code 2; on denial a dialog names the train
		// label and the caller stops.
		boolean hasAccess = BusinessHelper.hasBookingAccess(this, 2);
		if (!hasAccess)
		{
			ErrorInfoDialog dialog = new ErrorInfoDialog();
			dialog.setErrorText(String.format(getString(R.string.tip_self_no_access), getString(R.string.train_label)));
			dialog.show(getFragmentManager(), "");
		}
		return hasAccess;
	}

}
