package com.selbevia.android.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selbevia.android.R;
import com.selbevia.android.business.account.CorpPolicyResponse;
import com.selbevia.android.business.account.PersonModel;
import com.selbevia.android.business.account.ReasonModel;
import com.selbevia.android.business.flight.FlightClassModel;
import com.selbevia.android.business.flight.FlightFirstRoute;
import com.selbevia.android.business.flight.FlightListModel;
import com.selbevia.android.enumtype.FlightSortEnum;
import com.selbevia.android.flight.activity.FlightBackTripListActivity;
import com.selbevia.android.flight.activity.FlightFillOrderActivity;
import com.selbevia.android.flight.adapter.FlightListAdapter;
import com.selbevia.android.flight.model.FlightDurationComparator;
import com.selbevia.android.flight.model.FlightPolicyRuleModel;
import com.selbevia.android.flight.model.FlightPriceAsceComparator;
import com.selbevia.android.flight.model.FlightPriceDsceComparator;
import com.selbevia.android.flight.model.FlightSearchConditionsModel;
import com.selbevia.android.flight.model.FlightTimeComparator;
import com.selbevia.android.storage.FlightDataKeeper;
import com.selbevia.android.utils.StringUtils;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Airline names and logos, flight sorting, the travel-policy check of a chosen fare, and the order
 * form's passenger card and route.
 */
public class FlightHelper {
    private static final Map<String, String> AIRLINE_NAMES = new LinkedHashMap<String, String>();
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
     * Every airline of the table, in table order, with its code and short name.
     */
    public ArrayList<FlightListModel> getAirLineList() {
        ArrayList<FlightListModel> airlines = new ArrayList<FlightListModel>();
        for (Map.Entry<String, String> entry : AIRLINE_NAMES.entrySet()) {
            FlightListModel airline = new FlightListModel();
            airline.airlineCode = entry.getKey();
            airline.airlineName = entry.getValue();
            airlines.add(airline);
        }
        return airlines;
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

    /** The flight policy of a colleague, as above; null when the person has no policy. */
    public static String createPolicyDesc(Context context, PersonModel person) {
        if (person.policyId == 0) {
            return null;
        }
        CorpPolicyResponse policy = new CorpPolicyResponse();
        policy.discountRc = person.discountRc;
        policy.fltPreBookDays = person.fltPreBookDays;
        return createPolicyDesc(context, policy);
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
     * the order form with this leg's rule result as "data"; the return leg also hands on the
     * "singleData" its own list was started with.
     */
    public static void toNextPage(Activity activity, boolean isBackTrip, FlightSearchConditionsModel condition,
                                  FlightPolicyRuleModel ruleModel) {
        Intent intent;
        if (!condition.isSingleTrip && !isBackTrip) {
            intent = new Intent(activity, FlightBackTripListActivity.class);
            intent.putExtra("singleData", ruleModel);
        } else {
            intent = new Intent(activity, FlightFillOrderActivity.class);
            intent.putExtra("isBackTrip", Boolean.valueOf(isBackTrip));
            intent.putExtra("data", ruleModel);
            if (isBackTrip) {
                intent.putExtra("singleData", activity.getIntent().getSerializableExtra("singleData"));
            }
        }
        intent.putExtra("condition", condition);
        activity.startActivity(intent);
    }

    /**
     * Sets person.mSelectedCard to the card marked default ("T"), else to the first card; null
     * when the person has no card.
     */
    public static void getDefaultCard(PersonModel person) {
        person.mSelectedCard = person.cardList == null ? null : new IDCardHelper().defaultCard(person.cardList);
    }

    /**
     * The order's route for one leg: the flight and fare, the lowest and largest fare of the
     * policy window, and the reason codes chosen on the order form for that leg.
     */
    public static FlightFirstRoute fillOrderFlight(Context context, boolean isBack, FlightSearchConditionsModel condition,
                                                   FlightListModel listModel, FlightClassModel classModel,
                                                   int policyLowestPrice, int policyLargestPrice) {
        FlightDataKeeper keeper = FlightDataKeeper.getInstance();
        FlightFirstRoute route = new FlightFirstRoute();
        route.flight = listModel.flight;
        route.takeOffDate = listModel.takeOffDate;
        route.dPortCode = listModel.dPortCode;
        route.aPortCode = listModel.aPortCode;
        route.subClass = classModel.subClass;
        route.adultPrice = classModel.adultPrice;
        route.miutripguid = classModel.miutripguid;
        route.lowestPrice = policyLowestPrice;
        route.largestPrice = policyLargestPrice;
        route.preDaysReason = reasonCode(isBack ? keeper.backPreDaysReason : keeper.preDaysReason);
        route.priceReason = reasonCode(isBack ? keeper.backPriceReason : keeper.priceReason);
        route.discountReason = reasonCode(isBack ? keeper.backDiscountReason : keeper.discountReason);
        return route;
    }

    private static String reasonCode(ReasonModel reason) {
        return reason == null ? "" : reason.reasonCode;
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
