/*
 * Checks the flight search and list screens: search validation, the rendered rows, sorting from
 * the menu, airline and class filters, a flight's detail with fare classes, change rules and the
 * booking policy, and, directly, FlightHelper's sorting and policy rule. The UI tests log in from
 * the home screen, go from search to list through openList, and wait with waitForList until the
 * list fragment is showing and no LoadingFragment is left. The last two tests build
 * FlightListAdapter, FlightListModel and FlightClassModel values by hand and need no server.
 */
package com.selbevia.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbevia.android.business.account.CorpPolicyResponse;
import com.selbevia.android.business.flight.FlightClassModel;
import com.selbevia.android.business.flight.FlightListModel;
import com.selbevia.android.enumtype.FlightSortEnum;
import com.selbevia.android.flight.activity.FlightListActivity;
import com.selbevia.android.flight.activity.FlightSearchActivity;
import com.selbevia.android.flight.adapter.FlightListAdapter;
import com.selbevia.android.flight.fragment.FlightListFragment;
import com.selbevia.android.flight.model.FlightPolicyRuleModel;
import com.selbevia.android.flight.model.FlightSearchConditionsModel;
import com.selbevia.android.helper.FlightHelper;
import com.selbevia.android.storage.CacheManager;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.selbevia.android.CityPickerTest.texts;
import static com.selbevia.android.RoundTripTest.pickDay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlightSearchTest extends AppTestCase {
    /**
     * Computed once in the default time zone; every date in the tests is a number of days after
     * it.
     */
    private static final DateTime TODAY = DateTime.today(TimeZone.getDefault());

    @Test
    public void oneWaySearchListsTheDaysFlightsSortedAndFiltered() throws Exception {
        FlightSearchActivity search = open(home("zhangsan", "123456"), R.id.entry_flight);
        // The title below shows Shanghai as the departure, so picking Shanghai as the arrival
        // makes both ends the same city: the search shows city_error and starts no activity.
        pickCity(search, R.id.edit_arrive_city_layout, "Shanghai");
        click(search, R.id.search_btn);
        assertEquals(search.getString(R.string.city_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(search).getNextStartedActivity());

        pickCity(search, R.id.edit_arrive_city_layout, "Beijing");
        DateTime day = TODAY.plusDays(2);
        pickDepartDay(search, day);
        // The date box shows day/month; the list subtitle below uses day/month/year.
        assertEquals(day.format("D/M"), text(search, R.id.date));
        FlightListActivity list = openList(search);
        assertEquals("Shanghai-Beijing", list.getSupportActionBar().getTitle());
        assertEquals("One way," + day.format("D/M/YYYY") + " depart", list.getSupportActionBar().getSubtitle());
        // Without a sort, rows are in departure-time order.
        assertEquals(Arrays.asList("东航MU5101 07:00 SHA T2 09:15 PEK T2 2h15m 经济舱\\L ￥740",
                "国航CA1502 08:30 SHA T2 10:45 PEK T3 2h15m 经济舱\\K ￥810",
                "海航HU7604 10:05 SHA T2 12:20 PEK T1 2h15m 经济舱\\Q ￥620",
                "上航FM9107 13:10 PVG T1 15:35 PEK T2 2h25m 经济舱\\V ￥500",
                "东航MU5137 16:00 SHA T2 18:15 PEK T2 2h15m 经济舱\\H ￥870",
                "国航CA1520 19:40 PVG T2 22:05 PEK T3 2h25m 经济舱\\Q ￥620"), rows(list, true));

        // Menu item 1 sorts by price upward: 500, 620, 620, 740, 810, 870, the two 620 fares
        // keeping their departure order.
        chooseFromMenu(list, R.id.sort_btn, 1);
        assertEquals(Arrays.asList("FM9107", "HU7604", "CA1520", "MU5101", "CA1502", "MU5137"), flights(list));
        // Menu item 3 sorts by duration; the four 2h15m flights keep the price order just shown,
        // so the sort is stable and starts from the current order.
        chooseFromMenu(list, R.id.sort_btn, 3);
        assertEquals(Arrays.asList("HU7604", "MU5101", "CA1502", "MU5137", "FM9107", "CA1520"), flights(list));

        click(list, R.id.filter_btn);
        assertEquals(list.getString(R.string.flight_filter_title), list.getSupportActionBar().getTitle());
        LinearLayout airlines = (LinearLayout) list.findViewById(R.id.airline_list);
        assertEquals(Arrays.asList("东航", "国航", "海航", "上航"), texts(airlines, R.id.text));
        // Ticks the second and third airlines, and the list keeps only their flights, back in
        // departure order rather than the duration order chosen before.
        airlines.getChildAt(1).performClick();
        airlines.getChildAt(2).performClick();
        // Applying the filter closes it and brings back the route title.
        click(list, R.id.btn);
        assertEquals("Shanghai-Beijing", list.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("CA1502", "HU7604", "CA1520"), flights(list));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void aFlightShowsItsStopFareClassesRulesAndTheUsersPolicy() throws Exception {
        // The memory cache outlives a test in Robolectric's sandbox; the policy's wait below needs this list's answer.
        CacheManager.getInstance().clearCache();
        FlightSearchActivity search = open(home("zhangsan", "123456"), R.id.entry_flight);
        pickCity(search, R.id.edit_arrive_city_layout, "广州");
        // Two days on here is at least a day ahead in Beijing, wherever the test runs, so the fare is on sale.
        pickDepartDay(search, TODAY.plusDays(2));
        FlightListActivity list = openList(search);
        // The route returns five flights; only the third has a stop.
        assertEquals(Arrays.asList("CZ3524", "MU5301", "ZH9812", "CZ3548", "MF8530"), flights(list));
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.stop_info_layout).getVisibility());
        assertEquals("长沙", text(row(list, 2), R.id.stop_info_airline));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.stop_info_layout).getVisibility());

        // The first tap sets the policy window, an hour either side; its cheapest fare turns red.
        tap(list, 2);
        assertEquals(list.getString(R.string.policy_standards, "12:15"), ShadowToast.getTextOfLatestToast());
        // 0xFFFF0000 is opaque red; the untapped second row keeps the blue color resource.
        assertEquals(0xFFFF0000, ((TextView) row(list, 2).findViewById(R.id.take_off_time)).getCurrentTextColor());
        assertEquals(list.getResources().getColor(R.color.blue),
                ((TextView) row(list, 1).findViewById(R.id.take_off_time)).getCurrentTextColor());

        // A second tap on the card opens the detail with its fare classes.
        tap(list, 2);
        View detail = list.findViewById(R.id.detail_layout);
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals("深航ZH9812", text(detail, R.id.air_line));
        assertEquals("长沙", text(detail, R.id.stop_info_airline));
        LinearLayout classes = (LinearLayout) list.findViewById(R.id.subclass_layout);
        assertEquals(Arrays.asList("经济舱\\Q", "经济舱\\H", "经济舱\\Y"), texts(classes, R.id.flight_class));
        assertEquals(Arrays.asList("￥640", "￥900", "￥1280"), texts(classes, R.id.price));
        assertEquals(Arrays.asList("5折", "7折", "全价"), texts(classes, R.id.discount));
        // Each class shows its own seats left when fewer than ten remain.
        assertEquals(Arrays.asList("", "9张", ""), texts(classes, R.id.quantity));

        // Tapping a class layout, not its booking button, opens the rules dialog, whose text
        // arrives later, hence the wait on its visibility.
        classes.getChildAt(1).findViewById(R.id.class_layout).performClick();
        final Dialog rules = ShadowDialog.getLatestDialog();
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return rules.findViewById(R.id.dialog_tgq_text).getVisibility() == View.VISIBLE;
            }
        });
        // Fees are percentages of the H fare of ￥900: 20% gives ￥180, 30% ￥270, 10% ￥90.
        assertEquals("退票:起飞前2小时(含)以前收取票面价20%(￥180)的退票费;起飞前2小时以后收取票面价30%(￥270)的退票费\n"
                + "更改:起飞前2小时(含)以前收取票面价10%(￥90)的更改费;起飞前2小时以后收取票面价20%(￥180)的更改费\n"
                + "签转:不得签转\n", text(rules.getWindow().getDecorView(), R.id.dialog_tgq_text));
        rules.dismiss();

        // Booking shows the policy that GetCorpPolicy answered when the list was loaded.
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return CacheManager.getInstance().getResponseFromMemoryCache(CorpPolicyResponse.class.getName()) != null;
            }
        });
        // Books the cheapest class, then waits for the trip type dialog that carries the user's
        // policy line.
        classes.getChildAt(0).findViewById(R.id.booking_btn).performClick();
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.findViewById(R.id.travel_type_self_policy) != null;
            }
        });
        assertEquals("普通员工差旅标准,起飞前后1小时内最低价,折扣不高于8折,提前3天预订",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.travel_type_self_policy));
    }

    @Test
    public void classFilterKeepsMatchingFaresAndNoLimitRestoresTheList() throws Exception {
        // Logs in, then starts the list straight from a condition built with the default cities
        // and tomorrow's date, passed as the "condition" extra.
        home("zhangsan", "123456");
        FlightSearchConditionsModel condition = new FlightSearchConditionsModel();
        condition.departCity = condition.defaultDCity;
        condition.arriveCity = condition.defaultACity;
        condition.departDate = TODAY.plusDays(1);
        Intent intent = intent(FlightListActivity.class);
        intent.putExtra("condition", condition);
        FlightListActivity list = launch(FlightListActivity.class, intent);
        waitForList(list);

        // First means any class that is not economy: FM9107 sells economy only and drops out.
        filter(list, 2);
        assertEquals(Arrays.asList("东航MU5101 公务舱\\C ￥3100", "国航CA1502 公务舱\\C ￥3100", "海航HU7604 公务舱\\C ￥3100",
                "东航MU5137 公务舱\\D ￥2330", "国航CA1520 公务舱\\C ￥3100"), rows(list, false));
        // With economy chosen each flight shows its economy fare again.
        filter(list, 1);
        assertEquals(Arrays.asList("东航MU5101 经济舱\\L ￥740", "国航CA1502 经济舱\\K ￥810", "海航HU7604 经济舱\\Q ￥620",
                "上航FM9107 经济舱\\V ￥500", "东航MU5137 经济舱\\H ￥870", "国航CA1520 经济舱\\Q ￥620"), rows(list, false));
        // Two taps open the first flight's detail, which under the economy filter lists 5 fare
        // rows.
        tap(list, 0);
        tap(list, 0);
        assertEquals(5, ((LinearLayout) list.findViewById(R.id.subclass_layout)).getChildCount());
        list.onBackPressed();
        // Option 0 removes the class limit: all 6 flights return and the first flight's detail
        // lists 7 fare rows.
        filter(list, 0);
        assertEquals(6, flights(list).size());
        tap(list, 0);
        assertEquals(7, ((LinearLayout) list.findViewById(R.id.subclass_layout)).getChildCount());
    }

    @Test
    public void sortOrdersCompareDepartureTimeFirstFarePriceAndDurationText() {
        // A bare set-up Activity is enough context for the adapter.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FlightListAdapter adapter = new FlightListAdapter(activity, new FlightSearchConditionsModel(), false, null);
        // A and D share a 2h05m duration, B and D an 08:05 departure, and A and C prices that
        // differ only below one yuan.
        ArrayList<FlightListModel> data = new ArrayList<FlightListModel>(Arrays.asList(
                flight("A", "10:30", "2h05m", 899.8f), flight("B", "08:05", "2h15m", 1200),
                flight("C", "21:00", "1h55m", 899.2f), flight("D", "08:05", "2h05m", 500)));
        adapter.setAllData(data);

        FlightHelper.sortFlightList(adapter, FlightSortEnum.sortByTime);
        // B and D tie on 08:05 and keep their input order.
        assertEquals("BDAC", order(adapter));
        FlightHelper.sortFlightList(adapter, FlightSortEnum.sortByPriceAsce);
        // Prices compare as whole numbers: 899.8 and 899.2 tie, so A stays ahead of C, as in the
        // previous order, both upward and downward.
        assertEquals("DACB", order(adapter));
        FlightHelper.sortFlightList(adapter, FlightSortEnum.sortByPriceDsce);
        assertEquals("BACD", order(adapter));
        FlightHelper.sortFlightList(adapter, FlightSortEnum.sortByDuration);
        // Durations compare as text, "1h55m" before "2h05m" before "2h15m"; A and D tie and keep
        // the previous order.
        assertEquals("CADB", order(adapter));
    }

    @Test
    public void policyRuleChecksDaysAheadWindowPriceAndDiscount() {
        CorpPolicyResponse policy = new CorpPolicyResponse();
        policy.fltPreBookDays = 3;
        policy.discountRc = 8;
        // The policy allows a discount up to 8 and needs 3 days ahead; 740.9 counts as 740, equal
        // to the lowest fare of 740, so days, price and discount all pass.
        FlightPolicyRuleModel rule = FlightHelper.checkPolicyRule(fare(740.9f, 8), 740, policy, TODAY.plusDays(3));
        assertRule(rule, true, true, true);
        assertEquals(3, rule.currentPreDays);
        assertEquals(740, rule.currentPrice);
        // Two days ahead is under the 3 required, so only the days-ahead check fails.
        assertRule(FlightHelper.checkPolicyRule(fare(740, 6), 740, policy, TODAY.plusDays(2)), false, true, true);
        // 810 is above the lowest fare of 740, so price fails and policyPrice reports 740.
        rule = FlightHelper.checkPolicyRule(fare(810, 6.5f), 740, policy, TODAY.plusDays(5));
        assertRule(rule, true, false, true);
        assertEquals(740, rule.policyPrice);
        // With a lowest fare of 990 the price of 740 passes, but a discount of 9 is above 8 and
        // fails.
        assertRule(FlightHelper.checkPolicyRule(fare(740, 9), 990, policy, TODAY.plusDays(5)), true, true, false);
    }

    private static void assertRule(FlightPolicyRuleModel rule, boolean daysAhead, boolean price, boolean discount) {
        assertEquals(daysAhead, rule.isPreDaysLegal);
        assertEquals(price, rule.isPriceLegal);
        assertEquals(discount, rule.isDiscountLegal);
        // The overall result must be legal exactly when all three checks are.
        assertEquals(daysAhead && price && discount, rule.isLegal);
    }

    private static FlightClassModel fare(float price, float discount) {
        // Only the adult price and discount are set; the rule and sort code under test read no
        // other field of the fare.
        FlightClassModel fare = new FlightClassModel();
        fare.adultPrice = price;
        fare.discount = discount;
        return fare;
    }

    private static FlightListModel flight(String name, String takeOff, String flyTime, float price) {
        FlightListModel flight = new FlightListModel();
        flight.flight = name;
        flight.takeOffTime = takeOff;
        flight.flyTime = flyTime;
        // Each flight gets one fare class at discount 10, so its price decides the price sorts.
        flight.subClasses = new ArrayList<FlightClassModel>(Arrays.asList(fare(price, 10)));
        return flight;
    }

    private static String order(FlightListAdapter adapter) {
        // Joins the adapter's flight names in their current order, e.g. "BDAC".
        StringBuilder order = new StringBuilder();
        for (FlightListModel flight : adapter.getAllData()) {
            order.append(flight.flight);
        }
        return order.toString();
    }

    static void pickCity(FlightSearchActivity search, int box, String city) throws Exception {
        // Opens the city picker from the box and picks the city, which CityPickerTest.pick passes
        // back to the search.
        CityListActivity picker = open(search, box);
        CityPickerTest.pick(search, picker, R.id.recyclerView_view, city, 0, "data");
    }

    /** Opens the search's date picker and taps the day. */
    private static void pickDepartDay(FlightSearchActivity search, DateTime day) {
        // Tapping the date box shows the picker layout that pickDay then taps.
        click(search, R.id.date);
        pickDay((ViewGroup) search.findViewById(R.id.date_picker_layout111), day);
    }

    /**
     * Searches and opens the list with a parcelled copy of the search's intent, as the system
     * hands it over, then waits for the flights.
     */
    private static FlightListActivity openList(FlightSearchActivity search) throws Exception {
        // Taps search, opens the activity it started, and waits until the flights are listed.
        click(search, R.id.search_btn);
        FlightListActivity list = follow(search);
        waitForList(list);
        return list;
    }

    private static void waitForList(final FlightListActivity list) throws Exception {
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                // The list fragment is looked up by its tag; the wait ends once it is showing and
                // no LoadingFragment is left.
                FlightListFragment fragment = (FlightListFragment) list.getFragmentManager().findFragmentByTag("FlightListFragment");
                return !fragment.isHidden() && list.getFragmentManager().findFragmentByTag("LoadingFragment") == null;
            }
        });
    }

    /** Opens the filter, picks a class option (0 any, 1 economy, 2 first) and applies it. */
    private static void filter(FlightListActivity list, int classOption) {
        // Opens the filter screen, picks the option and applies it with its button.
        click(list, R.id.filter_btn);
        ((LinearLayout) list.findViewById(R.id.class_layout)).getChildAt(classOption).findViewById(R.id.item_layout).performClick();
        click(list, R.id.btn);
    }

    /** Taps a flight's card, as the user does. */
    private static void tap(FlightListActivity list, int index) {
        row(list, index).findViewById(R.id.card_layout).performClick();
        // Idles so the tap's effects, such as a toast or the detail, are in place before the next
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(FlightListActivity list, int index) {
        // Rows come from the RecyclerView with id list_view.
        return rowAt((RecyclerView) list.findViewById(R.id.list_view), index);
    }

    /** The flight numbers of the rows, their airline's short name left out. */
    private static List<String> flights(FlightListActivity list) {
        List<String> flights = new ArrayList<String>();
        for (String airLine : texts(list, R.id.list_view, R.id.air_line)) {
            // Drops the first two characters, the length of each airline short name shown here, so
            // "东航MU5101" becomes "MU5101".
            flights.add(airLine.substring(2));
        }
        return flights;
    }

    /** Each row's airline and flight, with its times, airports and duration if asked, class and price. */
    private static List<String> rows(FlightListActivity list, boolean withTimes) {
        // Rows are read after layOut so that every row of the list has a child view.
        ViewGroup view = layOut(list.findViewById(R.id.list_view));
        int[] ids = withTimes ? new int[]{R.id.air_line, R.id.take_off_time, R.id.take_off_airport, R.id.arrive_time,
                R.id.arrive_airport, R.id.duration, R.id.class_name, R.id.price} : new int[]{R.id.air_line, R.id.class_name, R.id.price};
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < view.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                // Joins the chosen fields of a row with single spaces, with no space before the
                // first.
                row.append(row.length() == 0 ? "" : " ").append(text(view.getChildAt(i), id));
            }
            rows.add(row.toString());
        }
        return rows;
    }
}
