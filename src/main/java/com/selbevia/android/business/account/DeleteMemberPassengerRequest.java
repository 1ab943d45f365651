/*
 * Request naming the passenger to delete by its passengerID value.
 */
package com.selbevia.android.business.account;

import com.selbevia.android.http.RequestData;

public class DeleteMemberPassengerRequest extends RequestData {
    public int passengerID;
}
