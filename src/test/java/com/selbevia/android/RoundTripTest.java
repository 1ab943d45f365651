package com.selbevia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.selbevia.android.business.flight.FlightClassModel;
import com.selbevia.android.flight.activity.FlightBackTripListActivity;
import com.selbevia.android.flight.activity.FlightListActivity;
import com.selbevia.android.flight.activity.FlightSearchActivity;
import com.selbevia.android.flight.fragment.FlightListFragment;
import com.selbevia.android.flight.model.FlightSearchConditionsModel;
import com.selbevia.android.storage.FlightDataKeeper;

import hirondelle.date4j.DateTime;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RoundTripTest extends AppTestCase {
    private final FlightDataKeeper mKeeper = FlightDataKeeper.getInstance();

    @Test
    public void roundTripKeepsTheOutboundAndReturnFares() throws Exception {
        FlightSearchActivity search = roundTripSearch();
        DateTime out = DateTime.today(TimeZone.getDefault()).plusDays(2);
        ViewGroup pickers = (ViewGroup) search.findViewById(R.id.date_picker_layout111);
        pickDay(pickers, out.plusDays(1));
        // A return day before the departure is not taken: it becomes the departure instead.
        pickDay(pickers, out);
        assertEquals(search.getString(R.string.date_picker_select_return), text(shown(pickers), R.id.date_picker_tip));
        pickDay(pickers, out.plusDays(1));
        assertEquals(out.format("D/M") + " depart, " + out.plusDays(1).format("D/M") + " return",
                text(search.getWindow().getDecorView(), R.id.date));

        FlightBackTripListActivity back = returnList(search, 0);
        assertEquals("MU5101", mKeeper.departListData.flight);
        assertEquals("L", mKeeper.departFlightClass.subClass);
        assertEquals(740, (int) mKeeper.departFlightClass.adultPrice);
        assertEquals("Beijing-Shanghai", back.getSupportActionBar().getTitle().toString());
        assertEquals("Return," + out.plusDays(1).format("D/M/YYYY") + " return",
                back.getSupportActionBar().getSubtitle().toString());
        RecyclerView returns = flights(back);
        assertEquals(6, returns.getAdapter().getItemCount());
        assertEquals("07:30", text(row(returns, 0), R.id.take_off_time));

        final FlightClassModel before = mKeeper.backFlightClass;
        book(back, 1);
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return mKeeper.backFlightClass != before;
            }
        });
        assertEquals("CA1501", mKeeper.backListData.flight);
        assertEquals("H", mKeeper.backFlightClass.subClass);
        assertEquals(870, (int) mKeeper.backFlightClass.adultPrice);
        // The order form is not part of this build: the return fare goes no further.
        assertNull(shadowOf(back).getNextStartedActivity());
    }

    @Test
    public void sameDayReturnsMustLeaveAfterTheOutboundArrives() throws Exception {
        FlightSearchActivity search = roundTripSearch();
        DateTime day = DateTime.today(TimeZone.getDefault()).plusDays(2);
        ViewGroup pickers = (ViewGroup) search.findViewById(R.id.date_picker_layout111);
        pickDay(pickers, day);
        pickDay(pickers, day);
        // HU7604 lands at 12:20: the 07:30 and 09:00 returns are dropped.
        FlightBackTripListActivity back = returnList(search, 2);
        RecyclerView returns = flights(back);
        assertEquals(4, returns.getAdapter().getItemCount());
        assertEquals("12:35", text(row(returns, 0), R.id.take_off_time));

        // 12:35 is less than 30 minutes after the arrival: the user is asked first.
        FlightClassModel before = mKeeper.backFlightClass;
        book(back, 0);
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing() && shadowOf(dialog).getMessage() != null;
            }
        });
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(back.getString(R.string.tip_back_time_close, "12:20"), shadowOf(confirm).getMessage().toString());
        assertSame(before, mKeeper.backFlightClass);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("HU7603", mKeeper.backFlightClass.flight);
    }

    /** Opens the flight search from home, switches it to a round trip and opens its date picker. */
    private FlightSearchActivity roundTripSearch() throws Exception {
        FlightSearchActivity search = open(home("zhangsan", "123456"), R.id.entry_flight);
        ((Spinner) search.findViewById(R.id.spinner_way_type)).setSelection(1);
        click(search, R.id.date);
        return search;
    }

    /** Searches, books the outbound fare of a row on a business trip for oneself, opens the return list. */
    private FlightBackTripListActivity returnList(FlightSearchActivity search, int outboundRow) throws Exception {
        click(search, R.id.search_btn);
        FlightListActivity outbound = follow(search);
        book(outbound, outboundRow);
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.travel_type_self) != null;
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.travel_type_self).performClick();
        return follow(outbound);
    }

    /** Taps a flight twice (the first tap sets the policy window) and books the cheapest fare of its card. */
    private static void book(FlightListActivity list, int position) throws Exception {
        RecyclerView flights = flights(list);
        row(flights, position).findViewById(R.id.card_layout).performClick();
        row(flights, position).findViewById(R.id.card_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup classes = (ViewGroup) list.findViewById(R.id.subclass_layout);
        classes.getChildAt(0).findViewById(R.id.booking_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of flights once the search has answered. */
    private static RecyclerView flights(FlightListActivity list) throws Exception {
        final FlightListFragment fragment =
                (FlightListFragment) list.getFragmentManager().findFragmentByTag("FlightListFragment");
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return !fragment.isHidden() && fragment.getListView().getAdapter().getItemCount() > 0;
            }
        });
        return fragment.getListView();
    }

    /** Launches what the activity started from a parcelled copy of the intent, as the system does. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T follow(Activity from) throws Exception {
        Intent started = nextStarted(from);
        Parcel parcel = Parcel.obtain();
        try {
            started.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(FlightSearchConditionsModel.class.getClassLoader());
            return launch((Class<T>) Class.forName(copy.getComponent().getClassName()), copy);
        } finally {
            parcel.recycle();
        }
    }

    /** Taps a day in the date picker shown in the container, found under its month's title. */
    static void pickDay(ViewGroup container, DateTime day) {
        RecyclerView days = (RecyclerView) shown(container).findViewById(R.id.date_picker_days);
        layout(days);
        String title = day.format("MMMM YYYY", Locale.ENGLISH);
        String month = null;
        for (int i = 0; i < days.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = days.findViewHolderForAdapterPosition(i);
            if (holder == null) {
                continue;
            }
            String cell = ((TextView) holder.itemView).getText().toString();
            if (holder.getItemViewType() == 0) {
                month = cell;
            } else if (title.equals(month) && cell.equals(String.valueOf(day.getDay()))) {
                holder.itemView.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no " + day + " in the date picker");
    }

    /** The picker on screen: the container's last child that is not hidden. */
    private static View shown(ViewGroup container) {
        shadowOf(Looper.getMainLooper()).idle();
        View shown = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
                shown = container.getChildAt(i);
            }
        }
        return shown;
    }

    /** A row of a list laid out on a tall screen. */
    static View row(RecyclerView list, int position) {
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void layout(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
