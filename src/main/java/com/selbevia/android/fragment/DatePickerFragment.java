/*
 * The setters store the configuration and the current choice; they must be called before
 * onCreateView for the first layout to use them. onCreateView fills in any missing minimum or
 * maximum day and builds one flat list: a String title for each month, null for each blank cell,
 * and a DateTime for each day. A 7-column grid lays this list out, with every title taking a full
 * row. The fields mFromDate, mToDate and mPickingTo hold the selection. onDayClicked changes them,
 * then redraws the whole grid and the tip from them. The listener hears only of complete choices:
 * one day in single choice, or a start and end pair in range mode.
 */
package com.selbevia.android.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevia.android.R;
import com.selbevia.android.helper.CommonHelper;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A calendar sheet at the bottom of its container: one grid of day cells per month from the
 * minimum to the maximum date. In single choice a tap reports that day; otherwise the first tap
 * picks the start and the second the end of a range (check-out after check-in for hotels, a
 * return on or after the departure for flights). A tap above the sheet counts as outside.
 * Select types: 1 flight, 2 hotel, 3 single date, 5 flight status (yesterday is allowed).
 */
public class DatePickerFragment extends Fragment {
    /**
     * Only types 1, 2 and 5 change behaviour in this class; any other value acts like a plain
     * single date.
     */
    private int mSelectType;
    private boolean mSingleChoice = true;
    /**
     * Read only by updateTip, and only in single choice with type 1.
     */
    private boolean mIsBackDate;
    /**
     * Both bounds stay null until onCreateView fills the missing ones with defaults.
     */
    private DateTime mMinDate;
    private DateTime mMaxDate;
    private DateTime mFromDate;
    private DateTime mToDate;
    /**
     * True between the first and second tap of a range, while the end is still missing.
     */
    private boolean mPickingTo;

    private OnDateSelectedListener mOnDateSelectedListener;
    private OnClickOutsideListener mOnClickOutsideListener;

    private TextView mTipText;
    private RecyclerView mDaysView;
    private DayAdapter mAdapter;

    public interface OnDateSelectedListener {
        void onDateSelected(DateTime from, DateTime to);
    }

    public interface OnClickOutsideListener {
        void onClickOutside();
    }

    /** A hotel stay (type 2) is always a range, whether or not the caller says so. */
    public void setSelectType(int selectType) {
        mSelectType = selectType;
        // Other types leave mSingleChoice as it was, so a picker switched away from type 2 stays
        // in range mode until setSingleChoice is called.
        if (selectType == 2) {
            mSingleChoice = false;
        }
    }

    public void setSingleChoice(boolean singleChoice) {
        // A type-2 picker stays in range mode whichever of this method and setSelectType is called
        // first.
        mSingleChoice = singleChoice && mSelectType != 2;
    }

    /**
     * True when the single date chosen is a return date.
     */
    public void setBackDate(boolean isBackDate) {
        mIsBackDate = isBackDate;
    }

    public void setMinDate(DateTime minDate) {
        mMinDate = minDate;
    }

    public void setMaxDate(DateTime maxDate) {
        mMaxDate = maxDate;
    }

    /**
     * The days shown as chosen; to is ignored in single choice and may be null.
     */
    public void setSelectedDate(DateTime from, DateTime to) {
        mFromDate = from;
        // mSingleChoice is read at this moment, so call setSingleChoice first if an end date
        // should be kept.
        mToDate = mSingleChoice ? null : to;
        // Any range in progress is dropped, and the next tap chooses a start again.
        mPickingTo = false;
        // Before onCreateView there is no adapter; the stored dates are then shown when the view
        // is built.
        if (mAdapter != null) {
            updateTip();
            mAdapter.notifyDataSetChanged();
            scrollToSelectedMonth();
        }
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        mOnDateSelectedListener = listener;
    }

