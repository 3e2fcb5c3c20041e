/*
 * Maps a discount-list response: an optional loginIdx and list of Discount entries, plus a
 * required result code and description.
 */
package com.torlevio.pojo;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

//할인 리스트
public class SetDiscountLoad {


    @Element(required = false)
    String loginIdx;
    @Element
    String resultCode;
    @Element
    String resultDesc;
    @ElementList(required = false)
    List<Discount> discounts;

    /**
     * Returns a raw List, so elements come back typed as Object and need a cast to Discount.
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
