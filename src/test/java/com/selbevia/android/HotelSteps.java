package com.selbevia.android;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.selbevia.android.hotel.activity.HotelDetailActivity;
import com.selbevia.android.hotel.activity.HotelListActivity;
import com.selbevia.android.hotel.activity.HotelSearchActivity;

import hirondelle.date4j.DateTime;

import static org.robolectric.Shadows.shadowOf;

/** The way into every hotel booking: from the home screen to a hotel's rooms and the screen a booked policy opens. */
final class HotelSteps extends AppTestCase {

    private HotelSteps() {
    }

    /**
     * Opens the hotel search from home, picks the city as the city picker shows it (e.g.
     * "Shanghai") and the stay, searches, and taps the hotel's row in the list; returns its
     * detail once its rooms are shown.
     */
    static HotelDetailActivity detail(IndexActivity home, String city, DateTime checkIn, int nights,
            String hotelName) throws Exception {
        return detail(list(home, city, checkIn, nights), hotelName);
    }

    /** As {@link #detail(IndexActivity, String, DateTime, int, String)}, searching prepaid rooms when prepay. */
    static HotelDetailActivity detail(IndexActivity home, String city, DateTime checkIn, int nights,
            boolean prepay, String hotelName) throws Exception {
        return detail(list(home, city, checkIn, nights, prepay), hotelName);
    }

    /** Searches the city's hotels (paid at the hotel) for the stay from home. */
    static HotelListActivity list(IndexActivity home, String city, DateTime checkIn, int nights) throws Exception {
        return list(home, city, checkIn, nights, false);
    }

    /**
     * Searches the city's hotels for the stay from home, the pay type picked in its spinner
     * (prepaid rooms when prepay), and returns the list.
     */
    static HotelListActivity list(IndexActivity home, String city, DateTime checkIn, int nights, boolean prepay)
            throws Exception {
        HotelSearchActivity search = open(home, R.id.entry_hotel);
        if (prepay) {
            ((Spinner) search.findViewById(R.id.spinner_pay_type)).setSelection(1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        click(search, R.id.edit_checkin_city_layout);
        CityListActivity picker = follow(search);
        CityPickerTest.pick(search, picker, R.id.recyclerView_view, city, 11, "hotel");
        shadowOf(Looper.getMainLooper()).idle();
        click(search, R.id.check_in_date);
        ViewGroup dates = (ViewGroup) search.findViewById(R.id.date_picker_layout);
        RoundTripTest.pickDay(dates, checkIn);
        RoundTripTest.pickDay(dates, checkIn.plusDays(nights));
        click(search, R.id.search_btn);
        return follow(search);
    }

    /** Taps the hotel's row in the list and returns its detail once its rooms are shown. */
    static HotelDetailActivity detail(HotelListActivity list, final String hotelName) throws Exception {
        final RecyclerView hotels = (RecyclerView) list.findViewById(R.id.list_view);
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return hotelRow(hotels, hotelName) != null;
            }
        });
        hotelRow(hotels, hotelName).performClick();
        return rooms((HotelDetailActivity) follow(list));
    }

    /** Waits until the detail has loaded and shows its rooms (or what stands for them). */
    static HotelDetailActivity rooms(final HotelDetailActivity detail) throws Exception {
        final ViewGroup rooms = (ViewGroup) detail.findViewById(R.id.room_layout);
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return rooms.getChildCount() > 0
                        && detail.getFragmentManager().findFragmentByTag("LoadingFragment") == null;
            }
        });
        return detail;
    }

    /** The row of the hotel among the rows loaded, or null. */
    private static View hotelRow(RecyclerView hotels, String hotelName) {
        if (hotels.getAdapter() == null) {
            return null;
        }
        for (int i = 0; i < hotels.getAdapter().getItemCount(); i++) {
            View row = rowAt(hotels, i);
            View name = row.findViewById(R.id.hotel_name);
            if (name != null && hotelName.equals(((TextView) name).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /**
     * The price button of the room's policy, as the detail shows it: under the room's title row
     * for a room with several policies, or in the room's own row ("room policy") otherwise.
     */
    static View priceButton(HotelDetailActivity detail, String room, String policy) {
        ViewGroup rooms = (ViewGroup) detail.findViewById(R.id.room_layout);
        String shownRoom = null;
        for (int i = 0; i < rooms.getChildCount(); i++) {
            View row = rooms.getChildAt(i);
            View payBtn = row.findViewById(R.id.pay_btn);
            View policyName = row.findViewById(R.id.policy_name);
            View roomName = row.findViewById(R.id.room_name);
            if (payBtn == null && roomName != null) {
                shownRoom = ((TextView) roomName).getText().toString();
            } else if (policyName != null) {
                if (room.equals(shownRoom) && policy.equals(((TextView) policyName).getText().toString())) {
                    return payBtn;
                }
            } else if (roomName != null
                    && (room + " " + policy).equals(((TextView) roomName).getText().toString())) {
                return payBtn;
            }
        }
        throw new AssertionError("no policy " + policy + " of " + room);
    }

    /**
     * Taps the price button of the room's policy and picks the trip type in the dialog that
     * follows (R.id.travel_type_self, _others or _private); the detail's rules may stop there.
     */
    static void tapBook(HotelDetailActivity detail, String room, String policy, int travelType) throws Exception {
        priceButton(detail, room, policy).performClick();
        OrderSteps.pickTripType(travelType);
    }

    /**
     * Books the room's policy for the trip type and returns the screen that opens: the order form
     * (self, private) or the traveller picker (others).
     */
    static <T extends Activity> T book(HotelDetailActivity detail, String room, String policy, int travelType)
            throws Exception {
        tapBook(detail, room, policy, travelType);
        return follow(detail);
    }
}
