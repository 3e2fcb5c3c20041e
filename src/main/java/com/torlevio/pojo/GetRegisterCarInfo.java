/*
 * Carries one registered car's details with the result of the lookup. It has the same car fields
 * as CarListV2 and adds the required resultCode and resultDesc, so a reply without them fails to
 * parse, while missing car fields stay null. There are no setters.
 */
package com.torlevio.pojo;

import org.simpleframework.xml.Element;

public class GetRegisterCarInfo {

    @Element(required = false)
    String carNo;

    @Element(required = false)
    String idx;

    @Element(required = false)
    String monthly;

    @Element(required = false)
    String monthlyDate;

    @Element(required = false)
    String name;

    @Element
    String resultCode;

    @Element
    String resultDesc;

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

    public String getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }
}
