/*
 * Maps the XML response to registering a car: index, login index, car number, insert and expiry
 * dates, price and name, plus a result code and description. Every element except the last two is
 * optional and stays null when absent. Setters allow a caller to fill or overwrite several of
 * these fields in code as well as through the XML reader.
 */
package com.torlevio.pojo;

import org.simpleframework.xml.Element;

//차량 등록
public class RegisterCarInsert {


    @Element(required = false)
    String idx;
    @Element(required = false)
    String loginIdx;
    @Element(required = false)
    String carNo;
    @Element(required = false)
    String insertDate;
    @Element(required = false)
    String price;
    @Element(required = false)
    String name;
    @Element(required = false)
    String expireDate;
    /**
     * Required: a response lacking resultCode or resultDesc fails to deserialize instead of
     * yielding an object with nulls.
     */
    @Element
    String resultCode;
    @Element
    String resultDesc;


    public String getCarNo() {
        return carNo;
    }


    public String getExpireDate() {
        return expireDate;
    }

    public String getIdx() {
        return idx;
    }

    public String getInsertDate() {
        return insertDate;
    }

    public String getLoginIdx() {
        return loginIdx;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }


    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }



    public void setIdx(String idx) {
        this.idx = idx;
    }

    public void setInsertDate(String insertDate) {
        this.insertDate = insertDate;
    }

    public void setLoginIdx(String loginIdx) {
        this.loginIdx = loginIdx;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }

}
