/*
 * Holds one in/out car record parsed from XML: plate, discount text, given price, index, date,
 * location, registration check and state text. Every element is optional, so each absent tag
 * leaves its field null. All values are strings, and the setters let code change a record after
 * parsing. InoutCarData has the same fields except idx, but without annotations.
 */
package com.torlevio.pojo;

import org.simpleframework.xml.Element;

public class InoutCar {

    @Element(required = false)
    String carNo;

    @Element(required = false)
    String discountDesc;

    /**
     * givenPrice is text; callers parse it before any arithmetic and must allow for null.
     */
    @Element(required = false)
    String givenPrice;

    @Element(required = false)
    String idx;

    @Element(required = false)
    String inoutDate;

    @Element(required = false)
    String locationDesc;

    /**
     * registerCheck is kept as raw text, and its meaning is left to the caller.
     */
    @Element(required = false)
    String registerCheck;

    @Element(required = false)
    String stateDesc;

    public String getCarNo() {
        return carNo;
    }

    public String getDiscountDesc() {
        return discountDesc;
    }

    public String getGivenPrice() {
        return givenPrice;
    }

    public String getIdx() {
        return idx;
    }

    public String getInoutDate() {
        return inoutDate;
    }

    public String getLocationDesc() {
        return locationDesc;
    }

    public String getRegisterCheck() {
        return registerCheck;
    }

    public String getStateDesc() {
        return stateDesc;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public void setDiscountDesc(String discountDesc) {
        this.discountDesc = discountDesc;
    }

    public void setGivenPrice(String givenPrice) {
        this.givenPrice = givenPrice;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

    public void setInoutDate(String inoutDate) {
        this.inoutDate = inoutDate;
    }

    public void setLocationDesc(String locationDesc) {
        this.locationDesc = locationDesc;
    }

    public void setRegisterCheck(String registerCheck) {
        this.registerCheck = registerCheck;
    }

    public void setStateDesc(String stateDesc) {
        this.stateDesc = stateDesc;
    }
}
