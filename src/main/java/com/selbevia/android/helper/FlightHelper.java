package com.selbevia.android.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selbevia.android.R;
import com.selbevia.android.business.account.CorpPolicyResponse;
import com.selbevia.android.business.flight.FlightClassModel;
import com.selbevia.android.enumtype.FlightSortEnum;
import com.selbevia.android.flight.activity.FlightBackTripListActivity;
import com.selbevia.android.flight.adapter.FlightListAdapter;
import com.selbevia.android.flight.model.FlightDurationComparator;
import com.selbevia.android.flight.model.FlightPolicyRuleModel;
import com.selbevia.android.flight.model.FlightPriceAsceComparator;
import com.selbevia.android.flight.model.FlightPriceDsceComparator;
import com.selbevia.android.flight.model.FlightSearchConditionsModel;
import com.selbevia.android.flight.model.FlightTimeComparator;
import com.selbevia.android.utils.StringUtils;

import hirondelle.date4j.DateTime;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Airline names and logos, flight sorting, and the travel-policy check of a chosen fare.
 */
public class FlightHelper {
    private static final Map<String, String> AIRLINE_NAMES = new HashMap<String, String>();
    private static final Map<String, Integer> AIRLINE_LOGOS = new HashMap<String, Integer>();

    static {
        addAirLine("CA", "国航", R.drawable.airline_ca);
        addAirLine("MU", "东航", R.drawable.airline_mu);
        addAirLine("CZ", "南航", R.drawable.airline_cz);
        addAirLine("HU", "海航", R.drawable.airline_hu);
        addAirLine("ZH", "深航", R.drawable.airline_zh);
        addAirLine("3U", "川航", R.drawable.airline_3u);
        addAirLine("FM", "上航", R.drawable.airline_fm);
        addAirLine("MF", "厦航", R.drawable.airline_mf);
    }

    private static void addAirLine(String code, String name, int logo) {
        AIRLINE_NAMES.put(code, name);
        AIRLINE_LOGOS.put(code, logo);
    }

    /**
     * The airline's short name, "" for an airline not in the table.
     */
    public static String getAirLineName(String airlineCode) {
        String name = AIRLINE_NAMES.get(airlineCode.toUpperCase());
        return name == null ? "" : name;
    }

    /**
     * The airline's logo, or the default logo for an airline not in the table.
     */
    public static int getAirLineLogoByCode(String airlineCode) {
        Integer logo = AIRLINE_LOGOS.get(airlineCode.toUpperCase());
        return logo == null ? R.drawable.airline_default : logo;
    }

    /**
     * The policy's flight rules in words: the lowest fare within an hour either side of the
     * chosen flight, the highest discount, and the days to book ahead.
     */
    public static String createPolicyDesc(Context context, CorpPolicyResponse policy) {
        StringBuilder desc = new StringBuilder(context.getString(R.string.policy_desc_lowest_price));
        if (policy.discountRc < 10) {
            desc.append(",").append(context.getString(R.string.policy_desc_discount,
                    StringUtils.getDiscountByLanguage(policy.discountRc, context)));
        }
        if (policy.fltPreBookDays > 0) {
            desc.append(",").append(context.getString(R.string.policy_desc_pre_days, policy.fltPreBookDays));
        }
        return desc.toString();
    }

    /**
     * Checks a fare against the policy: booked at least fltPreBookDays before flightDate, priced
     * no higher than the lowest fare of the policy window, discounted no higher than discountRc.
     */
    public static FlightPolicyRuleModel checkPolicyRule(FlightClassModel classModel, int policyLowestPrice,
                                                        CorpPolicyResponse policy, DateTime flightDate) {
        FlightPolicyRuleModel result = new FlightPolicyRuleModel();
        result.policy = policy;

        result.currentPreDays = DateTime.today(TimeZone.getDefault()).numDaysFrom(flightDate);
        result.isPreDaysLegal = result.currentPreDays >= policy.fltPreBookDays;

        result.currentPrice = (int) classModel.adultPrice;
        result.policyPrice = policyLowestPrice;
        result.isPriceLegal = result.currentPrice <= policyLowestPrice;

        result.currentDiscount = classModel.discount;
        result.isDiscountLegal = classModel.discount <= policy.discountRc;

        result.isLegal = result.isPreDaysLegal && result.isPriceLegal && result.isDiscountLegal;
        return result;
    }

    /**
     * After a fare is chosen: the outbound leg of a round trip goes on to the return list, which
     * carries the outbound rule result as "singleData". A one-way trip and the return leg go on to
     * the order form (FlightFillOrderActivity), which is not part of the app yet, so they stop
     * here with the choice kept in FlightDataKeeper.
     */
    public static void toNextPage(Activity activity, boolean isBackTrip, FlightSearchConditionsModel condition,
                                  FlightPolicyRuleModel ruleModel) {
        if (!condition.isSingleTrip && !isBackTrip) {
            Intent intent = new Intent(activity, FlightBackTripListActivity.class);
            intent.putExtra("condition", condition);
            intent.putExtra("singleData", ruleModel);
            activity.startActivity(intent);
        }
    }

    public static void sortFlightList(FlightListAdapter adapter, FlightSortEnum sortType) {
        switch (sortType) {
            case sortByTime:
                Collections.sort(adapter.getAllData(), new FlightTimeComparator());
                break;
            case sortByPriceAsce:
                Collections.sort(adapter.getAllData(), new FlightPriceAsceComparator());
                break;
            case sortByPriceDsce:
                Collections.sort(adapter.getAllData(), new FlightPriceDsceComparator());
                break;
            case sortByDuration:
                Collections.sort(adapter.getAllData(), new FlightDurationComparator());
                break;
        }
        adapter.notifyDataSetChanged();
    }
}
