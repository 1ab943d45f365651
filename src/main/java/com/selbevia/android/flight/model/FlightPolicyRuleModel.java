/*
 * Serializable record of policy check results: an overall flag, flags for advance days, price and
 * discount, the matching current values, the policy response and a policy price.
 */
package com.selbevia.android.flight.model;

import com.selbevia.android.business.account.CorpPolicyResponse;

import java.io.Serializable;

public class FlightPolicyRuleModel implements Serializable{

    public boolean isLegal;

	public boolean isPreDaysLegal;
	public boolean isPriceLegal;
	public boolean isDiscountLegal;

	public int currentPrice;
	public float currentDiscount;
	public int currentPreDays;

	public CorpPolicyResponse policy;

	public int policyPrice;

    public String isFltBooking;
}
