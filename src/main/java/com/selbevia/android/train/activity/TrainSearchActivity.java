/*
 * Lets the user choose a departure city, an arrival city and a departure date for a train search,
 * then opens TrainListActivity with the resulting TrainConditionModel. onCreate builds the model
 * in initCity, then fills the city labels with updateCity and the date label with setDate, so
 * mCondition must exist before either of those runs. City choices go out to CityListActivity and
 * come back through onActivityResult. The swap button only toggles isChange, swaps the model and
 * slides the two city views past each other, and every other city method reads isChange to match
 * each view to a model field. A DatePickerFragment, created on first use, writes the chosen date
 * into the model.
 */
package com.selbevia.android.train.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbevia.android.BaseActivity;
import com.selbevia.android.CityListActivity;
import com.selbevia.android.R;
import com.selbevia.android.business.train.TrainCityModel;
import com.selbevia.android.enumtype.BusinessEnum;
import com.selbevia.android.fragment.DatePickerFragment;
import com.selbevia.android.fragment.ErrorInfoDialog;
import com.selbevia.android.helper.CommonHelper;
import com.selbevia.android.helper.DBHelper;
import com.selbevia.android.storage.GuestKeeper;
import com.selbevia.android.train.model.TrainConditionModel;
import com.selbevia.android.widget.SlidingFrameLayout;

import hirondelle.date4j.DateTime;

import java.util.List;

