/*
 * Carries a parking lot status reply: optional address, title, current car count and maximum
 * count, plus the required result code and description. The counts are strings, so showing
 * occupancy such as 12 of 40 needs parsing by the caller and a null check.
 */
package com.torlevio.pojo;

import org.simpleframework.xml.Element;

public class GetParkingCar {

    @Element(required = false)
    String address;

    @Element(required = false)
    String carCount;

    @Element(required = false)
    String maxCount;

    @Element
    String resultCode;

    @Element
    String resultDesc;

    @Element(required = false)
    String title;

    public String getAddress() {
        return address;
    }

    public String getCarCount() {
        return carCount;
    }

    public String getMaxCount() {
        return maxCount;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public String getTitle() {
        return title;
    }
}
