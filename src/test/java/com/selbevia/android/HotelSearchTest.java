/*
 * Robolectric tests of hotel search, from the search page through the hotel list, its toolbar and
 * the map. The tests run against the backend stub, the memory cache in CacheManager and a shadow
 * location manager. Steps such as pickCity, pickPlace and openList drive the pages and hand
 * activity results back by hand. The tests wait on backend answers by polling waitUntil
 * conditions, most of them built on column, which reads one text per RecyclerView row.
 * BackendStub.hold lets a test act before answers arrive. pickCity waits for the city's places to
 * be cached before the test goes on.
 */
package com.selbevia.android;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.selbevia.android.business.comm.GetBusinessAndDistinctByNameResponse;
import com.selbevia.android.business.comm.GetBusinessAndDistinctList;
import com.selbevia.android.hotel.activity.HotelDetailActivity;
import com.selbevia.android.hotel.activity.HotelListActivity;
import com.selbevia.android.hotel.activity.HotelLocationListActivity;
import com.selbevia.android.hotel.activity.HotelSearchActivity;
import com.selbevia.android.hotel.model.HotelCityModel;
import com.selbevia.android.server.BackendStub;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.widget.RangeBar;

import hirondelle.date4j.DateTime;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.selbevia.android.RoundTripTest.pickDay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Hotel search: the search page by city or around the device, the list with
 * its sorting, filter, dates, keyword suggestions and pages, and the map.
 */
@RunWith(RobolectricTestRunner.class)
public class HotelSearchTest extends AppTestCase {
    /**
     * Taken once, when the class loads, in the default time zone. The expected prices that depend
     * on the weekday use this date.
     */
    private static final DateTime TODAY = DateTime.today(TimeZone.getDefault());
    /**
     * Hotel names the backend stub returns. They are compared in the order the list or the map
     * shows them.
     */
    private static final String WAITAN = "上海外滩江景酒店";
    private static final String LUJIAZUI = "上海陆家嘴国际大酒店";
    private static final String RENMIN = "上海人民广场商务酒店";
    private static final String XUJIAHUI = "上海徐家汇精品酒店";
    private static final String NANJING = "上海南京东路快捷酒店";
    private static final String ZHANGJIANG = "上海张江科技园酒店";

