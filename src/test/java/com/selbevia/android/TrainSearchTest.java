/*
 * Robolectric tests of the train search screens: picking, checking and swapping stations, picking
 * the day, remembering the last search, and sorting and filtering the trains found. They also
 * cover the detail card's stops and seats, and how a seat class weighed against the user's travel
 * policy leads to a reason card, a refusal or no booking at all. TrainSteps carries each test to
 * the train list and the detail card. The row helpers join a row's fields with spaces, so one
 * assertion checks a whole row. The sort and filter constants are item positions in the menus that
 * chooseFromMenu opens.
 */
package com.selbevia.android;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevia.android.train.activity.TrainListActivity;
import com.selbevia.android.train.activity.TrainOrderActivity;
import com.selbevia.android.train.activity.TrainSearchActivity;

import hirondelle.date4j.DateTime;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static com.selbevia.android.CityPickerTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrainSearchTest extends AppTestCase {
    private static final DateTime DAY = DateTime.today(TimeZone.getDefault()).plusDays(3);
    /**
     * Positions in the sort menu.
     */
    private static final int BY_DEPARTURE = 0;
    private static final int BY_ARRIVAL = 1;
    private static final int BY_DURATION = 2;
    /**
     * Positions in the filter menu; with this data position 1 keeps the G and D trains and
     * position 2 keeps the rest.
     */
    private static final int ALL = 0;
    private static final int GDC = 1;
    private static final int OTHERS = 2;

    @Test
    public void stationsArePickedSwappedAndSearchedOnTheDay() throws Exception {
        IndexActivity home = home("zhangsan", "123456");
        TrainSearchActivity search = open(home, R.id.entry_train);
        assertEquals("shanghai", text(search, R.id.text_depart_city));
        assertEquals("beijing", text(search, R.id.text_arrive_city));

        // Departure and arrival are now both beijing, so searching shows train_station_error_tip
        // and starts no activity.
        TrainSteps.pickStation(search, R.id.edit_depart_city_layout, "beijing");
        click(search, R.id.search_btn);
        assertEquals(search.getString(R.string.train_station_error_tip),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(search).getNextStartedActivity());

        CityListActivity picker = open(search, R.id.edit_arrive_city_layout);
        CityPickerTest.searchFor(picker, "上海");
        // The query 上海 matches both of these stations.
        assertEquals(Arrays.asList("shanghai", "shanghaihongqiao"), texts(picker, R.id.search_result_view, R.id.text));
        CityPickerTest.pick(search, picker, R.id.search_result_view, "shanghaihongqiao", 2, "model");
        assertEquals("shanghaihongqiao", text(search, R.id.text_arrive_city));

        // The boxes slide past each other: the arrival box now sits first, as the departure.
        click(search, R.id.text_change);
        click(search, R.id.date);
        RoundTripTest.pickDay((ViewGroup) search.findViewById(R.id.date_picker_layout), DAY);
        // The picked day is shown as D/M/YYYY in this locale.
        assertEquals(DAY.format("D/M/YYYY"), text(search, R.id.date));
        click(search, R.id.search_btn);
        TrainListActivity list = follow(search);
        // The title puts shanghaihongqiao first, which shows the swap took effect.
        assertEquals("shanghaihongqiao-beijing", list.getSupportActionBar().getTitle());
        assertEquals(DAY.format("D/M"), list.getSupportActionBar().getSubtitle());
        assertEquals(Arrays.asList("G2", "T110"), numbers(list));

        // The next search starts from the stations last searched.
        TrainSearchActivity again = open(home, R.id.entry_train);
        // Both stations come back from the last search rather than the defaults.
        assertEquals("shanghaihongqiao", text(again, R.id.text_depart_city));
        assertEquals("beijing", text(again, R.id.text_arrive_city));

        // Each box's picker lists the station last searched from it first, under the history badge.
        picker = open(search, R.id.edit_arrive_city_layout);
        // Only the first two entries are checked: the last searched station, under the history
        // title, then the hot list.
        assertEquals(Arrays.asList("shanghaihongqiao", "beijing"), texts(picker, R.id.recyclerView_view, R.id.text).subList(0, 2));
        assertEquals(Arrays.asList(search.getString(R.string.history), search.getString(R.string.hot)),
                texts(picker, R.id.recyclerView_view, R.id.title).subList(0, 2));
    }

    @Test
    public void theRoutesTrainsAreSortedAndFiltered() throws Exception {
        // Durations follow from the times: 07:30 to 08:35 is 1h05m, 08:00 to 08:59 is 0h59m and
        // 10:10 to 12:31 is 2h21m.
        TrainListActivity list = TrainSteps.trainList(home("zhangsan", "123456"), DAY, "shanghai", "hangzhou");
        assertEquals("shanghai-hangzhou", list.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("D3101 07:30 上海虹桥 08:35 杭州东 1h05m 二等座 from ￥67.0",
                "G7311 08:00 上海虹桥 08:59 杭州东 0h59m 二等座 from ￥67.0",
                "K8351 10:10 上海 12:31 杭州 2h21m 硬座 from ￥23.0"), rows(list));

        chooseFromMenu(list, R.id.sort_btn, BY_DURATION);
        // Shortest first: 0h59m, 1h05m, 2h21m.
        assertEquals(Arrays.asList("G7311", "D3101", "K8351"), numbers(list));
        chooseFromMenu(list, R.id.filter_btn, OTHERS);
        assertEquals(Arrays.asList("K8351"), numbers(list));
        chooseFromMenu(list, R.id.filter_btn, GDC);
        // The filter keeps the duration sort, so G7311 still comes first.
        assertEquals(Arrays.asList("G7311", "D3101"), numbers(list));
        chooseFromMenu(list, R.id.sort_btn, BY_DEPARTURE);
        // Sorting by departure inside the filter puts 07:30 before 08:00.
        assertEquals(Arrays.asList("D3101", "G7311"), numbers(list));
        chooseFromMenu(list, R.id.sort_btn, BY_DURATION);
        chooseFromMenu(list, R.id.filter_btn, ALL);
        // Clearing the filter keeps the current sort and brings K8351 back last.
        assertEquals(Arrays.asList("G7311", "D3101", "K8351"), numbers(list));
        chooseFromMenu(list, R.id.sort_btn, BY_ARRIVAL);
        // Arrivals 08:35, 08:59 and 12:31 give this order.
        assertEquals(Arrays.asList("D3101", "G7311", "K8351"), numbers(list));
    }

    @Test
    public void aTrainShowsItsStopsAndSeatsAndAsksWhyForASeatAboveThePolicy() throws Exception {
        TrainListActivity list = TrainSteps.trainList(home("zhangsan", "123456"), DAY, "beijing", "shanghai");
        assertEquals(Arrays.asList("G1", "G3", "T109"), numbers(list));
        // Row 0 is G1; openTrain waits until its own stops and tickets left have replaced anything
        // shown before.
        View detail = TrainSteps.openTrain(list, 0);
        assertEquals("G1", text(detail, R.id.number));
        // The first and last stops are coloured blue; the stops between show how long the train
        // waits there.
        assertEquals(Arrays.asList("09:00 北京南 blue", "10:24 济南西 Stops 2 min", "12:04 南京南 Stops 2 min",
                "13:28 上海虹桥 blue"), stops(list, detail));
        assertEquals(Arrays.asList("商务座 ￥1753 8 left", "一等座 ￥936 40 left", "二等座 ￥553.5 300 left"), seats(detail));

        // zhangsan may take second class on a G train: first class asks for a reason on the order.
        TrainOrderActivity order = bookSelf(list, 1, "High-speed/intercity: Second class or lower; "
                + "EMU: Second class or lower; other trains: Hard sleeper or lower");
        assertEquals(View.VISIBLE, order.findViewById(R.id.reason_card_view).getVisibility());
        assertEquals("The seat is outside the travel policy \"普通员工差旅标准\":", text(order, R.id.seat_type_text));
        // Row 2 is 二等座, inside the policy, so no reason is asked for.
        order = TrainSteps.bookSeat(list, 2, R.id.travel_type_self);
        assertEquals(View.GONE, order.findViewById(R.id.reason_card_view).getVisibility());

        // Back closes the card; the T train's sleepers show once each, by their lower berth.
        list.onBackPressed();
        // The main looper is moved 300 ms ahead so work posted within that time runs before the
        // card's visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, list.findViewById(R.id.detail_layout).getVisibility());
        detail = TrainSteps.openTrain(list, 2);
        assertEquals("T109", text(detail, R.id.number));
        assertEquals(7, ((ViewGroup) detail.findViewById(R.id.stop_info_list)).getChildCount());
        assertEquals(Arrays.asList("高级软卧 ￥878 2 left", "软卧 ￥513.5 10 left", "硬卧 ￥326.5 40 left",
                "硬座 ￥177.5 100 left"), seats(detail));
        // 软卧 is above "Hard sleeper or lower" and asks for a reason; 硬卧 in row 2 does not.
        order = TrainSteps.bookSeat(list, 1, R.id.travel_type_self);
        assertEquals(View.VISIBLE, order.findViewById(R.id.reason_card_view).getVisibility());
        order = TrainSteps.bookSeat(list, 2, R.id.travel_type_self);
        assertEquals(View.GONE, order.findViewById(R.id.reason_card_view).getVisibility());
    }

    @Test
    public void aSeatAboveLisisPolicyIsRefused() throws Exception {
        TrainListActivity list = TrainSteps.trainList(home("lisi", "654321"), DAY, "beijing", "shanghai");
        TrainSteps.openTrain(list, 0);
        TrainOrderActivity order = TrainSteps.bookSeat(list, 1, R.id.travel_type_self);
        // For lisi, 一等座 is within the policy and needs no reason.
        assertEquals(View.GONE, order.findViewById(R.id.reason_card_view).getVisibility());

        order = TrainSteps.bookSeat(list, 0, R.id.travel_type_self);
        assertEquals(View.VISIBLE, order.findViewById(R.id.reason_card_view).getVisibility());
        final ViewGroup passengers = (ViewGroup) order.findViewById(R.id.passenger_list);
        // Waits for the first passenger's cost centre text before submitting, so the order form
        // has finished loading.
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return text(passengers.getChildAt(0), R.id.cost_info_sector).length() > 0;
            }
        });
        click(order, R.id.submit_btn);
        // 商务座 shows the reason card, yet submitting is refused with can_not_booking and nothing is
        // stored.
        assertEquals(order.getString(R.string.can_not_booking),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(mBackend.trainOrdersOf("lisi").isEmpty());
    }

    @Test
    public void soldOutSeatsCannotBeBookedAndSortsUseDateAndDuration() throws Exception {
        TrainListActivity list = TrainSteps.trainList(home("zhangsan", "123456"), DAY, "beijing", "shanghai");
        // T109 arrives at 09:15 the next morning, after G3's 18:28.
        chooseFromMenu(list, R.id.sort_btn, BY_ARRIVAL);
        assertEquals(Arrays.asList("G1", "G3", "T109"), numbers(list));
        // G1 and G3 take as long (4h28m), so either may come first; the filter keeps the sort.
        chooseFromMenu(list, R.id.sort_btn, BY_DURATION);
        // G1 and G3 tie on duration, so only T109's place is fixed.
        assertEquals("T109", numbers(list).get(2));
        chooseFromMenu(list, R.id.filter_btn, GDC);
        // A set is compared because the tie leaves the order of G1 and G3 open.
        assertEquals(new HashSet<String>(Arrays.asList("G1", "G3")), new HashSet<String>(numbers(list)));
        chooseFromMenu(list, R.id.filter_btn, ALL);
        assertEquals("T109", numbers(list).get(2));
        chooseFromMenu(list, R.id.sort_btn, BY_DEPARTURE);
        assertEquals(Arrays.asList("G1", "G3", "T109"), numbers(list));

        View detail = TrainSteps.openTrain(list, 1);
        // Row 1 is G3, whose first two seat classes are sold out.
        assertEquals(Arrays.asList("商务座 ￥1753 Sold out", "一等座 ￥936 Sold out", "二等座 ￥553.5 2 left"), seats(detail));
        ViewGroup seats = (ViewGroup) detail.findViewById(R.id.seat_layout);
        seats.getChildAt(0).findViewById(R.id.btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Tapping a sold-out seat opens no trip-type dialog; the latest dialog may be null or one
        // already closed.
        assertFalse(dialog != null && dialog.isShowing());
    }

    /** Books the seat row for oneself, checking the policy the trip-type dialog shows. */
    private static TrainOrderActivity bookSelf(TrainListActivity list, int seat, String policy) throws Exception {
        ViewGroup seats = (ViewGroup) list.findViewById(R.id.seat_layout);
        seats.getChildAt(seat).findViewById(R.id.btn).performClick();
        // Idling lets the tap open the trip-type dialog before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = OrderSteps.tripTypeDialog();
        // The self policy text is read from the dialog's decor view before the self option is
        // tapped.
        assertEquals(policy, text(dialog.getWindow().getDecorView(), R.id.travel_type_self_policy));
        dialog.findViewById(R.id.travel_type_self).performClick();
        return follow(list);
    }

    private static List<String> numbers(TrainListActivity list) throws Exception {
        return texts(TrainSteps.trains(list), R.id.number);
    }

    private static List<String> rows(TrainListActivity list) throws Exception {
        RecyclerView trains = TrainSteps.trains(list);
        List<String> rows = new ArrayList<String>();
        // Iterates the adapter's count and reaches each row through rowAt, so every train is read.
        for (int i = 0; i < trains.getAdapter().getItemCount(); i++) {
            View row = rowAt(trains, i);
            rows.add(join(row, R.id.number, R.id.depart_time, R.id.depart_station, R.id.arrive_time,
                    R.id.arrive_station, R.id.duration, R.id.price));
        }
        return rows;
    }

    /** Each stop's time, station and stay; "blue" for the user's boarding and alighting stations. */
    private static List<String> stops(TrainListActivity list, View detail) {
        ViewGroup stops = (ViewGroup) detail.findViewById(R.id.stop_info_list);
        // A station drawn in this colour counts as blue.
        int blue = list.getResources().getColor(R.color.blue);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < stops.getChildCount(); i++) {
            View stop = stops.getChildAt(i);
            boolean isBlue = ((TextView) stop.findViewById(R.id.station)).getCurrentTextColor() == blue;
            rows.add(join(stop, R.id.time, R.id.station) + " "
                    + (isBlue ? "blue" : text(stop, R.id.stop_duration)));
        }
        return rows;
    }

    private static List<String> seats(View detail) {
        ViewGroup seats = (ViewGroup) detail.findViewById(R.id.seat_layout);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < seats.getChildCount(); i++) {
            rows.add(join(seats.getChildAt(i), R.id.seat_name, R.id.price, R.id.yupiao));
        }
        return rows;
    }

    private static String join(View root, int... ids) {
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            // A space goes before every field except the first; while the builder is still empty,
            // an empty field adds nothing and no space follows it.
            text.append(text.length() == 0 ? "" : " ").append(text(root, id));
        }
        return text.toString();
    }
}
