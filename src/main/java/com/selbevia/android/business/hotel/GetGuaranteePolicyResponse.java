package com.selbevia.android.business.hotel;

import com.selbevia.android.http.ResponseData;

/**
 * When a pay-at-hotel booking needs a credit-card guarantee: with isTimeGuarantee, when the
 * guest arrives at or after arriveHour (24 and above: after midnight); with isRoomCountGuarantee,
 * when roomCount or more rooms are booked. guaranteeMode 1 guarantees one night of each room, 2 the
 * whole stay. description is the rule in words.
 */
public class GetGuaranteePolicyResponse extends ResponseData {
    public boolean isTimeGuarantee;
    public int arriveHour;
    public boolean isRoomCountGuarantee;
    public int roomCount;
    public int guaranteeMode;
    public String description;

    @Override
    public void clearData() {
        isTimeGuarantee = false;
        arriveHour = 0;
        isRoomCountGuarantee = false;
        roomCount = 0;
        guaranteeMode = 0;
        description = null;
    }
}
