/*
 * Shows the reviews for one hotel. onCreate puts a LoadingFragment into the comment container and
 * then requests comments for the hotel id taken from the launching intent. On success, a
 * HotelCommentListFragment holding the returned data replaces the loading fragment. On failure,
 * the loading fragment shows an error view whose retry runs the same request again. The toolbar up
 * button and the hardware back key both leave through back(), which finishes with a slide
 * animation.
 */
package com.selbevia.android.hotel.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.selbevia.android.BaseActivity;
import com.selbevia.android.R;
import com.selbevia.android.business.hotel.GetCommentListRequest;
import com.selbevia.android.business.hotel.GetCommentListResponse;
import com.selbevia.android.business.hotel.HotelCommentListModel;
import com.selbevia.android.fragment.LoadingFragment;
import com.selbevia.android.hotel.fragment.HotelCommentListFragment;
import com.selbevia.android.hotel.helper.HotelBussinessHelper;
import com.selbevia.android.http.ResponseCallback;

import java.util.ArrayList;

public class HotelCommentActivity extends BaseActivity {

	/**
	 * The fragment committed in onCreate. The failure callback calls its error view, and each
	 * retry goes through this same instance until a success replaces it.
	 */
	LoadingFragment mLoadingFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_comment_layout);
		String hotelName = getIntent().getStringExtra("name");
		setUpToolbar();
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hotel_normal_color)));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setSubtitle(hotelName);

		mLoadingFragment = new LoadingFragment();
		// Committed before the request starts, so it is in place when onFailure calls into it.
		getFragmentManager().beginTransaction().replace(R.id.comment_fragment, mLoadingFragment).commitAllowingStateLoss();
		getHotelComments();
	}

	private void getHotelComments() {
		// A missing "id" extra falls back to 0, and that value is sent as the hotel id.
		int hotelId = getIntent().getIntExtra("id", 0);
		GetCommentListRequest request = new GetCommentListRequest();
		request.hotelId = hotelId;
		HotelBussinessHelper.getCommentList(request, new ResponseCallback<GetCommentListResponse>() {
			@Override
			public void onSuccess(GetCommentListResponse response) {
				addListFragment(response.data);
			}

			@Override
			public void onFailure(int code, String errorMsg) {
				// The retry Runnable calls getHotelComments again, which builds a fresh request
				// from the intent.
				mLoadingFragment.showErrorView(code, errorMsg, new Runnable() {
					@Override
					public void run() {
						getHotelComments();
					}
				}, false);
			}
		});
	}


	private void addListFragment(ArrayList<HotelCommentListModel> data) {
		HotelCommentListFragment fragment = new HotelCommentListFragment();
		fragment.setData(data);
		fragment.setData(data);
		// replace swaps out the loading fragment with a fade. commitAllowingStateLoss lets the
		// network callback commit even if it arrives after the activity state was saved.
		getFragmentManager().beginTransaction()
				.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
				.replace(R.id.comment_fragment, fragment)
				.commitAllowingStateLoss();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			back();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void back() {
		finish();
		// The animation override follows finish() so that it applies to this activity's exit.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here so the exit uses back()'s slide animation instead of the
		// default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
