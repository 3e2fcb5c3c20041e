/*
 * Maps the XML response carrying stored details: idx, descName, descCall, descAddress and
 * descMemo, each optional and null when absent, with a required result code and description.
 */
package com.torlevio.pojo;

import org.simpleframework.xml.Element;

//업소정보
public class SetReceiptLoad {


    @Element(required = false)
    String idx;
    @Element(required = false)
    String descName;
    @Element(required = false)
    String descCall;
    @Element(required = false)
    String descAddress;
    @Element(required = false)
    String descMemo;
    /**
     * Both are required, so any instance built by the XML reader came from a reply carrying both
     * tags.
     */
    @Element
    String resultCode;
    @Element
    String resultDesc;

    public String getDescAddress() {
        return descAddress;
    }

    public String getDescCall() {
        return descCall;
    }

    public String getDescMemo() {
        return descMemo;
    }

    public String getDescName() {
        return descName;
    }

    public String getIdx() {
        return idx;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public void setDescAddress(String descAddress) {
        this.descAddress = descAddress;
    }

    public void setDescCall(String descCall) {
        this.descCall = descCall;
    }

    public void setDescName(String descName) {
        this.descName = descName;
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
