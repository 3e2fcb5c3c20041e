/*
 * Maps an XML response with entry and exit record indexes, price, discount and total amounts, in
 * and out dates, time used and a register index, plus a result code and description. With Simple
 * XML only the last two must be present, and every other element may be absent and then stays
 * null. All values arrive as strings, amounts included, so callers must parse them before any
 * arithmetic.
 */
package com.torlevio.pojo;

import org.simpleframework.xml.Element;

//결제 로드
public class PaymentLoad {


    @Element(required = false)
    String idx;
    @Element(required = false)
    String infoInIdx;
    @Element(required = false)
    String infoOutIdx;
    /**
     * price, discountPrice and totalPrice are read from separate elements, and nothing here
     * derives totalPrice from the other two.
     */
    @Element(required = false)
    String price;
    @Element(required = false)
    String discountPrice;
    @Element(required = false)
    String totalPrice;
    @Element(required = false)
    String carInDate;
    @Element(required = false)
    String carOutDate;
    @Element(required = false)
    String usingTime;
    @Element(required = false)
    String registerIdx;
    @Element
    String resultCode;
    @Element
    String resultDesc;

    public String getCarInDate() {
        return carInDate;
    }

    public String getCarOutDate() {
        return carOutDate;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public String getIdx() {
        return idx;
    }

    public String getInfoInIdx() {
        return infoInIdx;
    }

    public String getInfoOutIdx() {
        return infoOutIdx;
    }

    public String getPrice() {
        return price;
    }

    public String getRegisterIdx() {
        return registerIdx;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getUsingTime() {
        return usingTime;
    }
}
