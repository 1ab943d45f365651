/*
 * Shows one hotel's detail screen. On creation it fires three requests side by side: the hotel
 * detail, the image list and the corporate travel policy. Once the detail arrives, the screen
 * either lists bookable rooms for the dates in the search condition or, when no condition was
 * passed, fills the introduction sections instead. Hotel id, name, address, score and condition
 * come in as Intent extras and are read again by later methods. The shared condition object is
 * changed by the date picker, room buttons and travel-type choices, then handed on to the map,
 * policy-selection and order screens.
 */
package com.selbevia.android.hotel.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbevia.android.BaseActivity;
import com.selbevia.android.R;
import com.selbevia.android.business.account.CorpPolicyRequest;
import com.selbevia.android.business.account.CorpPolicyResponse;
import com.selbevia.android.business.hotel.GetHotelDetailRequest;
import com.selbevia.android.business.hotel.GetHotelDetailResponse;
import com.selbevia.android.business.hotel.GetHotelImageListRequest;
import com.selbevia.android.business.hotel.GetHotelImageListResponse;
import com.selbevia.android.business.hotel.HotelImageModel;
import com.selbevia.android.business.hotel.HotelRoomData;
import com.selbevia.android.business.hotel.HotelRoomModel;
import com.selbevia.android.business.hotel.HotelRoomSearchRequest;
import com.selbevia.android.business.hotel.HotelRoomSearchResponse;
import com.selbevia.android.business.hotel.HotelsRoomPricePolicie;
import com.selbevia.android.common.SelectPolicyActivity;
import com.selbevia.android.common.fragment.SelectTravelTypeFragment;
import com.selbevia.android.fragment.DatePickerFragment;
import com.selbevia.android.fragment.ErrorInfoDialog;
import com.selbevia.android.fragment.LoadingFragment;
import com.selbevia.android.helper.BusinessHelper;
import com.selbevia.android.helper.HotelHelper;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.hotel.adapter.HotelPictureAdapter;
import com.selbevia.android.hotel.fragment.HotelPolicyRuleFragment;
import com.selbevia.android.hotel.fragment.HotelRoomDialogFragment;
import com.selbevia.android.hotel.fragment.RoomPolicyDialog;
import com.selbevia.android.hotel.helper.HotelBussinessHelper;
import com.selbevia.android.hotel.model.HotelConditionModel;
import com.selbevia.android.http.HttpErrorInfo;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.storage.GuestKeeper;
import com.selbevia.android.storage.PreferencesKeeper;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.utils.DateUtils;
import com.selbevia.android.utils.StringUtils;
import com.selbevia.android.widget.AutoScrollViewPager;
import com.selbevia.android.widget.PaperButton;
import com.squareup.picasso.Picasso;

import hirondelle.date4j.DateTime;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The activity is its own listener for image pager pages, for clicks on the map, introduction,
 * date and comment rows, and for the room policy dialog's done callback, which reopens the date
 * picker.
 */
public class HotelDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener, RoomPolicyDialog.OnSelectDoneListener {
	/**
	 * Search condition taken from the "condition" extra; when null, getHotelDetail switches to
	 * introduction mode. The room, date and booking paths read it without null checks, so they
	 * rely on it being present whenever rooms are listed.
	 */
	HotelConditionModel condition;
	/**
	 * Extra key for the caller's source type; onClick forwards the same int to the map screen,
	 * defaulting to 0 when absent.
	 */
	public static final String KAY_FROM_TYPE = "FROM";

	// ----------other view
	// main
	View hotelIntroductionLayout;
	View commentLayout;
	TextView arriveAtDate;
	View hotelDateEdit;
	// ----------image view
	View loadingImg;
	AutoScrollViewPager imageViewPager;
	HotelPictureAdapter picAdapter;
	// ----------common view
	RelativeLayout introductionLayout;

	// other
	LinearLayout roomLinearLayout;
	LinearLayout policyDataLayout;
	View mapLayout;
	TextView mapText;
	TextView commentText;
	TextView remarkText;
	View remarkLine;

	/**
	 * Index of the most recently selected image page, written only by onPageSelected.
	 */
	int currentPos;
	double latitude;
	double longitude;
	/**
	 * Lowest price from the detail response; the int cast truncates, so 299.9 is stored as 299.
	 */
	int lowestPrice;
	DatePickerFragment datePickerFragment;
	String hotelName;
	int hotelId;
	/**
	 * Image list from getHotelImages; stays null until that request succeeds, in which case room
	 * rows keep whatever imageUrl their model already had.
	 */
	GetHotelImageListResponse imageResponse;
	/**
	 * First image of the list, forwarded to the policy-selection and order screens; stays null
	 * when the list is empty or the request fails.
	 */
	HotelImageModel hotelImage;

	/**
	 * Set to true once the detail request finishes, whether it succeeded or failed.
	 */
	boolean hasDataLoaded = false;
	/**
	 * Corporate policy from getPolicy; showRuleDialog does nothing while this is null, and
	 * toFillOrderPage may forward it to the order screen.
	 */
	CorpPolicyResponse corpPolicyResponse;

	View mDatePickerContainer;
	/**
	 * Tracks picker visibility: showDatePicker sets it and hideDatePicker clears it.
	 */
	boolean isDatePickerShown = false;

