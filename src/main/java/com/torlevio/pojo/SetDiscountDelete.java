/*
 * Maps the XML response to deleting a discount entry: an optional idx and a required result code
 * and description, with setters so a caller can fill it too.
 */
package com.torlevio.pojo;

import org.simpleframework.xml.Element;

//할인 정보 삭제
public class SetDiscountDelete {

    @Element(required = false)
    String idx;
    @Element
    String resultCode;
    @Element
    String resultDesc;

    public String getIdx() {
        return idx;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }
}
