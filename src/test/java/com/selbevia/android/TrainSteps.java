package com.selbevia.android;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.selbevia.android.train.activity.TrainListActivity;
import com.selbevia.android.train.activity.TrainSearchActivity;
import com.selbevia.android.train.fragment.TrainListFragment;

import hirondelle.date4j.DateTime;

import static org.robolectric.Shadows.shadowOf;

/** The way into every train order: from the home screen to the screen a booked seat opens. */
final class TrainSteps extends AppTestCase {

    private TrainSteps() {
    }

    /**
     * Opens the train search from home, picks the stations as the picker's list shows them (none
     * keeps the default), the day, searches and waits for the trains.
     */
    static TrainListActivity trainList(IndexActivity home, DateTime day, String... stations) throws Exception {
        TrainSearchActivity search = open(home, R.id.entry_train);
        if (stations.length == 2) {
            pickStation(search, R.id.edit_depart_city_layout, stations[0]);
            pickStation(search, R.id.edit_arrive_city_layout, stations[1]);
        }
        click(search, R.id.date);
        RoundTripTest.pickDay((ViewGroup) search.findViewById(R.id.date_picker_layout), day);
        click(search, R.id.search_btn);
        TrainListActivity list = follow(search);
        trains(list);
        return list;
    }

    /** Taps a station box and picks the row with the text from the picker's list. */
    static void pickStation(TrainSearchActivity search, int box, String station) throws Exception {
        CityListActivity picker = open(search, box);
        CityPickerTest.pick(search, picker, R.id.recyclerView_view, station, 2, "model");
    }

    /** The list of trains once the search has answered. */
    static RecyclerView trains(final TrainListActivity list) throws Exception {
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                TrainListFragment fragment = (TrainListFragment) list.getFragmentManager().findFragmentByTag("TrainListFragment");
                return fragment != null && fragment.getView() != null
                        && list.getFragmentManager().findFragmentByTag("LoadingFragment") == null;
            }
        });
        return layOut(list.findViewById(R.id.list_view));
    }

    /** Taps the train in the row and waits for its stops and its tickets left; returns the detail card. */
    static View openTrain(TrainListActivity list, int row) throws Exception {
        final View detail = list.findViewById(R.id.detail_view);
        final ViewGroup stops = (ViewGroup) detail.findViewById(R.id.stop_info_list);
        // The card keeps the last train's stops until this train's arrive.
        final View before = stops.getChildCount() > 0 ? stops.getChildAt(0) : null;
        rowAt(trains(list), row).findViewById(R.id.content_layout).performClick();
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                ViewGroup seats = (ViewGroup) detail.findViewById(R.id.seat_layout);
                return stops.getChildCount() > 0 && stops.getChildAt(0) != before
                        && seats.getChildCount() > 0
                        && seats.getChildAt(0).findViewById(R.id.yupiao).getVisibility() == View.VISIBLE;
            }
        });
        return detail;
    }

    /**
     * Taps the book button of the detail's seat row, picks the trip type in the dialog that follows
     * (R.id.travel_type_self, _others or _private) and returns the screen that opens.
     */
    static <T extends Activity> T bookSeat(TrainListActivity list, int seat, int travelType) throws Exception {
        ViewGroup seats = (ViewGroup) list.findViewById(R.id.seat_layout);
        seats.getChildAt(seat).findViewById(R.id.btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        OrderSteps.pickTripType(travelType);
        return follow(list);
    }
}
