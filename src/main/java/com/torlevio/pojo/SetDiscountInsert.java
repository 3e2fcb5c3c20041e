/*
 * Maps the XML response to inserting a discount: optional idx, discountValue, descValue and
 * defaultValue, and a required result code and description. Optional elements that are missing
 * leave their fields null.
 */
package com.torlevio.pojo;

import org.simpleframework.xml.Element;

public class SetDiscountInsert {

    @Element(required = false)
    String idx;
    @Element(required = false)
    String discountValue;
    @Element(required = false)
    String descValue;
    @Element(required = false)
    String defaultValue;

    /**
     * These two are required elements, so a reply lacking either fails to deserialize rather than
     * giving an object with nulls. The setters can still overwrite them afterwards.
     */
    @Element
    String resultCode;
    @Element
    String resultDesc;


    public String getDefaultValue() {
        return defaultValue;
    }

    public String getDescValue() {
        return descValue;
    }

    public String getDiscountValue() {
        return discountValue;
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

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setDescValue(String descValue) {
        this.descValue = descValue;
    }

    public void setDiscountValue(String discountValue) {
        this.discountValue = discountValue;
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
