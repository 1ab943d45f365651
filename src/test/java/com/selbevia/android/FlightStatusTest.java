/*
 * Robolectric tests drive the flight-status screen reached from flight search. They cover a search
 * by flight number, a search by route with its result list and one flight's detail, and the list
 * adapter's state badges. Each test pins the JVM default time zone to Asia/Shanghai and restores
 * it afterwards, because every date is computed from DateTime.today with that default zone. The
 * helpers find a pager page by its fragment tag, fill in a city through the city list screen and
 * the result it returns, and wait for the detail fragment. tap idles the main looper after each
 * click, so posted work has run before anything is asserted.
 */
package com.selbevia.android;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selbevia.android.business.flight.FlightDynamicModel;
import com.selbevia.android.flight.activity.FlightDynamicActivity;
import com.selbevia.android.flight.activity.FlightDynamicListActivity;
import com.selbevia.android.flight.activity.FlightSearchActivity;
import com.selbevia.android.flight.adapter.FlightDynamicListAdapter;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.selbevia.android.RoundTripTest.pickDay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlightStatusTest extends AppTestCase {
    /**
     * Default zone seen before the test, kept so backHome can restore it; TimeZone.setDefault is
     * process-wide and would otherwise leak into later tests.
     */
    private TimeZone mZone;

    /** The phone is in Beijing, where the flights keep time, so yesterday's flights have all landed. */
    @Before
    public void inBeijing() {
        // Captured before the change, or the restore would put back Shanghai itself.
        mZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void backHome() {
        TimeZone.setDefault(mZone);
    }

    @Test
    public void flightNumberShowsItsStatusAndTimes() throws Exception {
        FlightDynamicActivity status = statusScreen();
        // Page 0 of the pager is the flight-number tab.
        View page = page(status, 0);
        ((EditText) page.findViewById(R.id.flight_no_edit)).setText("CA15O1");
        // The number has the letter O where a digit belongs, so search is refused with the
        // flight_no_error alert and no screen is started.
        tap(page, R.id.search_btn);
        assertEquals(status.getString(R.string.flight_no_error), alertMessage());
        assertNull(shadowOf(status).getNextStartedActivity());

        // Three days ahead, so the flight has not flown yet and its state reads Scheduled.
        DateTime day = DateTime.today(TimeZone.getDefault()).plusDays(3);
        ((EditText) page.findViewById(R.id.flight_no_edit)).setText("ca1501");
        tap(page, R.id.date);
        pickDay((ViewGroup) page.findViewById(R.id.flight_no_date_picker_layout), day);
        // date4j numbers weekdays from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
        // days_of_week from zero; a Wednesday, weekday 4, takes entry 3.
        String weekday = status.getResources().getStringArray(R.array.days_of_week)[day.getWeekDay() - 1];
        // The date field joins the date and the weekday with two spaces, while the list's subtitle
        // below uses one.
        assertEquals(day.format("MM-DD") + "  " + weekday, text(page, R.id.date));
        tap(page, R.id.search_btn);
        Intent next = nextStarted(status);
        // The started intent names its sender in the id extra.
        assertEquals("FlightDynamicActivity", next.getStringExtra("id"));
        FlightDynamicListActivity result = launch(FlightDynamicListActivity.class, next);

        View details = details(result);
        // The lower-case number typed above comes back upper-case in the title.
        assertEquals("CA1501", result.getSupportActionBar().getTitle().toString());
        assertEquals(day.format("MM-DD") + " " + weekday, result.getSupportActionBar().getSubtitle().toString());
        assertEquals("国航 CA1501", text(details, R.id.dynamic_air_line));
        assertEquals("Scheduled", text(details, R.id.dynamic_state));
        assertEquals("北京首都", text(details, R.id.dynamic_depart_airport));
        assertEquals("09:00", text(details, R.id.dynamic_depart_time));
        assertEquals("上海虹桥", text(details, R.id.dynamic_arrive_airport));
        assertEquals("11:10", text(details, R.id.dynamic_arrive_time));
        assertEquals(day.format("MM-DD"), text(details, R.id.dynamic_arrive_date));
    }

    @Test
    public void routeListsItsFlightsWithStatusesAndOpensOne() throws Exception {
        FlightDynamicActivity status = statusScreen();
        ((TabLayout) status.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        // Tab 1 is the route search; it is selected first so that its page is the one shown.
        View page = page(status, 1);
        pickCity(status, page, R.id.edit_arrive_city_layout, "Shanghai");
        tap(page, R.id.search_btn);
        // Shanghai is also the departure, as the later title Shanghai-Guangzhou shows, so this
        // search is refused with city_error_2 and nothing starts.
        assertEquals(status.getString(R.string.city_error_2), alertMessage());
        assertNull(shadowOf(status).getNextStartedActivity());

        pickCity(status, page, R.id.edit_arrive_city_layout, "Guangzhou");
        // Yesterday in the pinned zone, so every flight of that day has landed and each row reads
        // Arrived.
        DateTime yesterday = DateTime.today(TimeZone.getDefault()).minusDays(1);
        tap(page, R.id.date);
        // This date picker is looked up on the activity, not inside the page as on the
        // flight-number tab.
        pickDay((ViewGroup) status.findViewById(R.id.date_picker_layout11), yesterday);
        assertEquals(yesterday.format("MM-DD") + "  Yesterday", text(page, R.id.date));
        tap(page, R.id.search_btn);
        final FlightDynamicListActivity result = launch(FlightDynamicListActivity.class, nextStarted(status));
        final RecyclerView rows = (RecyclerView) result.findViewById(R.id.flight_dynamic_listView);
        // The result list becomes visible only after its rows load, so the test waits for that
        // before counting.
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return rows.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("Shanghai-Guangzhou", result.getSupportActionBar().getTitle().toString());
        assertEquals(5, rows.getAdapter().getItemCount());
        for (int i = 0; i < 5; i++) {
            assertEquals("Arrived", text(rowAt(rows, i), R.id.state));
        }
        assertEquals("南航 CZ3524", text(rowAt(rows, 0), R.id.air_line));
        assertEquals("07:40", text(rowAt(rows, 0), R.id.take_off_time));

        // The click goes to the row's content_layout; opening the second row shows its detail
        // fragment and retitles the bar with that flight's number.
        rowAt(rows, 1).findViewById(R.id.content_layout).performClick();
        View details = details(result);
        assertEquals("MU5301", result.getSupportActionBar().getTitle().toString());
        assertEquals("Arrived", text(details, R.id.dynamic_state));
        assertEquals("09:25", text(details, R.id.dynamic_depart_time));
        assertEquals("广州白云", text(details, R.id.dynamic_arrive_airport));
        assertEquals("11:55", text(details, R.id.dynamic_arrive_time));

        // Back leaves the detail and returns to the same list, with the route title put back.
        result.onBackPressed();
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals("Shanghai-Guangzhou", result.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void listBadgeOfEachStateHasItsTextAndColour() {
        // The three arrays line up by index: the model's state string, the label it must show, and
        // the drawable its badge must be made from; only the delayed state is yellow, and the
        // cancelled one uses circle_back.
        String[] states = {"延误", "取消", "起飞", "计划", "到达", "备降"};
        int[] labels = {R.string.flight_dynamic_delayed, R.string.flight_dynamic_abolish, R.string.flight_dynamic_off,
                R.string.flight_dynamic_plan, R.string.flight_dynamic_arr, R.string.flight_alternate};
        int[] badges = {R.drawable.circle_view_yellow, R.drawable.circle_back, R.drawable.circle_view_green,
                R.drawable.circle_view_green, R.drawable.circle_view_green, R.drawable.circle_view_green};
        // Every model shares the same flight, airports and times, so only flightState differs
        // between rows.
        ArrayList<FlightDynamicModel> list = new ArrayList<FlightDynamicModel>();
        for (String state : states) {
            FlightDynamicModel model = new FlightDynamicModel();
            model.flightNo = "CA1406";
            model.flightDepAirport = "成都双流国际机场";
            model.flightArrAirport = "北京首都国际机场";
            model.flightDeptimePlanDate = "2026-12-16 15:10";
            model.flightArrtimePlanDate = "2026-12-16 17:55";
            model.flightState = state;
            list.add(model);
        }
        // The adapter is tested on its own, in a RecyclerView built on the application context
        // with no activity around it.
        RecyclerView rows = new RecyclerView(RuntimeEnvironment.getApplication());
        rows.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        rows.setAdapter(new FlightDynamicListAdapter(RuntimeEnvironment.getApplication(), list));
        for (int i = 0; i < states.length; i++) {
            TextView badge = (TextView) rowAt(rows, i).findViewById(R.id.state);
            assertEquals(RuntimeEnvironment.getApplication().getString(labels[i]), badge.getText().toString());
            // The state string is the failure message, so a mismatch names the state;
            // getCreatedFromResId gives the resource id the background was inflated from.
            assertEquals(states[i], badges[i], shadowOf(badge.getBackground()).getCreatedFromResId());
        }
    }

    /** Opens flight status from the bar at the bottom of the flight search. */
    private static FlightDynamicActivity statusScreen() throws Exception {
        // Logs in from home and opens flight search, then opens the status screen from it.
        FlightSearchActivity search = open(home("zhangsan", "123456"), R.id.entry_flight);
        return open(search, R.id.flight_dynamic_entry);
    }

    private static View page(Activity status, int position) {
        // Idling first lets the pager attach its fragments; the tag is the one
        // FragmentPagerAdapter gives a page, built from the pager id and the position.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = status.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.add_view_pager + ":" + position);
        return page.getView();
    }

    /** Picks a city in the city list that a box of the page opens, and hands the choice back. */
    private static void pickCity(Activity host, View page, int box, String name) throws Exception {
        // The box's click starts the city list, and the same request intent is used at the end to
        // hand the choice back.
        page.findViewById(box).performClick();
        Intent request = nextStarted(host);
        final CityListActivity cities = launch(CityListActivity.class, request);
        RecyclerView list = (RecyclerView) cities.findViewById(R.id.recyclerView_view);
        int i = 0;
        // Rows are scanned from the top until one's text equals the name.
        while (!name.equals(text(rowAt(list, i), R.id.text))) {
            i++;
        }
        rowAt(list, i).findViewById(R.id.text).performClick();
        // Picking a city finishes the list screen; waiting for isFinishing makes sure its result
        // code and intent are set before they are read.
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return cities.isFinishing();
            }
        });
        // The host then receives that result for the original request, which is how the chosen
        // city reaches the box.
        shadowOf(host).receiveResult(request, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
    }

    private static View details(final Activity result) throws Exception {
        // The detail fragment is looked up by the tag FlightDynamicFragment; both it and its view
        // must exist before the view is read.
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                Fragment details = result.getFragmentManager().findFragmentByTag("FlightDynamicFragment");
                return details != null && details.getView() != null;
            }
        });
        return result.getFragmentManager().findFragmentByTag("FlightDynamicFragment").getView();
    }

    private static void tap(View page, int id) {
        page.findViewById(id).performClick();
        // Idling after the click runs whatever the click posted, such as a dialog or a started
        // screen, before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String alertMessage() {
        // Reads the message of the most recent alert dialog, which is the one a refused search
        // shows.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
