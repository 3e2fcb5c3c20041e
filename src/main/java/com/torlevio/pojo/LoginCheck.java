/*
 * Maps an XML reply with a required result code and description and an optional idx, which stays
 * null when the element is missing.
 */
package com.torlevio.pojo;

import org.simpleframework.xml.Element;

public class LoginCheck {

    @Element
    String resultCode;

    @Element
    String resultDesc;

    @Element(required = false)
    String idx;

    public String getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public String getIdx() {
        return idx;
    }
}
