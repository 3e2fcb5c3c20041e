/*
 * Carries the server reply to an app version check, parsed from XML. resultCode and resultDesc are
 * required, so a reply missing either makes parsing fail. The version, update URL and update flag
 * are optional and stay null when absent.
 */
package com.torlevio.pojo;

import org.simpleframework.xml.Element;

public class AppVersionLoad {

    @Element(required = false)
    String appVersion;

    @Element
    String resultCode;

    @Element
    String resultDesc;

    @Element(required = false)
    String updateUrl;

    /**
     * The update flag is raw text; callers compare the string themselves and must allow for null.
     */
    @Element(required = false)
    String updateYn;

    public String getAppVersion() {
        return appVersion;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getUpdateYn() {
        return updateYn;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public void setUpdateYn(String updateYn) {
        this.updateYn = updateYn;
    }
}
