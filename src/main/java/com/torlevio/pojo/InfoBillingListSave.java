/*
 * Carries the reply to saving billing information: the required result code and description, and
 * an optional login index that stays null when absent. The setters let code fill a reply by hand.
 */
package com.torlevio.pojo;

import org.simpleframework.xml.Element;

public class InfoBillingListSave {
    @Element(required = false)
    String loginIdx;

    @Element
    String resultCode;

    @Element
    String resultDesc;

    public String getLoginIdx() {
        return loginIdx;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public void setLoginIdx(String loginIdx) {
        this.loginIdx = loginIdx;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }
}
