/*
 * Carries the list of entered cars with its result fields; the fields are private, and Simple XML
 * writes them directly. The list is optional and stays null when absent, so callers must check
 * before iterating.
 */
package com.torlevio.pojo;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class GetInCarList {

    @Element
    private String resultCode;

    @Element
    private String resultDesc;

    @ElementList(required = false)
    private ArrayList<InCar> inCarList;

    public ArrayList<InCar> getInCarList() {
        return inCarList;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }
}