	// ---------- activity life cycle
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_detail_layout);

		// The id defaults to 0 when the extra is missing and is sent as-is in the detail and image
		// requests.
		hotelId = getIntent().getIntExtra("id", 0);
		hotelName = getIntent().getStringExtra("name");

		condition = (HotelConditionModel) getIntent().getParcelableExtra(
				"condition");
		// When the ishotelbooking extra is present it overrides the condition's flag, which needs
		// the condition extra to be present as well.
		if (getIntent().getStringExtra("ishotelbooking") != null) {
			condition.isHotelBooking = getIntent().getStringExtra(
					"ishotelbooking");
		}
		// The toolbar has to be set up before getSupportActionBar is used below for the title,
		// colour and up arrow.
		setUpToolbar();

		getSupportActionBar().setTitle(hotelName);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(
						R.color.hotel_normal_color)));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// -----------layout
		hotelIntroductionLayout = findViewById(R.id.hotel_introduction_layout);
		commentLayout = findViewById(R.id.comment_layout);

		imageViewPager = (AutoScrollViewPager) findViewById(R.id.pic_pager);
		imageViewPager.setCycle(true);
		mapLayout = findViewById(R.id.map_layout);
		mapLayout.setOnClickListener(this);
		mapText = (TextView) findViewById(R.id.map_text);
		// The address is taken straight from the caller, so the map row shows text before the
		// detail request returns.
		mapText.setText(getIntent().getStringExtra("address"));
		int margin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 132, getResources()
						.getDisplayMetrics());

		commentText = (TextView) findViewById(R.id.comment_text);
		remarkText = (TextView) findViewById(R.id.remark);
		remarkLine = findViewById(R.id.remark_line);

		introductionLayout = (RelativeLayout) findViewById(R.id.introduction_layout);
		introductionLayout.setOnClickListener(this);

		arriveAtDate = (TextView) findViewById(R.id.arriveAt_date);

		hotelDateEdit = findViewById(R.id.hotelDate_edit);
		hotelDateEdit.setOnClickListener(this);

		mDatePickerContainer = findViewById(R.id.date_picker_layout);

		roomLinearLayout = (LinearLayout) findViewById(R.id.room_layout);
		policyDataLayout = (LinearLayout) findViewById(R.id.polic_data_layout);
		loadingImg = findViewById(R.id.loading_img);

		// -------load data
		LoadingFragment fragment = new LoadingFragment();
		fragment.setHasBackground(true);
		fragment.setLoadTask(new Runnable() {
			@Override
			public void run() {
				getHotelDetail();
			}
		});
		fragment.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// commitAllowingStateLoss is used here and in later transactions so that a commit made
		// after state has been saved is not rejected.
		getFragmentManager().beginTransaction()
				.add(R.id.bottom_container, fragment, "LoadingFragment")
				.commitAllowingStateLoss();
		// The policy and image requests run alongside the detail request; their callbacks only
		// store results, so the order in which the three replies arrive is not fixed.
		getPolicy();
		getHotelImages();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Writes the check-in and check-out short dates with their in and out labels, separated by two
	 * spaces. It runs after the detail succeeds and again after each date selection.
	 */
	private void initData() {
		// The date line is written whenever a condition is present.
		if (condition != null) {

			arriveAtDate.setText(DateUtils.shortDate(condition.checkInDate,
					getApplicationContext())
					+ getString(R.string.hotel_in)
					+ "  "
					+ DateUtils.shortDate(condition.checkOutDate,
							getApplicationContext())
					+ getString(R.string.hotel_out));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Auto scroll stops while the screen is paused and starts again in onResume, pairing with
		// the start call in the image callback.
		imageViewPager.stopAutoScroll();
		super.onPause();
	}

	@Override
	protected void onResume() {
		imageViewPager.startAutoScroll();
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// -------- pagert change listner
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		currentPos = arg0;
	}

	/**
	 * Copies coordinates and the lowest price from the detail, renames the condition's check-in
	 * city to the hotel's city, and fills the score and remark rows.
	 */
	private void setDetail(GetHotelDetailResponse response) {
		latitude = response.data.latitude;
		longitude = response.data.longitude;
		lowestPrice = (int) response.data.lowestPrice;

		if (condition != null && condition.checkInCity != null) {
			// The city name is overwritten only when both the condition and its city exist; the
			// city id sent later by loadData is left unchanged.
			condition.checkInCity.name = response.data.cityName;
		}
		String score = "";
		if (getIntent().getStringExtra("score") != null) {
			score = getIntent().getStringExtra("score");
		}
		// A missing or empty score extra is shown as "--" in front of the recommend label.
		commentText.setText((score.equals("") ? "--" : score)
				+ getString(R.string.hotel_recommend));
		// The comment row becomes clickable only at this point, so taps before the detail loads do
		// nothing.
		commentLayout.setOnClickListener(this);

		String remark = response.data.remark;
		if (!StringUtils.isEmpty(remark)) {
			remarkText.setVisibility(View.VISIBLE);
			remarkLine.setVisibility(View.VISIBLE);
			// Newlines are removed so the remark is laid out as one run before the ellipsis check;
			// for example "a\nb" becomes "ab".
			remark = remark.replaceAll("\n", "");
			remarkText.setText(String.format(
					getString(R.string.hotel_remark_text), remark));
			// The task later makes the remark tappable only when its last visible line has been
			// ellipsized.
			DataTask dataTask = new DataTask(remark);
			dataTask.execute();
		}
	}

	/**
	 * Requests the first page of up to 20 images for this hotel.
	 */
	private void getHotelImages() {
		GetHotelImageListRequest request = new GetHotelImageListRequest();
		request.hotelId = hotelId;
		request.page = 1;
		request.pageSize = 20;
		HotelBussinessHelper.getHotelImageList(request,
				new ResponseCallback<GetHotelImageListResponse>() {
					@Override
					public void onSuccess(GetHotelImageListResponse response) {
						imageResponse = response;

						// The adapter and first-image field are set only for a non-empty list.
						// Failures are ignored, which leaves the pager without an adapter.
						if (imageResponse.data != null
								&& imageResponse.data.hotelImages != null
								&& imageResponse.data.hotelImages.size() > 0) {
							picAdapter = new HotelPictureAdapter(
									getFragmentManager(),
									imageResponse.data.hotelImages);
							hotelImage = imageResponse.data.hotelImages.get(0);
							imageViewPager.setAdapter(picAdapter);
							imageViewPager.startAutoScroll();
						}
					}

					@Override
					public void onFailure(int code, String errorMsg) {

					}
				});
	}

	private void getHotelDetail() {
		GetHotelDetailRequest request = new GetHotelDetailRequest();
		request.hotelId = hotelId;
		HotelBussinessHelper.getHotelDetail(request,
				new ResponseCallback<GetHotelDetailResponse>() {
					@Override
					public void onSuccess(GetHotelDetailResponse response) {
						setDetail(response);

						// Fades out and removes the loading overlay by its tag once the detail has
						// been applied.
						getFragmentManager()
								.beginTransaction()
								.setCustomAnimations(0,
										android.R.animator.fade_out)
								.remove(getFragmentManager().findFragmentByTag(
										"LoadingFragment"))
								.commitAllowingStateLoss();
						hasDataLoaded = true;

						// With a condition, the loading image is shown, the introduction block is
						// hidden and the date line and room search run. Without one, the loading
						// image and policy area are hidden and the introduction sections are
						// filled from this same response.
						if (condition != null) {
							loadingImg.setVisibility(View.VISIBLE);
							hotelIntroductionLayout.setVisibility(View.GONE);
							initData();
							loadData();

						} else {
							loadingImg.setVisibility(View.GONE);
							policyDataLayout.setVisibility(View.GONE);
							hotelIntroductionLayout
									.setVisibility(View.VISIBLE);
							introductionLayout.setVisibility(View.GONE);
							setIntroductionDetail(response);
						}
					}

					@Override
					public void onFailure(int code, String errorMsg) {
						hasDataLoaded = true;
						// Rebuilds the options menu now that hasDataLoaded has changed.
						invalidateOptionsMenu();
						// fail to get the data,show the expcetion
						LoadingFragment fragment = (LoadingFragment) getFragmentManager()
								.findFragmentByTag("LoadingFragment");
						if (fragment != null) {
							// Retry calls getHotelDetail again and leaves the overlay in place
							// until a later success removes it.
							fragment.showErrorView(code, errorMsg,
									new Runnable() {
										@Override
										public void run() {
											getHotelDetail();
										}
									}, false);
						}
					}
				});
	}

	/**
	 * Each facility section is hidden when its text is empty; otherwise pushStringToList splits
	 * the text into one row per item.
	 */
	private void setIntroductionDetail(GetHotelDetailResponse response) {
		TextView introText = (TextView) findViewById(R.id.intro_text);
		View additionServiceLayout = findViewById(R.id.addition_service_layout);
		LinearLayout additionServiceList = (LinearLayout) findViewById(R.id.addition_service_list);
		View serviceLayout = findViewById(R.id.service_layout);
		LinearLayout serviceList = (LinearLayout) findViewById(R.id.service_list);
		View restaurantLayout = findViewById(R.id.restaurant_layout);
		LinearLayout restaurantList = (LinearLayout) findViewById(R.id.restaurant_list);
		View entertainmentLayout = findViewById(R.id.entertainment_layout);
		LinearLayout entertainmentList = (LinearLayout) findViewById(R.id.entertainment_list);
		View cardsLayout = findViewById(R.id.card_layout);
		LinearLayout cardsList = (LinearLayout) findViewById(R.id.card_list);
		View facilityLayout = findViewById(R.id.facility_layout);
		LinearLayout facilityList = (LinearLayout) findViewById(R.id.facility_list);

		String openDate = response.data.openingDate;
		String decoDate = response.data.decoDate;
		introText.setText(getHotelIntro(openDate, decoDate, response.data.intro));
		String aService = response.data.additionalService;
		// The additional-service section is also hidden when the localized "none" string ends with
		// the value, for example when the value equals that string.
		if (!StringUtils.isEmpty(aService)
				&& !getString(R.string.none).endsWith(aService)) {
			pushStringToList(aService, additionServiceList);
		} else {
			additionServiceLayout.setVisibility(View.GONE);
		}
		String service = response.data.service;
		if (StringUtils.isEmpty(service)) {
			serviceLayout.setVisibility(View.GONE);
		} else {
			pushStringToList(service, serviceList);
		}
		String facility = response.data.facility;
		if (StringUtils.isEmpty(facility)) {
			facilityLayout.setVisibility(View.GONE);
		} else {
			pushStringToList(facility, facilityList);
		}
		// Restaurant text comes from the tocateringken field of the response.
		String restaurant = response.data.tocateringken;
		if (StringUtils.isEmpty(restaurant)) {
			restaurantLayout.setVisibility(View.GONE);
		} else {
			pushStringToList(restaurant, restaurantList);
		}
		String entertainment = response.data.recreation;
		if (StringUtils.isEmpty(entertainment)) {
			entertainmentLayout.setVisibility(View.GONE);
		} else {
			pushStringToList(entertainment, entertainmentList);
		}
		String cards = response.data.creditCard;
		if (StringUtils.isEmpty(cards)) {
			cardsLayout.setVisibility(View.GONE);
		} else {
			pushStringToList(cards, cardsList);
		}
	}

	/**
	 * Picks a single separator by priority: comma, then space, then the 、 enumeration mark. For
	 * example "Pool,Gym Spa" gives the rows "Pool" and "Gym Spa", "Pool Gym" gives two rows, and
	 * "Pool" gives one. Null text or a null layout leaves the layout untouched.
	 */
	private void pushStringToList(String text, LinearLayout layout) {
		if (!StringUtils.isEmpty(text) && layout != null) {
			// Existing rows are cleared first, so calling this again replaces the rows instead of
			// adding duplicates.
			layout.removeAllViews();
			// Trimming happens before the separator checks, so leading or trailing spaces alone do
			// not trigger a split on spaces.
			text = text.trim();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Each row gets a top margin of one third of the default margin, rounded down by
			// integer division.
			lp.setMargins(0, getResources().getDimensionPixelSize(
					R.dimen.default_margin) / 3, 0, 0);
			if (text.contains(",")) {
				String[] strArray = text.split(",");
				addStringArray(strArray, layout, lp);

			} else if (text.contains(" ")) {
				String[] strArray = text.split(" ");
				addStringArray(strArray, layout, lp);
			} else if (text.contains("、")) {
				String[] strArray = text.split("、");
				addStringArray(strArray, layout, lp);
			} else {
				TextView textView = (TextView) getLayoutInflater().inflate(
						R.layout.hotel_detail_item, layout, false);
				textView.setText(text);
				layout.addView(textView, lp);
			}
		}
	}

	/**
	 * Adds one inflated row per piece, all sharing the same LayoutParams. Empty pieces still get a
	 * row: "a,,b" splits into "a", "" and "b", so three rows are added.
	 */
	private void addStringArray(String[] strArray, LinearLayout layout,
			LinearLayout.LayoutParams lp) {
		TextView textView;
		for (String str : strArray) {
			textView = (TextView) getLayoutInflater().inflate(
					R.layout.hotel_detail_item, layout, false);
			textView.setText(str);
			layout.addView(textView, lp);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.introduction_layout:
			showIntroductionFragment();
			break;
		case R.id.map_layout:
			Intent intent = new Intent(getApplicationContext(),
					HotelMapDetailActivity.class);
			intent.putExtra("id", hotelId);
			intent.putExtra("name", hotelName);
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
			// Lowest price, condition, address and image are forwarded as received in this
			// screen's Intent, while the coordinates come from the loaded detail and stay 0 until
			// it arrives.
			intent.putExtra("lowestPrice",
					getIntent().getIntExtra("lowestPrice", 0));
			intent.putExtra("condition", (Parcelable) getIntent()
					.getParcelableExtra("condition"));
			intent.putExtra("address", getIntent().getStringExtra("address"));
			intent.putExtra("img", getIntent().getStringExtra("img"));
			intent.putExtra(HotelDetailActivity.KAY_FROM_TYPE, getIntent()
					.getIntExtra(HotelDetailActivity.KAY_FROM_TYPE, 0));
			startActivity(intent);
			break;
		case R.id.hotelDate_edit:
			showDatePicker();
			break;
		case R.id.comment_layout:
			// This branch is reachable only after setDetail has attached the listener to the
			// comment row.
			startActivity(new Intent(this, HotelCommentActivity.class).putExtra("id", hotelId).putExtra("name", hotelName));
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the gallery with the loaded image data; this needs the image request to have succeeded
	 * first so that imageResponse is set.
	 */
	public void toPicturePage() {
		Intent intent = new Intent(getApplicationContext(),
				HotelPicturesActivity.class);
		intent.putExtra("id", hotelId);
		intent.putExtra("name", hotelName);
		intent.putExtra("data", imageResponse.data);
		startActivity(intent);
	}

	private void showIntroductionFragment() {
		Intent in = new Intent(this, HotelIntroductionActivity.class);
		in.putExtra("id", hotelId);
		in.putExtra("name", hotelName);
		startActivity(in);
	}

	/**
	 * Builds a fresh range picker each time (not single choice) and adds it hidden under the tag
	 * "DatePickerFragment"; showDatePicker then seeds and reveals it.
	 */
	private void addDatePicker() {
		datePickerFragment = new DatePickerFragment();
		datePickerFragment.setSelectType(2);
		datePickerFragment.setSingleChoice(false);
		datePickerFragment
				.setOnDateSelectedListener(new DatePickerFragment.OnDateSelectedListener() {
					@Override
					public void onDateSelected(DateTime fromDate,
							DateTime toDate) {
						// A selection updates the dates and night count; check-in on the 3rd and
						// check-out on the 5th give checkDays 2. The date line and room list are
						// then refreshed before the picker closes.
						condition.checkInDate = fromDate;
						condition.checkOutDate = toDate;
						condition.checkDays = fromDate.numDaysFrom(toDate);
						initData();
						loadData();
						hideDatePicker();
					}
				});
		datePickerFragment
				.setOnClickOutSideListener(new DatePickerFragment.OnClickOutsideListener() {

					@Override
					public void onClickOutside() {
						hideDatePicker();
					}
				});
		// Adding the picker hidden lets the following show transaction animate it in from the
		// bottom.
		getFragmentManager().beginTransaction()
				.add(R.id.date_picker_layout, datePickerFragment, "DatePickerFragment")
				.hide(datePickerFragment).commitAllowingStateLoss();
	}

	/**
	 * Needs a non-null condition, whose current dates are preselected in the new picker.
	 */
	private void showDatePicker() {
		addDatePicker();
		datePickerFragment.setSelectedDate(condition.checkInDate,
				condition.checkOutDate);
		getFragmentManager().beginTransaction()
				.setCustomAnimations(R.animator.slide_in_bottom, 0)
				.show(datePickerFragment).commitAllowingStateLoss();
		isDatePickerShown = true;
	}

	/**
	 * Hides the picker with the slide-out animation and then removes it, so every showDatePicker
	 * starts from a new instance created by addDatePicker.
	 */
	private void hideDatePicker() {
		getFragmentManager()
				.beginTransaction()
				.setCustomAnimations(0, R.animator.slide_out_bottom)
				.hide(datePickerFragment).commitAllowingStateLoss();
		getFragmentManager()
				.beginTransaction()
				.setCustomAnimations(0, R.animator.slide_out_bottom)
				.remove(datePickerFragment).commitAllowingStateLoss();
		isDatePickerShown = false;
	}

	/**
	 * Builds a room search from the condition, with dates formatted by date4j's YYYY-MM-DD pattern
	 * as year, month and day joined by dashes. It needs both the condition and its check-in city
	 * to be non-null.
	 */
	private void loadData() {
		HotelRoomSearchRequest request = new HotelRoomSearchRequest();
		// The hotel id is read again from the Intent and sent as a string, "0" when the extra is
		// missing.
		request.hotelId = "" + getIntent().getIntExtra("id", 0);
		request.checkInDate = condition.checkInDate.format("YYYY-MM-DD");
		request.checkOutDate = condition.checkOutDate.format("YYYY-MM-DD");
		request.priceLow = condition.priceLow;
		request.priceHigh = condition.priceHigh;
		request.cityId = condition.checkInCity.id;
		request.isPrePay = condition.isPrePay;

		HotelBussinessHelper.getHotelRoom(request,
				new ResponseCallback<HotelRoomSearchResponse>() {

					@Override
					public void onSuccess(HotelRoomSearchResponse response) {
						// A null or empty result replaces the list with the sold-out view.
						if (response.data == null || response.data.size() == 0) {
							noDataView();
						} else {

							// Scans every policy of every room in all returned groups; the flag
							// only ever turns on, so a single guaranteeType 1 policy anywhere adds
							// the footer.
							boolean hasGuaranteeRoom = false;
							for (HotelRoomData data : response.data) {
								for (HotelRoomModel room : data.rooms) {
									for (HotelsRoomPricePolicie policie : room.pricePolicies) {
										if (policie.guaranteeType == 1
												&& !hasGuaranteeRoom) {
											hasGuaranteeRoom = true;
										}
									}
								}
							}
							// Prepay searches never show the guarantee footer, whatever the scan
							// found.
							if (condition.isPrePay) {
								hasGuaranteeRoom = false;
							}
							// Only the rooms of the first returned group are displayed, although
							// the guarantee scan covered all groups.
							addRoomLinearLayout(response.data.get(0).rooms,
									hasGuaranteeRoom);
						}
					}

					@Override
					public void onFailure(int code, String errorMsg) {
						// A null message becomes the cannot-connect text before getErrorStr
						// applies its code-based replacements. Rows already in the list are kept,
						// and the error view is appended after them with retry hidden.
						if (errorMsg == null) {
							errorMsg = HttpErrorInfo.MSG_OF_CAN_NOT_CONNECT;
						}
						String errorStr = getErrorStr(code, errorMsg);
						View layout = getLayoutInflater().inflate(
								R.layout.loading_error_layout, null, false);
						View mErrorLayout = layout
								.findViewById(R.id.error_layout);
						View mLoadingLayout = layout
								.findViewById(R.id.loading_layout);

						TextView mErrorText = (TextView) layout
								.findViewById(R.id.error_text);
						TextView retryText = (TextView) layout
								.findViewById(R.id.retry_text);

						mErrorText.setText(errorStr);
						mLoadingLayout.setVisibility(View.GONE);
						retryText.setVisibility(View.GONE);
						mErrorLayout.setVisibility(View.VISIBLE);
						roomLinearLayout.addView(layout,
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
					}
				});

	}

	/**
	 * Three fixed codes always map to fixed messages, whatever text came in. Any other code keeps
	 * the given message unless it is empty, in which case the parse-failure text is used; for
	 * example code 500 with "" returns the parse-failure text.
	 */
	private String getErrorStr(int code, String errorMsg) {
		switch (code) {
		case 2449:
			errorMsg = HttpErrorInfo.MSG_OF_NO_NETWORK;
			break;
		case 2450:
			errorMsg = HttpErrorInfo.MSG_OF_CAN_NOT_CONNECT;
			break;
		case 2451:
			errorMsg = HttpErrorInfo.MSG_OF_PARSH_REQUEST_FAILURE;
			break;
		default:
			if (StringUtils.isEmpty(errorMsg)) {
				errorMsg = HttpErrorInfo.MSG_OF_PARSH_REQUEST_FAILURE;
			}
			break;
		}

		return errorMsg;
	}

	/**
	 * Replaces the room list with one sold-out message placed 30dp below the top of the list.
	 */
	public void noDataView() {
		roomLinearLayout.removeAllViews();
		// hasWhiteImage is fixed at false here, so the ic_empty icon and gray_9 text colours are
		// the ones applied below.
		boolean hasWhiteImage = false;
		View layout = getLayoutInflater().inflate(
				R.layout.loading_error_layout, null, false);
		layout.setBackgroundColor(getResources().getColor(R.color.white));
		LinearLayout mErrorLayout = (LinearLayout) layout
				.findViewById(R.id.error_layout);
		View mLoadingLayout = layout.findViewById(R.id.loading_layout);

		TextView mErrorText = (TextView) layout.findViewById(R.id.error_text);
		TextView retryText = (TextView) layout.findViewById(R.id.retry_text);

		mErrorText.setText(getString(R.string.all_sale_out));
		mLoadingLayout.setVisibility(View.GONE);
		retryText.setVisibility(View.GONE);
		mErrorLayout.setVisibility(View.VISIBLE);
		if (hasWhiteImage) {
			mErrorText.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.ic_empty_white, 0, 0);
		} else {
			mErrorText.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.ic_empty, 0, 0);
		}
		if (!hasWhiteImage) {
			mErrorText.setTextColor(getResources().getColor(R.color.gray_9));
			retryText.setTextColor(getResources().getColor(R.color.gray_9));
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = dipsToPixels(30);
		roomLinearLayout.addView(layout, params);
	}

	/**
	 * Converts density-independent pixels to pixels with the display metrics; at density 2.0, 30dp
	 * gives 60, and the cast drops any fraction.
	 */
	private int dipsToPixels(float dips) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dips, getResources().getDisplayMetrics());
	}

	/**
	 * Rebuilds the list from scratch. A room with one policy gets a single full row; a room with
	 * several gets a title row from addHotelRoomTitle followed by one compact row per policy, so
	 * three policies give four rows. The guarantee footer comes last when requested.
	 */
	private void addRoomLinearLayout(ArrayList<HotelRoomModel> data,
			boolean hasGuaranteeRoom) {
		roomLinearLayout.removeAllViews();
		for (final HotelRoomModel model : data) {
			boolean isShowTitle = false;
			if (model.pricePolicies.size() > 1) {
				isShowTitle = true;
				addHotelRoomTitle(model);
			}

			for (int i = 0; i < model.pricePolicies.size(); i++) {
				final HotelsRoomPricePolicie pricePolicie = model.pricePolicies
						.get(i);
				if (isShowTitle) {
					View convertView = getLayoutInflater().inflate(
							R.layout.hotel_room_item_sub, null, false);

					TextView policyName = (TextView) convertView
							.findViewById(R.id.policy_name);
					TextView guarantee = (TextView) convertView
							.findViewById(R.id.guarantee);
					TextView breakfast = (TextView) convertView
							.findViewById(R.id.breakfast);
					PaperButton payBtn = (PaperButton) convertView
							.findViewById(R.id.pay_btn);

					// A null or empty policy name is shown as the localized "none" string.
					if (pricePolicie.policyName != null
							&& !pricePolicie.policyName.equals("")) {
						policyName.setText(pricePolicie.policyName);
					} else {
						policyName.setText(getString(R.string.none));
					}

					// guaranteeType 1 shows the guarantee label with a trailing space, except on
					// prepay searches; type 2 shows the prepay label; any other type leaves the
					// label empty.
					String guaranteeType = "";
					if (!condition.isPrePay && pricePolicie.guaranteeType == 1) {
						guaranteeType = getString(R.string.guarantee) + " ";
					}
					if (pricePolicie.guaranteeType == 2) {
						guaranteeType = getString(R.string.prepay);
					}

					guarantee.setText(guaranteeType);

					breakfast.setText(pricePolicie.bedType + " "
							+ pricePolicie.breakfast);
					// Policies whose isCanBook is not 0 get a gray button; it is still added, but
					// its click handler ignores them.
					if (pricePolicie.isCanBook != 0) {
						payBtn.setColor(getResources().getColor(R.color.gray_9));
					}
					// The price text uses only the first priceInfo entry, prefixed by the currency
					// string, so each policy needs at least one entry.
					payBtn.setText(new SpannableString(getString(R.string.rmb)
							+ pricePolicie.priceInfo.get(0).salePrice)
							.toString());
					// The room goes in the default tag and the policy under tag_police. The click
					// handler reads both back from the view, and showSelectType reads the room
					// from the default tag.
					payBtn.setTag(model);
					payBtn.setTag(R.id.tag_police, pricePolicie);
					payBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							HotelsRoomPricePolicie pricePolicie = (HotelsRoomPricePolicie) view
									.getTag(R.id.tag_police);
							if (pricePolicie.isCanBook == 0) {
								showSelectType(view, pricePolicie);
							}
						}
					});

					// -1 and -2 are the values of MATCH_PARENT width and WRAP_CONTENT height.
					roomLinearLayout.addView(convertView, -1, -2);
				} else {
					View convertView = getLayoutInflater().inflate(
							R.layout.hotel_room_item, null, false);
					TextView roomName = (TextView) convertView
							.findViewById(R.id.room_name);
					TextView bedType = (TextView) convertView
							.findViewById(R.id.bed_type);
					TextView breakfast = (TextView) convertView
							.findViewById(R.id.breakfast);
					TextView wifi = (TextView) convertView
							.findViewById(R.id.wifi);
					ImageView image = (ImageView) convertView
							.findViewById(R.id.image);
					TextView guarantee = (TextView) convertView
							.findViewById(R.id.guarantee);
					PaperButton payBtn = (PaperButton) convertView
							.findViewById(R.id.pay_btn);

					String roomNameText = model.roomName;
					String policyName = pricePolicie.policyName;
					// Substring matching: every image whose roomId string contains the room's
					// roomTypeId overwrites model.imageUrl, so the last match wins and the model
					// keeps that URL afterwards.
					if (imageResponse != null && imageResponse.data != null
							&& imageResponse.data.hotelImages != null) {
						for (HotelImageModel imageModel : imageResponse.data.hotelImages) {
							if (imageModel.roomId != null
									&& imageModel.roomId
											.contains(model.roomTypeId)) {
								model.imageUrl = imageModel.imageUrl;
							}
						}
					}
					// The placeholder is shown while loading and also when loading fails,
					// including when no URL was found.
					Picasso.with(this).load(model.imageUrl)
							.placeholder(R.drawable.place_holder)
							.error(R.drawable.place_holder).into(image);

					if (StringUtils.isEmpty(policyName)) {
						roomName.setText(roomNameText);
					} else {
						// The policy name follows the room name in blue at 12dp. With "Twin" (four
						// characters) and "Promo", the spans cover indexes 5 to 10 of "Twin
						// Promo", which skips the joining space.
						SpannableString ss = new SpannableString(roomNameText
								+ " " + policyName);
						ss.setSpan(new ForegroundColorSpan(getResources()
								.getColor(R.color.blue)),
								roomNameText.length() + 1, ss.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						ss.setSpan(new AbsoluteSizeSpan(12, true),
								roomNameText.length() + 1, ss.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						roomName.setText(ss);
					}
					if (pricePolicie.isCanBook != 0) {
						payBtn.setColor(getResources().getColor(R.color.gray_9));
					}
					payBtn.setText(new SpannableString(getString(R.string.rmb)
							+ pricePolicie.priceInfo.get(0).salePrice)
							.toString());

					String guaranteeType = "";
					if (!condition.isPrePay && pricePolicie.guaranteeType == 1) {
						guaranteeType = getString(R.string.guarantee) + " ";
					}
					if (pricePolicie.guaranteeType == 2) {
						guaranteeType = getString(R.string.prepay);
					}

					guarantee.setText(guaranteeType);

					// With no guarantee label, the label is hidden and bed, breakfast and
					// broadband go into the bed-type view on two lines. Otherwise they are split
					// over three separate views.
					if (guarantee.getText().equals("")) {
						guarantee.setVisibility(View.GONE);
						bedType.setText(getString(R.string.hotel_bed_type)
								+ model.bed + "\n"
								+ getString(R.string.hotel_breakfast)
								+ pricePolicie.breakfast + "  "
								+ getString(R.string.hotel_broadband)
								+ model.broadbandDesc);
						breakfast.setText("");
						wifi.setText("");
					} else {
						bedType.setText(getString(R.string.hotel_bed_type)
								+ model.bed + " ");
						breakfast.setText(getString(R.string.hotel_breakfast)
								+ pricePolicie.breakfast + "  ");
						wifi.setText(getString(R.string.hotel_broadband)
								+ model.broadbandDesc);
					}

					// The row's tag holds the room so that its click handler can read it back.
					convertView.setTag(model);
					payBtn.setTag(model);
					payBtn.setTag(R.id.tag_police, pricePolicie);
					payBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							HotelsRoomPricePolicie pricePolicie = (HotelsRoomPricePolicie) view
									.getTag(R.id.tag_police);
							if (pricePolicie.isCanBook == 0) {
								showSelectType(view, pricePolicie);
							}
						}
					});

					// A row click opens the info dialog with this row's policy, captured from the
					// loop as a final local.
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							HotelRoomModel model = (HotelRoomModel) view
									.getTag();
							showHotelInfoDialog(model, pricePolicie);
						}
					});
					roomLinearLayout.addView(convertView, -1, -2);
				}
			}
		}
		// The footer is inflated without a parent and added last, after all room rows.
		if (hasGuaranteeRoom) {
			View footer = getLayoutInflater().inflate(R.layout.hotel_room_footer, null);
			roomLinearLayout.addView(footer);
		}
	}

	/**
	 * Adds a title row with the room name, image and a one-line bed, extra-bed, broadband and
	 * smoking summary. Clicking it opens the info dialog for the room's first policy.
	 */
	public void addHotelRoomTitle(HotelRoomModel model) {

		View convertView = getLayoutInflater().inflate(
				R.layout.hotel_room_item_titile, null, false);

		TextView roomName = (TextView) convertView
				.findViewById(R.id.room_name);
		TextView bedType = (TextView) convertView
				.findViewById(R.id.bed_type);
		bedType.setMaxLines(1);
		ImageView image = (ImageView) convertView.findViewById(R.id.image);

		roomName.setText(model.roomName);

		// Resolves the room's image before Picasso loads it, so a match in the image list replaces
		// the model's URL.
		findhotelRoomPic(model);

		Picasso.with(HotelDetailActivity.this)
				.load(model.imageUrl)
				.placeholder(R.drawable.place_holder)
				.error(R.drawable.place_holder).into(image);

		bedType.setText(getString(R.string.hotel_bed_type) + model.bed + " "
				+ model.addBedDesc + " " + model.broadbandDesc
				+ HotelHelper.getSmokingStr(getApplicationContext(), model.noSmoking));

		convertView.setTag(model);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				HotelRoomModel model = (HotelRoomModel) view.getTag();
				showHotelInfoDialog(model, model.pricePolicies.get(0));
			}
		});
		roomLinearLayout.addView(convertView, -1, -2);
	}

	/**
	 * Uses the same substring match as the single-row branch: the last matching image wins and the
	 * model is changed in place. Without image data the model keeps its own imageUrl.
	 */
	public void findhotelRoomPic(HotelRoomModel model) {

		if (imageResponse != null && imageResponse.data != null
				&& imageResponse.data.hotelImages != null) {
			for (HotelImageModel imageModel : imageResponse.data.hotelImages) {
				if (imageModel.roomId != null
						&& imageModel.roomId.contains(model.roomTypeId)) {
					model.imageUrl = imageModel.imageUrl;
				}
			}
		}

	}

	/**
	 * Opens the room dialog. Confirming a bookable policy opens the travel-type chooser: 11 books
	 * with both flags set, 22 goes to policy selection after storing the given policy in the
	 * condition, and 33 books with isForPublic cleared. Any other value only dismisses the
	 * chooser.
	 */
	public void showHotelInfoDialog(final HotelRoomModel model,
			final HotelsRoomPricePolicie pricePolicie) {
		HotelRoomDialogFragment fragment = new HotelRoomDialogFragment();
		fragment.setData(model);
		fragment.setCondition(condition, pricePolicie);
		fragment.setIdTC(getIntent().getIntExtra("id", 0));
		fragment.setOnConfirmedListener(new HotelRoomDialogFragment.OnConfirmedListener() {
			@Override
			public void onConfirmed(HotelRoomModel data,
					final HotelsRoomPricePolicie policie) {
				if (policie.isCanBook == 0) {
					final SelectTravelTypeFragment fragment = new SelectTravelTypeFragment();
					fragment.setSelfPolicyDesc(condition.policyText);
					fragment.setOnConfirmedListener(new SelectTravelTypeFragment.OnConfirmedListener() {
						@Override
						public void onConfirmed(int travelType) {
							switch (travelType) {
							case 11:
								condition.isForPublic = true;
								condition.isForSelf = true;
								toOrderDetail(model, policie);
								break;
							case 22:
								condition.isForPublic = true;
								condition.isForSelf = false;
								condition.pricePolicie = pricePolicie;
								// Saved guests are cleared before policy selection and before
								// booking for 33, but not for 11.
								GuestKeeper.getInstance().guests.clear();
								Intent intent = new Intent(
										getApplicationContext(),
										SelectPolicyActivity.class);
								intent.putExtra("businessType", 1);
								intent.putExtra("condition", condition);
								intent.putExtra("classModel", model);
								intent.putExtra("id", hotelId);
								intent.putExtra("name", hotelName);
								intent.putExtra("hotelImage", hotelImage);
								intent.putExtra("idTC",
										getIntent().getIntExtra("idTC", 0));
								startActivity(intent);
								break;
							case 33:
								GuestKeeper.getInstance().guests.clear();
								condition.isForPublic = false;
								toOrderDetail(model, policie);
								break;
							}
							fragment.dismiss();
						}
					});
					// The travel-type chooser is shown through the support fragment manager, while
					// the room dialog uses the framework one.
					fragment.show(getSupportFragmentManager(), "");
				}
			}
		});
		fragment.show(getFragmentManager(), "");
	}

	/**
	 * Returns at once without booking access. Otherwise it stores the policy in the condition
	 * before the chooser opens, so all three travel-type branches carry it forward.
	 */
	public void showSelectType(View view,
			final HotelsRoomPricePolicie pricePolicie) {
		if (!checkCondition()) {
			return;
		}
		condition.pricePolicie = pricePolicie;
		// The room is read from the button's default tag, which addRoomLinearLayout set to the
		// room model.
		final HotelRoomModel model = (HotelRoomModel) view.getTag();
		final SelectTravelTypeFragment fragment = new SelectTravelTypeFragment();
		fragment.setSelfPolicyDesc(condition.policyText);
		fragment.setOnConfirmedListener(new SelectTravelTypeFragment.OnConfirmedListener() {
			@Override
			public void onConfirmed(int travelType) {
				switch (travelType) {
				case 11:
					condition.isForPublic = true;
					condition.isForSelf = true;
					toOrderDetail(model, pricePolicie);
					break;
				case 22:
					condition.isForPublic = true;
					condition.isForSelf = false;
					GuestKeeper.getInstance().guests.clear();
					Intent intent = new Intent(getApplicationContext(),
							SelectPolicyActivity.class);
					intent.putExtra("businessType", 1);
					intent.putExtra("condition", condition);
					intent.putExtra("classModel", model);
					intent.putExtra("id", hotelId);
					intent.putExtra("name", hotelName);
					intent.putExtra("hotelImage", hotelImage);
					intent.putExtra("idTC",
							getIntent().getIntExtra("idTC", 0));
					startActivity(intent);
					break;
				case 33:
					GuestKeeper.getInstance().guests.clear();
					condition.isForPublic = false;
					toOrderDetail(model, pricePolicie);
					break;
				}
				fragment.dismiss();
			}
		});
		fragment.show(getSupportFragmentManager(), "");
	}

	/**
	 * Joins extra-bed, bed-width, area, smoking, floor and bath text, each separated by a space
	 * and with a line break after the area; missing parts leave only their separators. A null
	 * model gives an empty string.
	 */
	private String getRoomDetail(HotelRoomModel model) {
		String detail = "";
		if (model == null) {
			return detail;
		}
		StringBuilder sb = new StringBuilder();
		if (!StringUtils.isEmpty(model.addBedDesc)) {
			sb.append(model.addBedDesc);
		}
		sb.append(" ");
		if (!StringUtils.isEmpty(model.bedWidth)) {
			sb.append(String.format(getResources().getString(
					R.string.hotel_bed_width), model.bedWidth));
		}
		sb.append(" ");
		if (!StringUtils.isEmpty(model.area)) {
			sb.append(String.format(
					getResources().getString(R.string.hotel_room_size),
					model.area));
		}
		sb.append(" \n");
		sb.append(HotelHelper.getSmokingStr(getApplicationContext(), model.noSmoking));
		sb.append(" ");
		if (!StringUtils.isEmpty(model.floor)) {
			sb.append(model.floor + getString(R.string.hotel_floor));
		}
		sb.append(" ");
		if (!StringUtils.isEmpty(model.ownBathDesc)) {
			sb.append(model.ownBathDesc);
		}
		detail = sb.toString();

		return detail;
	}

	/**
	 * The background step does nothing; the work is the onPostExecute check, which runs on the
	 * main thread after setDetail has returned.
	 */
	class DataTask extends AsyncTask<Void, Integer, Void> implements View.OnClickListener {
		String remark;

		DataTask(String remark) {
			this.remark = remark;
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// A last line with ellipsized characters means the remark was cut, so only then does a
			// tap open the full remark text in a dialog without a title.
			int lines = remarkText.getLayout().getLineCount();
			if (lines > 0
					&& remarkText.getLayout()
							.getEllipsisCount(lines - 1) > 0) {
				remarkText.setOnClickListener(this);
			}
		}

		@Override
		public void onClick(View view) {
			ViewHelper.buildNoTitleTextDialog(HotelDetailActivity.this,
					remark).show();
		}
	}

	/**
	 * Shows a booking-rule message; its done callback, onSelectDone, reopens the date picker so
	 * other dates can be chosen.
	 */
	private void showRoomPolicyDialog(String msg) {
		RoomPolicyDialog dialog = new RoomPolicyDialog();
		dialog.setMessage(msg);
		dialog.setOnSelectDoneListener(this);
		dialog.show(getFragmentManager(), "");
	}

	@Override
	public void onSelectDone() {
		showDatePicker();
	}

	/**
	 * The policy id comes from stored preferences. Failures are ignored, which leaves
	 * corpPolicyResponse null.
	 */
	private void getPolicy() {
		CorpPolicyRequest request = new CorpPolicyRequest();
		request.policyId = PreferencesKeeper
				.getUserPolicyId(getApplicationContext());
		UserBusinessHelper.getCorpPolicy(request,
				new ResponseCallback<CorpPolicyResponse>() {
					@Override
					public void onSuccess(CorpPolicyResponse response) {
						corpPolicyResponse = response;
					}

					@Override
					public void onFailure(int code, String errorMsg) {

					}
				});
	}

	/**
	 * Shows the rule dialog with the first sale price next to the given policy price, plus the
	 * policy name and reasons; it does nothing until the corporate policy has loaded.
	 */
	public void showRuleDialog(HotelRoomModel room, int policyPrice,
			HotelsRoomPricePolicie pricePolicie) {
		if (corpPolicyResponse != null) {
			HotelPolicyRuleFragment fragment = new HotelPolicyRuleFragment();
			float cPrice = pricePolicie.priceInfo.get(0).salePrice;
			fragment.setCondition(condition, pricePolicie);
			fragment.setPrice(cPrice, policyPrice);
			fragment.setPolicyName(corpPolicyResponse.policyName);
			fragment.setReasons(corpPolicyResponse.hotelReason);
			fragment.setSelectedRoom(room);
			fragment.show(getFragmentManager(), "");
		}
	}

	/**
	 * Opens the order page with the room, policy, hotel, condition and image.
	 */
	public void toFillOrderPage(HotelRoomModel model,
			HotelsRoomPricePolicie pricePolicie) {
		Intent intent = new Intent(this, HotelOrderActivity.class);
		intent.putExtra("room", model);
		intent.putExtra("roomPolice", pricePolicie);
		intent.putExtra("id", hotelId);
		intent.putExtra("name", hotelName);
		intent.putExtra("condition", condition);
		intent.putExtra("hotelImage", hotelImage);
		intent.putExtra("idTC",
				getIntent().getIntExtra("idTC", 0));
		// The policy price and policy response are added only for public trips where the condition
		// has a policy and the first sale price is above policyMaxPrice. A price of 600 against a
		// maximum of 500 adds both extras; 450 adds neither.
		if (condition.isForPublic) {
			if (condition.hasPolicy
					&& pricePolicie.priceInfo.get(0).salePrice > condition.policyMaxPrice) {
				intent.putExtra("policyPrice",
						condition.policyMaxPrice);
				intent.putExtra("corpPolicyResponse",
						(Serializable) corpPolicyResponse);
			}
		}
		startActivity(intent);
	}

	/**
	 * Bookable policies pass two checks before the order page. With advDays 3 and check-in one day
	 * from today, preDays is 1, which is below 3, so the rule dialog shows instead. A non-zero
	 * continuousType with continuousDays 2 and checkDays 1 stops the same way. Policies whose
	 * isCanBook is not 0 do nothing.
	 */
	public void toOrderDetail(HotelRoomModel model,
			HotelsRoomPricePolicie pricePolicie) {
		if (pricePolicie.isCanBook == 0) {
			int days = pricePolicie.advDays;
			if (days > 0) {
				int preDays = DateUtils.getCurrentDate().numDaysFrom(
						condition.checkInDate);
				if (preDays < days) {
					showRoomPolicyDialog(String.format(
							getString(R.string.hotel_pre_days_tip), days));
					return;
				}
			}
			if (pricePolicie.continuousType != 0) {
				int cDays = pricePolicie.continuousDays;
				if (condition.checkDays < cDays) {
					showRoomPolicyDialog(String.format(getString(
							R.string.hotel_continuous_days_tip), cDays));
					return;
				}
			}
			toFillOrderPage(model, pricePolicie);
		}
	}

	/**
	 * Shows an error dialog naming the domestic hotel product and returns false when
	 * BusinessHelper reports no booking access for type 1.
	 */
	public boolean checkCondition() {
		if (!BusinessHelper.hasBookingAccess(this, 1)) {
			ErrorInfoDialog dialog = new ErrorInfoDialog();
			dialog.setErrorText(String.format(
					getString(R.string.tip_self_no_access),
					getString(R.string.hotel_domestic_hotel)));
			dialog.show(getFragmentManager(), "");
			return false;

		}
		return true;
	}

	/**
	 * Picks the template by which dates are present. With neither date the intro is returned
	 * unchanged; with only the deco date, text3 is used; with only the open date, or with both
	 * dates equal, text2 is used with the open date; with two different dates, the plain template
	 * takes both.
	 */
	private String getHotelIntro(String openDate, String decoDate, String intro) {
		if (StringUtils.isEmpty(openDate) && StringUtils.isEmpty(decoDate)) {
			return intro;
		} else if (StringUtils.isEmpty(openDate) && !StringUtils.isEmpty(decoDate)) {
			intro = String.format(getString(R.string.hotel_intro_text3), decoDate, intro);
		} else if (!StringUtils.isEmpty(openDate) && StringUtils.isEmpty(decoDate)) {
			intro = String.format(getString(R.string.hotel_intro_text2), openDate, intro);
		} else {// 建造和装潢都有
			if (openDate.equals(decoDate)) {
				intro = String.format(getString(R.string.hotel_intro_text2), openDate, intro);
			} else {
				intro = String.format(getString(R.string.hotel_intro_text), openDate, decoDate,
						intro);
			}
		}
		return intro;
	}
}
