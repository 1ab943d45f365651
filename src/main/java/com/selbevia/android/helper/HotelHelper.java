package com.selbevia.android.helper;

import android.content.Context;

import com.selbevia.android.R;
import com.selbevia.android.business.account.CorpPolicyResponse;
import com.selbevia.android.business.account.PersonModel;
import com.selbevia.android.business.hotel.GetGuaranteePolicyResponse;
import com.selbevia.android.hotel.model.HotelConditionModel;

import java.util.Locale;

/**
 * Hotel texts and rules: smoking, the hotel rule of the travel policy, and the credit-card
 * guarantee of a room's price policy.
 */
public class HotelHelper {

    private static final int GUARANTEE_WHOLE_STAY = 2;

    /**
     * noSmoking: 1 non-smoking room, 2 non-smoking on request, otherwise smoking allowed.
     */
    public static String getSmokingStr(Context context, int noSmoking) {
        if (noSmoking == 1) {
            return context.getString(R.string.hotel_room_no_smoking);
        }
        return context.getString(noSmoking == 2 ? R.string.hotel_room_no_smoking_on_request
                : R.string.hotel_room_smoking);
    }

    /**
     * The hotel rules of the person's travel policy in words, null when the person carries none.
     * PersonModel holds no hotel rules yet (only the flight ones), so there is never a text.
     */
    public static String getHotelPolicyDesc(Context context, PersonModel person) {
        return null;
    }

    /**
     * The hotel rule of the policy in words, null when it sets no price cap. Also records on the
     * condition whether there is a cap (hasPolicy) and the cap per night (policyMaxPrice).
     */
    public static String getHotelPolicyDesc(Context context, CorpPolicyResponse policy,
                                            HotelConditionModel condition) {
        condition.hasPolicy = policy.hotelMaxPrice > 0;
        condition.policyMaxPrice = policy.hotelMaxPrice;
        if (!condition.hasPolicy) {
            return null;
        }
        return context.getString(R.string.hotel_policy_max_price, policy.hotelMaxPrice);
    }

    /**
     * The guarantee rule in words: when a guarantee is asked for, and how much it covers.
     */
    public static String getGuaranteePolicyDesc(Context context, GetGuaranteePolicyResponse response) {
        if (!response.isTimeGuarantee && !response.isRoomCountGuarantee) {
            return context.getString(R.string.guarantee_rule_none);
        }
        StringBuilder desc = new StringBuilder();
        if (response.isTimeGuarantee) {
            String time = String.format(Locale.US, "%02d:00", response.arriveHour % 24);
            if (response.arriveHour > 23) {
                time = context.getString(R.string.hotel_arrive_next_day, time);
            }
            desc.append(context.getString(R.string.guarantee_rule_time, time));
            desc.append(context.getString(R.string.guarantee_rule_separator));
        }
        if (response.isRoomCountGuarantee) {
            desc.append(context.getString(R.string.guarantee_rule_rooms, response.roomCount));
            desc.append(context.getString(R.string.guarantee_rule_separator));
        }
        desc.append(context.getString(response.guaranteeMode == GUARANTEE_WHOLE_STAY
                ? R.string.guarantee_rule_full_stay : R.string.guarantee_rule_first_night));
        return desc.toString();
    }

    /**
     * Whether the booking needs a guarantee: when the arrival hour is at or after the rule's hour
     * (both 24 and above: after midnight), or the room count reaches the rule's count.
     */
    public static boolean isNeedGuarantee(GetGuaranteePolicyResponse response, int roomCount, int arriveHour) {
        return (response.isTimeGuarantee && arriveHour >= response.arriveHour)
                || (response.isRoomCountGuarantee && roomCount >= response.roomCount);
    }

    /**
     * The amount the card guarantees: a night of every room at the room price the form shows (for
     * a longer stay its average nightly price), or the whole stay; the service fee is not held.
     */
    public static float getGuaranteeAmount(GetGuaranteePolicyResponse response, float roomPrice,
                                           int roomCount, int checkDays) {
        float amount = roomPrice * roomCount;
        if (response.guaranteeMode == GUARANTEE_WHOLE_STAY) {
            amount *= checkDays;
        }
        return amount;
    }
}
