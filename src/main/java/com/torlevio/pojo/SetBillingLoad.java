/*
 * Maps the XML response carrying billing settings for a login index (firstTime, firstPrice,
 * diviseTime, divisePrice and totalMaxPrice) together with a result code and description. The
 * setting elements are optional and remain null when missing, while the result pair is required.
 * Every value is a string, so a caller working out a fee must parse each one first. Setters let
 * the object be filled or changed in code.
 */
package com.torlevio.pojo;

import org.simpleframework.xml.Element;

//요금 설정 정보
public class SetBillingLoad {

    @Element(required = false)
    String loginIdx;
    @Element(required = false)
    String firstTime;
    @Element(required = false)
    String firstPrice;
    @Element(required = false)
    String diviseTime;
    @Element(required = false)
    String divisePrice;
    @Element(required = false)
    String totalMaxPrice;
    /**
     * If either of these tags is absent, Simple XML throws rather than returning a partly filled
     * object.
     */
    @Element
    String resultCode;
    @Element
    String resultDesc;


    public String getDivisePrice() {
        return divisePrice;
    }

    public String getDiviseTime() {
        return diviseTime;
    }

    public String getFirstPrice() {
        return firstPrice;
    }

    public String getFirstTime() {
        return firstTime;
    }

    public String getLoginIdx() {
        return loginIdx;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public String getTotalMaxPrice() {
        return totalMaxPrice;
    }

    public void setDivisePrice(String divisePrice) {
        this.divisePrice = divisePrice;
    }

    public void setDiviseTime(String diviseTime) {
        this.diviseTime = diviseTime;
    }

    public void setFirstPrice(String firstPrice) {
        this.firstPrice = firstPrice;
    }

    public void setFirstTime(String firstTime) {
        this.firstTime = firstTime;
    }

    public void setLoginIdx(String loginIdx) {
        this.loginIdx = loginIdx;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }

    public void setTotalMaxPrice(String totalMaxPrice) {
        this.totalMaxPrice = totalMaxPrice;
    }
}
