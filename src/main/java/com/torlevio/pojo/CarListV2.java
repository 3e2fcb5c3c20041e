/*
 * Holds one registered car entry parsed from XML: plate number, index, monthly flag, monthly date
 * and name, all as optional strings. A missing tag leaves its field null, and the setters let code
 * build or alter entries after parsing.
 */
package com.torlevio.pojo;

import org.simpleframework.xml.Element;

public class CarListV2 {

    @Element(required = false)
    String carNo;

    /**
     * idx is kept as text, so any numeric lookup needs parsing by the caller.
     */
    @Element(required = false)
    String idx;

    @Element(required = false)
    String monthly;

    @Element(required = false)
    String monthlyDate;

    @Element(required = false)
    String name;

    public String getCarNo() {
        return carNo;
    }

    public String getIdx() {
        return idx;
    }

    public String getMonthly() {
        return monthly;
    }

    public String getMonthlyDate() {
        return monthlyDate;
    }

    public String getName() {
        return name;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

    public void setMonthly(String monthly) {
        this.monthly = monthly;
    }

    public void setMonthlyDate(String monthlyDate) {
        this.monthlyDate = monthlyDate;
    }

    public void setName(String name) {
        this.name = name;
    }
}
