/*
 * Request carrying the passengers to save, as a list of SavePassengerList entries.
 */
package com.selbevia.android.business.account;

import com.selbevia.android.http.RequestData;

import java.util.ArrayList;

public class SavePassengerListRequest extends RequestData {
    public ArrayList<SavePassengerList> Passengers;
}
