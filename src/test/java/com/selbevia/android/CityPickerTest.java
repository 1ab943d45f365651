/*
 * Drives CityListActivity the way the flight, hotel and train search screens use it, and checks
 * what each pick hands back. A picker is opened either by clicking a city field on
 * FlightSearchActivity or by launching it with the business-type and depart-flag extras. A query
 * may then be run through the toolbar's SearchView before a row is tapped. pick reads the finished
 * picker's result code and parcelable extra and, when a caller is given, passes the result back so
 * the caller's fields update. texts forces a tall layout first, so every row of the list is a
 * laid-out child when it is read.
 */
package com.selbevia.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevia.android.business.flight.FlightCityModel;
import com.selbevia.android.business.train.TrainCityModel;
import com.selbevia.android.flight.activity.FlightSearchActivity;
import com.selbevia.android.flight.model.FlightSearchConditionsModel;
import com.selbevia.android.hotel.model.HotelCityModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CityPickerTest extends AppTestCase {

    @Test
    public void flightCitiesArePickedFromTheListOrBySearchAndSearchesAreRemembered() throws Exception {
        // home logs zhangsan in, and open clicks the flight entry and launches what it starts;
        // before anything is picked the boxes hold Shanghai and Beijing.
        FlightSearchActivity search = open(home("zhangsan", "123456"), R.id.entry_flight);
        assertEquals("Shanghai", text(search, R.id.edit_depart_city));
        assertEquals("Beijing", text(search, R.id.edit_arrive_city));
        // Searching once with the default cities records them in each box's history. nextStarted
        // then takes that started intent off the queue, so the later nextStarted sees the second
        // search and not this one.
        click(search, R.id.search_btn);
        nextStarted(search);

        CityListActivity picker = open(search, R.id.edit_depart_city_layout);
        assertEquals(picker.getString(R.string.title_select_depart_city), picker.getSupportActionBar().getTitle());
        // Shanghai leads as the depart history from the search just made; Beijing, Chengdu,
        // Chongqing and Guangzhou after it are the first hot cities, matching the hot badge on
        // Beijing checked further down.
        assertEquals(Arrays.asList("Shanghai", "Beijing", "Chengdu", "Chongqing", "Guangzhou"),
                texts(picker, R.id.recyclerView_view, R.id.text).subList(0, 5));
        // The search screen is passed as caller, so it receives result code 0 and shows Guangzhou;
        // the "data" extra holds a FlightCityModel whose code is checked.
        FlightCityModel depart = pick(search, picker, R.id.recyclerView_view, "Guangzhou", 0, "data");
        assertEquals("CAN", depart.code);
        assertEquals("Guangzhou", text(search, R.id.edit_depart_city));

        picker = open(search, R.id.edit_arrive_city_layout);
        assertEquals(picker.getString(R.string.title_select_arrive_city), picker.getSupportActionBar().getTitle());
        // A Latin prefix such as "sh" fills the separate search result list with every matching
        // city, in this order.
        searchFor(picker, "sh");
        assertEquals(Arrays.asList("Shanghai", "Shenyang", "Shenzhen", "Shijiazhuang"),
                texts(picker, R.id.search_result_view, R.id.text));
        // A Chinese character also matches and narrows the results to the one city, so the search
        // covers Chinese names as well as Latin spellings.
        searchFor(picker, "上");
        assertEquals(Arrays.asList("Shanghai"), texts(picker, R.id.search_result_view, R.id.text));
        FlightCityModel arrive = pick(search, picker, R.id.search_result_view, "Shanghai", 0, "data");
        assertEquals("SHA", arrive.code);
        assertEquals("Shanghai", text(search, R.id.edit_arrive_city));

        click(search, R.id.search_btn);
        // The "condition" extra of the second search carries both picked cities, which shows that
        // the picks reached the search screen's model and not only its text fields.
        FlightSearchConditionsModel condition = nextStarted(search).getParcelableExtra("condition");
        assertEquals("CAN", condition.departCity.code);
        assertEquals("SHA", condition.arriveCity.code);

        // Each box's history lists the cities of past searches, the latest first, above the hot cities.
        picker = open(search, R.id.edit_depart_city_layout);
        // After two searches the depart history is Guangzhou then Shanghai, newest first, and
        // Beijing is the first hot city.
        assertEquals(Arrays.asList("Guangzhou", "Shanghai", "Beijing"), texts(picker, R.id.recyclerView_view, R.id.text).subList(0, 3));
        // texts gives null for hidden titles, so only the first row of each section has a badge:
        // history at index 0 and hot at index 2.
        List<String> badges = texts(picker, R.id.recyclerView_view, R.id.title);
        assertEquals(picker.getString(R.string.history), badges.get(0));
        assertEquals(picker.getString(R.string.hot), badges.get(2));
        picker = open(search, R.id.edit_arrive_city_layout);
        // The arrive history is Shanghai then Beijing, and Beijing appears again as the first hot
        // city, so a city can show in both sections.
        assertEquals(Arrays.asList("Shanghai", "Beijing", "Beijing"), texts(picker, R.id.recyclerView_view, R.id.text).subList(0, 3));
    }

    @Test
    public void hotelAndTrainCitiesArePickedFromTheListOrBySearch() throws Exception {
        // HotelSearchActivity and TrainSearchActivity come in a later slice, so the picker is
        // started with the extras they give it.
        CityListActivity picker = cityList(1, false);
        assertEquals(picker.getString(R.string.hotel_city_title), picker.getSupportActionBar().getTitle());
        HotelCityModel hotel = pick(null, picker, R.id.recyclerView_view, "Hangzhou", 11, "hotel");
        assertEquals(330100, hotel.id);
        // The row is labelled "Hangzhou" but the returned model keeps the Chinese name and a
        // numeric id.
        assertEquals("杭州", hotel.name);

        picker = cityList(1, false);
        searchFor(picker, "ch");
        assertEquals(Arrays.asList("Changchun", "Changsha", "Chengdu", "Chongqing"),
                texts(picker, R.id.search_result_view, R.id.text));
        hotel = pick(null, picker, R.id.search_result_view, "Changsha", 11, "hotel");
        assertEquals(430100, hotel.id);

        // Business type 2 gives train stations, and the depart flag chooses between the depart and
        // arrive titles; these picks end with code 2 and a TrainCityModel in "model".
        picker = cityList(2, true);
        assertEquals(picker.getString(R.string.title_select_depart_city), picker.getSupportActionBar().getTitle());
        TrainCityModel station = pick(null, picker, R.id.recyclerView_view, "shanghai", 2, "model");
        assertEquals("上海", station.siteName);

        picker = cityList(2, false);
        assertEquals(picker.getString(R.string.title_select_arrive_city), picker.getSupportActionBar().getTitle());
        searchFor(picker, "北京");
        // A Chinese query gives three station rows, each labelled with a lower-case Latin name.
        assertEquals(Arrays.asList("beijing", "beijingnan", "beijingxi"), texts(picker, R.id.search_result_view, R.id.text));
        station = pick(null, picker, R.id.search_result_view, "beijingnan", 2, "model");
        assertEquals("北京南", station.siteName);
    }

    /**
     * Sends only the extras a caller would send; launch holds the backend while setup runs, so the
     * toolbar menu is built before any answer arrives.
     */
    private static CityListActivity cityList(int businessType, boolean depart) {
        Intent intent = intent(CityListActivity.class);
        intent.putExtra(CityListActivity.BUSINESS_TYPE, businessType);
        intent.putExtra("isSelectDepartCity", depart);
        return launch(CityListActivity.class, intent);
    }

    /** Types into the toolbar's search, as the user does after tapping it. */
    static void searchFor(CityListActivity picker, String query) {
        // The search item is read from the toolbar's own menu, which exists only once launch has
        // let the first frames draw.
        MenuItem item = ((Toolbar) picker.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        // The action view is expanded before the query is set, as a tap would do; setQuery with
        // submit false filters on the text change alone.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.search_result_view).getVisibility());
    }

    /**
     * Taps the first row showing the text, checks that the picker closes with the result code,
     * hands the result to the caller (if any) and returns the city in the extra.
     */
    static <T> T pick(Activity caller, CityListActivity picker, int listId, String text, int resultCode, String extra) {
        // layOut measures the list 480 by 30000 pixels, so every row is a child and looping to
        // getChildCount reaches them all.
        RecyclerView list = layOut(picker.findViewById(listId));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.text);
            if (((TextView) row).getText().toString().equals(text)) {
                row.performClick();
                // Idling 300 ms on the main looper's clock lets any delayed steps between the tap
                // and the picker's finish run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                assertTrue(picker.isFinishing());
                assertEquals(resultCode, shadowOf(picker).getResultCode());
                Intent result = shadowOf(picker).getResultIntent();
                if (caller != null) {
                    // The picker's own intent is given as the request, so the caller's shadow can
                    // match the result to the start it made.
                    shadowOf(caller).receiveResult(picker.getIntent(), resultCode, result);
                }
                return result.getParcelableExtra(extra);
            }
        }
        // On failure the message lists every row's text, including nulls for hidden ones.
        throw new AssertionError("no row " + text + " in " + texts(picker, listId, R.id.text));
    }

    /** The text of the view with the given id in each row of the list; null where it is hidden. */
    static List<String> texts(Activity activity, int listId, int id) {
        return texts(layOut(activity.findViewById(listId)), id);
    }

    static List<String> texts(ViewGroup parent, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            TextView text = (TextView) parent.getChildAt(i).findViewById(id);
            // A null marks a view that is not VISIBLE, which is how section badges are shown only
            // on the first row of each section.
            texts.add(text.getVisibility() == View.VISIBLE ? text.getText().toString() : null);
        }
        return texts;
    }
}
