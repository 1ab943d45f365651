package com.selbevia.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.selbevia.android.business.flight.FlightClassModel;
import com.selbevia.android.business.flight.FlightListModel;
import com.selbevia.android.flight.activity.FlightBackTripListActivity;
import com.selbevia.android.flight.activity.FlightFillOrderActivity;
import com.selbevia.android.flight.activity.FlightListActivity;
import com.selbevia.android.flight.activity.FlightSearchActivity;
import com.selbevia.android.flight.adapter.FlightListAdapter;
import com.selbevia.android.flight.fragment.FlightListFragment;
import com.selbevia.android.storage.FlightDataKeeper;

import hirondelle.date4j.DateTime;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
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
                text(search, R.id.date));

        FlightBackTripListActivity back = returnList(search, 0);
        assertEquals("MU5101", mKeeper.departListData.flight);
        assertEquals("L", mKeeper.departFlightClass.subClass);
        assertEquals(740, (int) mKeeper.departFlightClass.adultPrice);
        assertEquals("Beijing-Shanghai", back.getSupportActionBar().getTitle().toString());
        assertEquals("Return," + out.plusDays(1).format("D/M/YYYY") + " return",
                back.getSupportActionBar().getSubtitle().toString());
        RecyclerView returns = flights(back);
        assertEquals(6, returns.getAdapter().getItemCount());
        assertEquals("07:30", text(rowAt(returns, 0), R.id.take_off_time));

        bookReturn(back, 1);
        assertEquals("CA1501", mKeeper.backListData.flight);
        assertEquals("H", mKeeper.backFlightClass.subClass);
        assertEquals(870, (int) mKeeper.backFlightClass.adultPrice);
        // The return fare opens the order form, which gets the outbound rule result too.
        Intent form = shadowOf(back).getNextStartedActivity();
        assertEquals(FlightFillOrderActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(Boolean.TRUE, form.getSerializableExtra("isBackTrip"));
        assertTrue(form.hasExtra("singleData"));
    }

    @Test
    public void theReturnListChangesItsDayFromTheToolbar() throws Exception {
        DateTime out = DateTime.today(TimeZone.getDefault()).plusDays(2);
        // Chengdu-Beijing holds a flight with a stop: that list is shown once the stops are known.
        FlightBackTripListActivity back = returnList(out, out.plusDays(1), 0, "Beijing", "Chengdu");
        assertTrue(hasStop(flights(back)));
        // The return list shows the date button, enabled once its flights have loaded.
        MenuItem date = ((Toolbar) back.findViewById(R.id.toolbar)).getMenu().findItem(R.id.toolbar_search);
        assertTrue(date.isVisible());
        assertTrue(date.isEnabled());

        back.onOptionsItemSelected(date);
        DateTime later = out.plusDays(4);
        pickDay((ViewGroup) back.findViewById(R.id.date_picker_layout), later);
        assertEquals("Return," + later.format("D/M/YYYY") + " return", back.getSupportActionBar().getSubtitle().toString());
        RecyclerView returns = flights(back);
        assertTrue(hasStop(returns));
        for (FlightListModel flight : ((FlightListAdapter) returns.getAdapter()).getAllData()) {
            assertEquals(later.format("YYYY-MM-DD"), flight.takeOffDate);
        }
        assertTrue(date.isEnabled());

        bookReturn(back, 0);
        assertEquals(later.format("YYYY-MM-DD"), mKeeper.backListData.takeOffDate);
    }

    private static boolean hasStop(RecyclerView flights) {
        for (FlightListModel flight : ((FlightListAdapter) flights.getAdapter()).getAllData()) {
            if (flight.stopTimes > 0) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sameDayReturnsMustLeaveAfterTheOutboundArrives() throws Exception {
        DateTime day = DateTime.today(TimeZone.getDefault()).plusDays(2);
        // HU7604 lands at 12:20: the 07:30 and 09:00 returns are dropped.
        FlightBackTripListActivity back = returnList(day, day, 2);
        RecyclerView returns = flights(back);
        assertEquals(4, returns.getAdapter().getItemCount());
        assertEquals("12:35", text(rowAt(returns, 0), R.id.take_off_time));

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

    /**
     * Opens the flight search from home, picks the depart and arrive cities if given, switches it
     * to a round trip and opens its date picker.
     */
    static FlightSearchActivity roundTripSearch(String... route) throws Exception {
        FlightSearchActivity search = open(home("zhangsan", "123456"), R.id.entry_flight);
        if (route.length == 2) {
            FlightSearchTest.pickCity(search, R.id.edit_depart_city_layout, route[0]);
            FlightSearchTest.pickCity(search, R.id.edit_arrive_city_layout, route[1]);
        }
        ((Spinner) search.findViewById(R.id.spinner_way_type)).setSelection(1);
        click(search, R.id.date);
        return search;
    }

    /** Searches a round trip on those days and opens the return list after booking the outbound row. */
    private FlightBackTripListActivity returnList(DateTime out, DateTime returnDay, int outboundRow, String... route)
            throws Exception {
        FlightSearchActivity search = roundTripSearch(route);
        ViewGroup pickers = (ViewGroup) search.findViewById(R.id.date_picker_layout111);
        pickDay(pickers, out);
        pickDay(pickers, returnDay);
        return returnList(search, outboundRow);
    }

    /** Searches, books the outbound fare of a row on a business trip for oneself, opens the return list. */
    private FlightBackTripListActivity returnList(FlightSearchActivity search, int outboundRow) throws Exception {
        click(search, R.id.search_btn);
        FlightListActivity outbound = follow(search);
        book(outbound, outboundRow);
        OrderSteps.pickTripType(R.id.travel_type_self);
        return follow(outbound);
    }

    /** Taps a flight twice (the first tap sets the policy window) and books the cheapest fare of its card. */
    static void book(FlightListActivity list, int position) throws Exception {
        RecyclerView flights = flights(list);
        rowAt(flights, position).findViewById(R.id.card_layout).performClick();
        rowAt(flights, position).findViewById(R.id.card_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup classes = (ViewGroup) list.findViewById(R.id.subclass_layout);
        classes.getChildAt(0).findViewById(R.id.booking_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Books the return fare of a row and waits until the keeper holds it. */
    private void bookReturn(FlightBackTripListActivity back, int position) throws Exception {
        final FlightClassModel before = mKeeper.backFlightClass;
        book(back, position);
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return mKeeper.backFlightClass != before;
            }
        });
    }

    /** The list of flights once the search has answered. */
    static RecyclerView flights(FlightListActivity list) throws Exception {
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

    /**
     * Taps a day in the date picker (DatePickerFragment) shown in the container, found under its
     * month's title, in English or in Chinese.
     */
    static void pickDay(ViewGroup container, DateTime day) {
        RecyclerView days = layOut(shown(container).findViewById(R.id.date_picker_days));
        List<String> titles = Arrays.asList(day.format("MMMM YYYY", Locale.ENGLISH), day.format("YYYY年M月"));
        String month = null;
        for (int i = 0; i < days.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = days.findViewHolderForAdapterPosition(i);
            if (holder == null) {
                continue;
            }
            String cell = ((TextView) holder.itemView).getText().toString();
            if (holder.getItemViewType() == 0) {
                month = cell;
            } else if (titles.contains(month) && cell.equals(String.valueOf(day.getDay()))) {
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
}
