/*
 * Maps a response with only a required result code and description, both read-only.
 */
package com.torlevio.pojo;

import org.simpleframework.xml.Element;

//차량 환불
public class RegisterCarRefund {

    @Element
    private String resultCode;
    @Element
    private String resultDesc;

    public String getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }
}
