package com.selbevia.android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.helper.DBHelper;
import com.selbevia.android.helper.URLHelper;
import com.selbevia.android.server.BackendStub;
import com.selbevia.android.taxi.activity.SelectContactActivity;
import com.selbevia.android.taxi.activity.TaxiBookingActivity;
import com.selbevia.android.taxi.activity.TaxiCityListActivity;
import com.selbevia.android.taxi.activity.TaxiOrderActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The way into every taxi order: from the home screen through the booking screen to the screen
 * that waits for a driver.
 */
final class TaxiSteps extends AppTestCase {

    /** 人民广场, Shanghai. */
    static final double SHANGHAI_LAT = 31.230416;
    static final double SHANGHAI_LNG = 121.473701;

    private TaxiSteps() {
    }

    /**
     * Points the app's taxi partner at the stand-in, through the app's own setting, and pauses the
     * frame clock so that the waiting screen's endless animation runs only as time is moved on.
     */
    static void partner(BackendStub backend) {
        URLHelper.getInstance().TAXI_URL = backend.getTaxiUrl();
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Opens the booking screen from home with the location permission granted and waits until it
     * has the DiDi city list (saved once it has arrived).
     */
    static TaxiBookingActivity booking(IndexActivity home) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tap(home, R.id.entry_taxi);
        TaxiBookingActivity booking = launch(TaxiBookingActivity.class, nextStarted(home));
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return new DBHelper(app).getTaxiCityDiDiList().size() > 0;
            }
        });
        return booking;
    }

    /** The device gets a fix at the position; waits until the screen names it as the start. */
    static void locate(final TaxiBookingActivity booking, double latitude, double longitude) throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return !text(booking, R.id.from_address_view).equals(booking.getString(R.string.taxi_gain_address));
            }
        });
    }

    /**
     * Opens the start (from_address_view) or destination (to_address_view) search, picks the
     * city when one is given, types the keyword and taps the place in the list. After a fix the
     * destination search needs its city: the screen sets only the start's, and opening the
     * search says 选择到达城市 until one is picked.
     */
    static void place(TaxiBookingActivity booking, int field, String city, String keyword, final String place)
            throws Exception {
        tap(booking, field);
        if (city != null) {
            city(booking, city);
        }
        type(booking, R.id.search_text, keyword);
        final RecyclerView list = (RecyclerView) booking.findViewById(R.id.search_recyclerView);
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return places(list).contains(place);
            }
        });
        rowAt(list, places(list).indexOf(place)).findViewById(R.id.layout_container).performClick();
        idle();
    }

    /** The place names the search list shows, top to bottom. */
    static List<String> places(RecyclerView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(text(rowAt(list, i), R.id.text1));
        }
        return names;
    }

    /** In an open place search, taps the city and picks the city from the list it opens. */
    static void city(TaxiBookingActivity booking, String city) throws Exception {
        tap(booking, R.id.city_view);
        pickCity(booking, city);
    }

    /** Picks the city in the taxi city list that the caller opened and hands it back. */
    static void pickCity(Activity caller, String city) throws Exception {
        TaxiCityListActivity cities = launch(TaxiCityListActivity.class, nextStarted(caller));
        RecyclerView list = layOut(cities.findViewById(R.id.recyclerView_view));
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = rowAt(list, i).findViewById(R.id.text);
            if (city.equals(text(rowAt(list, i), R.id.text))) {
                row.performClick();
                idle();
                OrderSteps.returnTo(caller, cities);
                return;
            }
        }
        throw new AssertionError("no city " + city);
    }

    /** Picks the contact with the name in the contact list that the caller opened and hands it back. */
    static void contact(Activity caller, String name) throws Exception {
        pickContact(caller, launch(SelectContactActivity.class, nextStarted(caller)), name);
    }

    /** Waits for the contacts in the open contact list, picks the one with the name and hands it back. */
    static void pickContact(Activity caller, SelectContactActivity contacts, String name) throws Exception {
        final RecyclerView list = (RecyclerView) contacts.findViewById(R.id.list);
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (name.equals(text(rowAt(list, i), R.id.name))) {
                rowAt(list, i).findViewById(R.id.content_layout).performClick();
                idle();
                OrderSteps.returnTo(caller, contacts);
                return;
            }
        }
        throw new AssertionError("no contact " + name);
    }

    /** Taps the car type and picks the DiDi level whose row begins with the name. */
    static void level(TaxiBookingActivity booking, String name) throws Exception {
        tap(booking, R.id.select_type);
        MaterialDialog levels = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = levels.getRecyclerView();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = rowAt(list, i);
            if (text(row, R.id.md_title).startsWith(name + " ")) {
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no level " + name);
    }

    /** Waits until the estimate (DiDi or Yihao) for the two places is shown. */
    static void estimated(final TaxiBookingActivity booking) throws Exception {
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return text(booking, R.id.taxi_didi_price).contains("￥");
            }
        });
    }

    /** Taps submit, which must be enabled, and opens the screen waiting for a driver. */
    static TaxiOrderActivity submit(TaxiBookingActivity booking) throws Exception {
        assertTrue(booking.findViewById(R.id.submit_taxi_type).isEnabled());
        tap(booking, R.id.submit_taxi_type);
        return follow(booking);
    }

    /**
     * The whole way for a car now: a fix in Shanghai (人民广场), the destination 外滩 by keyword,
     * the cheapest level (快车), submit.
     */
    static TaxiOrderActivity orderNow(IndexActivity home) throws Exception {
        return orderNow(home, SHANGHAI_LAT, SHANGHAI_LNG, "上海", "外滩", "外滩");
    }

    /**
     * The same from a fix at the position to the place found by the keyword in the city (e.g.
     * 成都, whose drivers never take an order: 30.6574, 104.0659 to 天府广场).
     */
    static TaxiOrderActivity orderNow(IndexActivity home, double latitude, double longitude, String city,
            String keyword, String place) throws Exception {
        TaxiBookingActivity booking = booking(home);
        locate(booking, latitude, longitude);
        place(booking, R.id.to_address_view, city, keyword, place);
        estimated(booking);
        return submit(booking);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Taps the view and lets a frame pass: with the frame clock paused, a layout request holds
     * back what views post (ButterKnife's click guard among them) until the next frame.
     */
    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }
}
