/*
 * Maps an XML reply onto its fields through the Simple XML framework. resultCode and resultDesc
 * are required, so a reply missing either fails to deserialize. title and loginIdx are optional
 * and stay null when absent.
 */
package com.torlevio.pojo;

import org.simpleframework.xml.Element;

public class SetTitleSave {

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

    public String getTitle() {
        return title;
    }

    public String getLoginIdx() {
        return loginIdx;
    }

    @Element(required = false)
    String title;

    @Element(required = false)
    String loginIdx;

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLoginIdx(String loginIdx) {
        this.loginIdx = loginIdx;
    }


}
