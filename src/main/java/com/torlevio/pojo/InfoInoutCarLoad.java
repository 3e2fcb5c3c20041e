/*
 * Carries one page of in/out car records parsed from XML, together with paging values. Only the
 * result code and description are required; the list, count, page number and total count may be
 * absent and then stay null. The paging values are strings, so callers parse them before use.
 */
package com.torlevio.pojo;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class InfoInoutCarLoad {

    @Element(required = false)
    String count;

    /**
     * The list of InoutCar entries is null, not empty, when the list element is missing.
     */
    @ElementList(required = false)
    List<InoutCar> infoInoutCars;

    @Element(required = false)
    String pageNo;

    @Element
    String resultCode;

    @Element
    String resultDesc;

    /**
     * count and totalCount are both text and need parsing before they can be compared.
     */
    @Element(required = false)
    String totalCount;

    public String getCount() {
        return count;
    }

    public List<InoutCar> getInfoInoutCars() {
        return infoInoutCars;
    }

    public String getPageNo() {
        return pageNo;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setInfoInoutCars(List<InoutCar> infoInoutCars) {
        this.infoInoutCars = infoInoutCars;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

}
