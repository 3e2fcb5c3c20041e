/*
 * Holds one entered car's plate and date as optional private strings, each null when its tag is
 * absent.
 */
package com.torlevio.pojo;

import org.simpleframework.xml.Element;

public class InCar {

    @Element(required = false)
    private String carNo;

    @Element(required = false)
    private String date;

    public String getCarNo() {
        return carNo;
    }

    public String getDate() {
        return date;
    }
}
