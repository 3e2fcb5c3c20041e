/*
 * Maps an XML reply holding only a result code and its description, both kept as strings for the
 * caller to compare.
 */
package com.torlevio.pojo;

import org.simpleframework.xml.Element;

/**
 * Result-only response; both elements are required for parsing.
 */
public class GcmSend {

    @Element
    String resultCode;

    @Element
    String resultDesc;

    public String getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }
}
