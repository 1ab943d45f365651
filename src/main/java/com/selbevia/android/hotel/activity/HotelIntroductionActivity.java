/*
 * Shows a hotel's introduction text and its lists of services, facilities, restaurants,
 * entertainment and accepted cards. onCreate reads the id and name from the intent, binds each
 * section's outer layout and inner list, adds a tagged LoadingFragment and requests the hotel
 * detail. On success, setIntroductionDetail fills the intro and every section, then the loading
 * fragment is removed. On failure, that same fragment shows an error view whose retry repeats the
 * request. The loading fragment is never kept in a field. The show, hide and failure paths each
 * find it by its class simple name used as the tag.
 */
package com.selbevia.android.hotel.activity;

import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbevia.android.BaseActivity;
import com.selbevia.android.R;
import com.selbevia.android.business.hotel.GetHotelDetailRequest;
import com.selbevia.android.business.hotel.GetHotelDetailResponse;
import com.selbevia.android.fragment.LoadingFragment;
import com.selbevia.android.hotel.helper.HotelBussinessHelper;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.utils.StringUtils;

public class HotelIntroductionActivity extends BaseActivity {

	/**
	 * Read once in onCreate (0 when the extra is missing) and reused by every retry of
	 * getHotelDetail.
	 */
	int hotelId;
	String hotelName;
	TextView introText;
	/**
	 * Each section pairs an outer layout, hidden when the response has no text for it, with an
	 * inner LinearLayout that receives one row per item.
	 */
	View additionServiceLayout;
	LinearLayout additionServiceList;
	View serviceLayout;
	LinearLayout serviceList;
	View restaurantLayout;
	LinearLayout restaurantList;
	View entertainmentLayout;
	LinearLayout entertainmentList;
	View cardsLayout;
	LinearLayout cardsList;
	View facilityLayout;
	LinearLayout facilityList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_introduction_fragment);
		hotelId = getIntent().getIntExtra("id", 0);
		hotelName = getIntent().getStringExtra("name");
		setUpToolbar();
		getSupportActionBar().setTitle(hotelName);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hotel_normal_color)));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		introText = (TextView) findViewById(R.id.intro_text);
		additionServiceLayout = findViewById(R.id.addition_service_layout);
		additionServiceList = (LinearLayout) findViewById(R.id.addition_service_list);
		serviceLayout = findViewById(R.id.service_layout);
		serviceList = (LinearLayout) findViewById(R.id.service_list);
		restaurantLayout = findViewById(R.id.restaurant_layout);
		restaurantList = (LinearLayout) findViewById(R.id.restaurant_list);
		entertainmentLayout = findViewById(R.id.entertainment_layout);
		entertainmentList = (LinearLayout) findViewById(R.id.entertainment_list);
		cardsLayout = findViewById(R.id.card_layout);
		cardsList = (LinearLayout) findViewById(R.id.card_list);
		facilityLayout = findViewById(R.id.facility_layout);
		facilityList = (LinearLayout) findViewById(R.id.facility_list);
		// Added before the request so the success and failure callbacks can find it by tag.
		showLoadingFragment();

		getHotelDetail();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void getHotelDetail() {
		GetHotelDetailRequest request = new GetHotelDetailRequest();
		request.hotelId = hotelId;
		HotelBussinessHelper.getHotelDetail(request, new ResponseCallback<GetHotelDetailResponse>() {
			@Override
			public void onSuccess(GetHotelDetailResponse response) {
				setIntroductionDetail(response);
				hideLoadingFragment();
			}

			@Override
			public void onFailure(int code, String errorMsg) {
				invalidateOptionsMenu();
				// Looked up by tag. If the fragment is no longer present, the error view is simply
				// not shown.
				LoadingFragment fragment = (LoadingFragment) getFragmentManager().findFragmentByTag(LoadingFragment.class.getSimpleName());
				if (fragment != null) {
					fragment.showErrorView(code, errorMsg, new Runnable() {
						@Override
						public void run() {
							getHotelDetail();
						}
					}, false);
				}

			}
		});
	}

	private void setIntroductionDetail(GetHotelDetailResponse response) {
		String openDate = response.data.openingDate;
		String decoDate = response.data.decoDate;
		// getHotelIntro puts the opening and decoration dates in front of the raw intro when
		// either one is present.
		introText.setText(getHotelIntro(openDate, decoDate, response.data.intro));

		String aService = response.data.additionalService;
		// Additional service is hidden both when it is empty and when it equals the localized
		// R.string.none text.
		if (StringUtils.isEmpty(aService) || getString(R.string.none).equals(aService)) {
			additionServiceLayout.setVisibility(View.GONE);
		} else {
			pushStringToList(aService, additionServiceList);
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

		// The restaurant section is filled from the tocateringken field.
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

	private void showLoadingFragment() {
		// Returns early so that a second call does not stack another loading fragment on top of
		// the first.
		if (getFragmentManager().findFragmentByTag(LoadingFragment.class.getSimpleName()) != null) {
			return;
		}
		LoadingFragment mLoadingFragment = new LoadingFragment();
		mLoadingFragment.setHasBackground(true);
		mLoadingFragment.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
		// Added rather than replaced into its own container. The white background covers the
		// content until the fragment is removed.
		getFragmentManager().beginTransaction().add(R.id.loading_fragment, mLoadingFragment, LoadingFragment.class.getSimpleName()).commitAllowingStateLoss();
	}

	private void hideLoadingFragment() {
		Fragment fragment = getFragmentManager().findFragmentByTag(LoadingFragment.class.getSimpleName());
		if (fragment != null) {
			// Only an exit animation is set (enter 0), so the overlay fades out to reveal the
			// filled content.
			getFragmentManager().beginTransaction().setCustomAnimations(0, android.R.animator.fade_out).remove(fragment).commitAllowingStateLoss();
		}
	}

	private String getHotelIntro(String openDate, String decoDate, String intro) {
		// Five cases. If both dates are empty, the intro is returned unchanged. If only decoDate
		// is set, hotel_intro_text3 is used with it. If only openDate is set, hotel_intro_text2 is
		// used. If both are set and equal, hotel_intro_text2 is used with openDate once. If both
		// differ, hotel_intro_text is used with both. For example, openDate A and decoDate B with
		// A not equal to B produce format(hotel_intro_text, A, B, intro).
		if (!(StringUtils.isEmpty(openDate) && StringUtils.isEmpty(decoDate))) {
			if (StringUtils.isEmpty(openDate) && !StringUtils.isEmpty(decoDate)) {
				intro = String.format(getString(R.string.hotel_intro_text3), decoDate, intro);
			} else if (!StringUtils.isEmpty(openDate) && StringUtils.isEmpty(decoDate)) {
				intro = String.format(getString(R.string.hotel_intro_text2), openDate, intro);
			} else if (openDate.equals(decoDate)) {
				intro = String.format(getString(R.string.hotel_intro_text2), openDate, intro);
			} else {
				intro = String.format(getString(R.string.hotel_intro_text), openDate, decoDate, intro);
			}
		}
		return intro;
	}

	// Splits the text by the first separator found (newline, comma, space, ideographic comma) and shows one row per item
	private void pushStringToList(String text, LinearLayout layout) {
		if (StringUtils.isEmpty(text) || layout == null) {
			return;
		}
		// Clears earlier rows so that filling the same list again does not duplicate them.
		layout.removeAllViews();
		text = text.trim();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Each row gets a top margin of half default_margin. The same params object is shared by
		// every row.
		params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.default_margin) / 2, 0, 0);
		// Separators are tried in a fixed order, and only the first kind found is used. For
		// example, "a,b\nc" becomes "a,b" and "c". Items are not trimmed, so "a, b" gives "a" and
		// " b". Consecutive separators give empty rows: "a  b" gives "a", "", "b".
		if (text.contains("\n")) {
			String[] strArray = text.split("\n");
			addStringArray(strArray, layout, params);
		} else if (text.contains(",")) {
			String[] strArray = text.split(",");
			addStringArray(strArray, layout, params);
		} else if (text.contains(" ")) {
			String[] strArray = text.split(" ");
			addStringArray(strArray, layout, params);
		} else if (text.contains("、")) {
			String[] strArray = text.split("、");
			addStringArray(strArray, layout, params);
		} else {
			// Text with none of the separators becomes a single row.
			TextView textView = (TextView) getLayoutInflater().inflate(R.layout.hotel_detail_item, layout, false);
			textView.setText(text);
			layout.addView(textView, params);
		}
	}

	private void addStringArray(String[] strArray, LinearLayout layout, LinearLayout.LayoutParams params) {
		for (String str : strArray) {
			// The row is inflated against the list so it gets matching LayoutParams but is not
			// attached, then added with the shared params.
			TextView textView = (TextView) getLayoutInflater().inflate(R.layout.hotel_detail_item, layout, false);
			textView.setText(str);
			layout.addView(textView, params);
		}
	}

}
