/*
 * Carries a payment app ID check reply: the required result code and description, plus an optional
 * ID and tax flag that stay null when absent. The tax flag is raw text.
 */
package com.torlevio.pojo;

import org.simpleframework.xml.Element;

public class PayAppIdCheck {

    @Element(required = false)
    String hasTax;

    @Element(required = false)
    String payappId;

    @Element
    String resultCode;

    @Element
    String resultDesc;

    public String getHasTax() {
        return hasTax;
    }

    public String getPayappId() {
        return payappId;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }
}
