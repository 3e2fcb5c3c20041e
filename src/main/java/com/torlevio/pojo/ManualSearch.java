/*
 * Carries a manual search reply: the required result fields and an optional list of matching
 * entries as plain strings, which is null when the list element is absent.
 */
package com.torlevio.pojo;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class ManualSearch {

    @Element
    String resultCode;

    @Element
    String resultDesc;

    @ElementList(required = false)
    List<String> searchInoutCars;

    public String getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public List<String> getSearchInoutCars() {
        return searchInoutCars;
    }
}
