/*
 * Maps an XML response holding only a result code and description, both required elements.
 */
package com.torlevio.pojo;

import org.simpleframework.xml.Element;

//결제 취소
public class PaymentCancel {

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
