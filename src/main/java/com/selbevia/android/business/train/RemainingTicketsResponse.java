/*
 * Lists RemainTicketModel rows, one per train with its ticket count for each seat class; clearData
 * nulls the list.
 */
package com.selbevia.android.business.train;

import com.selbevia.android.http.ResponseData;

import java.util.ArrayList;

public class RemainingTicketsResponse extends ResponseData {
    public ArrayList<RemainTicketModel> remainTickets;

    @Override
    public void clearData() {
        remainTickets = null;
    }
}