    public void setOnClickOutSideListener(OnClickOutsideListener listener) {
        mOnClickOutsideListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.date_picker_fragment, container, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClickOutsideListener.onClickOutside();
            }
        });
        mTipText = (TextView) view.findViewById(R.id.date_picker_tip);

        // The array must hold at least as many labels as the layout has header cells.
        String[] weekDays = getResources().getStringArray(R.array.date_picker_week_header);
        ViewGroup weekHeader = (ViewGroup) view.findViewById(R.id.date_picker_week_header);
        for (int i = 0; i < weekHeader.getChildCount(); i++) {
            ((TextView) weekHeader.getChildAt(i)).setText(weekDays[i]);
        }

        DateTime today = DateTime.today(TimeZone.getDefault());
        if (mMinDate == null) {
            // Defaults apply only to bounds the caller left unset. Type 5 starts one day earlier
            // than the other types.
            mMinDate = mSelectType == 5 ? today.minusDays(1) : today;
        }
        if (mMaxDate == null) {
            // Together with the minimum's month, this bound decides how many month blocks
            // buildItems produces.
            mMaxDate = today.plusDays(365);
        }

        mAdapter = new DayAdapter(buildItems());
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 7);
        // A title spans all 7 columns, so it always starts a new row, even when the previous
        // month's last row is only partly filled.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getItemViewType(position) == DayAdapter.TYPE_MONTH ? 7 : 1;
            }
        });
        mDaysView = (RecyclerView) view.findViewById(R.id.date_picker_days);
        mDaysView.setLayoutManager(layoutManager);
        mDaysView.setAdapter(mAdapter);

        // This runs after the adapter exists, so the tip and scroll already reflect any date set
        // earlier.
        updateTip();
        scrollToSelectedMonth();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again it jumps back to the start month, even if the user
        // scrolled away earlier.
        if (!hidden && mAdapter != null) {
            scrollToSelectedMonth();
        }
    }

    /**
     * For each month: its title, a blank cell per weekday before the 1st, then its days.
     */
    private ArrayList<Object> buildItems() {
        ArrayList<Object> items = new ArrayList<Object>();
        boolean isEnglish = CommonHelper.isEnlishLanuage(getActivity());
        DateTime month = mMinDate.getStartOfMonth();
        while (!month.gt(mMaxDate)) {
            // Storing titles as Strings is what lets getItemViewType and scrollToSelectedMonth
            // tell them apart from days and blanks.
            items.add(isEnglish ? month.format("MMMM YYYY", Locale.ENGLISH) : month.format("YYYY年M月"));
            // date4j numbers weekdays 1 (Sunday) to 7 (Saturday). A month whose 1st is a Wednesday
            // (weekday 4) therefore gets 3 blanks, and its 1st lands in the fourth column.
            for (int i = 1; i < month.getWeekDay(); i++) {
                items.add(null);
            }
            for (int day = 1; day <= month.getNumDaysInMonth(); day++) {
                // Days are date-only values, so the forDateOnly lookup in scrollToSelectedMonth
                // can find them by equality.
                items.add(DateTime.forDateOnly(month.getYear(), month.getMonth(), day));
            }
            // Moving one day past the month's end and back to its start reaches the next month's
            // 1st, whatever the month's length.
            month = month.getEndOfMonth().plusDays(1).getStartOfMonth();
        }
        return items;
    }

    /**
     * Puts the title of the month of the chosen start at the top.
     */
    private void scrollToSelectedMonth() {
        if (mFromDate != null) {
            // The search finds the 1st of the start month, or -1 when that month lies outside the
            // built range.
            int position = mAdapter.mItems.indexOf(DateTime.forDateOnly(mFromDate.getYear(), mFromDate.getMonth(), 1));
            // From the 1st, it steps back over the blank cells to the month's title. A position of
            // -1 skips the loop and the scroll.
            while (position > 0 && !(mAdapter.mItems.get(position) instanceof String)) {
                position--;
            }
            if (position >= 0) {
                ((GridLayoutManager) mDaysView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
            }
        }
    }

    private static boolean isSameDay(DateTime day, DateTime other) {
        // This tolerates a null other, because mToDate is null while a range is only half chosen.
        return other != null && day.isSameDayAs(other);
    }

    private void updateTip() {
        int tip;
        if (mSingleChoice) {
            if (mSelectType == 1) {
                tip = mIsBackDate ? R.string.date_picker_select_return : R.string.date_picker_select_depart;
            } else {
                tip = R.string.date_picker_select_date;
            }
        } else if (mSelectType == 2) {
            tip = mPickingTo ? R.string.date_picker_select_check_out : R.string.date_picker_select_check_in;
        } else {
            tip = mPickingTo ? R.string.date_picker_select_return : R.string.date_picker_select_depart;
        }
        mTipText.setText(tip);
    }

    private void onDayClicked(DateTime day) {
        // In single choice every tap is final and reports a null end.
        if (mSingleChoice) {
            mFromDate = day;
            mAdapter.notifyDataSetChanged();
            mOnDateSelectedListener.onDateSelected(day, null);
        } else if (mPickingTo && (mSelectType == 2 ? day.gt(mFromDate) : day.gteq(mFromDate))) {
            mToDate = day;
            mPickingTo = false;
            updateTip();
            mAdapter.notifyDataSetChanged();
            mOnDateSelectedListener.onDateSelected(mFromDate, mToDate);
        } else {
            // This covers the first tap and any second tap that is too early. The tapped day
            // becomes the new start, and nothing is reported yet.
            mFromDate = day;
            mToDate = null;
            mPickingTo = true;
            updateTip();
            mAdapter.notifyDataSetChanged();
        }
    }

    private class DayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        static final int TYPE_MONTH = 0;
        static final int TYPE_DAY = 1;

        /**
         * This holds a String for each title, null for each blank and a DateTime for each day, in
         * the order buildItems makes them.
         */
        final ArrayList<Object> mItems;

        DayAdapter(ArrayList<Object> items) {
            mItems = items;
        }

        @Override
        public int getItemViewType(int position) {
            return mItems.get(position) instanceof String ? TYPE_MONTH : TYPE_DAY;
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layout = viewType == TYPE_MONTH ? R.layout.date_picker_month_item : R.layout.date_picker_day_item;
            View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Both item layouts must have a TextView as their root view.
            TextView text = (TextView) holder.itemView;
            Object item = mItems.get(position);
            if (item instanceof String) {
                text.setText((String) item);
                return;
            }
            // Holders are recycled, so the click listener and background are cleared before each
            // day or blank cell is bound.
            text.setOnClickListener(null);
            text.setBackgroundColor(0);
            if (item == null) {
                text.setText("");
                return;
            }
            final DateTime day = (DateTime) item;
            text.setText(String.valueOf(day.getDay()));
            // Days outside the bounds get the plain colour and no click listener, so they cannot
            // be chosen.
            if (day.lt(mMinDate) || day.gt(mMaxDate)) {
                text.setTextColor(getResources().getColor(R.color.normal_day));
                return;
            }
            // Both ends get the filled style. Days strictly between them get the in-between fill,
            // but only once an end exists.
            if (isSameDay(day, mFromDate) || isSameDay(day, mToDate)) {
                text.setTextColor(getResources().getColor(R.color.white));
                text.setBackgroundColor(getResources().getColor(R.color.blue));
            } else if (mToDate != null && day.gt(mFromDate) && day.lt(mToDate)) {
                text.setTextColor(getResources().getColor(R.color.text_dark));
                text.setBackgroundColor(0xFFBBDEFB);
            } else {
                text.setTextColor(getResources().getColor(R.color.text_dark));
            }
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDayClicked(day);
                }
            });
        }
    }
}