    /**
     * A city search narrowed to one district, a price range and a pay type lists the matching
     * hotels. The list's title names the city and its subtitle names the stay.
     */
    @Test
    public void aCitySearchListsTheHotelsOfTheDistrictInThePriceRangeForThePayTypeAndStay() throws Exception {
        HotelSearchActivity search = open(home("zhangsan", "123456"), R.id.entry_hotel);
        // Searching before any city is chosen shows an alert asking for the city.
        click(search, R.id.search_btn);
        assertEquals(search.getString(R.string.hotel_city_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        pickCity(search, "Shanghai");
        DateTime in = TODAY.plusDays(3);
        DateTime out = TODAY.plusDays(5);
        click(search, R.id.check_in_date);
        pickDay((ViewGroup) search.findViewById(R.id.date_picker_layout), in);
        pickDay((ViewGroup) search.findViewById(R.id.date_picker_layout), out);
        // Two nights between the picked days are reported in the search page's date label.
        assertEquals("In " + in.format("MM-DD") + " - out " + out.format("MM-DD") + ", 2 night(s)",
                text(search, R.id.check_in_date));
        pickPlace(search, 1, "黄浦区");
        assertEquals("黄浦区", text(search, R.id.hotel_location));
        // Leaving the grade and taking thumbs 0 to 3 gives "￥450 and below". Each thumb step is
        // worth 150, so step 3 is 450.
        assertEquals("Any star rating，￥450 and below", starAndPrice(search, 0, 0, 3));
        ((Spinner) search.findViewById(R.id.spinner_pay_type)).setSelection(1);
        // Runs the queued main-looper work so the pay-type choice reaches the page before
        // searching.
        shadowOf(Looper.getMainLooper()).idle();

        HotelListActivity list = openList(search);
        // Only the two district hotels that match the range and pay type are listed.
        waitForHotels(list, RENMIN, NANJING);
        // Prices are read per row, top to bottom.
        assertEquals(Arrays.asList("from ￥338", "from ￥248"), column(rows(list), R.id.hotel_price));
        assertEquals("Shanghai", list.getSupportActionBar().getTitle().toString());
        assertEquals(in.format("MM-DD") + "-" + out.format("MM-DD") + "  2 night(s)",
                list.getSupportActionBar().getSubtitle().toString());
    }

    /**
     * With the device located, the around-me search names the device's address and lists nearby
     * hotels with their distances.
     */
    @Test
    public void aroundMeListsTheHotelsNearTheDeviceWithTheirDistances() throws Exception {
        // Places the device at this latitude and longitude. The search page then names the city
        // from that position.
        HotelSearchActivity search = searchAt(31.2350, 121.4800);
        assertEquals("Shanghai", text(search, R.id.edit_checkin_city));
        click(search, R.id.image_around);
        // Around-me mode hides the city field and shows the located address instead.
        assertEquals(View.GONE, search.findViewById(R.id.edit_checkin_city).getVisibility());
        assertEquals("上海市黄浦区南京东路街道人民大道", text(search, R.id.location_address));
        type(search, R.id.key_word, "黄浦");

        HotelListActivity list = openList(search);
        waitForHotels(list, WAITAN, RENMIN, NANJING);
        assertEquals(list.getString(R.string.around_hotel), list.getSupportActionBar().getTitle().toString());
        // In around-me mode each row's address field shows the distance instead of an address, in
        // row order.
        assertEquals(Arrays.asList("1.1km", "787m", "222m"), column(rows(list), R.id.hotel_address));
    }

    /**
     * The city list loads a second page when scrolled to its end. Sorting and the five-star filter
     * each replace the rows.
     */
    @Test
    public void theCityListLoadsItsNextPageAtItsEndSortsByPriceAndFiltersByStar() throws Exception {
        HotelListActivity list = shanghaiList();
        // Sorting before any hotel has arrived only shows the no-hotel toast.
        click(list, R.id.sort_btn);
        assertEquals(list.getString(R.string.hotel_no_find), ShadowToast.getTextOfLatestToast());
        waitForHotels(list, WAITAN, LUJIAZUI, XUJIAHUI, RENMIN, NANJING);
        // After the first page of five, the footer says more is loading.
        assertEquals(list.getString(R.string.loading_more), footer(list));
        // Scrolling to the end asks for the next page, which adds a sixth hotel. The footer then
        // says there is no more.
        scrollToEnd(rows(list));
        waitForHotels(list, WAITAN, LUJIAZUI, XUJIAHUI, RENMIN, NANJING, ZHANGJIANG);
        assertEquals(list.getString(R.string.hotel_list_no_more), footer(list));

        // Sorting by menu entry 1 loads five rows again, a different five in a new order, with the
        // cheapest price on the first row.
        chooseFromMenu(list, R.id.sort_btn, 1);
        waitForHotels(list, NANJING, RENMIN, ZHANGJIANG, XUJIAHUI, LUJIAZUI);
        assertEquals("from ￥268", column(rows(list), R.id.hotel_price).get(0));

        click(list, R.id.filter_btn);
        View panel = list.findViewById(R.id.content_view);
        // The five-star filter leaves two hotels.
        panel.findViewById(R.id.radio_star_five).performClick();
        click(list, R.id.done_btn);
        waitForHotels(list, LUJIAZUI, WAITAN);
    }

    /**
     * The toolbar's date picker changes the stay and so the first hotel's price. Its search box
     * shows a hint for an unknown word and suggests a hotel and a place for a known one.
     */
    @Test
    public void theToolbarChangesTheStayAndSuggestsHotelsAndPlacesForAKeyword() throws Exception {
        HotelListActivity list = shanghaiList();
        waitForHotels(list, WAITAN, LUJIAZUI, XUJIAHUI, RENMIN, NANJING);

        // The first hotel's nights cost 100 more on Fridays and Saturdays: a stay of the other kind
        // than tonight's changes its price.
        boolean weekendTonight = TODAY.getWeekDay() >= 6;
        // date4j numbers Friday 6 and Saturday 7. If tonight is one of those, the loop looks for a
        // Monday (2), otherwise for a Friday. For example, on a Wednesday it stops at Friday, and
        // the two nights are Friday and Saturday, priced 860.
        DateTime in = TODAY.plusDays(1);
        while (in.getWeekDay() != (weekendTonight ? 2 : 6)) {
            in = in.plusDays(1);
        }
        // Opens the date picker through the toolbar's date item, handled as a menu selection.
        toolbarItem(list, R.id.toolbar_date);
        pickDay((ViewGroup) list.findViewById(R.id.date_picker_layout), in);
        pickDay((ViewGroup) list.findViewById(R.id.date_picker_layout), in.plusDays(2));
        assertEquals(in.format("MM-DD") + "-" + in.plusDays(2).format("MM-DD") + "  2 night(s)",
                list.getSupportActionBar().getSubtitle().toString());
        // The price refreshes after the new stay is loaded, so the first row's price is polled.
        waitUntilPrice(list, 0, weekendTonight ? "from ￥760" : "from ￥860");

        SearchView box = searchBox(list);
        // An unknown word brings up the hint layout.
        box.setQuery("xyz", false);
        waitUntilVisible(list.findViewById(R.id.hint_layout));
        box.setQuery("人民广场", false);
        RecyclerView suggestions = (RecyclerView) list.findViewById(R.id.search_recyclerView);
        // The suggestions list the matching hotel first and then the place of that name.
        waitUntilColumn(suggestions, R.id.suggestion_name, RENMIN, "人民广场");
        // Tapping the place suggestion searches around it, which lists two hotels.
        rowAt(suggestions, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitForHotels(list, RENMIN, NANJING);
    }

    /**
     * The map marks the listed hotels and opens a marked hotel's detail page. It also searches
     * only the visible area, masking itself while that search runs.
     */
    @Test
    public void theMapMarksTheListedHotelsSearchesItsVisibleRegionAndOpensAMarkedHotel() throws Exception {
        HotelListActivity list = openList(searchAround(31.2350, 121.4800));
        waitForHotels(list, WAITAN, LUJIAZUI, RENMIN, NANJING);
        click(list, R.id.map_btn);
        // Advances the main looper by a second so the switch to the map can finish before the
        // button labels are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // In map mode the sort button becomes the visible-area search.
        assertEquals(list.getString(R.string.search_map_visible), text(list, R.id.sort_btn));
        click(list, R.id.filter_btn);
        assertEquals(list.getString(R.string.hotel_no_find), ShadowToast.getTextOfLatestToast());

        MapView map = (MapView) list.findViewById(R.id.map);
        // The markers on screen carry the hotel names as snippets, listed in the map's order.
        assertEquals(Arrays.asList(WAITAN, LUJIAZUI, RENMIN, NANJING), marked(map));

        // The marker's view is found by its tag. Clicking it shows the info window tagged
        // INFO_WINDOW_TAG.
        map.findViewWithTag(marker(map, LUJIAZUI)).performClick();
        View window = map.findViewWithTag(MapView.INFO_WINDOW_TAG);
        assertEquals(LUJIAZUI, text(window, R.id.name));
        // Tonight's price: 80 more on a Friday or Saturday night.
        assertEquals(TODAY.getWeekDay() >= 6 ? "￥830 plus" : "￥750 plus", text(window, R.id.price));
        window.performClick();
        // Tapping the info window starts the detail page with the hotel's id and name as extras.
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(HotelDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1002, detail.getIntExtra("id", 0));
        assertEquals(LUJIAZUI, detail.getStringExtra("name"));

        // After zooming in and dragging a fifth of the width, the visible-area search covers a
        // smaller region. While it runs the shadow view masks the map, and the sort button stays
        // disabled until the answer arrives.
        zoomIn(map);
        drag(map, -map.getWidth() / 5f);
        list.findViewById(R.id.sort_btn).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.shadow_view).getVisibility());
        waitUntilEnabled(list.findViewById(R.id.sort_btn));
        assertEquals(View.GONE, list.findViewById(R.id.shadow_view).getVisibility());
        // Only three of the four hotels remain marked in the new region.
        assertEquals(Arrays.asList(WAITAN, LUJIAZUI, NANJING), marked(map));
        // A visible-area search over a spot with no hotels lifts the mask off the map too.
        drag(map, -map.getWidth() * 10f);
        list.findViewById(R.id.sort_btn).performClick();
        waitUntilEnabled(list.findViewById(R.id.sort_btn));
        assertEquals(View.GONE, list.findViewById(R.id.shadow_view).getVisibility());

        // Switching back to the list restores the sort label.
        click(list, R.id.map_btn);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(list.getString(R.string.sort), text(list, R.id.sort_btn));
    }

    /**
     * Each grade and thumb range gives its button label. With thumb steps of 150, thumbs 1 and 4
     * read "￥150-￥600". A range at the top end, or both thumbs at 0, means any price.
     */
    @Test
    public void theStarButtonNamesTheGradeAndPriceRangeAndAnEmptyRangeSearchesAnyPrice() throws Exception {
        HotelSearchActivity search = open(home("zhangsan", "123456"), R.id.entry_hotel);
        assertEquals("Economy，￥300 and above", starAndPrice(search, R.id.radio_star_two, 2, 5));
        assertEquals("Comfort，￥150-￥600", starAndPrice(search, R.id.radio_star_three, 1, 4));
        assertEquals("Upscale，any price", starAndPrice(search, R.id.radio_star_four, 0, 5));
        assertEquals("Luxury，any price", starAndPrice(search, R.id.radio_star_five, 5, 5));
        assertEquals("Any star rating，any price", starAndPrice(search, R.id.radio_star_one, 0, 0));
        // Both ends at the bottom search any price, not none.
        pickCity(search, "Beijing");
        // The last choice, both thumbs at 0, stays on the page, and searching with it lists all
        // four city hotels.
        waitForHotels(openList(search), "北京王府井大饭店", "北京国贸商务酒店", "北京中关村智选酒店", "北京西单经济酒店");
    }

    // Back out of the area picker before its business areas and districts arrive, then search.
    @Test
    public void theAreaPickerLeftBeforeItsPlacesArriveLeavesTheSearchWorking() throws Exception {
        // The memory cache outlives a test in Robolectric's sandbox; the picker asks only when it is empty.
        CacheManager.getInstance().clearCache();
        HotelSearchActivity search = open(home("zhangsan", "123456"), R.id.entry_hotel);
        CityListActivity cities = open(search, R.id.edit_checkin_city_layout);
        // From here the backend's answers are held, so the city pick and the area picker happen
        // before the places for the city arrive.
        BackendStub.hold();
        CityPickerTest.pick(search, cities, R.id.recyclerView_view, "Shanghai", 11, "hotel");
        click(search, R.id.hotel_location);
        leaveBeforeAnswers(search);
        // After leaving the picker, the search still lists the five Shanghai hotels.
        waitForHotels(openList(search), WAITAN, LUJIAZUI, XUJIAHUI, RENMIN, NANJING);
    }

    // The area picker, opened before the page has the new city's places, lists that city's.
    @Test
    public void theAreaPickerListsThePlacesOfTheCityPickedLast() throws Exception {
        HotelSearchActivity search = open(home("zhangsan", "123456"), R.id.entry_hotel);
        pickCity(search, "Shanghai");
        CityListActivity cities = open(search, R.id.edit_checkin_city_layout);
        // The held answers are released in the finally block even if the pick or the open fails,
        // so later steps and tests are not left waiting.
        BackendStub.hold();
        HotelLocationListActivity places;
        try {
            CityPickerTest.pick(search, cities, R.id.recyclerView_view, "Beijing", 11, "hotel");
            places = open(search, R.id.hotel_location);
        } finally {
            BackendStub.release();
        }
        // Once the answers arrive, the picker opened for Beijing lists Beijing's districts.
        pickPlace(search, places, 1, "东城区");
        assertEquals("东城区", text(search, R.id.hotel_location));
    }

    // The search left before the device gives its position asks the location service no more.
    @Test
    public void theSearchLeftBeforeTheDeviceIsLocatedStopsLocating() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted so the search page starts locating as soon as it opens.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        IndexActivity home = home("zhangsan", "123456");
        click(home, R.id.entry_hotel);
        leaveBeforeAnswers(home);
        // No location listener is left registered after the search page is left.
        assertEquals(0, shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .getLocationUpdateListeners().size());
    }

