/*
 * Runs the taxi flows end to end under Robolectric against the backend in mBackend, checking both
 * what the screens show and the orders recorded for zhangsan. Each test books a ride, either
 * through TaxiSteps or through the airport screen's helpers at the bottom of the class. The frame
 * clock is paused before every test, so time only moves when the code idles the main looper or
 * waits. The waiting screen polls on the device's clock, so driverFound and patiently sleep in
 * real time while idling the looper until that screen starts the next activity.
 */
package com.selbevia.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.NumberPicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.selbevia.android.fragment.ProgressDialog;
import com.selbevia.android.server.TaxiData;
import com.selbevia.android.taxi.activity.TaxiBookingActivity;
import com.selbevia.android.taxi.activity.TaxiOrderActivity;
import com.selbevia.android.taxi.activity.TaxiPickAirportActivity;
import com.selbevia.android.taxi.activity.TaxiRouteActivity;
import com.selbevia.android.user.activity.UserOrderListActivity;
import com.selbevia.android.utils.DateUtils;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Waiting for a driver, the route, re-sending, cancelling, and airport pick-up and see-off. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class TaxiOrderTest extends AppTestCase {

    /**
     * Runs before each test so that every request goes to mBackend and the frame clock is already
     * paused when the first screen opens.
     */
    @Before
    public void partner() {
        TaxiSteps.partner(mBackend);
    }

    @Test
    public void aDriverTakesAnOrderForNowAndTheRouteShowsHimAndTheWay() throws Exception {
        // Books from the default Shanghai position to the place found by its keyword in Shanghai,
        // then submits, returning the screen that waits for a driver.
        TaxiOrderActivity waiting = TaxiSteps.orderNow(home("zhangsan", "123456"));
        assertEquals(waiting.getString(R.string.user_car_now), text(waiting, R.id.taxi_type));
        assertEquals("外滩", text(waiting, R.id.dest_loc));
        // onlyOrder also asserts there is exactly one order, so this checks that submitting
        // created one order, not several.
        assertEquals(TaxiData.STATUS_WAITING, onlyOrder().status);

        // The screen polls until a driver of the city takes the order, then shows him and the route.
        Intent started = driverFound(waiting);
        // A ride for now, once taken, moves on to the route screen and closes the waiting screen.
        assertEquals(TaxiRouteActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(waiting.isFinishing());
        TaxiData.TaxiOrder order = onlyOrder();
        assertEquals(TaxiData.STATUS_TAKEN, order.status);
        assertEquals("陈志明", order.driverName);
        // Robolectric does not start the recorded intent itself, so the route screen is launched
        // from it here.
        final TaxiRouteActivity route = launch(TaxiRouteActivity.class, started);
        // The driver's details arrive after the screen opens; a non-empty phone is taken as the
        // sign that they have been filled in.
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return text(route, R.id.driver_phone).length() > 0;
            }
        });
        assertEquals("陈志明", text(route, R.id.driver_name));
        assertEquals("13920000001", text(route, R.id.driver_phone));
        assertEquals(route.getString(R.string.taxi_route_car, "别克君越 银色", "沪A·M2345"), text(route, R.id.driver_car));
        // Expects exactly two markers, start first and destination second, each matching the
        // order's coordinates to within 1e-6 degrees.
        List<Marker> ends = ((MapView) route.findViewById(R.id.route_map_view)).getMap().getMapScreenMarkers();
        assertEquals(2, ends.size());
        assertEquals(order.startLat, ends.get(0).getPosition().latitude, 1e-6);
        assertEquals(order.startLng, ends.get(0).getPosition().longitude, 1e-6);
        assertEquals(order.destLat, ends.get(1).getPosition().latitude, 1e-6);
        assertEquals(order.destLng, ends.get(1).getPosition().longitude, 1e-6);
    }

    @Test
    public void anOrderNoDriverTakesIsSentAgainThenCancelled() throws Exception {
        // 成都 has no free driver.
        final TaxiOrderActivity waiting = TaxiSteps.orderNow(home("zhangsan", "123456"), 30.60, 104.05, "成都", "天府", "天府广场");
        final View again = waiting.findViewById(R.id.again_btn);
        // patiently rather than waitUntil, because the untaken state only appears after the
        // screen's polls, which run on the real clock.
        patiently(new Condition() {
            @Override
            public boolean holds() {
                return again.getVisibility() == View.VISIBLE;
            }
        });
        TaxiData.TaxiOrder order = onlyOrder();
        assertEquals("成都", order.cityName);
        assertEquals(TaxiData.STATUS_UNTAKEN, order.status);

        // Re-sending puts the same order back into waiting; onlyOrder still asserts a single
        // order, so re-sending must not create a second one.
        click(waiting, R.id.again_btn);
        waitForToast(waiting.getString(R.string.taxi_order_sucess));
        assertEquals(TaxiData.STATUS_WAITING, onlyOrder().status);

        // Cancelling asks first.
        click(waiting, R.id.cancel_order_btn);
        // The confirmation is the most recent dialog shown, cast to MaterialDialog so its content
        // and buttons can be reached.
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(waiting.getString(R.string.user_cancel), ask.getContentView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        // The screen finishes only after the cancel request has been answered, so the toast and
        // the status are checked after that.
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return waiting.isFinishing();
            }
        });
        assertEquals(waiting.getString(R.string.cancel_order_success), ShadowToast.getTextOfLatestToast());
        assertEquals(TaxiData.STATUS_CANCELLED, onlyOrder().status);
    }

    @Test
    public void aScheduledOrderTakenGoesOnToTheTaxiOrders() throws Exception {
        TaxiBookingActivity booking = TaxiSteps.booking(home("zhangsan", "123456"));
        TaxiSteps.locate(booking, TaxiSteps.SHANGHAI_LAT, TaxiSteps.SHANGHAI_LNG);
        TaxiSteps.place(booking, R.id.to_address_view, "上海", "外滩", "外滩");
        TaxiSteps.estimated(booking);
        TaxiSteps.tap(booking, R.id.booking_time_layout);
        // Chooses row 2 of the time picker; the label it returns is what the order and the list
        // row must show.
        String time = pickTime(booking, 2);
        TaxiOrderActivity waiting = TaxiSteps.submit(booking);
        assertEquals(waiting.getString(R.string.user_car_subscribe), text(waiting, R.id.taxi_type));
        TaxiData.TaxiOrder order = onlyOrder();
        // A scheduled order is type 2 with the picked time; the type is turned into a string with
        // "" + so both lists hold strings.
        assertEquals(Arrays.asList("2", time), Arrays.asList("" + order.orderType, order.orderTime));

        Intent started = driverFound(waiting);
        // A scheduled order that has been taken goes to the order list, on page 3, instead of the
        // route screen.
        assertEquals(UserOrderListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("index", 0));
        assertEquals(TaxiData.STATUS_TAKEN, onlyOrder().status);
        UserOrderListActivity orders = launch(UserOrderListActivity.class, started);
        assertEquals(3, ((ViewPager) orders.findViewById(R.id.view_pager)).getCurrentItem());
        final RecyclerView list = (RecyclerView) orders.findViewById(R.id.taxi_list);
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
        // The first row must show the picked time, the taken status and both addresses of the
        // order.
        View row = rowAt(list, 0);
        assertEquals(Arrays.asList(time, orders.getString(R.string.taxi_status_taken), order.startAddr, "外滩"),
                Arrays.asList(text(row, R.id.order_time), text(row, R.id.order_status), text(row, R.id.start_address),
                        text(row, R.id.dest_address)));
    }

    @Test
    public void airportPickUpByFlightForAContactAndSeeOffAtATimePaidPrivately() throws Exception {
        IndexActivity home = home("zhangsan", "123456");
        // The flight's landing time is shown as today's date plus a clock time, so the expected
        // text is built from today's date.
        String today = DateUtils.formatDate(new Date());

        // Pick-up: the flight asks for the city first, then finds the airport it lands at.
        TaxiPickAirportActivity airport = open(home, R.id.entry_airport);
        View pickUp = tab(airport, 0);
        // Tapping the flight row before any city is chosen opens the city list first; pickCity
        // chooses Shanghai there.
        pickUp.findViewById(R.id.flight_num_layout).performClick();
        TaxiSteps.pickCity(airport, "上海");
        // MU5101 lands in Beijing rather than the chosen city, so the screen only shows a message
        // naming the flight in capitals and that airport; the dialog is dismissed before the next
        // try.
        flight(pickUp, "mu5101");
        assertEquals(airport.getString(R.string.taxi_airport_flight_city, "MU5101", "北京首都国际机场"),
                FlightOrderTest.shownMessage());
        ShadowDialog.getLatestDialog().dismiss();
        // This flight lands in Shanghai, so the number (in capitals), the airport and the landing
        // time all fill in.
        flight(pickUp, "fm9108");
        assertEquals("FM9108", text(pickUp, R.id.flight_num));
        assertEquals("上海浦东国际机场", text(pickUp, R.id.select_airport));
        assertEquals(today + " 17:50", text(pickUp, R.id.booking_time));
        place(airport, pickUp, "人民");
        assertEquals("人民广场", text(pickUp, R.id.depart));
        // Row 1 of the estimates list is the comfort class; the row then shows its estimated
        // price.
        carType(pickUp, 1);
        assertEquals("舒适型 预估￥100.7", text(pickUp, R.id.taxi_type));
        passenger(airport, pickUp, "王芳");
        assertEquals("王芳", text(pickUp, R.id.booking_name));
        // Billed to the company: another cost centre than the user's own.
        assertEquals(airport.getString(R.string.use_car_company), text(pickUp, R.id.pick_pay_type_name));
        assertEquals("研发部", text(pickUp, R.id.cost_center_info));
        pickUp.findViewById(R.id.cost_center_info_layout).performClick();
        pickItem(2);
        assertEquals("行政部", text(pickUp, R.id.cost_center_info));
        TaxiData.TaxiOrder pickUpOrder = submit(airport, pickUp);
        assertEquals(Arrays.asList("上海", "上海浦东国际机场", "人民广场", "2", today + " 17:50"), Arrays.asList(
                pickUpOrder.cityName, pickUpOrder.startAddr, pickUpOrder.destAddr, "" + pickUpOrder.orderType, pickUpOrder.orderTime));
        // The passenger's name and phone come from the chosen contact, while customerPhone stays
        // the booking user's; products prints as a bracketed list.
        assertEquals(Arrays.asList("王芳", "13900000011", "13800000001", "[舒适型]"), Arrays.asList(
                pickUpOrder.passengerName, pickUpOrder.passengerPhone, pickUpOrder.customerPhone, "" + pickUpOrder.products));
        // Provider 15 with pay and expense type 1 for a company-paid order; the privately paid
        // see-off below has 2 and 2.
        assertEquals(Arrays.asList(15, 1, 1), Arrays.asList(pickUpOrder.orderProvider, pickUpOrder.payType, pickUpOrder.expenseType));
        assertEquals("行政部", pickUpOrder.costCenterName);

        // See-off: the city first, then an airport from its list, a time, paid privately.
        airport = open(home, R.id.entry_airport);
        ((TabLayout) airport.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        // Lets the tab change settle so the see-off fragment's view exists before it is looked up.
        FlightOrderTest.idle();
        View seeOff = tab(airport, 1);
        seeOff.findViewById(R.id.select_airport).performClick();
        TaxiSteps.pickCity(airport, "北京");
        RecyclerView airports = (RecyclerView) airport.findViewById(R.id.airport_recyclerView);
        // Beijing's airports are listed in order; the second one is chosen.
        waitForRows(airports, R.id.text1, "北京首都国际机场", "北京大兴国际机场");
        rowAt(airports, 1).findViewById(R.id.layout_container).performClick();
        FlightOrderTest.idle();
        assertEquals("北京大兴国际机场", text(seeOff, R.id.select_airport));
        // Tapping car type before a place is chosen only shows a toast asking for the place, which
        // is asserted here.
        seeOff.findViewById(R.id.select_type).performClick();
        assertEquals(airport.getString(R.string.taxi_airport_select_place), ShadowToast.getTextOfLatestToast());
        place(airport, seeOff, "王府井");
        seeOff.findViewById(R.id.booking_time_layout).performClick();
        String time = pickTime(airport, 3);
        assertEquals(time, text(seeOff, R.id.booking_time));
        carType(seeOff, 0);
        // Flipping the switch changes see-off billing from company to private.
        seeOff.findViewById(R.id.see_off_cost_switch).performClick();
        assertEquals(airport.getString(R.string.use_car_private), text(seeOff, R.id.see_pay_type_name));
        TaxiData.TaxiOrder seeOffOrder = submit(airport, seeOff);
        assertEquals(Arrays.asList("北京", "王府井", "北京大兴国际机场", "2", time), Arrays.asList(
                seeOffOrder.cityName, seeOffOrder.startAddr, seeOffOrder.destAddr, "" + seeOffOrder.orderType, seeOffOrder.orderTime));
        // No contact is chosen for see-off, so the passenger is the user.
        assertEquals(Arrays.asList("张三", "13800000001", "[经济型]"), Arrays.asList(
                seeOffOrder.passengerName, seeOffOrder.passengerPhone, "" + seeOffOrder.products));
        assertEquals(Arrays.asList(15, 2, 2), Arrays.asList(seeOffOrder.orderProvider, seeOffOrder.payType, seeOffOrder.expenseType));
    }

    // ---- steps ----

    /** zhangsan's one taxi order in the stand-in. */
    private TaxiData.TaxiOrder onlyOrder() {
        // Orders are read from the backend, not from the screen; exactly one is required.
        List<TaxiData.TaxiOrder> orders = mBackend.taxiOrdersOf("zhangsan");
        assertEquals(1, orders.size());
        return orders.get(0);
    }

    /** Waits, as the screen polls every five seconds, until a driver takes the order; the screen it goes to. */
    private static Intent driverFound(final TaxiOrderActivity waiting) throws Exception {
        // peek only looks at the started intent without taking it; getNextStartedActivity below
        // then takes it for the caller.
        patiently(new Condition() {
            @Override
            public boolean holds() {
                return shadowOf(waiting).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(waiting).getNextStartedActivity();
    }

    /** As waitUntil, for the waiting screen's polls, which come on the device's own clock every five seconds. */
    private static void patiently(Condition condition) throws Exception {
        // Gives the polls up to 30 s of real time before the test fails.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The real sleep lets the device clock move for the polls, and idleFor then runs
            // whatever they posted to the main looper.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Taps submit, which must be enabled; the stand-in's newest order, which the waiting screen is opened for. */
    private TaxiData.TaxiOrder submit(TaxiPickAirportActivity airport, View tab) throws Exception {
        // The count taken before tapping proves that exactly one order is added.
        int before = mBackend.taxiOrdersOf("zhangsan").size();
        assertTrue(tab.findViewById(R.id.submit_taxi_type).isEnabled());
        tab.findViewById(R.id.submit_taxi_type).performClick();
        Intent waiting = nextStarted(airport);
        assertEquals(TaxiOrderActivity.class.getName(), waiting.getComponent().getClassName());
        assertTrue(airport.isFinishing());
        List<TaxiData.TaxiOrder> orders = mBackend.taxiOrdersOf("zhangsan");
        assertEquals(before + 1, orders.size());
        // The last order in the list is taken as the new one, and the waiting screen must have
        // been opened with its tpOrderId.
        TaxiData.TaxiOrder order = orders.get(orders.size() - 1);
        assertEquals(order.tpOrderId, waiting.getStringExtra("tpOrderId"));
        return order;
    }

    /** Taps the passenger row and picks the contact from the list it opens. */
    private static void passenger(TaxiPickAirportActivity airport, View tab, String name) throws Exception {
        tab.findViewById(R.id.booking_other_layout).performClick();
        TaxiSteps.contact(airport, name);
    }

    /** Picks the row of the list dialog on screen. */
    private static void pickItem(int row) {
        // Idles first so the list dialog opened by the preceding click is on screen before its row
        // is picked.
        FlightOrderTest.idle();
        pickListItem(row);
    }

    /** Turns the time picker the screen shows to the row and confirms; returns the time picked. */
    private static String pickTime(Activity screen, int row) {
        // Lets the time dialog open and lay out before its picker is found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        NumberPicker picker = (NumberPicker) screen.findViewById(R.id.time_picker);
        picker.setValue(row);
        // Reads the label at the chosen index, which is the text the screen is expected to show
        // after confirming.
        String time = picker.getDisplayedValues()[row];
        screen.findViewById(R.id.confirm_btn).performClick();
        FlightOrderTest.idle();
        return time;
    }

    /** The view of the airport screen's tab: 0 pick-up, 1 see-off. */
    private static View tab(TaxiPickAirportActivity airport, int position) {
        // The tag has the form a FragmentPagerAdapter gives its pages: android:switcher, then the
        // pager id, then the position.
        return airport.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position).getView();
    }

    /** Types the flight number into the dialog the flight row opens; waits for the flight or a message. */
    private static void flight(final View tab, final String number) throws Exception {
        tab.findViewById(R.id.flight_num_layout).performClick();
        FlightOrderTest.idle();
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText(number);
        input.getActionButton(DialogAction.POSITIVE).performClick();
        // Done once no progress dialog is showing and either a message has appeared or the flight
        // number is shown; the comparison ignores case because the screen shows the number in
        // capitals.
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                String message = FlightOrderTest.shownMessage();
                return !busy((Activity) tab.getContext())
                        && (message != null || number.equalsIgnoreCase(text(tab, R.id.flight_num)));
            }
        });
    }

    /** Whether the screen shows a progress dialog. */
    private static boolean busy(Activity activity) {
        // Looks only at the platform fragment manager, where the screen's progress dialog lives.
        for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof ProgressDialog) {
                return true;
            }
        }
        return false;
    }

    /** Searches the place by the word and picks the first place found. */
    private static void place(TaxiPickAirportActivity airport, View tab, String word) throws Exception {
        tab.findViewById(R.id.depart).performClick();
        FlightOrderTest.idle();
        type(airport, R.id.search_text, word);
        final RecyclerView found = (RecyclerView) airport.findViewById(R.id.search_recyclerView);
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                // The search answers asynchronously; the first result is clicked as soon as any
                // result is listed.
                return found.getAdapter().getItemCount() > 0;
            }
        });
        rowAt(found, 0).findViewById(R.id.layout_container).performClick();
        FlightOrderTest.idle();
    }

    /** Asks for the estimates and picks the car type in the row. */
    private static void carType(View tab, int row) throws Exception {
        tab.findViewById(R.id.select_type).performClick();
        // PaymentTest.listDialog is called between the tap on car type and picking the row from
        // the list dialog.
        PaymentTest.listDialog();
        pickItem(row);
    }
}
