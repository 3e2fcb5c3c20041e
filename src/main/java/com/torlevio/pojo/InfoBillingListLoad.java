/*
 * Carries a billing summary reply parsed from XML: a period given by start and end dates, in and
 * out car counts, payment time, and the given, discount and real prices. Only resultCode and
 * resultDesc are required; every other tag is optional and stays null when absent. All values,
 * including prices and counts, are strings, so any sum or comparison needs parsing by the caller.
 * The setters let code assemble a summary without parsing.
 */
package com.torlevio.pojo;

import org.simpleframework.xml.Element;

public class InfoBillingListLoad {

    /**
     * The price fields are text; before arithmetic, such as comparing givenPrice with realPrice,
     * callers must parse them and handle null.
     */
    @Element(required = false)
    String discountPrice;

    @Element(required = false)
    String endDate;

    @Element(required = false)
    String givenPrice;

    /**
     * The counts arrive as text, so adding inCarCount and outCarCount, for example 5 and 3 to get
     * 8, needs parsing first.
     */
    @Element(required = false)
    String inCarCount;

    @Element(required = false)
    String loginIdx;

    @Element(required = false)
    String outCarCount;

    @Element(required = false)
    String paymentTime;

    @Element(required = false)
    String realPrice;

    @Element
    String resultCode;

    @Element
    String resultDesc;

    @Element(required = false)
    String startDate;

    public String getDiscountPrice() {
        return discountPrice;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getGivenPrice() {
        return givenPrice;
    }

    public String getInCarCount() {
        return inCarCount;
    }

    public String getLoginIdx() {
        return loginIdx;
    }

    public String getOutCarCount() {
        return outCarCount;
    }

    public String getPaymentTime() {
        return paymentTime;
    }

    public String getRealPrice() {
        return realPrice;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setGivenPrice(String givenPrice) {
        this.givenPrice = givenPrice;
    }

    public void setInCarCount(String inCarCount) {
        this.inCarCount = inCarCount;
    }

    public void setLoginIdx(String loginIdx) {
        this.loginIdx = loginIdx;
    }

    public void setOutCarCount(String outCarCount) {
        this.outCarCount = outCarCount;
    }

    public void setPaymentTime(String paymentTime) {
        this.paymentTime = paymentTime;
    }

    public void setRealPrice(String realPrice) {
        this.realPrice = realPrice;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }
}