    // ---- steps ----

    /** Opens the hotel search with the device at the position, which it locates and names. */
    private static HotelSearchActivity searchAt(double latitude, double longitude) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The position is set as the GPS provider's last known location, with the fix time set to
        // now.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        HotelSearchActivity search = open(home("zhangsan", "123456"), R.id.entry_hotel);
        // Runs the queued work so the page has located the device and named its city before it is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return search;
    }

    private static HotelSearchActivity searchAround(double latitude, double longitude) throws Exception {
        HotelSearchActivity search = searchAt(latitude, longitude);
        // Switches the search page to around-me mode.
        click(search, R.id.image_around);
        return search;
    }

    private static HotelListActivity shanghaiList() throws Exception {
        HotelSearchActivity search = open(home("zhangsan", "123456"), R.id.entry_hotel);
        pickCity(search, "Shanghai");
        return openList(search);
    }

    private static void pickCity(HotelSearchActivity search, String city) throws Exception {
        CityListActivity picker = open(search, R.id.edit_checkin_city_layout);
        // The picked city's model supplies the id used for the cache key below.
        final HotelCityModel picked = CityPickerTest.pick(search, picker, R.id.recyclerView_view, city, 11, "hotel");
        assertEquals(city, text(search, R.id.edit_checkin_city));
        // The page fetches the city's business areas and districts, as the user fills in the rest.
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return CacheManager.getInstance().getResponseFromMemoryCache(
                        GetBusinessAndDistinctByNameResponse.cacheKey(picked.id)) != null;
            }
        });
    }

    /** Opens "near where", picks the tab (0 business areas, 1 districts) and the place in it. */
    private static void pickPlace(HotelSearchActivity search, int tab, String place) throws Exception {
        // Opens the area picker from the location row and picks within it.
        pickPlace(search, HotelSearchTest.<HotelLocationListActivity>open(search, R.id.hotel_location), tab, place);
    }

    private static void pickPlace(HotelSearchActivity search, final HotelLocationListActivity places, int tab,
            final String place) throws Exception {
        ((TabLayout) places.findViewById(R.id.sliding_tabs)).getTabAt(tab).select();
        // One-element arrays carry the found list and position out of the anonymous condition.
        final ListView[] list = new ListView[1];
        final int[] position = new int[1];
        // The tab's places may still be loading, so the condition searches every ListView in the
        // pager until one lists the place by name.
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                for (ListView view : listViews((ViewGroup) places.findViewById(R.id.view_pager))) {
                    for (int i = 0; i < view.getAdapter().getCount(); i++) {
                        if (place.equals(((GetBusinessAndDistinctList) view.getAdapter().getItem(i)).name)) {
                            list[0] = view;
                            position[0] = i;
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        // Clicks the item with a view that the list's own adapter built for that position.
        list[0].performItemClick(list[0].getAdapter().getView(position[0], null, list[0]), position[0], 0);
        // Picking a place finishes the picker.
        assertTrue(places.isFinishing());
        // Hands the picker's result code and intent back to the search page, which then shows the
        // chosen place.
        shadowOf(search).receiveResult(places.getIntent(), shadowOf(places).getResultCode(),
                shadowOf(places).getResultIntent());
    }

    /**
     * Searches depth first. A ListView is collected without looking inside it, and any other
     * ViewGroup is searched further.
     */
    private static List<ListView> listViews(ViewGroup parent) {
        List<ListView> lists = new ArrayList<ListView>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ListView) {
                lists.add((ListView) child);
            } else if (child instanceof ViewGroup) {
                lists.addAll(listViews((ViewGroup) child));
            }
        }
        return lists;
    }

    /** Picks a grade (0: leave it) and a price range on the star panel, and returns the button's text. */
    private static String starAndPrice(HotelSearchActivity search, int star, int left, int right) {
        click(search, R.id.star);
        View panel = search.findViewById(R.id.star_layout);
        // A grade of 0 leaves the panel's current grade as it is.
        if (star != 0) {
            panel.findViewById(star).performClick();
        }
        ((RangeBar) panel.findViewById(R.id.range_bar)).setThumbIndices(left, right);
        panel.findViewById(R.id.done_btn).performClick();
        // Runs the queued main-looper work so the button's label reflects the panel before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return text(search, R.id.star);
    }

    private static HotelListActivity openList(HotelSearchActivity search) throws Exception {
        click(search, R.id.search_btn);
        return follow(search);
    }

    private static RecyclerView rows(HotelListActivity list) {
        return (RecyclerView) list.findViewById(R.id.list_view);
    }

    /** The text with the id in each row that has one, top to bottom. */
    private static List<String> column(RecyclerView list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            RecyclerView.ViewHolder holder = layOut(list).findViewHolderForAdapterPosition(i);
            if (holder == null) {
                return texts;
            }
            View view = holder.itemView.findViewById(id);
            if (view != null) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    private static String footer(HotelListActivity list) {
        RecyclerView rows = rows(list);
        // The footer is the adapter's last item.
        return text(rowAt(rows, rows.getAdapter().getItemCount() - 1), R.id.footer_text);
    }

    private static void waitForHotels(HotelListActivity list, String... names) throws Exception {
        waitUntilColumn(rows(list), R.id.hotel_name, names);
        // Besides the names, the list content must be visible, not just filled in.
        assertEquals(View.VISIBLE, list.findViewById(R.id.list_content_layout).getVisibility());
    }

    private static void waitUntilColumn(final RecyclerView list, final int id, String... texts) throws Exception {
        final List<String> expected = Arrays.asList(texts);
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                // Until the adapter is set, the condition does not hold, and column is not called.
                return list.getAdapter() != null && expected.equals(column(list, id));
            }
        });
    }

    private static void waitUntilPrice(final HotelListActivity list, final int row, final String price) throws Exception {
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                List<String> prices = column(rows(list), R.id.hotel_price);
                // Guards the case of fewer rows than the index, which returns false instead of
                // throwing.
                return prices.size() > row && price.equals(prices.get(row));
            }
        });
    }

    private static void waitUntilVisible(final View view) throws Exception {
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return view.getVisibility() == View.VISIBLE;
            }
        });
    }

    private static void waitUntilEnabled(final View view) throws Exception {
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return view.isEnabled();
            }
        });
    }

    /** Lays the list out a few rows tall and drags it to its end. */
    private static void scrollToEnd(RecyclerView list) {
        // A fixed 480 by 300 layout gives the list a bounded height, and a scroll of 100000 pixels
        // then reaches its end.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 300);
        list.scrollBy(0, 100000);
        // Runs the queued main-looper work, where the list reacts to reaching its end by asking
        // for the next page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void toolbarItem(HotelListActivity list, int id) {
        // Calls the activity's menu handler directly with the item found on the toolbar's menu.
        list.onOptionsItemSelected(((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SearchView searchBox(HotelListActivity list) {
        // The item is taken before it is selected, and its action view is the search box the test
        // types into.
        MenuItem item = ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.toolbar_search);
        toolbarItem(list, R.id.toolbar_search);
        return (SearchView) item.getActionView();
    }

    /** The names of the hotels marked on the part of the map shown, by their marker's snippet. */
    private static List<String> marked(MapView map) {
        // The map is given a size first, so the markers shown on screen can be read.
        layOutMap(map);
        List<String> names = new ArrayList<String>();
        for (Marker marker : map.getMap().getMapScreenMarkers()) {
            names.add(marker.getSnippet());
        }
        return names;
    }

    private static Marker marker(MapView map, String name) {
        for (Marker marker : map.getMap().getMapScreenMarkers()) {
            if (name.equals(marker.getSnippet())) {
                return marker;
            }
        }
        // Fails the test when no marker on screen carries that snippet.
        throw new AssertionError("no marker " + name);
    }

    /** Taps the map's + button. */
    private static void zoomIn(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Stops at the first Button reading "+", after clicking it and running the queued
            // work.
            if (child instanceof Button && "+".equals(((Button) child).getText().toString())) {
                child.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            } else if (child instanceof ViewGroup && !(child.getTag() instanceof Marker)) {
                zoomIn((ViewGroup) child);
            }
        }
    }

    /** Drags the map sideways by dx pixels from its centre. */
    private static void drag(MapView map, float dx) {
        // Sends down, two moves and up events 50 ms apart, moving first half and then all of dx. A
        // negative dx moves the finger left.
        long t = SystemClock.uptimeMillis();
        float x = map.getWidth() / 2f;
        float y = map.getHeight() / 2f;
        map.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        map.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        map.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x + dx, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layOutMap(MapView map) {
        shadowOf(Looper.getMainLooper()).idle();
        // A size is given only to a map that has not yet been laid out: 480 by 640 pixels.
        if (map.getWidth() == 0) {
            map.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
            map.layout(0, 0, 480, 640);
        }
    }
}
