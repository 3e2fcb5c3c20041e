/*
 * Holds the result code and message of a workplace lookup; both are required XML elements.
 */
package com.torlevio.pojo;

import org.simpleframework.xml.Element;

public class CompanyResultHeader {

    @Element
    String resultCode;
    @Element
    String resultMsg;

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }
}
