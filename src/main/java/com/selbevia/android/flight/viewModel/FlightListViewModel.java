/*
 * Holds a public listener field to be told when a flight search has finished.
 */
package com.selbevia.android.flight.viewModel;

public class FlightListViewModel {
    public OnSearchFlightsDoneListener mOnSearchFlightsDoneListener;

    public interface OnSearchFlightsDoneListener {
        void OnSearchFlightsDone();
    }
}
