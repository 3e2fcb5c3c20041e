/*
 * Maps one registered-car entry from XML: index, car number, expiry and insert dates, price and
 * name, all optional strings. It is the element type of RegisterCarLoad's registerCars list, so
 * each item in that response becomes one instance.
 */
package com.torlevio.pojo;

import org.simpleframework.xml.Element;

//등록된 차량
public class RegisterCar {


    /**
     * A missing element leaves its field null, so callers should null-check before use. The
     * setters let code build or adjust entries by hand.
     */
    @Element(required = false)
    String idx;
    @Element(required = false)
    String carNo;
    @Element(required = false)
    String expireDate;
    @Element(required = false)
    String insertDate;
    @Element(required = false)
    String price;
    @Element(required = false)
    String name;




    public String getCarNo()
    {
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

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

    public void setInsertDate(String insertDate) {
        this.insertDate = insertDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
