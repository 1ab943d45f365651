package com.selbevia.android.business.flight;

import java.io.Serializable;

/**
 * The ticket delivery of a flight order: deliverType -1 none, 0 prompt, 1 regular, 2 self
 * pick-up; deliverCity and deliverDistricts are region codes; deliverStatus 0 waiting, else sent.
 */
public class FlightDeliveryContactor implements Serializable {
    public int deliverType;
    public int deliverCity;
    public int deliverDistricts;
    public String deliverAddress;
    public String receiveName;
    public String receiveMobile;
    public String receivePhone;
    public int deliverStatus;
}
