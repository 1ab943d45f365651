package com.selbevia.android;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.selbevia.android.flight.activity.FlightListActivity;
import com.selbevia.android.flight.activity.FlightSearchActivity;

import hirondelle.date4j.DateTime;

import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The way into every flight order: from the home screen to the screen a booked fare opens. */
final class OrderSteps extends AppTestCase {

    private OrderSteps() {
    }

    /**
     * Opens the flight search from home, picks the route as the city picker shows it (none keeps
     * the default Shanghai-Beijing) and the day, and searches one-way flights.
     */
    static FlightListActivity oneWayList(IndexActivity home, DateTime day, String... route) throws Exception {
        FlightSearchActivity search = open(home, R.id.entry_flight);
        if (route.length == 2) {
            FlightSearchTest.pickCity(search, R.id.edit_depart_city_layout, route[0]);
            FlightSearchTest.pickCity(search, R.id.edit_arrive_city_layout, route[1]);
        }
        click(search, R.id.date);
        RoundTripTest.pickDay((ViewGroup) search.findViewById(R.id.date_picker_layout111), day);
        click(search, R.id.search_btn);
        return follow(search);
    }

    /**
     * Books the cheapest fare of the row, picks the trip type in the dialog that follows
     * (R.id.travel_type_self, _others or _private) and returns the screen that opens.
     */
    static <T extends Activity> T bookFare(FlightListActivity list, int row, int travelType) throws Exception {
        RoundTripTest.flights(list);
        RoundTripTest.book(list, row);
        pickTripType(travelType);
        return follow(list);
    }

    /**
     * Picks the trip type (R.id.travel_type_self, _others or _private) in the dialog that a booking
     * shows.
     */
    static void pickTripType(int travelType) throws Exception {
        tripTypeDialog().findViewById(travelType).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The trip-type dialog that a booking shows, once it is on screen. */
    static Dialog tripTypeDialog() throws Exception {
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.travel_type_self) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until the order form has loaded its contacts, delivery types, cost centres and insurances. */
    static <T extends Activity> T loaded(final T form) throws Exception {
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return form.getFragmentManager().findFragmentByTag("LoadingFragment") == null;
            }
        });
        return form;
    }

    /** Hands the result of a screen that has finished to the screen that started it for a result. */
    static void returnTo(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
