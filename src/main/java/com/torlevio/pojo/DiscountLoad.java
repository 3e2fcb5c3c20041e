/*
 * Carries the reply to a discount list request: the required result code and description, an
 * optional list of discounts and an optional login index.
 */
package com.torlevio.pojo;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class DiscountLoad {

    @ElementList(required = false)
    List<Discount> discounts;

    @Element(required = false)
    String loginIdx;

    @Element
    String resultCode;

    @Element
    String resultDesc;

    /**
     * Returns the parsed list itself as a raw List, null when the element was absent.
     */
    public List getDiscounts() {
        return discounts;
    }

    public String getLoginIdx() {
        return loginIdx;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }


}