public class TrainSearchActivity extends BaseActivity
		implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	public static final String TAG = "TrainSearchFragment";

	DatePickerFragment datePicker;

	SlidingFrameLayout serachCntent;

	LinearLayout edit_depart_city_layout;

	LinearLayout edit_arrive_city_layout;

	TextView departCity;

	TextView arriveCity;

	View change;

	View line;

	TextView dateView;

	boolean isDatePickerShown = false;

	OnConfirmedListener mOnConfirmedListener;

	View mDatePickerContainer;

	TrainConditionModel mCondition;

	/**
	 * True while the two city layouts sit in each other's slots after the swap button; while it is
	 * set, the departCity view shows mCondition.arriveCity and the arriveCity view shows
	 * mCondition.departCity.
	 */
	boolean isChange = false;

	boolean isFirst = true;

	/**
	 * 是否是选择出发站
	 */
	boolean isSelectDepartCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_search_layout);

		serachCntent = (SlidingFrameLayout) findViewById(R.id.train_serach_content);

		setUpToolbar();
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.train_normal_color)));
		getSupportActionBar().setTitle(R.string.train_search_label);

		// 到达
		edit_arrive_city_layout = (LinearLayout) findViewById(R.id.edit_arrive_city_layout);
		// 出发城市
		edit_depart_city_layout = (LinearLayout) findViewById(R.id.edit_depart_city_layout);

		departCity = (TextView) findViewById(R.id.text_depart_city);
		arriveCity = (TextView) findViewById(R.id.text_arrive_city);
		change = findViewById(R.id.text_change);
		edit_depart_city_layout.setOnClickListener(this);
		edit_arrive_city_layout.setOnClickListener(this);
		change.setOnClickListener(this);
		
		line = findViewById(R.id.line);
		/**
		 * 出发日期
		 */
		dateView = (TextView) findViewById(R.id.date);
		dateView.setOnClickListener(this);

		mDatePickerContainer = findViewById(R.id.date_picker_layout);

		findViewById(R.id.search_btn).setOnClickListener(this);

		final View contentLayout = findViewById(R.id.train_serach_content);

		serachCntent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!isFirst) {
					if (event.getY() > contentLayout.getBottom()) {
						overridePendingTransition(0, R.animator.slide_out_top);
					}
				}

				return false;
			}
		});

		// Order matters: initCity creates mCondition, and both updateCity and setDate dereference
		// it.
		initCity();
		updateCity();
		setDate();
	}

	/**
	 * Creates the picker and adds it to date_picker_layout already hidden, so showDataPicker and
	 * hideDatePicker later only toggle its visibility. A chosen date goes straight into
	 * mCondition.departDate and refreshes the label before the picker closes; a tap outside closes
	 * it and leaves the date unchanged.
	 */
	private void addDatePicker() {
		datePicker = new DatePickerFragment();
		datePicker.setSelectType(3);
		datePicker.setSingleChoice(true);
		datePicker.setOnDateSelectedListener(new DatePickerFragment.OnDateSelectedListener() {

			@Override
			public void onDateSelected(DateTime fromDate, DateTime toDate) {
				mCondition.departDate = fromDate;
				setDate();
				hideDatePicker();
			}

		});
		datePicker.setOnClickOutSideListener(new DatePickerFragment.OnClickOutsideListener() {

			@Override
			public void onClickOutside() {
				hideDatePicker();
			}
		});

		getFragmentManager().beginTransaction()
				.add(R.id.date_picker_layout, datePicker, "DatePickerFragment")
				.hide(datePicker).commitAllowingStateLoss();
	}

	private void showDataPicker() {
		if (datePicker == null) {
			addDatePicker();
		}
		// Resyncs the picker with the model each time it opens, so it highlights the current
		// departure date.
		datePicker.setSelectedDate(mCondition.departDate, null);

		getFragmentManager().beginTransaction()
				.setCustomAnimations(R.animator.slide_in_bottom, 0).show(datePicker)
				.commitAllowingStateLoss();
		isDatePickerShown = true;
	}

	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int positon,
			long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapter) {
	}

	/**
	 * Precondition: datePicker must already exist, because it is dereferenced without a null
	 * check; in this class it is called only from the picker's own listeners, which addDatePicker
	 * installs.
	 */
	public void hideDatePicker() {
		datePicker.setSelectedDate(mCondition.departDate, null);
		getFragmentManager().beginTransaction()
				.setCustomAnimations(0, R.animator.slide_out_bottom).hide(datePicker)
				.commitAllowingStateLoss();
		isDatePickerShown = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_depart_city_layout:
			// isSelectDepartCity names the tapped view, not the slot it currently occupies;
			// addCityListFragment and onActivityResult translate it through isChange.
			isSelectDepartCity = true;
			addCityListFragment();
			break;
		case R.id.text_change:
			changeCity();
			break;
		case R.id.edit_arrive_city_layout:
			isSelectDepartCity = false;
			addCityListFragment();
			break;
		/**
		 * 设置出发日期
		 */
		case R.id.date:
			showDataPicker();
			break;
		/**
		 * 查看查询结果
		 */
		case R.id.search_btn:
			// GuestKeeper is cleared on every search tap, even when validation then fails.
			GuestKeeper keeper = GuestKeeper.getInstance();
			keeper.clear();
			if (isDataValid()) {
				// Stores the city pair in history and notifies any OnConfirmedListener before the
				// list screen starts.
				checkCondition();
				Intent intent = new Intent(this, TrainListActivity.class);
				intent.putExtra("condition", mCondition);
				startActivity(intent);
			}
			break;

		}
	}

	public TrainConditionModel getCondition() {
		return mCondition;

	}
	
	public void setCondition(TrainConditionModel condition){
		mCondition = condition;
	}

	/**
	 * English uses the date4j pattern D/M/YYYY, where day and month are not zero-padded, so the
	 * 5th day of month 3 gives 5/3/ followed by the year; other languages get a zero-padded
	 * year-month-day with Chinese unit characters.
	 */
	public void setDate() {
		if (CommonHelper.isEnlishLanuage(getApplicationContext())) {
			dateView.setText(mCondition.departDate.format("D/M/YYYY"));
		} else {
			dateView.setText(mCondition.departDate.format("YYYY年MM月DD日"));
		}
	}

	/**
	 * The model is always new here, holding the constructor's fromCity and toCity. The newest
	 * history entry wins; fromCity and toCity are the fallback.
	 */
	private void initCity() {
		DBHelper dbHelper = new DBHelper(this);

		mCondition = new TrainConditionModel();

		// These are reference comparisons, so history replaces a city only while the field still
		// holds the very object that fromCity or toCity holds.
		if (mCondition.departCity == mCondition.fromCity) {
			List<TrainCityModel> historyList = dbHelper.getTrainCityHistory(true);
			// Each side takes element 0 of its own history list (true for departure, false for
			// arrival) when that list is non-empty.
			if (historyList.size() > 0) {
				mCondition.departCity = historyList.get(0);
			} else {
				mCondition.departCity = mCondition.fromCity;
			}
		}
		if (mCondition.arriveCity == mCondition.toCity) {
			List<TrainCityModel> historyList = dbHelper.getTrainCityHistory(false);
			if (historyList.size() > 0) {
				mCondition.arriveCity = historyList.get(0);
			} else {
				mCondition.arriveCity = mCondition.toCity;
			}
		}
	}

	/**
	 * Toggles isChange and swaps the two model cities but leaves the label texts alone; instead
	 * the two layouts slide past each other, so each label keeps its city while the model field
	 * behind it flips. Returns the new isChange value.
	 */
	public boolean changeCity() {
		isChange = !isChange;

		TrainCityModel fromCity = mCondition.departCity;
		TrainCityModel toCity = mCondition.arriveCity;
		mCondition.departCity = toCity;
		mCondition.arriveCity = fromCity;

		if (isChange) {
			// Each layout moves half the display width plus 15 px, in opposite directions, over
			// 200 ms; on a 1080 px wide display that is 1080 / 2 + 15 = 555 px, and integer
			// division makes 1081 px give 555 as well.
			int width = getWindowManager().getDefaultDisplay().getWidth();

			ObjectAnimator translateLeft = ObjectAnimator.ofFloat(edit_depart_city_layout,
					"translationX", 0, width / 2 + 15);
			ObjectAnimator translate = ObjectAnimator.ofFloat(edit_arrive_city_layout,
					"translationX", 0, -width / 2 - 15);
			AnimatorSet s = new AnimatorSet();
			s.setDuration(200);
			s.setInterpolator(new DecelerateInterpolator());
			s.playTogether(translate, translateLeft);
			s.start();

			// The icons trade places too, so the label now in the arrival slot carries the arrive
			// icon.
			Drawable startDrawable = getResources().getDrawable(R.drawable.ic_arrive);
			startDrawable.setBounds(0, 0, startDrawable.getMinimumWidth(),
					startDrawable.getMinimumHeight());
			departCity
					.setCompoundDrawables(startDrawable, null, null, null);

			Drawable endDrawable = getResources().getDrawable(R.drawable.ic_take_off);

			endDrawable.setBounds(0, 0, endDrawable.getMinimumWidth(),
					endDrawable.getMinimumHeight());
			arriveCity.setCompoundDrawables(endDrawable, null, null, null);
		} else {
			// Undoing the swap animates both layouts from their offsets back to 0 and restores the
			// original icons.
			int width = getWindowManager().getDefaultDisplay().getWidth();
			ObjectAnimator translateLeft = ObjectAnimator.ofFloat(edit_depart_city_layout,
					"translationX", width / 2 + 15, 0);
			ObjectAnimator translate = ObjectAnimator.ofFloat(edit_arrive_city_layout,
					"translationX", -width / 2 - 15, 0);
			AnimatorSet s = new AnimatorSet();
			s.setDuration(200);
			s.setInterpolator(new DecelerateInterpolator());
			s.playTogether(translate, translateLeft);
			s.start();

			Drawable startDrawable = getResources().getDrawable(R.drawable.ic_take_off);
			startDrawable.setBounds(0, 0, startDrawable.getMinimumWidth(),
					startDrawable.getMinimumHeight());
			departCity
					.setCompoundDrawables(startDrawable, null, null, null);

			Drawable endDrawable = getResources().getDrawable(R.drawable.ic_arrive);

			endDrawable.setBounds(0, 0, endDrawable.getMinimumWidth(),
					endDrawable.getMinimumHeight());
			arriveCity.setCompoundDrawables(endDrawable, null, null, null);
		}

		return isChange;
	}

	/**
	 * Writes city names into the two labels, using siteSpell for English and siteName otherwise; a
	 * null city leaves its label's previous text.
	 */
	public void updateCity() {

		// While swapped, the model arrives here in the labels' own orientation, so it is swapped
		// back and each label gets the opposite field. Trace: the model holds depart B and arrive
		// A, and the right-hand departCity view shows A; the user picks C for that view;
		// onActivityResult makes depart C and arrive B; this swap gives depart B and arrive C, and
		// the departCity view shows C.
		if (isChange) {
			TrainCityModel fromCity = mCondition.departCity;
			TrainCityModel toCity = mCondition.arriveCity;
			mCondition.departCity = toCity;
			mCondition.arriveCity = fromCity;

			if (CommonHelper.isEnlishLanuage(getApplicationContext())) {
				if (mCondition.arriveCity != null) {
					departCity.setText(mCondition.arriveCity.siteSpell);
				}

				if (mCondition.departCity != null) {
					arriveCity.setText(mCondition.departCity.siteSpell);
				}
			} else {
				if (mCondition.arriveCity != null) {
					departCity.setText(mCondition.arriveCity.siteName);
				}

				if (mCondition.departCity != null) {
					arriveCity.setText(mCondition.departCity.siteName);
				}
			}

		} else {
			if (CommonHelper.isEnlishLanuage(getApplicationContext())) {
				if (mCondition.departCity != null) {
					departCity.setText(mCondition.departCity.siteSpell);
				}

				if (mCondition.arriveCity != null) {
					arriveCity.setText(mCondition.arriveCity.siteSpell);
				}
			} else {
				if (mCondition.departCity != null) {
					departCity.setText(mCondition.departCity.siteName);
				}

				if (mCondition.arriveCity != null) {
					arriveCity.setText(mCondition.arriveCity.siteName);
				}
			}

		}
	}

	/**
	 * Rejects a search whose two cities share the same siteSpell and shows an error dialog. Both
	 * cities and their siteSpell must be non-null, because they are dereferenced directly.
	 */
	public boolean isDataValid() {
		boolean isValid = true;
		if (mCondition.departCity.siteSpell.equals(mCondition.arriveCity.siteSpell)) {
			isValid = false;

			final ErrorInfoDialog dialog = new ErrorInfoDialog();
			dialog.setErrorText(getString(R.string.train_station_error_tip));
			dialog.show(getFragmentManager(), "");
		}
		return isValid;
	}

	/**
	 * 入库
	 */
	private void checkCondition() {

		// initCity reads the train city history through DBHelper on the next onCreate.
		DBHelper dbHelper = new DBHelper(TrainSearchActivity.this);
		dbHelper.insertTrainHistory(mCondition.departCity, mCondition.arriveCity);

		toListPage();
	}

	/**
	 * Does nothing when no listener is registered.
	 */
	public void toListPage() {
		if (mOnConfirmedListener != null) {
			mOnConfirmedListener.onConfirmed();
		}
	}

	/**
	 * Callback fired from toListPage after a valid search has been stored; registered through
	 * setOnConfirmedListener.
	 */
	public interface OnConfirmedListener {
		void onConfirmed();
	}

	public void setOnConfirmedListener(OnConfirmedListener listener) {
		mOnConfirmedListener = listener;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data leaves both cities untouched. requestCode is not checked, so any
		// result that carries data is read as a city pick.
		if (data == null) {
			return;
		}
		// Swaps the model back to the labels' orientation so that isSelectDepartCity, which names
		// the tapped label, sets the matching field; updateCity swaps it back below.
		if (isChange) {
			TrainCityModel temp = mCondition.departCity;
			mCondition.departCity = mCondition.arriveCity;
			mCondition.arriveCity = temp;
			departCity.setText(mCondition.departCity.siteName);
			arriveCity.setText(mCondition.arriveCity.siteName);
		}
		if (isSelectDepartCity) {
			// The chosen city comes back as a Parcelable under the key model.
			mCondition.departCity = (TrainCityModel) data.getParcelableExtra("model");
		} else {
			mCondition.arriveCity = (TrainCityModel) data.getParcelableExtra("model");
		}
		updateCity();
	}

	/**
	 * 打开城市选择页面
	 */
	private void addCityListFragment() {
		Intent intent = new Intent(this, CityListActivity.class);
		intent.putExtra("businessType", BusinessEnum.BUSINESS_TRAIN.getValue());
		// While swapped, the tapped departure label sits in the arrival slot, so the list is told
		// the opposite role.
		intent.putExtra("isSelectDepartCity", isChange ? !isSelectDepartCity : isSelectDepartCity);
		startActivityForResult(intent, 2);
	}
}
