/*
 * Maps a paged XML response of RegisterCarHistory entries. Result code, description, total count
 * and page number are required and arrive as strings, while the list itself is optional.
 */
package com.torlevio.pojo;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

//등록된 차량 내역 리스트
public class RegisterCarHistoryList {

    @Element
    private String resultCode;
    @Element
    private String resultDesc;
    @Element
    private String totalCount;
    @Element
    private String pageNo;
    /**
     * Stays null rather than empty when the list element is missing.
     */
    @ElementList(required = false)
    private List<RegisterCarHistory> registerCarHistories;

    public String getPageNo() {
        return pageNo;
    }

    public List<RegisterCarHistory> getRegisterCarHistories() {
        return registerCarHistories;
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
}
