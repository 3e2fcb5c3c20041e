/*
 * Maps one discount element of an XML reply with every child optional, so each getter can return
 * null. The values stay as strings, and callers must parse them.
 */
package com.torlevio.pojo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One discount rule; discountType 0 percent, 1 an amount off, 2 a fixed price, 3 minutes off.
 */
@Root(name = "discount")
public class Discount {

    /**
     * idx has no setter, so only parsing fills it; rules built in code keep it null.
     */
    @Element(required = false)
    String idx;

    @Element(required = false)
    String discountName;

    @Element(required = false)
    String discountValue;

    @Element(required = false)
    String discountType;

    public String getIdx() {
        return idx;
    }

    public String getDiscountName() {
        return discountName;
    }

    public String getDiscountValue() {
        return discountValue;
    }

    public String getDiscountType() {
        return discountType;
    }

    /**
     * Returns the same field as getDiscountType, under a shorter name.
     */
    public String getType() {
        return discountType;
    }

    public void setDiscountName(String discountName) {
        this.discountName = discountName;
    }

    public void setDiscountValue(String discountValue) {
        this.discountValue = discountValue;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }
}
